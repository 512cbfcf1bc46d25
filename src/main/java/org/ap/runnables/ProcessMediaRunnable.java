/*
 * Downloads one media item of a feed entry, then, by file type and feed preferences, sends it to a
 * serial port and either deletes or saves the downloaded file. The feed preferences, entry and
 * media reference are loaded from the database by entitlement id and indexes. Many of these
 * runnables for one entry share a processed counter, a problem flag and an optional lock with its
 * condition. On every exit the counter is incremented. A thread waiting on the condition is
 * signalled once all totalMediaReferences are counted or on interruption.
 */
package org.ap.runnables;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.ap.Enums;
import org.ap.exceptions.ContentLengthException;
import org.ap.exceptions.PopupException;
import org.ap.exceptions.TransferTooSlowException;
import org.ap.models.AgentPreferences;
import org.ap.models.AggregateStatistics;
import org.ap.models.ApplicationPreferences;
import org.ap.models.EntryReference;
import org.ap.models.FeedPreferences;
import org.ap.models.MediaReference;
import org.ap.models.Status;
import org.ap.services.DatabaseServices;
import org.ap.services.FileServices;
import org.ap.services.WebServices;
import org.apache.log4j.Logger;

public class ProcessMediaRunnable implements Runnable {

    static final Logger logger = Logger.getLogger(ProcessMediaRunnable.class);

    final long entitlementId;
    final int processEntitlementIndex;
    final int entryReferenceIndex;
    final int mediaReferenceIndex;
    /**
     * Either may be null, in which case nobody is signalled when processing finishes.
     */
    final ReentrantLock processEntryRunnableLock;
    final Condition processEntryRunnableCondition;
    final int totalMediaReferences;
    /**
     * Shared by all runnables of one entry and compared with totalMediaReferences in the finally
     * block.
     */
    final AtomicInteger mediaReferencesProcessedCount;
    /**
     * Shared failure flag; this class only ever sets it to true, never back to false.
     */
    final AtomicBoolean problemEncounteredWhileIngestingMedia;
    final AgentPreferences agentPreferences;
    final ApplicationPreferences applicationPreferences;
    final AggregateStatistics aggregateStatistics;
    final Status status;
    FeedPreferences feedPreferences;
    EntryReference entryReference;
    MediaReference mediaReference;
    /**
     * Set on interruption, or on a rejected task during cancellation, so the finally block signals
     * before the count is reached.
     */
    boolean isInterrupted = false;

    public ProcessMediaRunnable(long entitlementId, int processEntitlementIndex, int entryReferenceIndex, int mediaReferenceIndex, ReentrantLock processEntryRunnableLock, Condition processEntryRunnableCondition, int totalMediaReferences, AtomicInteger mediaReferencesProcessedCount, AtomicBoolean problemEncounteredWhileIngestingMedia, AgentPreferences agentPreferences, ApplicationPreferences applicationPreferences, AggregateStatistics aggregateStatistics, Status status) {
        this.entitlementId = entitlementId;
        this.processEntitlementIndex = processEntitlementIndex;
        this.entryReferenceIndex = entryReferenceIndex;
        this.mediaReferenceIndex = mediaReferenceIndex;
        this.processEntryRunnableLock = processEntryRunnableLock;
        this.processEntryRunnableCondition = processEntryRunnableCondition;
        this.totalMediaReferences = totalMediaReferences;
        this.mediaReferencesProcessedCount = mediaReferencesProcessedCount;
        this.problemEncounteredWhileIngestingMedia = problemEncounteredWhileIngestingMedia;
        this.agentPreferences = agentPreferences;
        this.applicationPreferences = applicationPreferences;
        this.aggregateStatistics = aggregateStatistics;
        this.status = status;
    }

    @Override
    public void run() {
        try {
            // The thread name is set per task and shows a 1-based position, e.g.
            // mediaReferenceIndex 0 of 5 media items reads "(1 of 5)".
            Thread.currentThread().setName(this.getClass().getSimpleName() + ": entitlementId = " + entitlementId + "; processEntitlementIndex = " + processEntitlementIndex + "; entryIndex = " + entryReferenceIndex + "; mediaIndex = " + mediaReferenceIndex + " (" + (mediaReferenceIndex + 1) + " of " + totalMediaReferences + ")");
            logger.debug("processing mediaReference");
            feedPreferences = DatabaseServices.getFeedPreferencesById(entitlementId);
            entryReference = DatabaseServices.getEntryReference(feedPreferences.getEntitlementId(), entryReferenceIndex);
            mediaReference = DatabaseServices.getMediaReference(feedPreferences.getEntitlementId(), entryReferenceIndex, mediaReferenceIndex);
            File tempMediaFile = null;
            int attempts = 1;
            // up to three download attempts; a 5xx popup error ends the retries
            while (true) {
                try {
                    // Once attempts reaches 4 no download is tried and nothing is thrown, so the
                    // loop breaks with tempMediaFile still null. Three timeouts take attempts 1,
                    // 2, 3 to 4.
                    if (attempts < 4) {
                        // The last argument is true only on the third attempt.
                        tempMediaFile = WebServices.getMedia(agentPreferences, applicationPreferences, mediaReference, (attempts > 2));
                    }
                } catch (SocketTimeoutException ex) {
                    // The suffix avoids a doubled period, e.g. "Read timed out" becomes "Read
                    // timed out. Attempt 1 of 3."
                    logger.warn("" + ex.getMessage() + (ex.getMessage().endsWith(".") ? (" Attempt " + attempts + " of 3.") : (". Attempt " + attempts + " of 3.")));
                    attempts += 1;
                    continue;
                } catch (TransferTooSlowException ex) {
                    logger.warn("" + ex.getMessage() + (ex.getMessage().endsWith(".") ? (" Attempt " + attempts + " of 3.") : (". Attempt " + attempts + " of 3.")));
                    attempts += 1;
                    continue;
                } catch (ContentLengthException ex) {
                    logger.warn("" + ex.getMessage() + (ex.getMessage().endsWith(".") ? (" Attempt " + attempts + " of 3.") : (". Attempt " + attempts + " of 3.")));
                    attempts += 1;
                    continue;
                } catch (PopupException ex) {
                    // Only the first digit of the code is checked: 503 stops retrying, while 404
                    // is retried like a timeout.
                    if (String.valueOf(ex.getHttpResponseCode()).startsWith("5")) {
                        logger.warn("" + ex.getMessage());
                    } else {
                        logger.warn("" + ex.getMessage() + (ex.getMessage().endsWith(".") ? (" Attempt " + attempts + " of 3.") : (". Attempt " + attempts + " of 3.")));
                        attempts += 1;
                        continue;
                    }
                }
                // Reached after a successful download, after a 5xx error, or once attempts are
                // used up.
                break;
            }
            // Null means no download succeeded; the finally block still counts this item.
            if (tempMediaFile == null) {
                problemEncounteredWhileIngestingMedia.set(true);
                return;
            }
            // The anpa and iptc branches differ only in which feed flags they read; other
            // extensions go straight to saving.
            if (mediaReference.getFileNameExtension().equals(Enums.FileNameExtension.anpa)) {
                if (feedPreferences.isSerialAnpa()) {
                    // The agent preference picks one of two serial transmit methods.
                    if (agentPreferences.isUseRxtx()) {
                        FileServices.transmitOverSerialUsingRxtx(applicationPreferences, agentPreferences, feedPreferences, entryReference, mediaReference, tempMediaFile, status);
                    } else {
                        FileServices.transmitOverSerialUsingJssc(applicationPreferences, agentPreferences, feedPreferences, entryReference, mediaReference, tempMediaFile, status);
                    }
                    // The serial counter is kept both in memory and in the database.
                    aggregateStatistics.getFilesSentToSerialPortCount().incrementAndGet();
                    DatabaseServices.updateStatisticsCounter(feedPreferences.getEntitlementId(), Enums.StatisticsTableColumn.FilesSentToSerialPortCount);
                }
                // Returning here skips saveMedia after deleting the temporary file; the finally
                // block still runs.
                if (!feedPreferences.isSaveAnpa()) {
                    FileServices.delete(tempMediaFile);
                    return;
                }
            } else if (mediaReference.getFileNameExtension().equals(Enums.FileNameExtension.iptc)) {
                if (feedPreferences.isSerialIptc()) {
                    if (agentPreferences.isUseRxtx()) {
                        FileServices.transmitOverSerialUsingRxtx(applicationPreferences, agentPreferences, feedPreferences, entryReference, mediaReference, tempMediaFile, status);
                    } else {
                        FileServices.transmitOverSerialUsingJssc(applicationPreferences, agentPreferences, feedPreferences, entryReference, mediaReference, tempMediaFile, status);
                    }
                    aggregateStatistics.getFilesSentToSerialPortCount().incrementAndGet();
                    DatabaseServices.updateStatisticsCounter(feedPreferences.getEntitlementId(), Enums.StatisticsTableColumn.FilesSentToSerialPortCount);
                }
                if (!feedPreferences.isSaveIptc()) {
                    FileServices.delete(tempMediaFile);
                    return;
                }
            }
            // anpa and iptc files reach this line only when their save flag is set.
            FileServices.saveMedia(agentPreferences, feedPreferences, entryReference, mediaReference, tempMediaFile, aggregateStatistics, status);
        } catch (InterruptedException ex) {
            // An interruption is not a failure, so the problem flag stays unchanged.
            isInterrupted = true;
            logger.debug("interrupted");
        } catch (RejectedExecutionException ex) {
            // A rejected task during cancellation is treated as an interruption, so the waiting
            // thread is woken at once. At any other time it is a problem with this item.
            if (status.getStates().contains(Status.State.CancellingIngestion)) {
                isInterrupted = true;
                logger.debug("interrupted");
            } else {
                problemEncounteredWhileIngestingMedia.set(true);
                logger.warn("" + ex.getMessage());
            }
        } catch (Exception ex) {
            // Any other failure marks the whole entry as having a problem.
            problemEncounteredWhileIngestingMedia.set(true);
            logger.warn("" + ex.getMessage());
        } catch (Throwable t) {
            // Throwable also catches Errors, which are logged at error level.
            problemEncounteredWhileIngestingMedia.set(true);
            logger.error("" + t.getMessage());
        } finally {
            // The finally block runs on every exit, early returns included, so each run adds
            // exactly one to the shared count.
            mediaReferencesProcessedCount.incrementAndGet();
            logger.debug("mediaReferencesProcessedCount: " + mediaReferencesProcessedCount.intValue() + " == " + totalMediaReferences);
            // The run whose increment reaches the total wakes the waiter, e.g. with 4 media items
            // the fourth finisher signals.
            if (mediaReferencesProcessedCount.intValue() == totalMediaReferences
                    || isInterrupted) {
                if ((processEntryRunnableLock != null) && (processEntryRunnableCondition != null)) {
                    try {
                        // Condition.signalAll needs the lock held; ReentrantLock throws
                        // IllegalMonitorStateException otherwise.
                        processEntryRunnableLock.lock();
                        processEntryRunnableCondition.signalAll();
                    } finally {
                        processEntryRunnableLock.unlock();
                    }
                }
            }
        }
    }
}
