package com.lanmeza.boltapi.api;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanmeza.boltapi.api.json.BABmlObjectMapper;

import java.io.InputStream;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * Abstract class used as base for all new Bolt API requests.<br>
 * Responses are decoded with the BML object mapper and rejected
 * when they are not successful.
 *
 * @param <T> the class to be used for decoding the response of the request
 */
public abstract class BABaseBoltRequest<T extends BABaseResponse> extends BABaseRequest<T> {

	// Private members
	
	private ObjectMapper jsonService;

	// *****
	// Factory / default methods
	
	@Override
	public void build() {
		// The mapper exists only after build(); decodeResponse before it fails on a null
		// jsonService. build() also replaces any mapper set earlier through setJsonService.
		super.build();
		// Create object mapper
		jsonService = new BABmlObjectMapper();
	}
	
	@Override
	protected void validateResponse(T r) throws Exception {
		super.validateResponse(r);
		// Runs after the base checks. A null response, or one not flagged as success, becomes an
		// exception carrying its error code and messages.
		if (r == null || !r.isSuccess()) {
			throw new Exception(String.format("Bolt API error %s: %s", (r == null ? null : r.getErrorCode()), (r == null ? null : r.getErrorMessages())));
		}
	}

	/**
	 * Expose decoding of response
	 * @param inputStream the stream to be decoded
	 * @return the decoded stream
	 * @throws Exception in case the parsing process fails
	 */
	@Override
	protected T decodeResponse(InputStream inputStream) throws Exception {
		return jsonService.readValue(inputStream, persistentClass);
	}

	/**
	 * Utility method for encoding the secret key to be sent to the Bolt API.<br><br>
	 * Basic principle: the secret key is the hex result of md5(&lt;channelKey&gt;&lt;secret&gt;)
	 * @param channelKey the channel key on which the action is executed
	 * @param boltonSecretKey the bolt-on secret key
	 * @return the final secret key to be sent to the Bolt API
	 */
	protected String getSecretKeyForChannel(String channelKey, String boltonSecretKey) {
		// Gives 32 lowercase hex characters. A null channel gives null, while a null secret is
		// concatenated as the text "null".
		return (channelKey != null ? new String(Hex.encodeHex(DigestUtils.md5(channelKey + boltonSecretKey))) : null);
	}

	/**
	 * @return the jsonService
	 */
	public ObjectMapper getJsonService() {
		return jsonService;
	}
	
	/**
	 * @param jsonService the jsonService to set
	 */
	public void setJsonService(ObjectMapper jsonService) {
		this.jsonService = jsonService;
	}
}
