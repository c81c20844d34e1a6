package com.lanmeza.boltapi.api.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Default JSON object mapper that configures to bolt-api default
 * settings.
 *
 */
public class BADefaultObjectMapper extends ObjectMapper {

	private static final long serialVersionUID = -5434199255164948197L;
	/**
	 * Shared defaults for the bolt-api mappers; BABmlObjectMapper builds on these.
	 */
	public BADefaultObjectMapper() {
		super();
	
	    // Don't barf on unknown properties
		disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		
	    // Set to auto-include non-null fields
		setSerializationInclusion(JsonInclude.Include.NON_NULL);
	}
}
