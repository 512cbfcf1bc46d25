package org.ap.runnables;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.ap.Enums;
import org.ap.models.ApplicationPreferences;
import org.ap.models.DeleteExpiredContentTableRow;
import org.ap.models.Status;
import org.ap.services.DatabaseServices;
import org.ap.services.FileServices;
import org.apache.log4j.Logger;

/**
 * Deletes the content files, and the feed files when configured, that are older than their
 * expiration: one pass at start, then one an hour, until the thread is interrupted.
 */
public class DeleteExpiredFilesRunnable implements Runnable {
	final static Logger logger = Logger.getLogger(DeleteExpiredFilesRunnable.class);

	/**
	 * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
	 */
	final static long SLEEP_TIME = 60 * 60 * 1000;

	/**
	 * Entitlement ids whose DeleteExpiredContent rows go at the next pass. The import thread adds
	 * to it while this thread reads it.
	 */
	public final Set<Long> setOfTableRowsMarkedForDeletion = ConcurrentHashMap.newKeySet();

	final ApplicationPreferences applicationPreferences;
	final Status status;

	public DeleteExpiredFilesRunnable(ApplicationPreferences applicationPreferences, Status status) {
		this.applicationPreferences = applicationPreferences;
		this.status = status;
	}

	@Override
	public void run() {
		Thread.currentThread().setName(getClass().getSimpleName());
		// Only an interrupt ends the loop, either during a pass or during the sleep.
		while (true) {
			try {
				// The state is removed in the finally block, so a failed pass never leaves it set.
				status.addState(this, Status.State.DeletingExpiredFiles);
				deleteExpiredFiles();
			} catch (InterruptedException ie) {
				logger.debug("interrupted");
				return;
			} catch (Exception e) {
				// Any other failure is only logged, and the next pass still runs an hour later.
				logger.warn("" + e.getMessage());
			} catch (Throwable t) {
				logger.error("" + t.getMessage());
			} finally {
				status.removeState(this, Status.State.DeletingExpiredFiles);
			}
			try {
				Thread.sleep(SLEEP_TIME);
			} catch (InterruptedException ie) {
				logger.debug("interrupted");
				return;
			}
		}
	}

	void deleteExpiredFiles() throws Throwable {
		// The key set is weakly consistent, so removing ids while iterating is allowed. Ids added
		// during the pass may be missed; they stay for the next pass. An id is removed only after
		// its rows are deleted, so a failed delete leaves it marked.
		for (Long entitlementId : setOfTableRowsMarkedForDeletion) {
			DatabaseServices.deleteDeleteExpiredContentTableRowsById(entitlementId);
			setOfTableRowsMarkedForDeletion.remove(entitlementId);
		}

		// the rows are read first, since dropping one shifts the indexes of those after it
		List<DeleteExpiredContentTableRow> rows = new ArrayList<DeleteExpiredContentTableRow>();
		int totalRows = DatabaseServices.getTotalRows(Enums.Table.DeleteExpiredContent);
		for (int index = 0; index < totalRows; index++) {
			rows.add(DatabaseServices.getDeleteExpiredContentTableRowByIndex(index));
		}
		for (DeleteExpiredContentTableRow row : rows) {
			// A path that is missing or no longer a folder loses its row and is not scanned.
			if (!row.getContentFilePath().isDirectory()) {
				logger.debug("dropping the row of a missing folder: " + row.getContentFilePath());
				DatabaseServices.deleteDeleteExpiredContentTableRowByIdAndPath(row.getEntitlementId(), row.getContentFilePath());
				continue;
			}
			// The expiration is subtracted from the current time in milliseconds: an expiration of
			// 86,400,000 puts the cutoff one day back.
			deleteExpiredFiles(row.getContentFilePath(), System.currentTimeMillis() - row.getDeleteExpiredContentFilesExpiration());
		}

		// Feed files are deleted only when enabled and the feed folder exists.
		if (applicationPreferences.isDeleteExpiredFeedFiles() && applicationPreferences.getFeedFilePath() != null && applicationPreferences.getFeedFilePath().isDirectory()) {
			deleteExpiredFiles(applicationPreferences.getFeedFilePath(), System.currentTimeMillis() - applicationPreferences.getDeleteExpiredFeedFilesExpiration());
		}
	}

	/**
	 * Deletes the files below the folder last modified before the cutoff, then the folders this
	 * leaves empty; the folder itself stays.
	 */
	void deleteExpiredFiles(File folder, long cutoff) throws InterruptedException, IOException {
		// listFiles returns null when the path is not a folder or cannot be read.
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Thread.interrupted clears the flag, so the exception is what carries the interrupt
			// up to run.
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
			// A protected folder is skipped with everything below it.
			if (isProtected(file)) {
				continue;
			}
			if (file.isDirectory()) {
				deleteExpiredFiles(file, cutoff);
				// A folder is deleted only once it is empty. One that still holds protected or
				// non-expireable files stays, while one that was already empty goes regardless of
				// age.
				String[] children = file.list();
				if (children != null && children.length == 0) {
					FileServices.delete(file);
				}
			} else if (file.lastModified() < cutoff) {
				Enums.FileNameExtension fileNameExtension = FileServices.getFileNameExtension(file);
				// A file with no known extension counts as expireable.
				if (fileNameExtension == null || fileNameExtension.isExpireable()) {
					logger.debug("deleting expired file: " + file);
					FileServices.delete(file);
				}
			}
		}
	}

	/**
	 * A protected folder itself, anything below one protected with AllNestedFilesAndFolders, and
	 * the files directly inside one protected with ChildFiles.
	 */
	static boolean isProtected(File file) throws IOException {
		// Canonical paths let links and relative paths compare equal to the protected folders.
		File canonicalFile = file.getCanonicalFile();
		for (Enums.ProtectedFolder protectedFolder : Enums.ProtectedFolder.values()) {
			// A relative folder name resolves against the working directory.
			File folder = new File(protectedFolder.toString()).getCanonicalFile();
			if (canonicalFile.equals(folder)) {
				return true;
			}
			switch (protectedFolder.getFolderProtectionLevel()) {
				case AllNestedFilesAndFolders:
					for (File parent = canonicalFile.getParentFile(); parent != null; parent = parent.getParentFile()) {
						if (parent.equals(folder)) {
							return true;
						}
					}
					break;
				case ChildFiles:
					// Only files directly inside the folder are protected; its subfolders are
					// scanned as usual.
					if (canonicalFile.isFile() && folder.equals(canonicalFile.getParentFile())) {
						return true;
					}
					break;
				default:
					break;
			}
		}
		return false;
	}
}
