/*
 * Downloads the feed for one entitlement, parses it with SAX into an IngestFeedHandler, then
 * submits one ProcessEntryRunnable per parsed entry to the shared entry pool. It blocks on its own
 * lock and condition until the shared entry counter reaches the parsed total. It then stores the
 * polling time, updated time and sequence number for the entitlement. Success or failure, it
 * counts itself in entitlementsProcessedCount and may wake the caller's condition. Equality and
 * hashing rest only on feedPreferences, which run loads.
 */
package org.ap.runnables;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.ap.Enums;
import org.ap.WebFeedsAgent;
import org.ap.models.AgentPreferences;
import org.ap.models.AggregateStatistics;
import org.ap.models.ApplicationPreferences;
import org.ap.models.FeedPreferences;
import org.ap.models.Status;
import org.ap.parsers.IngestFeedHandler;
import org.ap.services.DatabaseServices;
import org.ap.services.FileServices;
import org.ap.services.MiscellaneousServices;
import org.ap.services.WebServices;
import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class ProcessEntitlementRunnable implements Runnable {
	final static Logger logger = Logger.getLogger(ProcessEntitlementRunnable.class);

	// parameters
	final long entitlementId;
	final int processEntitlementIndex;
	/**
	 * Counters shared with the caller and with other runnables; entitlementsProcessedCount is
	 * compared with totalEntitlementsSubmittedForProcessing in the finally block to decide whether
	 * to wake the caller.
	 */
	final AtomicInteger totalEntitlementsSubmittedForProcessing, feedsAcquired, entitlementsProcessedCount;
	/**
	 * The caller's lock and condition; either may be null, in which case no signal is sent.
	 */
	final ReentrantLock ingestEntitlementsRunnableLock;
	final Condition ingestEntitlementsRunnableCondition;
	final AgentPreferences agentPreferences;
	final ApplicationPreferences applicationPreferences;
	final AggregateStatistics aggregateStatistics;
	final Status status;
	/**
	 * Not final because run loads it; getEntitlementId and getPriority need run to have set it
	 * first.
	 */
	FeedPreferences feedPreferences;
	
	/**
	 * Number of entries the parse found; it bounds both the submit loop and the wait condition.
	 */
	int totalEntryReferences;
	/**
	 * This lock, its condition and the counter below are handed to every entry task; the wait
	 * after submission ends only when the counter equals totalEntryReferences.
	 */
	ReentrantLock processEntitlementRunnableLock = new ReentrantLock();
	Condition processEntitlementRunnableCondition = processEntitlementRunnableLock.newCondition();
	AtomicInteger entryReferencesProcessedCount = new AtomicInteger(0);
	/**
	 * Set by the catch blocks; it makes the finally block signal the caller even if not every
	 * entitlement has been counted.
	 */
	boolean isInterrupted = false;
	
	public ProcessEntitlementRunnable(long entitlementId, int processEntitlementIndex, AtomicInteger totalEntitlementsSubmittedForProcessing, AtomicInteger feedsAcquired, AtomicInteger entitlementsProcessedCount, ReentrantLock ingestEntitlementsRunnableLock, Condition ingestEntitlementsRunnableCondition, AgentPreferences agentPreferences, ApplicationPreferences applicationPreferences, AggregateStatistics aggregateStatistics, Status status) {
		this.entitlementId = entitlementId;
		this.processEntitlementIndex = processEntitlementIndex;
		this.totalEntitlementsSubmittedForProcessing = totalEntitlementsSubmittedForProcessing;
		this.feedsAcquired = feedsAcquired;
		this.entitlementsProcessedCount = entitlementsProcessedCount;
		this.ingestEntitlementsRunnableLock = ingestEntitlementsRunnableLock;
		this.ingestEntitlementsRunnableCondition = ingestEntitlementsRunnableCondition;
		this.agentPreferences = agentPreferences;
		this.applicationPreferences = applicationPreferences;
		this.aggregateStatistics = aggregateStatistics;
		this.status = status;
	}

	@Override
	public void run() {
		try {
			// name the thread
			Thread.currentThread().setName(getClass().getSimpleName() + ": entitlementId = " + entitlementId + "; processEntitlementIndex = " + processEntitlementIndex + " (" + (processEntitlementIndex + 1) + " of " + totalEntitlementsSubmittedForProcessing + ")");
			
			// get feed preferences
			feedPreferences = DatabaseServices.getFeedPreferencesById(entitlementId);
			
			logger.debug("processing entitlement");
			
			// get feed
			File feedFile = WebServices.getFeed(agentPreferences, applicationPreferences, feedPreferences);
			// The pull is counted both in memory and in the database row for this entitlement
			// before listeners are notified.
			aggregateStatistics.getFeedsPulledCount().incrementAndGet();
			DatabaseServices.updateStatisticsCounter(feedPreferences.getEntitlementId(), Enums.StatisticsTableColumn.FeedsPulledCount);
			status.notify(this, Status.Notification.StatisticsUpdated);
						
			// parse
			IngestFeedHandler ingestFeedHandler = new IngestFeedHandler(applicationPreferences, feedPreferences, aggregateStatistics, status);
			XMLReader xmlReader = null;
			FileInputStream fileInputStream = null;
			try {
				fileInputStream = new FileInputStream(feedFile);
				xmlReader = XMLReaderFactory.createXMLReader();
				// do not resolve external entities of downloaded feeds
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				xmlReader.setContentHandler(ingestFeedHandler);
				xmlReader.setErrorHandler(ingestFeedHandler);
				// Blocks until the whole file is read; an InterruptedException wrapped in a
				// SAXException is handled as an interrupt by the first catch below.
				xmlReader.parse(new InputSource(fileInputStream));
				totalEntryReferences = ingestFeedHandler.getTotalEntries();
				logger.debug("feedHasEntries: " + (totalEntryReferences > 0));
				// Incremented only when the parse returned without throwing.
				feedsAcquired.incrementAndGet();
			} finally {
				// The stream is closed before the delete below so the file is no longer open.
				if (fileInputStream != null) fileInputStream.close();
				// Only files under the temp directory are deleted, whether the parse ended or
				// failed. A feed read from another location is kept and its path is logged.
				if (feedFile.getPath().startsWith(FileServices.tempDir.toString())) {
					FileServices.delete(feedFile);
				} else {
					logger.debug("feed location: " + feedFile);
				}
			}

			logger.debug("feedsAcquired: " + feedsAcquired.intValue());
			
			// process entries
			for (int entryReferenceIndex = 0; entryReferenceIndex < totalEntryReferences; entryReferenceIndex++) {
				// If the pool rejects a task, RejectedExecutionException skips the wait and the
				// persistence; it counts as an interrupt only while ingestion is being cancelled.
				WebFeedsAgent.processEntryThreadPool.submit(new ProcessEntryRunnable(entitlementId, processEntitlementIndex, entryReferenceIndex, totalEntryReferences, entryReferencesProcessedCount, ingestFeedHandler.getTotalBytes(), processEntitlementRunnableLock, processEntitlementRunnableCondition, agentPreferences, applicationPreferences, aggregateStatistics, status));
			}
			
			// wait for all entries to process
			
			logger.debug("locked");
			// Interruptible so that a cancellation while waiting for the lock reaches the
			// InterruptedException catch.
			processEntitlementRunnableLock.lockInterruptibly(); // InterruptedException
			try {
				// The loop re-checks after every wakeup; with zero entries the check fails at once
				// and await is never called.
				while (entryReferencesProcessedCount.intValue() != totalEntryReferences) {
					processEntitlementRunnableCondition.await();
				}
			} finally {
				processEntitlementRunnableLock.unlock();
				logger.debug("unlocked");
			}
			
			// update persistent state
			feedPreferences.setLastPollingSessionTime(System.currentTimeMillis());
			// Converts the handler's Date to epoch milliseconds for storage.
			feedPreferences.setUpdated(ingestFeedHandler.getContinuityValues().getUpdated().getTime());
			feedPreferences.setSequenceNumber(ingestFeedHandler.getContinuityValues().getSequenceNumber());
			// Each update targets the row whose double-quoted EntitlementId column equals this
			// entitlement's id.
			DatabaseServices.update(Enums.Table.FeedPreferences, Enums.FeedPreferencesTableColumn.LastPollingSessionTime, feedPreferences.getLastPollingSessionTime(), DatabaseServices.doubleQuote(Enums.FeedPreferencesTableColumn.EntitlementId.toString()) + "=" + feedPreferences.getEntitlementId());
			DatabaseServices.update(Enums.Table.FeedPreferences, Enums.FeedPreferencesTableColumn.Updated, feedPreferences.getUpdated(), DatabaseServices.doubleQuote(Enums.FeedPreferencesTableColumn.EntitlementId.toString()) + "=" + feedPreferences.getEntitlementId());
			DatabaseServices.update(Enums.Table.FeedPreferences, Enums.FeedPreferencesTableColumn.SequenceNumber, feedPreferences.getSequenceNumber(), DatabaseServices.doubleQuote(Enums.FeedPreferencesTableColumn.EntitlementId.toString()) + "=" + feedPreferences.getEntitlementId());
			
			logger.debug("       updated: " + MiscellaneousServices.format(new Date(feedPreferences.getUpdated())));
			logger.debug("sequenceNumber: " + feedPreferences.getSequenceNumber());
			
			logger.debug("processing entitlement completed");
		} catch (SAXException saxe) {
			// case 1: interrupted during parsing
			if (saxe.getException() != null) {
				if (saxe.getException() instanceof InterruptedException) {
					isInterrupted = true;
					logger.debug("interrupted");
				} else {
					logger.warn("" + saxe.getException().getMessage());
				}
			} else {
				logger.warn("" + saxe.getMessage());
			}
		} catch (InterruptedException ie) { // case 2: interrupted while waiting
			isInterrupted = true;
			logger.debug("interrupted");
		} catch (RejectedExecutionException rxe) {
			// A rejection while cancellation is in progress is an expected interrupt; any other
			// rejection is logged as a warning.
			if (status.getStates().contains(Status.State.CancellingIngestion)) {
				isInterrupted = true;
				logger.debug("interrupted");
			} else {
				logger.warn("" + rxe.getMessage());
			}
		} catch (Exception e) {
			logger.warn("" + e.getMessage());
		} catch (Throwable t) {
			logger.error("" + t.getMessage());
		} finally {
			// Runs on every outcome, so each runnable adds exactly one. With 5 submitted, the run
			// whose increment yields 5 signals the caller.
			entitlementsProcessedCount.incrementAndGet();
			logger.debug("entitlementsProcessedCount: " + entitlementsProcessedCount.intValue() + " == " + totalEntitlementsSubmittedForProcessing.intValue());
			// An interrupt signals immediately so the caller can react without waiting for the
			// remaining entitlements.
			if (entitlementsProcessedCount.intValue() == totalEntitlementsSubmittedForProcessing.intValue() || isInterrupted) {
				if (ingestEntitlementsRunnableLock != null && ingestEntitlementsRunnableCondition != null) {
					// signalAll must be called while holding the lock that owns the condition.
					ingestEntitlementsRunnableLock.lock();
					try {
						ingestEntitlementsRunnableCondition.signalAll();
					} finally {
						ingestEntitlementsRunnableLock.unlock();
					}
				}
			}
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only feedPreferences contributes; when it is null the result is 31 * 1 + 0 = 31.
		result = prime * result + ((feedPreferences == null) ? 0 : feedPreferences.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// Two runnables are equal when their feedPreferences are equal or both null, regardless of
		// id, index or counters.
		ProcessEntitlementRunnable other = (ProcessEntitlementRunnable) obj;
		if (feedPreferences == null) {
			if (other.feedPreferences != null)
				return false;
		} else if (!feedPreferences.equals(other.feedPreferences))
			return false;
		return true;
	}

	public long getEntitlementId() {
		// Read from the loaded feedPreferences, not from the constructor's entitlementId field.
		return feedPreferences.getEntitlementId();
	}

	public long getPriority() {
		return feedPreferences.getPriority();
	}
	
	public int getTotalEntryReferences() {
		// Zero until a parse completes.
		return totalEntryReferences;
	}
}
