package com.renrador.smandroid.data.dom.conf;

import java.io.Serializable;

/**
 * An author's membership of a stream, as listed in the stream's membershipList.
 */
public class SMMembership implements Serializable {

	private static final long serialVersionUID = -4476020384128325903L;

	private String authorId;

	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}
}
