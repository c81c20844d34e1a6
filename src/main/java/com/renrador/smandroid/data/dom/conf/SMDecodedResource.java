package com.renrador.smandroid.data.dom.conf;

/**
 * Simple container, holding the decoded value of a resource as well as its associated checksum.
 *
 * @param <T> The object holding the resource data after decoding
 */
public class SMDecodedResource<T> {
	/** Decoded resource */
	public final T resource;
	/** The resource data checksum */
	public final String checksum;
	
	/**
	 * @param resource The resource to wrap
	 * @param checksum The resource data checksum
	 */
	public SMDecodedResource(T resource, String checksum) {
		// Both fields are final and fixed at construction.
		this.resource = resource;
		this.checksum = checksum;
	}
}
