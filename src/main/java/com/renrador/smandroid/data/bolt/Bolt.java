package com.renrador.smandroid.data.bolt;

import com.lanmeza.boltapi.api.BAApiConnectionString;
import com.lanmeza.boltapi.api.BABaseRequest;
import com.lanmeza.boltapi.api.BARequestFactory;
import com.lanmeza.boltapi.api.request.BAGetChannelAssetsResponse;
import com.lanmeza.boltbml.dom.BBCallback;
import com.renrador.smandroid.SMAndroid;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang3.StringUtils;

/**
 * Event registration through Bolt: the channel's hosted payment page, found in the channel's
 * assets, with the URL that the page returns to when done.
 */
public class Bolt {

	private Bolt() {
	}

	/**
	 * Blocks until the Bolt assets call for the connection string's channel answers, so it must
	 * run off the UI thread.
	 *
	 * @param connectionString a Bolt connection string (v000000+key@host/channel)
	 * @param callbackUrl the URL the payment page returns to (authCompleteUrl)
	 * @return the channel's payment page URL
	 * @throws Exception when the string is not a Bolt one, the call fails or the channel has no
	 *             payment page
	 */
	public static String getRegisterUserUrl(String connectionString, String callbackUrl) throws Exception {
		BAApiConnectionString cs = BAApiConnectionString.connectionStringForVersion(connectionString);
		if (cs == null || !cs.isBoltConnectionString()) {
			throw new IllegalArgumentException("Not a valid bolt connection string");
		}
		BARequestFactory reqFactory = new BARequestFactory()
				.withContext(SMAndroid.getApplication())
				.withRequestHostname(String.format("https://%s", cs.getBoltHost()))
				.withRequestAuthorisation(String.format("%s:", cs.getBoltApiKey()))
				.withDefaultExecutorService();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("channelKey", cs.getBoltChannel());
		params.put("includeContent", Boolean.FALSE);
		BABaseRequest req = reqFactory.createRequest("GetChannelAssetRequest", params);

		final CountDownLatch latch = new CountDownLatch(1);
		final Object[] result = new Object[2];
		req.executeApiCall(reqFactory, new BBCallback<BAGetChannelAssetsResponse>() {
			@Override
			public void call(Exception e, BAGetChannelAssetsResponse response) {
				result[0] = e;
				result[1] = response;
				latch.countDown();
			}
		});
		try {
			latch.await();
		} finally {
			reqFactory.getExecutorService().shutdown();
		}

		if (result[0] != null) {
			throw (Exception) result[0];
		}
		BAGetChannelAssetsResponse response = (BAGetChannelAssetsResponse) result[1];
		String url = response == null ? null : response.getOnlineChannelPaymentUrl();
		if (StringUtils.isBlank(url)) {
			throw new IllegalStateException("The channel has no payment page");
		}
		if (StringUtils.isNotBlank(callbackUrl)) {
			url += (url.contains("?") ? "&" : "?") + "authCompleteUrl=" + URLEncoder.encode(callbackUrl, "UTF-8");
		}
		return url;
	}
}
