/*
 * Mutable holder that ties an entitlement id and a position index to an entry's item and revision
 * ids, its parent's ids, and its publishing status, transmission reference and updated text. Every
 * field after the first two is a string stored exactly as given; updated is not parsed as a time
 * here.
 */
package org.ap.models;

public class EntryReference {
	long entitlementId;
	int index;
	String itemId;
	String revisionId;
	String parentItemId;
	String parentRevisionId;
	String publishingStatus;
	String transmissionReference;
	String updated;
	
	/**
	 * Leaves entitlementId and index at 0 and every string field null.
	 */
	public EntryReference() { }
	
	/**
	 * Sets only the two keys; the string fields stay null until their setters run.
	 */
	public EntryReference(long entitlementId, int index) {
		this.entitlementId = entitlementId;
		this.index = index;
	}

	public long getEntitlementId() {
		return entitlementId;
	}

	public void setEntitlementId(long entitlementId) {
		this.entitlementId = entitlementId;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getRevisionId() {
		return revisionId;
	}

	public void setRevisionId(String revisionId) {
		this.revisionId = revisionId;
	}

	public String getParentItemId() {
		return parentItemId;
	}

	public void setParentItemId(String parentItemId) {
		this.parentItemId = parentItemId;
	}

	public String getParentRevisionId() {
		return parentRevisionId;
	}

	public void setParentRevisionId(String parentRevisionId) {
		this.parentRevisionId = parentRevisionId;
	}

	public String getPublishingStatus() {
		return publishingStatus;
	}

	public void setPublishingStatus(String publishingStatus) {
		this.publishingStatus = publishingStatus;
	}

	public String getTransmissionReference() {
		return transmissionReference;
	}

	public void setTransmissionReference(String transmissionReference) {
		this.transmissionReference = transmissionReference;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}
}
