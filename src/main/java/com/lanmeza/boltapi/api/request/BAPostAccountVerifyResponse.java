package com.lanmeza.boltapi.api.request;

import com.lanmeza.boltapi.api.BABaseResponse;
import com.lanmeza.boltapi.api.request.BAApiConstants.BAApiKeys;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Response from the account verify request: the accounts found for the verified value, which the
 * link request can then join.
 */
public class BAPostAccountVerifyResponse extends BABaseResponse {

	private static final long serialVersionUID = -2168364700125835913L;

	private List<BALinkCandidate> linkCandidates;

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();

		m.put(BAApiKeys.LINK_CANDIDATES, this.linkCandidates);

		return m;
	}

	public List<BALinkCandidate> getLinkCandidates() {
		return linkCandidates;
	}

	public void setLinkCandidates(List<BALinkCandidate> linkCandidates) {
		this.linkCandidates = linkCandidates;
	}

}
