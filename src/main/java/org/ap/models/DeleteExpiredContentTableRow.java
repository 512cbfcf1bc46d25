/*
 * Plain row object pairing an entitlement id with a content file path and a long expiration value;
 * it computes nothing, and its constructors and setters only store what they are given.
 */
package org.ap.models;

import java.io.File;

public class DeleteExpiredContentTableRow {
	long entitlementId;
	File contentFilePath;
	long deleteExpiredContentFilesExpiration;
	
	/**
	 * Leaves entitlementId and the expiration at 0 and the path null, for callers that fill the
	 * row through its setters.
	 */
	public DeleteExpiredContentTableRow() {
		
	}
	
	public DeleteExpiredContentTableRow(long entitlementId, File contentFilePath, long deleteExpiredContentFilesExpiration) {
		this.entitlementId = entitlementId;
		this.contentFilePath = contentFilePath;
		this.deleteExpiredContentFilesExpiration = deleteExpiredContentFilesExpiration;
	}

	public long getEntitlementId() {
		return entitlementId;
	}

	public void setEntitlementId(long entitlementId) {
		this.entitlementId = entitlementId;
	}

	public File getContentFilePath() {
		return contentFilePath;
	}

	public void setContentFilePath(File contentFilePath) {
		this.contentFilePath = contentFilePath;
	}

	public long getDeleteExpiredContentFilesExpiration() {
		return deleteExpiredContentFilesExpiration;
	}

	public void setDeleteExpiredContentFilesExpiration(
			long deleteExpiredContentFilesExpiration) {
		this.deleteExpiredContentFilesExpiration = deleteExpiredContentFilesExpiration;
	}
}
