package com.renrador.smandroid.data.dom.conf;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class SMResources implements Serializable {

	private static final long serialVersionUID = -7690199118359961113L;
	/**
	 * The set is kept as an unmodifiable view. A null argument throws NullPointerException.
	 */
	private Set<SMResource> resourceSet = Collections.unmodifiableSet(new HashSet<SMResource>());
	private String resourceSetChecksum;
	
	public SMResources() {}
	
	/**
	 * This wraps the caller's set without copying it, so later changes to mergedSet show through.
	 */
	public SMResources(Set<SMResource> mergedSet) {
		this.resourceSet = Collections.unmodifiableSet(mergedSet);
	}

	public Set<SMResource> getResourceSet() {
		return this.resourceSet;
	}

	/**
	 * @param resourceSet The new resource set
	 */
	public void setResourceSet(Set<SMResource> resourceSet) {
		this.resourceSet = Collections.unmodifiableSet(resourceSet);
	}

	/**
	 * @param type A type of resource, e.g. "EVENT_LIST"
	 * @return The first resource matching the type or null
	 */
	public SMResource getFirstByType(String type) {
		// The set is hash based, so with several matches the one returned is not fixed.
		if (CollectionUtils.isNotEmpty(resourceSet)) {
			for (SMResource smResource : resourceSet) {
				if (typeMatch(smResource, type)) {
					return smResource;
				}
			}
		}
		
		return null;
	}

	/**
	 * @param type A type of resource, e.g. "EVENT_LIST"
	 * @return A (non null) set of resources matching the type, possibly empty
	 */
	public Set<SMResource> getListByType(String type) {
		// Always a new mutable set; changing it leaves resourceSet untouched.
		HashSet<SMResource> returnList = new HashSet<SMResource>();
		
		if (CollectionUtils.isNotEmpty(resourceSet)) {
			for (SMResource smResource : resourceSet) {
				if (typeMatch(smResource, type)) {
					returnList.add(smResource);
				}
			}
		}
		
		return returnList;
	}
	
	/**
	 * @param type A type of resource id, e.g. "AUTHOR_PROFILE_DATA"
	 * @param id A resource id
	 * @return The resources matching the type and id or null 
	 */
	public SMResource getByTypeAndId(String type, String id) {
		if (CollectionUtils.isNotEmpty(resourceSet)) {
			for (SMResource smResource : resourceSet) {
				// StringUtils.equals is null-safe, so a null id matches a resource whose id is
				// null.
				if (typeMatch(smResource, type) && StringUtils.equals(id, smResource.getId())) {
					return smResource;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * @param smResource
	 * @param type
	 * @return Wheter the resource type matches or not
	 */
	private boolean typeMatch(SMResource smResource, String type) {
		// The type compare ignores case, and a null type never matches.
		return type != null && smResource != null && type.equalsIgnoreCase(smResource.getType());
	}

	public String getResourceSetChecksum() {
		return this.resourceSetChecksum;
	}

}
