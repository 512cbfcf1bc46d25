/*
 * Drives ingestion on its own thread. It runs UpdateConfigurationRunnable inline, builds the three
 * worker pools held in WebFeedsAgent, then loops through polling sessions. Each session clears the
 * per-session reference tables and picks the feeds whose next poll time has come. It hands each
 * due feed to a ProcessEntitlementRunnable and blocks on a lock condition until the processed
 * count reaches the submitted count, then reports status and sleeps until the earliest next poll
 * time. Whatever ends the loop, the finally block shuts the pools down, clears the states and sets
 * Ingesting again when a restart was requested.
 */
package org.ap.runnables;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.ap.Enums;
import org.ap.WebFeedsAgent;
import org.ap.concurrency.PausableThreadPoolExecutor;
import org.ap.models.AgentPreferences;
import org.ap.models.AggregateStatistics;
import org.ap.models.ApplicationPreferences;
import org.ap.models.FeedPreferences;
import org.ap.models.LastWarningOrError;
import org.ap.models.Status;
import org.ap.services.DatabaseServices;
import org.ap.services.WebServices;
import org.apache.log4j.Logger;

/**
 * Runs while the state Ingesting is set: downloads the configuration, then polls each feed when it
 * is due, one polling session after another, until the ingestion is cancelled.
 */
public class IngestEntitlementsRunnable implements Runnable {
	final static Logger logger = Logger.getLogger(IngestEntitlementsRunnable.class);

	final AgentPreferences agentPreferences;
	final ApplicationPreferences applicationPreferences;
	final AggregateStatistics aggregateStatistics;
	final UpdateStatusRunnable updateStatusRunnable;
	final DeleteExpiredFilesRunnable deleteExpiredFilesRunnable;
	final LastWarningOrError lastWarning;
	final LastWarningOrError lastError;
	final Status status;

	/**
	 * When each feed was last submitted in this run, so a feed whose poll failed waits its delay
	 * like the others.
	 */
	final Map<Long, Long> lastSubmissionTimes = new HashMap<Long, Long>();

	public IngestEntitlementsRunnable(AgentPreferences agentPreferences, ApplicationPreferences applicationPreferences, AggregateStatistics aggregateStatistics, UpdateStatusRunnable updateStatusRunnable, DeleteExpiredFilesRunnable deleteExpiredFilesRunnable, LastWarningOrError lastWarning, LastWarningOrError lastError, Status status) {
		this.agentPreferences = agentPreferences;
		this.applicationPreferences = applicationPreferences;
		this.aggregateStatistics = aggregateStatistics;
		this.updateStatusRunnable = updateStatusRunnable;
		this.deleteExpiredFilesRunnable = deleteExpiredFilesRunnable;
		this.lastWarning = lastWarning;
		this.lastError = lastError;
		this.status = status;
	}

	@Override
	public void run() {
		Thread.currentThread().setName(getClass().getSimpleName());
		try {
			// Runs on this thread rather than in a pool, so the download finishes before the feed
			// preferences are read below.
			UpdateConfigurationRunnable updateConfigurationRunnable = new UpdateConfigurationRunnable(agentPreferences, applicationPreferences, deleteExpiredFilesRunnable, lastWarning, status, true);
			updateConfigurationRunnable.run();
			// Thread.interrupted also clears the flag. It is only consulted when the configuration
			// step reported no interrupt of its own.
			if (updateConfigurationRunnable.isInterrupted() || Thread.interrupted()) {
				throw new InterruptedException();
			}

			// A null scheduling leaves the comparator as it already was.
			if (applicationPreferences.getScheduling() != null) {
				WebFeedsAgent.processEntitlementRunnableComparator.setScheduling(applicationPreferences.getScheduling());
			}
			// Core size equals maximum size, and each queue is unbounded, so extra tasks wait
			// instead of being refused.
			WebFeedsAgent.processEntitlementThreadPool = new PausableThreadPoolExecutor(applicationPreferences.getProcessEntitlementThreadPoolSize(), applicationPreferences.getProcessEntitlementThreadPoolSize(), 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
			// Queued entry tasks are ordered by the shared comparator, not by arrival. 11 is only
			// the queue's starting capacity.
			WebFeedsAgent.processEntryThreadPool = new ThreadPoolExecutor(applicationPreferences.getProcessEntryThreadPoolSize(), applicationPreferences.getProcessEntryThreadPoolSize(), 0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>(11, WebFeedsAgent.processEntitlementRunnableComparator));
			WebFeedsAgent.processMediaThreadPool = new ThreadPoolExecutor(applicationPreferences.getProcessMediaThreadPoolSize(), applicationPreferences.getProcessMediaThreadPoolSize(), 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

			// Cancellation is checked once per session. A cancel set during the sleep below is
			// seen only on waking, unless the thread is also interrupted.
			while (!status.getStates().contains(Status.State.CancellingIngestion)) {
				// the parsers insert by entitlement id and index, and the lookups take the first match
				DatabaseServices.deleteAll(Enums.Table.EntryReferences);
				DatabaseServices.deleteAll(Enums.Table.MediaReferences);

				int totalFeedPreferences = DatabaseServices.getTotalRows(Enums.Table.FeedPreferences);
				// With no feeds, break leaves the loop, and finally ends ingestion and clears its
				// states.
				if (totalFeedPreferences == 0) {
					logger.warn("The configuration has no feeds to ingest. Please assign feeds to this agent's profile at the WFM portal.");
					break;
				}

				long now = System.currentTimeMillis();
				// Maps entitlement id to its row index. If two rows share an id, only the later
				// row is kept.
				Map<Long, Integer> dueFeeds = new HashMap<Long, Integer>();
				for (int index = 0; index < totalFeedPreferences; index++) {
					FeedPreferences feedPreferences = DatabaseServices.getFeedPreferencesByIndex(index);
					if (getNextPollTime(feedPreferences) <= now) {
						dueFeeds.put(feedPreferences.getEntitlementId(), index);
					}
				}

				if (!dueFeeds.isEmpty()) {
					// Starts at the number of due feeds. It is shared with every runnable, and the
					// wait below re-reads it on each wake-up.
					AtomicInteger totalEntitlementsSubmittedForProcessing = new AtomicInteger(dueFeeds.size());
					AtomicInteger feedsAcquired = new AtomicInteger(0);
					AtomicInteger entitlementsProcessedCount = new AtomicInteger(0);
					ReentrantLock lock = new ReentrantLock();
					Condition condition = lock.newCondition();
					// Submission order follows the HashMap's key order, not the row order of the
					// feed preferences.
					int processEntitlementIndex = 0;
					for (Long entitlementId : dueFeeds.keySet()) {
						// Every feed in a session gets the same timestamp, the one taken before
						// the due check.
						lastSubmissionTimes.put(entitlementId, now);
						WebFeedsAgent.processEntitlementThreadPool.execute(new ProcessEntitlementRunnable(entitlementId, processEntitlementIndex++, totalEntitlementsSubmittedForProcessing, feedsAcquired, entitlementsProcessedCount, lock, condition, agentPreferences, applicationPreferences, aggregateStatistics, status));
					}

					// lockInterruptibly and await both throw InterruptedException, which ends
					// ingestion through the outer catch. The while loop also covers spurious
					// wake-ups.
					lock.lockInterruptibly();
					try {
						while (entitlementsProcessedCount.intValue() < totalEntitlementsSubmittedForProcessing.intValue()) {
							condition.await();
						}
					} finally {
						lock.unlock();
					}
					logger.debug("polling session completed: " + feedsAcquired.intValue() + " of " + dueFeeds.size() + " feeds acquired");

					// hands the feeds' continuity values to the configuration server; the statistics go with the regular status report
					try {
						// An interrupt during the report is rethrown to end ingestion. Any other
						// failure is only logged, so the next session still runs.
						WebServices.updateAgentStatus(agentPreferences, applicationPreferences, aggregateStatistics, lastWarning, lastError, status, false);
					} catch (InterruptedException ie) {
						throw ie;
					} catch (Exception e) {
						logger.warn("" + e.getMessage());
					}
				}

				// Starts at Long.MAX_VALUE so the first feed's time always replaces it. The rows
				// are read again from the table, so values stored during the session count.
				long nextPollingSessionStartTime = Long.MAX_VALUE;
				for (int index = 0; index < totalFeedPreferences; index++) {
					nextPollingSessionStartTime = Math.min(nextPollingSessionStartTime, getNextPollTime(DatabaseServices.getFeedPreferencesByIndex(index)));
				}
				// Example: an earliest next poll at 20,000 with now at 18,500 gives a 1,500 ms
				// sleep. A zero or negative result starts the next session at once.
				long sleepTime = nextPollingSessionStartTime - System.currentTimeMillis();
				if (sleepTime > 0) {
					status.addState(this, Status.State.WaitingForNextPollingSession);
					try {
						logger.debug("next polling session in " + sleepTime + " ms");
						// An interrupt here reaches the outer catch only after the inner finally
						// has removed the waiting state.
						Thread.sleep(sleepTime);
					} finally {
						status.removeState(this, Status.State.WaitingForNextPollingSession);
					}
				}
			}
		} catch (InterruptedException ie) {
			logger.debug("interrupted");
		} catch (Exception e) {
			logger.warn("" + e.getMessage());
		} catch (Throwable t) {
			logger.error("" + t.getMessage());
		} finally {
			// shutdownNow interrupts running workers and drops queued tasks. The shut-down pools
			// stay referenced in WebFeedsAgent.
			if (WebFeedsAgent.processEntitlementThreadPool != null) WebFeedsAgent.processEntitlementThreadPool.shutdownNow();
			if (WebFeedsAgent.processEntryThreadPool != null) WebFeedsAgent.processEntryThreadPool.shutdownNow();
			if (WebFeedsAgent.processMediaThreadPool != null) WebFeedsAgent.processMediaThreadPool.shutdownNow();
			status.removeState(this, Status.State.WaitingForNextPollingSession);
			status.removeState(this, Status.State.CancellingIngestion);
			status.removeState(this, Status.State.Ingesting);
			// The pending restart is consumed here. Ingesting is set again after its removal
			// above, so the restart appears as a new Ingesting state.
			if (status.getStates().contains(Status.State.RestartingIngestion)) {
				status.removeState(this, Status.State.RestartingIngestion);
				status.addState(this, Status.State.Ingesting);
			}
		}
	}

	/**
	 * A feed is due once its minimum delay has passed since its last poll and, when that poll
	 * found no entries, its empty feed sleep time too.
	 */
	long getNextPollTime(FeedPreferences feedPreferences) {
		long lastPollTime = feedPreferences.getLastPollingSessionTime();
		Long lastSubmissionTime = lastSubmissionTimes.get(feedPreferences.getEntitlementId());
		if (lastSubmissionTime != null) {
			// The later of the stored poll time and this run's submission time counts. So a feed
			// submitted this session is not due again while its stored time lags behind.
			lastPollTime = Math.max(lastPollTime, lastSubmissionTime);
		}
		long nextPollTime = lastPollTime + feedPreferences.getMinimumDelayBeforeFeedBecomesEllegibleForNextPollingSession();
		if (!feedPreferences.isLastRunHasEntries()) {
			// Example: a last poll at 12,000, a minimum delay of 5,000 and an empty sleep of
			// 30,000 give max(17,000, 42,000) = 42,000 for an empty feed. A feed that found
			// entries gets 17,000.
			nextPollTime = Math.max(nextPollTime, lastPollTime + feedPreferences.getEmptyFeedSleepTime());
		}
		return nextPollTime;
	}
}
