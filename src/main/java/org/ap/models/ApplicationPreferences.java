/*
 * Holds one application configuration as a mutable, serializable bean: the configuration's
 * identity and timestamps, server endpoints, file locations, feed layout and scheduling choices,
 * worker pool sizes, duplicate-filter switches, expiry cleanup, logging, e-mail alerting and
 * serial-port settings. Every field has a plain getter/setter pair that stores the value as given,
 * with no validation, copying or cross-field checks, so keeping related settings consistent is up
 * to callers. Fields have package access, so other classes in org.ap.models can also read and
 * write them directly without the accessors. No field is transient, so Java serialization writes
 * and restores the whole object.
 */
package org.ap.models;

import java.io.File;
import java.io.Serializable;
import java.net.URL;

import org.ap.Enums.EmailLogEntriesLevel;
import org.ap.Enums.FeedFolderStructure;
import org.ap.Enums.FeedNamingFormat;
import org.ap.Enums.LogLevel;
import org.ap.Enums.LogType;
import org.ap.Enums.Scheduling;
import org.ap.Enums.SerialDataBits;
import org.ap.Enums.SerialFlowControl;
import org.ap.Enums.SerialParity;
import org.ap.Enums.SerialStopBits;

/**
 * Serialization only succeeds if every non-null field value is itself serializable; String, Long,
 * URL, File and enum constants all are, so any new field type added here must be too, or be marked
 * transient.
 */
public class ApplicationPreferences implements Serializable {
	/**
	 * A fixed UID lets a stream written before fields were added or removed still read back:
	 * fields missing from the stream take Java defaults and extra stream fields are dropped.
	 * Changing this number makes earlier streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -7583051036872784857L;

	String configurationName;
	String configurationId;
	/**
	 * Boxed Long rather than long, so null means the timestamp was never set; the same holds for
	 * configurationLastDownloaded below, and unboxing either getter's result into a long while it
	 * is null throws NullPointerException.
	 */
	Long configurationLastModified;
	Long configurationLastDownloaded;

	/**
	 * Held as a parsed URL, so a malformed address fails where the caller builds the URL, before
	 * it ever reaches this setter.
	 */
	URL feedServer;
	String emailServer;

	/**
	 * These File values hold only path strings; nothing here checks that a path exists, is a
	 * directory or is writable.
	 */
	File baseFilePath;
	File configurationFilePath;
	File feedFilePath;

	FeedNamingFormat feedNamingFormat;
	FeedFolderStructure feedFolderStructure;
	Scheduling scheduling;

	/**
	 * Pool sizes default to 0 and the setters accept zero or negative values, so any lower bound
	 * must be enforced by the code that reads them.
	 */
	int processEntitlementThreadPoolSize;
	int processEntryThreadPoolSize;
	int processMediaThreadPoolSize;

	/**
	 * The only field with a non-default initializer. The initializer runs on construction only;
	 * deserialization skips it, so a stream written without this field restores 0 here, not
	 * 100000.
	 */
	long cancelThreshold = 100000;

	/**
	 * Both default to false, so a new instance filters no media until switched on; each setter
	 * changes only its own flag, so the ByEntitlementId flag keeps its value whatever the general
	 * flag holds.
	 */
	boolean filterDuplicateMedia;
	boolean filterDuplicateMediaByEntitlementId;
	
	/**
	 * Ten independent story switches, all false by default; since each setter writes only its own
	 * field, turning on a specific criterion while filterDuplicateStories is false is accepted and
	 * left for consumers to interpret.
	 */
	boolean filterDuplicateStories;
	boolean filterDuplicateStoriesByBody;
	boolean filterDuplicateStoriesByEntitlementId;
	boolean filterDuplicateStoriesByHeadLine;
	boolean filterDuplicateStoriesByKeywords;
	boolean filterDuplicateStoriesByOriginalHeadLine;
	boolean filterDuplicateStoriesByOverLine;
	boolean filterDuplicateStoriesByRevisionId;
	boolean filterDuplicateStoriesBySlugLine;
	boolean filterDuplicateStoriesAssociatedFiles;

	/**
	 * The expiration is a plain long with no unit fixed in this class; it defaults to 0 and is
	 * kept even when deleteExpiredFeedFiles is false.
	 */
	boolean deleteExpiredFeedFiles;
	long deleteExpiredFeedFilesExpiration;
	
	/**
	 * Both log limits default to 0 and accept any value, including negatives.
	 */
	int logBackupIndex;
	long logMaxFileSize;

	File logFilePath;
	LogLevel logLevel;
	LogType logType;

	/**
	 * The flag, level and address are stored separately, so an enabled flag with a null or empty
	 * address is not rejected here.
	 */
	boolean emailLogEntries;
	EmailLogEntriesLevel emailLogEntriesLevel;
	String emailAddress;
	
	/**
	 * The port name defaults to null and the baud rate to 0; the enum types restrict data bits,
	 * stop bits, parity and flow control to their declared constants, or null while unset.
	 */
	String serialPortName;
	int serialBaudRate;
	SerialDataBits serialDataBits;
	SerialStopBits serialStopBits;
	SerialParity serialParity;
	SerialFlowControl serialFlowControl;

	public String getConfigurationName() {
		return configurationName;
	}

	public void setConfigurationName(String configurationName) {
		this.configurationName = configurationName;
	}

	public String getConfigurationId() {
		return configurationId;
	}

	public void setConfigurationId(String configurationId) {
		this.configurationId = configurationId;
	}

	public Long getConfigurationLastModified() {
		return configurationLastModified;
	}

	public void setConfigurationLastModified(Long configurationLastModified) {
		this.configurationLastModified = configurationLastModified;
	}

	public Long getConfigurationLastDownloaded() {
		return configurationLastDownloaded;
	}

	public void setConfigurationLastDownloaded(Long configurationLastDownloaded) {
		this.configurationLastDownloaded = configurationLastDownloaded;
	}

	public URL getFeedServer() {
		return feedServer;
	}

	public void setFeedServer(URL feedServer) {
		this.feedServer = feedServer;
	}

	public String getEmailServer() {
		return emailServer;
	}

	public void setEmailServer(String emailServer) {
		this.emailServer = emailServer;
	}

	public File getBaseFilePath() {
		return baseFilePath;
	}

	public void setBaseFilePath(File baseFilePath) {
		this.baseFilePath = baseFilePath;
	}

	public File getConfigurationFilePath() {
		return configurationFilePath;
	}

	public void setConfigurationFilePath(File configurationFilePath) {
		this.configurationFilePath = configurationFilePath;
	}

	public File getFeedFilePath() {
		return feedFilePath;
	}

	public void setFeedFilePath(File feedFilePath) {
		this.feedFilePath = feedFilePath;
	}

	public FeedNamingFormat getFeedNamingFormat() {
		return feedNamingFormat;
	}

	public void setFeedNamingFormat(FeedNamingFormat feedNamingFormat) {
		this.feedNamingFormat = feedNamingFormat;
	}

	public FeedFolderStructure getFeedFolderStructure() {
		return feedFolderStructure;
	}

	public void setFeedFolderStructure(FeedFolderStructure feedFolderStructure) {
		this.feedFolderStructure = feedFolderStructure;
	}

	public Scheduling getScheduling() {
		return scheduling;
	}

	public void setScheduling(Scheduling scheduling) {
		this.scheduling = scheduling;
	}

	public int getProcessEntitlementThreadPoolSize() {
		return processEntitlementThreadPoolSize;
	}

	public void setProcessEntitlementThreadPoolSize(
			int processEntitlementThreadPoolSize) {
		this.processEntitlementThreadPoolSize = processEntitlementThreadPoolSize;
	}

	public int getProcessEntryThreadPoolSize() {
		return processEntryThreadPoolSize;
	}

	public void setProcessEntryThreadPoolSize(int processEntryThreadPoolSize) {
		this.processEntryThreadPoolSize = processEntryThreadPoolSize;
	}

	public int getProcessMediaThreadPoolSize() {
		return processMediaThreadPoolSize;
	}

	public void setProcessMediaThreadPoolSize(int processMediaThreadPoolSize) {
		this.processMediaThreadPoolSize = processMediaThreadPoolSize;
	}

	/**
	 * Returns 100000 on a freshly constructed instance until setCancelThreshold is called.
	 */
	public long getCancelThreshold() {
		return cancelThreshold;
	}

	public void setCancelThreshold(long cancelThreshold) {
		this.cancelThreshold = cancelThreshold;
	}

	public boolean isFilterDuplicateMedia() {
		return filterDuplicateMedia;
	}

	public void setFilterDuplicateMedia(boolean filterDuplicateMedia) {
		this.filterDuplicateMedia = filterDuplicateMedia;
	}

	public boolean isFilterDuplicateMediaByEntitlementId() {
		return filterDuplicateMediaByEntitlementId;
	}

	public void setFilterDuplicateMediaByEntitlementId(boolean filterDuplicateMediaByEntitlementId) {
		this.filterDuplicateMediaByEntitlementId = filterDuplicateMediaByEntitlementId;
	}

	public boolean isFilterDuplicateStories() {
		return filterDuplicateStories;
	}

	public void setFilterDuplicateStories(boolean filterDuplicateStories) {
		this.filterDuplicateStories = filterDuplicateStories;
	}

	public boolean isFilterDuplicateStoriesByBody() {
		return filterDuplicateStoriesByBody;
	}

	public void setFilterDuplicateStoriesByBody(boolean filterDuplicateStoriesByBody) {
		this.filterDuplicateStoriesByBody = filterDuplicateStoriesByBody;
	}

	public boolean isFilterDuplicateStoriesByEntitlementId() {
		return filterDuplicateStoriesByEntitlementId;
	}

	public void setFilterDuplicateStoriesByEntitlementId(
			boolean filterDuplicateStoriesByEntitlementId) {
		this.filterDuplicateStoriesByEntitlementId = filterDuplicateStoriesByEntitlementId;
	}

	public boolean isFilterDuplicateStoriesByHeadLine() {
		return filterDuplicateStoriesByHeadLine;
	}

	/**
	 * Stores into filterDuplicateStoriesByHeadLine; only the parameter spelling differs from the
	 * field.
	 */
	public void setFilterDuplicateStoriesByHeadLine(
			boolean filterDuplicateStoriesByHeadline) {
		this.filterDuplicateStoriesByHeadLine = filterDuplicateStoriesByHeadline;
	}

	public boolean isFilterDuplicateStoriesByKeywords() {
		return filterDuplicateStoriesByKeywords;
	}

	public void setFilterDuplicateStoriesByKeywords(
			boolean filterDuplicateStoriesByKeywords) {
		this.filterDuplicateStoriesByKeywords = filterDuplicateStoriesByKeywords;
	}

	public boolean isFilterDuplicateStoriesByOriginalHeadLine() {
		return filterDuplicateStoriesByOriginalHeadLine;
	}

	public void setFilterDuplicateStoriesByOriginalHeadLine(
			boolean filterDuplicateStoriesByOriginalHeadLine) {
		this.filterDuplicateStoriesByOriginalHeadLine = filterDuplicateStoriesByOriginalHeadLine;
	}

	public boolean isFilterDuplicateStoriesByOverLine() {
		return filterDuplicateStoriesByOverLine;
	}

	public void setFilterDuplicateStoriesByOverLine(
			boolean filterDuplicateStoriesByOverLine) {
		this.filterDuplicateStoriesByOverLine = filterDuplicateStoriesByOverLine;
	}

	public boolean isFilterDuplicateStoriesByRevisionId() {
		return filterDuplicateStoriesByRevisionId;
	}

	public void setFilterDuplicateStoriesByRevisionId(
			boolean filterDuplicateStoriesByRevisionId) {
		this.filterDuplicateStoriesByRevisionId = filterDuplicateStoriesByRevisionId;
	}

	public boolean isFilterDuplicateStoriesBySlugLine() {
		return filterDuplicateStoriesBySlugLine;
	}

	public void setFilterDuplicateStoriesBySlugLine(
			boolean filterDuplicateStoriesBySlugLine) {
		this.filterDuplicateStoriesBySlugLine = filterDuplicateStoriesBySlugLine;
	}

	public boolean isFilterDuplicateStoriesAssociatedFiles() {
		return filterDuplicateStoriesAssociatedFiles;
	}

	public void setFilterDuplicateStoriesAssociatedFiles(
			boolean filterDuplicateStoriesAssociatedFiles) {
		this.filterDuplicateStoriesAssociatedFiles = filterDuplicateStoriesAssociatedFiles;
	}

	public boolean isDeleteExpiredFeedFiles() {
		return deleteExpiredFeedFiles;
	}

	public void setDeleteExpiredFeedFiles(boolean deleteExpiredFeedFiles) {
		this.deleteExpiredFeedFiles = deleteExpiredFeedFiles;
	}

	/**
	 * Meaningful only alongside isDeleteExpiredFeedFiles; this getter returns the stored value
	 * even when that flag is false.
	 */
	public long getDeleteExpiredFeedFilesExpiration() {
		return deleteExpiredFeedFilesExpiration;
	}

	public void setDeleteExpiredFeedFilesExpiration(
			long deleteExpiredFeedFilesExpiration) {
		this.deleteExpiredFeedFilesExpiration = deleteExpiredFeedFilesExpiration;
	}

	public int getLogBackupIndex() {
		return logBackupIndex;
	}

	public void setLogBackupIndex(int logBackupIndex) {
		this.logBackupIndex = logBackupIndex;
	}

	public long getLogMaxFileSize() {
		return logMaxFileSize;
	}

	public void setLogMaxFileSize(long logMaxFileSize) {
		this.logMaxFileSize = logMaxFileSize;
	}

	public File getLogFilePath() {
		return logFilePath;
	}

	public void setLogFilePath(File logFilePath) {
		this.logFilePath = logFilePath;
	}

	public LogLevel getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(LogLevel logLevel) {
		this.logLevel = logLevel;
	}

	public LogType getLogType() {
		return logType;
	}

	public void setLogType(LogType logType) {
		this.logType = logType;
	}

	public boolean isEmailLogEntries() {
		return emailLogEntries;
	}

	public void setEmailLogEntries(boolean emailLogEntries) {
		this.emailLogEntries = emailLogEntries;
	}

	public EmailLogEntriesLevel getEmailLogEntriesLevel() {
		return emailLogEntriesLevel;
	}

	public void setEmailLogEntriesLevel(EmailLogEntriesLevel emailLogEntriesLevel) {
		this.emailLogEntriesLevel = emailLogEntriesLevel;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getSerialPortName() {
		return serialPortName;
	}

	public void setSerialPortName(String serialPortName) {
		this.serialPortName = serialPortName;
	}

	public int getSerialBaudRate() {
		return serialBaudRate;
	}

	public void setSerialBaudRate(int serialBaudRate) {
		this.serialBaudRate = serialBaudRate;
	}

	public SerialDataBits getSerialDataBits() {
		return serialDataBits;
	}

	public void setSerialDataBits(SerialDataBits serialDataBits) {
		this.serialDataBits = serialDataBits;
	}

	public SerialStopBits getSerialStopBits() {
		return serialStopBits;
	}

	public void setSerialStopBits(SerialStopBits serialStopBits) {
		this.serialStopBits = serialStopBits;
	}

	public SerialParity getSerialParity() {
		return serialParity;
	}

	public void setSerialParity(SerialParity serialParity) {
		this.serialParity = serialParity;
	}

	public SerialFlowControl getSerialFlowControl() {
		return serialFlowControl;
	}

	public void setSerialFlowControl(SerialFlowControl serialFlowControl) {
		this.serialFlowControl = serialFlowControl;
	}

	/**
	 * Static accessor that returns the class constant and reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
