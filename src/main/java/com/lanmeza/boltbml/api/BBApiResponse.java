/*
 * An API response that can present its contents as a string-keyed map.
 */
package com.lanmeza.boltbml.api;

import java.util.Map;

public interface BBApiResponse {

	public Map<String, Object> toMap();
}
