/*
 * Holds one media link of an entry as a plain bean. The link-taking constructor copies the Link's
 * values through its getters and adds the entry's position given by the caller. The no-argument
 * constructor and the setters let a row be filled one column at a time.
 */
package org.ap.models;

import java.net.URL;

import org.ap.Enums;

/**
 * One row of the MediaReferences table: a media link of an entry that passed the filters. Every
 * column has its getter and setter declared here, since DatabaseServices finds them by reflection
 * on this class alone.
 */
public class MediaReference {
	String contentId;
	long entitlementId;
	/**
	 * Position of the owning entry, supplied by the caller. It is kept apart from index, which is
	 * the link's own position.
	 */
	int entryIndex;
	Enums.FileNameExtension fileNameExtension;
	String filingId;
	String format;
	int index;
	Enums.MediaRole mediaRole;
	Enums.MediaType mediaType;
	String originalFileName;
	boolean relatedMedia;
	URL url;

	/**
	 * Leaves every field at its Java default (null, 0 or false) until the setters fill it.
	 */
	public MediaReference() { }

	/**
	 * Takes the link's values; the entitlement id and index are the link's own.
	 */
	public MediaReference(int entryIndex, Link link) {
		// The link must not be null. The first getter call would then throw NullPointerException,
		// with only entryIndex set.
		this.entryIndex = entryIndex;
		this.contentId = link.getContentId();
		this.entitlementId = link.getEntitlementId();
		this.fileNameExtension = link.getFileNameExtension();
		this.filingId = link.getFilingId();
		this.format = link.getFormat();
		this.index = link.getIndex();
		this.mediaRole = link.getMediaRole();
		this.mediaType = link.getMediaType();
		this.originalFileName = link.getOriginalFileName();
		this.relatedMedia = link.isRelatedMedia();
		this.url = link.getUrl();
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public long getEntitlementId() {
		return entitlementId;
	}

	public void setEntitlementId(long entitlementId) {
		this.entitlementId = entitlementId;
	}

	public int getEntryIndex() {
		return entryIndex;
	}

	public void setEntryIndex(int entryIndex) {
		this.entryIndex = entryIndex;
	}

	public Enums.FileNameExtension getFileNameExtension() {
		return fileNameExtension;
	}

	public void setFileNameExtension(Enums.FileNameExtension fileNameExtension) {
		this.fileNameExtension = fileNameExtension;
	}

	public String getFilingId() {
		return filingId;
	}

	public void setFilingId(String filingId) {
		this.filingId = filingId;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Enums.MediaRole getMediaRole() {
		return mediaRole;
	}

	public void setMediaRole(Enums.MediaRole mediaRole) {
		this.mediaRole = mediaRole;
	}

	public Enums.MediaType getMediaType() {
		return mediaType;
	}

	public void setMediaType(Enums.MediaType mediaType) {
		this.mediaType = mediaType;
	}

	public String getOriginalFileName() {
		return originalFileName;
	}

	public void setOriginalFileName(String originalFileName) {
		this.originalFileName = originalFileName;
	}

	public boolean isRelatedMedia() {
		return relatedMedia;
	}

	public void setRelatedMedia(boolean relatedMedia) {
		this.relatedMedia = relatedMedia;
	}

	public URL getUrl() {
		return url;
	}

	public void setUrl(URL url) {
		this.url = url;
	}
}
