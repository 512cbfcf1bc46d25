/*
 * Processes one entry of an entitlement and reports back to the entitlement-level task that waits
 * for its entries. It loads the feed preferences and entry reference, then submits one media task
 * per media reference to a shared pool. It blocks on its own lock and condition until the media
 * counter it shares with those tasks reaches the media total. It may then run a feed script named
 * from the entry's identifiers. Whatever happens, the finally block counts the entry in the
 * parent's counter and wakes the parent when the last entry finishes or on interruption.
 */
package org.ap.runnables;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.ap.WebFeedsAgent;
import org.ap.models.AgentPreferences;
import org.ap.models.AggregateStatistics;
import org.ap.models.ApplicationPreferences;
import org.ap.models.EntryReference;
import org.ap.models.FeedPreferences;
import org.ap.models.Status;
import org.ap.services.DatabaseServices;
import org.ap.services.FileServices;
import org.apache.log4j.Logger;

public class ProcessEntryRunnable implements Runnable {
    static final Logger logger = Logger.getLogger(ProcessEntryRunnable.class);

    final long entitlementId;
    final int processEntitlementIndex;
    final int entryReferenceIndex;
    final int totalEntryReferences;
    /**
     * Shared with the sibling entry runnables of the same entitlement; compared with
     * totalEntryReferences in run's finally block to decide when to signal the parent condition.
     */
    final AtomicInteger entryReferencesProcessedCount;
    final long totalBytes;
    final ReentrantLock processEntitlementRunnableLock;
    final Condition processEntitlementRunnableCondition;
    final AgentPreferences agentPreferences;
    final ApplicationPreferences applicationPreferences;
    final AggregateStatistics aggregateStatistics;
    final Status status;

    /**
     * Assigned only inside run, so both stay null until run starts; equals and hashCode change
     * once they are set, and getEntitlementId and getPriority throw NullPointerException before
     * then.
     */
    FeedPreferences feedPreferences;
    EntryReference entryReference;

    /**
     * Handed to every media task; the wait loop in run ends only when this equals the media total
     * for the entry.
     */
    AtomicInteger mediaReferencesProcessedCount = new AtomicInteger(0);

    /**
     * Handed to every media task and read after the wait to decide whether the script may run when
     * the feed demands a fully ingested entry.
     */
    AtomicBoolean problemEncounteredWhileIngestingMedia = new AtomicBoolean(false);

    ReentrantLock processEntryRunnableLock = new ReentrantLock();
    Condition processEntryRunnableCondition = processEntryRunnableLock.newCondition();

    /**
     * Set when the wait is interrupted, or when a submission is rejected during cancellation, so
     * the finally block wakes the parent even though not every entry has been counted.
     */
    boolean isInterrupted = false;

    public ProcessEntryRunnable(long entitlementId, int processEntitlementIndex,
            int entryReferenceIndex, int totalEntryReferences, AtomicInteger entryReferencesProcessedCount, long totalBytes,
            ReentrantLock processEntitlementRunnableLock, Condition processEntitlementRunnableCondition,
            AgentPreferences agentPreferences, ApplicationPreferences applicationPreferences,
            AggregateStatistics aggregateStatistics, Status status) {
        this.entitlementId = entitlementId;
        this.processEntitlementIndex = processEntitlementIndex;
        this.entryReferenceIndex = entryReferenceIndex;
        this.totalEntryReferences = totalEntryReferences;
        this.entryReferencesProcessedCount = entryReferencesProcessedCount;
        this.totalBytes = totalBytes;
        this.processEntitlementRunnableLock = processEntitlementRunnableLock;
        this.processEntitlementRunnableCondition = processEntitlementRunnableCondition;
        this.agentPreferences = agentPreferences;
        this.applicationPreferences = applicationPreferences;
        this.aggregateStatistics = aggregateStatistics;
        this.status = status;
    }

    @Override
    public void run() {

        try {
            // The name shows a 1-based position, so index 2 of 5 entries appears as "(3 of 5)".
            // Pool threads keep this name after run returns.
            Thread.currentThread().setName(getClass().getSimpleName() + 
                    ": entitlementId = " + entitlementId +
                    "; processEntitlementIndex = " + processEntitlementIndex +
                    "; entryIndex = " + entryReferenceIndex + " (" + (entryReferenceIndex+1) + " of " + totalEntryReferences + ")");

            // A null result or a failed lookup surfaces as an exception caught below. It is logged
            // as a warning, and the entry is still counted in finally.
            feedPreferences = DatabaseServices.getFeedPreferencesById(entitlementId);
            entryReference = DatabaseServices.getEntryReference(feedPreferences.getEntitlementId(), entryReferenceIndex);
            logger.debug("processing entryReference: " + entryReference.getItemId() + "-" + entryReference.getRevisionId());

            int totalMediaReferences = DatabaseServices.getTotalMediaReferences(feedPreferences.getEntitlementId(), entryReferenceIndex);
            logger.debug("totalMediaReferences: " + totalMediaReferences);
            for (int mediaReferenceIndex = 0; mediaReferenceIndex < totalMediaReferences; mediaReferenceIndex++) {
                // If the pool rejects a submission, control jumps to the
                // RejectedExecutionException handler without waiting. Media tasks already
                // submitted keep running.
                WebFeedsAgent.processMediaThreadPool.submit(new ProcessMediaRunnable(entitlementId, processEntitlementIndex, entryReferenceIndex, mediaReferenceIndex,
                        processEntryRunnableLock, processEntryRunnableCondition, totalMediaReferences, mediaReferencesProcessedCount, problemEncounteredWhileIngestingMedia, agentPreferences,
                        applicationPreferences, aggregateStatistics, status));
            }
            logger.debug("locked");
            // Acquiring interruptibly lets a cancellation interrupt end the wait before the lock
            // is held, not just inside await.
            processEntryRunnableLock.lockInterruptibly();
            try {
                // The counter is re-checked after each wake-up, so spurious wake-ups do not end
                // the wait early. With zero media references, 0 equals 0 and no await happens.
                while (mediaReferencesProcessedCount.intValue() != totalMediaReferences) {
                    processEntryRunnableCondition.await();
                }

            } finally {
                processEntryRunnableLock.unlock();
                logger.debug("unlocked");
            }
            
            // The script runs only if it is enabled and has a path. In addition, either the feed
            // does not require a fully ingested entry or no media problem was flagged.
            if (feedPreferences.isRunScript() && 
                    (feedPreferences.isRunScriptOnlyIfEntireEntryIsSuccessfullyIngested() == false || problemEncounteredWhileIngestingMedia.get() == false) &&
                    feedPreferences.getRunScriptFilePath() != null) {
                String[] args = new String[1];
                // Example with item "A", revision "2" and parent "P", revision "1": the first
                // group of formats yields "P-A" and the second yields "P-1-A-2". Without a parent
                // these become "A" and "A-2".
                switch (feedPreferences.getContentNamingFormat()) {
                    case ContentId:
                    case ManagementIdContentId:
                    case ManagementIdComponentIndex: {
                        if (entryReference.getParentItemId() != null) {
                            args[0] = entryReference.getParentItemId() + "-" + entryReference.getItemId();
                        } else {
                            args[0] = entryReference.getItemId(); 
                        }
                        break;
                    }
                    case ManagementIdRevisionIdComponentIndex:
                    case ManagementIdRevisionIdContentId:
                    case OriginalFileName:
                    case OriginalFileNamePartialContentId:
                    case TransmissionReferenceRoleUpdated: {
                        if (entryReference.getParentItemId() != null && entryReference.getParentRevisionId() != null) {
                            args[0] = entryReference.getParentItemId() + "-" + entryReference.getParentRevisionId() + "-" + entryReference.getItemId() + "-" + entryReference.getRevisionId();
                        } else {
                            args[0] = entryReference.getItemId() + "-" + entryReference.getRevisionId();
                        }
                        break;
                    }
                    default: {
                        // This is caught by the generic Exception handler and logged as a warning,
                        // so the script does not run but the entry is still counted.
                        throw new Exception("invalid contentNamingFormat attribute: " + feedPreferences.getContentNamingFormat());
                    }
                }
                FileServices.executeScript(feedPreferences.getRunScriptFilePath(), args, true);
            }

            logger.debug("processing entryReference completed");
        } catch (InterruptedException interruptedException) {
            isInterrupted = true;
            logger.debug("interrupted");
        } catch (RejectedExecutionException rejectedExecutionException) {
            // A rejection while ingestion is being cancelled is treated like an interruption.
            // Otherwise it is only logged.
            if (status.getStates().contains(Status.State.CancellingIngestion)) {
                isInterrupted = true;
                logger.debug("interrupted");
            } else {
                logger.warn("" + rejectedExecutionException.getMessage());
            }
        } catch (Exception exception) {
            logger.warn("" + exception.getMessage());
        } catch (Throwable throwable) {
            logger.error("" + throwable.getMessage());
        } finally {
            // Every run counts its entry here, whether it succeeded, failed or was interrupted.
            // The parent's count can therefore reach the total only through these increments.
            entryReferencesProcessedCount.incrementAndGet();
            logger.debug("entryReferencesProcessedCount: " + entryReferencesProcessedCount.intValue() + " == " + totalEntryReferences);
            // The null checks let this runnable run without a parent to notify. Plain lock() is
            // used so the signal is still delivered even when this thread was interrupted.
            if ((entryReferencesProcessedCount.intValue() == totalEntryReferences || isInterrupted) && processEntitlementRunnableLock != null && processEntitlementRunnableCondition != null) {
                try {
                    processEntitlementRunnableLock.lock();
                    processEntitlementRunnableCondition.signalAll();
                } finally {
                    processEntitlementRunnableLock.unlock();
                }
            }
        }
    }

    @Override
    public int hashCode() {
        // Only feedPreferences and entryReference feed the hash, matching equals. Two runnables
        // that have not started yet hash and compare alike because both fields are null.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((feedPreferences == null) ? 0 : feedPreferences.hashCode());
        result = prime * result + ((entryReference == null) ? 0 : entryReference.hashCode());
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
        ProcessEntryRunnable other = (ProcessEntryRunnable) obj;
        if (feedPreferences == null) {
            if (other.feedPreferences != null)
                return false;
        } else if (!feedPreferences.equals(other.feedPreferences))
            return false;
        if (entryReference == null) {
            if (other.entryReference != null)
                return false;
        } else if (!entryReference.equals(other.entryReference))
            return false;
        return true;
    }

    /**
     * Reads through feedPreferences, so this works only after run has loaded it.
     */
    public long getEntitlementId() {
        return feedPreferences.getEntitlementId();
    }

    public long getPriority() {
        return feedPreferences.getPriority();
    }

    public int getTotalEntryReferences() {
        return totalEntryReferences;
    }

    /**
     * Stored from the constructor and only returned; run does not use it.
     */
    public long getTotalBytes() {
        return totalBytes;
    }

}
