package org.ap.models;

import java.io.File;

/**
 * Plain row holder; the no-argument constructor leaves the path null and both longs zero.
 */
public class DeleteExpiredContentTableRow {
	long entitlementId;
	File contentFilePath;
	long deleteExpiredContentFilesExpiration;
	
	public DeleteExpiredContentTableRow() {
		
	}
	
	/**
	 * The second argument is named feedFilePath but is stored as contentFilePath.
	 */
	public DeleteExpiredContentTableRow(long entitlementId, File feedFilePath, long deleteExpiredContentFilesExpiration) {
		this.entitlementId = entitlementId;
		this.contentFilePath = feedFilePath;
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
