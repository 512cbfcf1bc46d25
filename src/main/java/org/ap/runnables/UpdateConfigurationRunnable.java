/*
 * Downloads the agent configuration, writes the current application and agent preferences, clears
 * stored feed preferences and media filters, then parses the file with ImportConfigurationHandler.
 * After a successful parse it applies the logging preferences to the shared appenders. The
 * UpdatingConfiguration state is set for the whole run and removed in finally. Failures are
 * logged, turn the rolling appender threshold to DEBUG and, if allowed, raise a popup
 * notification. An interruption only sets a flag that callers read through isInterrupted.
 */
package org.ap.runnables;

import java.io.File;
import java.io.FileInputStream;

import org.ap.Enums;
import org.ap.WebFeedsAgent;
import org.ap.exceptions.PopupException;
import org.ap.models.AgentPreferences;
import org.ap.models.ApplicationPreferences;
import org.ap.models.LastWarningOrError;
import org.ap.models.Status;
import org.ap.parsers.ImportConfigurationHandler;
import org.ap.services.DatabaseServices;
import org.ap.services.WebServices;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class UpdateConfigurationRunnable implements Runnable {

    static final Logger logger = Logger.getLogger(UpdateConfigurationRunnable.class);
    /**
     * When false, failures are logged but no popup notification is raised.
     */
    boolean allowPopupWarningsAndErrors = false;
    /**
     * Set by a direct InterruptedException or one wrapped in a SAXException.
     */
    boolean interrupted = false;
    final AgentPreferences agentPreferences;
    final ApplicationPreferences applicationPreferences;
    final DeleteExpiredFilesRunnable deleteExpiredFilesRunnable;
    final LastWarningOrError lastWarning;
    final Status status;

    public UpdateConfigurationRunnable(AgentPreferences agentPreferences, ApplicationPreferences applicationPreferences, DeleteExpiredFilesRunnable deleteExpiredFilesRunnable, LastWarningOrError lastWarning, Status status, boolean allowPopupWarningsAndErrors) {
        this.agentPreferences = agentPreferences;
        this.applicationPreferences = applicationPreferences;
        this.deleteExpiredFilesRunnable = deleteExpiredFilesRunnable;
        this.lastWarning = lastWarning;
        this.status = status;
        this.allowPopupWarningsAndErrors = allowPopupWarningsAndErrors;
    }

    @Override
    public void run() {
        try {
            // This runnable is passed as the source, and the finally block removes the same state.
            status.addState(this, Status.State.UpdatingConfiguration);
            File configurationFile = WebServices.getConfiguration(agentPreferences, applicationPreferences);
            logger.debug("configurationFile: " + configurationFile);
            DatabaseServices.updateApplicationPreferences(applicationPreferences);
            DatabaseServices.updateAgentPreferences(agentPreferences);
            // Feed preferences and media filters are cleared before the new configuration is
            // parsed.
            DatabaseServices.deleteAll(Enums.Table.FeedPreferences);
            DatabaseServices.deleteAllMediaFilters();
            // The same handler receives both parse events and parse errors.
            ImportConfigurationHandler importConfigurationHandler = new ImportConfigurationHandler(applicationPreferences, deleteExpiredFilesRunnable);
            XMLReader xmlReader = null;
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(configurationFile);
                xmlReader = XMLReaderFactory.createXMLReader();
                // the configuration comes from the network, so external entities are not resolved
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                xmlReader.setContentHandler(importConfigurationHandler);
                xmlReader.setErrorHandler(importConfigurationHandler);
                // parse blocks until the whole file is read; errors from the handler surface as
                // SAXException.
                xmlReader.parse(new InputSource(fileInputStream));
            } finally {
                // The stream is closed on every exit from the parse, failure included.
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            }
            // Reached only after a successful parse, so a failed update leaves the logging setup
            // as it was.
            updateLoggingPreferences();
        } catch (SAXException saxe) {
            if (saxe.getException() != null) {
                // An InterruptedException wrapped by the handler counts as a plain interruption:
                // no warning and no popup.
                if (saxe.getException() instanceof InterruptedException) {
                    interrupted = true;
                } else {
                    logger.warn("" + saxe.getException().getMessage());
                    // DEBUG stays in force until a later successful update finds it differs from
                    // the configured level and resets it.
                    WebFeedsAgent.timeAndSizeRollingAppender.setThreshold(Level.DEBUG);
                    if (allowPopupWarningsAndErrors) {
                        status.notify(this, Status.Notification.PopupWarning);
                    }
                }
            } else {
                logger.warn("" + saxe.getMessage());
                WebFeedsAgent.timeAndSizeRollingAppender.setThreshold(Level.DEBUG);
                if (allowPopupWarningsAndErrors) {
                    status.notify(this, Status.Notification.PopupWarning);
                }
            }
        } catch (InterruptedException ex) {
            interrupted = true;
        } catch (PopupException ex) {
            logger.warn("" + ex.getMessage());
            // The message type and friendly text are kept in lastWarning for display.
            lastWarning.setMessageType(ex.getMessageType());
            lastWarning.setFriendlyMessage(ex.getFriendlyMessage());
            WebFeedsAgent.timeAndSizeRollingAppender.setThreshold(Level.DEBUG);
            if (allowPopupWarningsAndErrors) {
                status.notify(this, Status.Notification.PopupWarning);
            }
        } catch (Exception ex) {
            logger.warn("" + ex.getMessage());
            WebFeedsAgent.timeAndSizeRollingAppender.setThreshold(Level.DEBUG);
            if (allowPopupWarningsAndErrors) {
                status.notify(this, Status.Notification.PopupWarning);
            }
        } catch (Throwable t) {
            logger.error("" + t.getMessage());
            WebFeedsAgent.timeAndSizeRollingAppender.setThreshold(Level.DEBUG);
            if (allowPopupWarningsAndErrors) {
                // Only a Throwable that is not an Exception raises PopupError instead of
                // PopupWarning.
                status.notify(this, Status.Notification.PopupError);
            }
        } finally {
            status.removeState(this, Status.State.UpdatingConfiguration);
        }
    }

    /**
     * Compares each logging setting with the appender's current value and changes only those that
     * differ. Any change sets activateOptions, so the appender's options are applied once at the
     * end and only when something changed.
     */
    private void updateLoggingPreferences() {
        boolean activateOptions = false;
        if (WebFeedsAgent.timeAndSizeRollingAppender.getMaxRollFileCount() != applicationPreferences.getLogBackupIndex()) {
            WebFeedsAgent.timeAndSizeRollingAppender.setMaxRollFileCount(applicationPreferences.getLogBackupIndex());
            activateOptions = true;
        }
        // The size is compared as text, e.g. a preference of 10 is compared with the appender's
        // value as "10".
        if (!WebFeedsAgent.timeAndSizeRollingAppender.getMaxFileSize().equals(String.valueOf(applicationPreferences.getLogMaxFileSize()))) {
            WebFeedsAgent.timeAndSizeRollingAppender.setMaxFileSize(String.valueOf(applicationPreferences.getLogMaxFileSize()));
            activateOptions = true;
        }
        // The log directory is created before the appender is pointed at a file inside it.
        if (!applicationPreferences.getLogFilePath().exists()) {
            applicationPreferences.getLogFilePath().mkdirs();
        }
        File logFile = new File(applicationPreferences.getLogFilePath().toString() + File.separator + WebFeedsAgent.LOG_FILE_NAME);
        if (!WebFeedsAgent.timeAndSizeRollingAppender.getFile().equals(logFile)) {
            if (logFile.exists()) {
                // When the file already exists, a failure while switching is printed to standard
                // error, and activateOptions is still set below.
                try {
                    WebFeedsAgent.timeAndSizeRollingAppender.setFile(applicationPreferences.getLogFilePath().toString() + File.separator + WebFeedsAgent.LOG_FILE_NAME);
                } catch (Exception e) {
                    System.err.println("" + e.getMessage());
                } catch (Throwable t) {
                    System.err.println("" + t.getMessage());
                }
            } else {
                WebFeedsAgent.timeAndSizeRollingAppender.setFile(applicationPreferences.getLogFilePath().toString() + File.separator + WebFeedsAgent.LOG_FILE_NAME);
            }
            activateOptions = true;
        }
        // Level.toLevel maps the preference's name to a log4j level, falling back to DEBUG for an
        // unknown name. The console appender follows the new threshold and is activated at once.
        if (!WebFeedsAgent.timeAndSizeRollingAppender.getThreshold().equals(Level.toLevel(applicationPreferences.getLogLevel().toString()))) {
            logger.debug("Changing logging threshold to: " + Level.toLevel(applicationPreferences.getLogLevel().toString()));
            WebFeedsAgent.timeAndSizeRollingAppender.setThreshold(Level.toLevel(applicationPreferences.getLogLevel().toString()));
            activateOptions = true;
            WebFeedsAgent.consoleAppender.setThreshold(WebFeedsAgent.timeAndSizeRollingAppender.getThreshold());
            WebFeedsAgent.consoleAppender.activateOptions();
        }
        switch (applicationPreferences.getLogType()) {
            case SingleRollingFile:
                // Single rolling file only turns date rolling off; the date pattern is left as it
                // was.
                if (WebFeedsAgent.timeAndSizeRollingAppender.getDateRollEnforced()) {
                    WebFeedsAgent.timeAndSizeRollingAppender.setDateRollEnforced(false);
                    activateOptions = true;
                }
                break;
            case DailyRolling:
                // The pattern is set every time, so changing straight from weekly to daily takes
                // effect too.
                WebFeedsAgent.timeAndSizeRollingAppender.setDatePattern(".yyyy-MM-dd");
                if (!WebFeedsAgent.timeAndSizeRollingAppender.getDateRollEnforced()) {
                    WebFeedsAgent.timeAndSizeRollingAppender.setDateRollEnforced(true);
                    activateOptions = true;
                }
                break;
            case WeeklyRolling:
                // In this pattern WW is week-in-month, so files roll on year, month and week of
                // the month.
                WebFeedsAgent.timeAndSizeRollingAppender.setDatePattern(".yyyy-MM-WW");
                if (!WebFeedsAgent.timeAndSizeRollingAppender.getDateRollEnforced()) {
                    WebFeedsAgent.timeAndSizeRollingAppender.setDateRollEnforced(true);
                    activateOptions = true;
                }
                break;
        }
        // One activateOptions call covers every change made above.
        if (activateOptions) {
            WebFeedsAgent.timeAndSizeRollingAppender.activateOptions();
        }
    }

    /**
     * True once a run ended by interruption, whether direct or wrapped by the parser.
     */
    public boolean isInterrupted() {
        return interrupted;
    }
}
