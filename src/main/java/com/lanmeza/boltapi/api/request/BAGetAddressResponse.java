package com.lanmeza.boltapi.api.request;

import com.lanmeza.boltapi.api.BABaseResponse;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Response from the address lookup: a list of addresses, each a map with "name" and "line1" to
 * "line5", as the address view reads them from "results".
 */
public class BAGetAddressResponse extends BABaseResponse {

	private static final long serialVersionUID = -795614318407126514L;

	private List<Map<String, Object>> results;

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();

		m.put("results", this.results);

		return m;
	}

	public List<Map<String, Object>> getResults() {
		return results;
	}

	public void setResults(List<Map<String, Object>> results) {
		this.results = results;
	}

}
