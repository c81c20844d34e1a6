package com.renrador.smandroid.data.dom.conf;

import java.io.Serializable;

/**
 * One resource of the syncResources reply: its id and type, the checksum of its payload, its
 * status and the payload itself (JSON text). Kept in sets, so two resources are equal when they
 * share type and id.
 */
public class SMResource implements Serializable {

	private static final long serialVersionUID = 3518704128930718641L;

	public enum Status {
		ACTIVE, DELETED
	}

	private String id;
	private String type;
	private String checksum;
	private Status status;
	private String payload;

	public SMResource(String id, String type, Status status) {
		this.id = id;
		this.type = type;
		this.status = status;
	}

	public SMResource(String id, String type) {
		this(id, type, null);
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public Status getStatus() {
		return status;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof SMResource))
			return false;
		SMResource other = (SMResource) obj;
		return (id == null ? other.id == null : id.equals(other.id))
				&& (type == null ? other.type == null : type.equals(other.type));
	}

	@Override
	public String toString() {
		return "SMResource [id=" + id + ", type=" + type + ", checksum=" + checksum + ", status=" + status + "]";
	}
}
