/*
 * Tests two behaviours of IngestEntitlementsRunnable: getNextPollTime, computed from a
 * FeedPreferences record and the runnable's lastSubmissionTimes map, and how a run ends and which
 * states it leaves in Status. The runnable shares its Status and ApplicationPreferences with the
 * DeleteExpiredFilesRunnable it is given. JUnit creates a new instance for each test, so each test
 * gets fresh fields. The run helper starts the runnable and, for a given state, waits for
 * WaitingForNextPollingSession before setting that state and interrupting the thread.
 */
package org.ap.runnables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.ap.Enums;
import org.ap.models.AgentPreferences;
import org.ap.models.AggregateStatistics;
import org.ap.models.ApplicationPreferences;
import org.ap.models.FeedPreferences;
import org.ap.models.LastWarningOrError;
import org.ap.models.Status;
import org.ap.services.DatabaseServices;
import org.junit.jupiter.api.Test;

/**
 * The rules IngestEntitlementsRunnable adds: which feeds are due, and the states it leaves behind.
 */
public class IngestEntitlementsIT {

  static final long MINUTE = 60 * 1000;

  final Status status = new Status();
  final ApplicationPreferences applicationPreferences = new ApplicationPreferences();
  final IngestEntitlementsRunnable ingestEntitlementsRunnable = new IngestEntitlementsRunnable(new AgentPreferences(), applicationPreferences,
      new AggregateStatistics(), null, new DeleteExpiredFilesRunnable(applicationPreferences, status), new LastWarningOrError(status), new LastWarningOrError(status), status);

  @Test
  public void aFeedIsDueAfterItsDelayAndAnEmptyOneAfterItsSleepTime() {
    long now = System.currentTimeMillis();
    // The feed was last polled 5 minutes ago, has a 2-minute minimum delay and a 10-minute sleep
    // time for empty feeds.
    FeedPreferences feed = feed(2001, now - 5 * MINUTE, 2 * MINUTE, 10 * MINUTE);

    feed.setLastRunHasEntries(true);
    // 5 minutes ago plus the 2-minute delay is 3 minutes ago, so the feed is already due.
    assertTrue(ingestEntitlementsRunnable.getNextPollTime(feed) <= now);
    feed.setLastPollingSessionTime(now - MINUTE);
    // Polled 1 minute ago plus the 2-minute delay gives now + 1 minute.
    assertEquals(now + MINUTE, ingestEntitlementsRunnable.getNextPollTime(feed));

    feed.setLastPollingSessionTime(now - 5 * MINUTE);
    feed.setLastRunHasEntries(false);
    // With no entries, the 10-minute sleep applies: 5 minutes ago + 10 minutes = now + 5 minutes.
    assertEquals(now + 5 * MINUTE, ingestEntitlementsRunnable.getNextPollTime(feed), "an empty feed sleeps");

    feed.setLastRunHasEntries(true);
    ingestEntitlementsRunnable.lastSubmissionTimes.put(2001L, now);
    // A submission recorded now, plus the 2-minute delay, gives now + 2 minutes, although the last
    // polling session was 5 minutes ago.
    assertEquals(now + 2 * MINUTE, ingestEntitlementsRunnable.getNextPollTime(feed), "a failed poll waits its delay too");
  }

  @Test
  public void cancelEndsTheRunAndRestartStartsAnother() throws Throwable {
    new File(System.getProperty("java.io.tmpdir")).mkdirs();
    DatabaseServices.createTablesIfNoneExist();
    // Clears stored feeds, so the first run below finds none.
    DatabaseServices.deleteAll(Enums.Table.FeedPreferences);
    // Pool sizes of one keep the number of threads per run small.
    applicationPreferences.setProcessEntitlementThreadPoolSize(1);
    applicationPreferences.setProcessEntryThreadPoolSize(1);
    applicationPreferences.setProcessMediaThreadPoolSize(1);

    // no feed: the run ends by itself
    status.addState(this, Status.State.Ingesting);
    // A null state means the run is expected to end without being cancelled or interrupted.
    run(null);
    assertEquals(new HashSet<Status.State>(Arrays.asList(Status.State.Idle)), status.getStates());

    // a feed that is not due: the run waits for it until cancelled
    DatabaseServices.insertFeedPreferences(feed(2002, System.currentTimeMillis(), 60 * MINUTE, 0));
    status.addState(this, Status.State.Ingesting);
    // Feed 2002 was polled just now and has a 60-minute delay, so it is not due and the run waits.
    run(Status.State.CancellingIngestion);
    assertEquals(new HashSet<Status.State>(Arrays.asList(Status.State.Idle)), status.getStates());

    status.addState(this, Status.State.Ingesting);
    // The restart leaves only Ingesting, ready for another run.
    run(Status.State.RestartingIngestion);
    assertEquals(new HashSet<Status.State>(Arrays.asList(Status.State.Ingesting)), status.getStates(), "a restart adds Ingesting again");
  }

  /**
   * Runs the ingestion and, given a state, sets it as WebFeedsAgent does once the run waits.
   */
  void run(Status.State state) throws InterruptedException {
    Thread thread = new Thread(ingestEntitlementsRunnable);
    thread.start();
    if (state != null) {
      // Polls up to 600 times, 100 ms apart, which is about 60 seconds.
      for (int i = 0; i < 600 && !status.getStates().contains(Status.State.WaitingForNextPollingSession); i++) {
        Thread.sleep(100);
      }
      assertTrue(status.getStates().contains(Status.State.WaitingForNextPollingSession));
      status.addState(this, state);
      if (state.equals(Status.State.RestartingIngestion)) {
        // A restart also sets CancellingIngestion, so the waiting run ends.
        status.addState(this, Status.State.CancellingIngestion);
      }
      // The interrupt wakes the thread from its wait so it can act on the new states.
      thread.interrupt();
    }
    // Allows up to 60 seconds for the run to end, then fails if the thread is still alive.
    thread.join(60000);
    assertFalse(thread.isAlive());
  }

  /**
   * Builds a feed record with a fixed priority of 1.
   */
  static FeedPreferences feed(long entitlementId, long lastPollingSessionTime, long minimumDelay, long emptyFeedSleepTime) {
    FeedPreferences feed = new FeedPreferences();
    feed.setEntitlementId(entitlementId);
    feed.setLastPollingSessionTime(lastPollingSessionTime);
    feed.setMinimumDelayBeforeFeedBecomesEllegibleForNextPollingSession(minimumDelay);
    feed.setEmptyFeedSleepTime(emptyFeedSleepTime);
    feed.setPriority(1);
    return feed;
  }
}
