/*
 * Runs one pass of DeleteExpiredFilesRunnable on its own thread against the real database table
 * and temporary folders, then checks which files and table rows remain. The DeleteExpiredContent
 * table is given three rows: 1001 for the content folder, 1002 for a subfolder whose id is marked
 * for deletion, and 1003 for a folder that does not exist. Expiry of feed files is also turned on
 * for a separate folder. A Status listener signals the end of the pass when DeletingExpiredFiles
 * is removed, and the thread is then interrupted and must stop.
 */
package org.ap.runnables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.ap.Enums;
import org.ap.models.ApplicationPreferences;
import org.ap.models.DeleteExpiredContentTableRow;
import org.ap.models.Status;
import org.ap.services.DatabaseServices;
import org.junit.jupiter.api.Test;

/**
 * One pass of DeleteExpiredFilesRunnable over the rows of the DeleteExpiredContent table.
 */
public class DeleteExpiredFilesIT {

  /**
   * One hour in milliseconds (3,600,000). Files aged 2 * HOUR are past the one-hour expiry used
   * below, and files aged 0 are not.
   */
  static final long HOUR = 60 * 60 * 1000;

  @Test
  public void expiredFilesGoWhileNewerAndProtectedOnesStay() throws Throwable {
    new File(System.getProperty("java.io.tmpdir")).mkdirs();
    DatabaseServices.createTablesIfNoneExist();
    // Removes rows left by earlier runs, so the row count checked at the end covers only this
    // test's rows.
    DatabaseServices.deleteAll(Enums.Table.DeleteExpiredContent);
    File content = Files.createTempDirectory(new File(System.getProperty("java.io.tmpdir")).toPath(), "content").toFile();
    File feeds = Files.createTempDirectory(new File(System.getProperty("java.io.tmpdir")).toPath(), "feeds").toFile();
    // the folder the agent runs in keeps its own files, and its database folder all of its files
    System.setProperty("user.dir", content.getAbsolutePath());

    // Each file stands for one expected outcome, checked by the assertions after the pass.
    File expired = file(content, "1001/a/expired.xml", 2 * HOUR);
    File newer = file(content, "1001/a/newer.xml", 0);
    // emptied is the folder 1001/b, whose only file has expired.
    File emptied = file(content, "1001/b/expired.jpg", 2 * HOUR).getParentFile();
    File log = file(content, "1001/a/agent.log", 2 * HOUR);
    File childOfWorkingFolder = file(content, "expired.txt", 2 * HOUR);
    File inDatabaseFolder = file(content, "WebFeedsAgent/seg0/expired.dat", 2 * HOUR);
    File expiredFeed = file(feeds, "1001/feed_1.xml", 2 * HOUR);
    File newerFeed = file(feeds, "1001/feed_2.xml", 0);

    // Each row gets a one-hour expiry.
    DatabaseServices.insertDeleteExpiredContentTableRowOnlyIfNotMatch(new DeleteExpiredContentTableRow(1001, content, HOUR));
    DatabaseServices.insertDeleteExpiredContentTableRowOnlyIfNotMatch(new DeleteExpiredContentTableRow(1002, new File(content, "1002"), HOUR));
    DatabaseServices.insertDeleteExpiredContentTableRowOnlyIfNotMatch(new DeleteExpiredContentTableRow(1003, new File(content, "missing"), HOUR));
    // The 1002 folder is created after its row is inserted, so it exists by the time the pass
    // runs.
    new File(content, "1002").mkdir();

    ApplicationPreferences applicationPreferences = new ApplicationPreferences();
    applicationPreferences.setDeleteExpiredFeedFiles(true);
    applicationPreferences.setFeedFilePath(feeds);
    applicationPreferences.setDeleteExpiredFeedFilesExpiration(HOUR);
    Status status = new Status();
    DeleteExpiredFilesRunnable deleteExpiredFilesRunnable = new DeleteExpiredFilesRunnable(applicationPreferences, status);
    // Marking id 1002 before the thread starts is what should drop its row and leave the set
    // empty.
    deleteExpiredFilesRunnable.setOfTableRowsMarkedForDeletion.add(1002L);
    CountDownLatch passDone = new CountDownLatch(1);
    status.addStatusListener(event -> {
      // The pass counts as finished only when DeletingExpiredFiles is removed, not when it is
      // added.
      if (Status.State.DeletingExpiredFiles.equals(event.getState()) && Status.StatusChangedEvent.Condition.Removed.equals(event.getCondition())) {
        passDone.countDown();
      }
    });
    Thread thread = new Thread(deleteExpiredFilesRunnable);
    thread.start();
    // The latch fails the test if no pass finishes within 60 seconds.
    assertTrue(passDone.await(60, TimeUnit.SECONDS));
    // The runnable keeps running after a pass, so the test interrupts it and gives it 10 seconds
    // to end.
    thread.interrupt();
    thread.join(10000);
    assertFalse(thread.isAlive(), "an interrupt ends the thread");

    assertFalse(expired.exists());
    assertFalse(emptied.exists(), "a folder left empty goes too");
    assertFalse(expiredFeed.exists());
    assertTrue(newer.exists());
    assertTrue(newerFeed.exists());
    assertTrue(log.exists(), "log files do not expire");
    assertTrue(childOfWorkingFolder.exists());
    assertTrue(inDatabaseFolder.exists());
    assertTrue(content.exists());
    // Only the row for 1001 is left.
    assertEquals(1, DatabaseServices.getTotalRows(Enums.Table.DeleteExpiredContent), "the marked id's rows and the missing folder's row are dropped");
    assertEquals(1001, DatabaseServices.getDeleteExpiredContentTableRowByIndex(0).getEntitlementId());
    assertTrue(deleteExpiredFilesRunnable.setOfTableRowsMarkedForDeletion.isEmpty());
    // After the pass only Idle remains, printed with the separator after it.
    assertEquals("idle, ", status.getStatesAsString(", "));
  }

  /**
   * Writes the relative path as the file's content and backdates its modification time by age, so
   * an age of 2 * HOUR gives a file two hours old.
   */
  static File file(File folder, String path, long age) throws Exception {
    File file = new File(folder, path);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), path.getBytes());
    file.setLastModified(System.currentTimeMillis() - age);
    return file;
  }
}
