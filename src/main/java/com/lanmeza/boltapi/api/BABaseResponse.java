package com.lanmeza.boltapi.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lanmeza.boltbml.api.BBApiResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Base of every Bolt API reply: the reply status and, when it failed, the error code and messages.
 * A reply is a success when its status is "OK".
 */
public abstract class BABaseResponse implements BBApiResponse, Serializable {

	private static final long serialVersionUID = 4821576514907512253L;

	public static final String STATUS_OK = "OK";

	private String status;
	private Integer errorCode;
	private List<String> errorMessages;

	@JsonIgnore
	public boolean isSuccess() {
		return STATUS_OK.equalsIgnoreCase(status);
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Integer getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(Integer errorCode) {
		this.errorCode = errorCode;
	}

	public List<String> getErrorMessages() {
		return errorMessages;
	}

	public void setErrorMessages(List<String> errorMessages) {
		this.errorMessages = errorMessages;
	}

}
