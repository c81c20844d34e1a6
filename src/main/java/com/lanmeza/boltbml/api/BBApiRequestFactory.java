/*
 * Contract for building a named API request from a parameter map; implementations must be
 * Serializable.
 */
package com.lanmeza.boltbml.api;

import java.io.Serializable;
import java.util.Map;

public interface BBApiRequestFactory extends Serializable {

    public BBApiRequest<BBApiResponse, BBApiRequestFactory> createRequest(String requestName, Map<String, Object> parameters);
    
}
