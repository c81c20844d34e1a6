/*
 * Holds one author's profile and display settings. Most accessors just read or write public
 * fields. The Twitter, Instagram and Facebook id getters go further: when their own field is null,
 * they search dataSourceList for an entry with a matching sourceType and store what they find back
 * into that field.
 */
package com.renrador.smandroid.data.dom.conf;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;

public class SMAuthor implements Serializable {
	
	private static final long serialVersionUID = -2721344616939110656L;
	
	public String authorId;
	
	public String name;

	public String thumbUrl;
	
	public String logoUrl;
	
	public String bio;
	
	public String teams;

	public String website;

	public String websiteName;

	public String websiteIntro;
	
	public String followTwitterId;

	public String followInstagramId;

	public String followFacebookId;

	public boolean show;

	public float weight;

	public boolean isUnited;
	
	public Boolean isTV = false;
	
	public String autotags;

	/**
	 * Read only by the follow-id getters, and only when the direct follow field is still null.
	 */
	private ArrayList<Datasource> dataSourceList;
	
	private String subtitle;
	
	
	/**
	 * Inner class whose sourceType and platformId fields are read directly by the enclosing
	 * getters.
	 */
	public class Datasource implements Serializable {

		private static final long serialVersionUID = 4870916593771551911L;
	    String sourceType;
	    String platformId;
	}
	
	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	
	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	

	public String getBio() {
		return bio;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getWebsiteName() {
		return websiteName;
	}

	public void setWebsiteName(String websiteName) {
		this.websiteName = websiteName;
	}

	public String getWebsiteIntro() {
		return websiteIntro;
	}

	public void setWebsiteIntro(String websiteIntro) {
		this.websiteIntro = websiteIntro;
	}

	/**
	 * A null followTwitterId triggers a scan for the first entry whose sourceType equals "Twitter"
	 * (case-sensitive). Its platformId is cached in followTwitterId, so later calls skip the scan.
	 * With no match the field stays null and every call scans again.
	 */
	public String getFollowTwitterId() {
		String followId = followTwitterId;
		
		if (followId == null) {
			if (CollectionUtils.isNotEmpty(dataSourceList)) {				
				for (Datasource dataSource : dataSourceList) {
					if ("Twitter".equals(dataSource.sourceType)) {						
						followTwitterId = dataSource.platformId;
						// Stops at the first match, so with entries "t1" then "t2" the result is
						// "t1".
						break;
					}
				}
				
			}
			followId = followTwitterId;			
		}
		return followId;
	}

	public void setFollowTwitterId(String followTwitterId) {
		this.followTwitterId = followTwitterId;
	}

	/**
	 * Uses the same fallback as the Twitter getter but has no break, so the last matching entry
	 * wins: Instagram entries "a" then "b" give "b".
	 */
	public String getFollowInstagramId() {
		String followId = followInstagramId;
		
		if (followId == null) {
			if (CollectionUtils.isNotEmpty(dataSourceList)) {				
				for (Datasource dataSource : dataSourceList) {
					if ("Instagram".equals(dataSource.sourceType)) {						
						followInstagramId = dataSource.platformId;
					}
				}				
			}
			followId = followInstagramId;			
		}
		return followId;
	}

	/**
	 * No break here either, so the last "Facebook" entry's platformId is cached and returned.
	 */
	public String getFollowFacebookId() {
		String followId = followFacebookId;
		
		if (followId == null) {
			if (CollectionUtils.isNotEmpty(dataSourceList)) {				
				for (Datasource dataSource : dataSourceList) {
					if ("Facebook".equals(dataSource.sourceType)) {						
						followFacebookId = dataSource.platformId;
					}
				}				
			}
			followId = followFacebookId;			
		}
		return followId;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public boolean isUnited() {
		return isUnited;
	}

	public void setUnited(boolean isUnited) {
		this.isUnited = isUnited;
	}
	
	/**
	 * Unboxes the Boolean field, which starts as false.
	 */
	public boolean isTV() {
		return isTV;
	}

	public void setTv(boolean isTv) {
		this.isTV = isTv;
	}
	
	public String getAutotags() {
		return autotags;
	}

	public void setAutotags(String tags) {
		this.autotags = tags;
	}
	
	public String getTeams() {
		return teams;
	}

	public void setTeams(String teams) {
		this.teams = teams;
	}
	
	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
}
