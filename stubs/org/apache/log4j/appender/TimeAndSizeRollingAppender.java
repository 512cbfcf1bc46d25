/*
 * Stand-in for the TimeAndSizeRollingAppender of an unavailable log4j add-on, written for this
 * project from its callers (WebFeedsAgent and UpdateConfigurationRunnable). It hands the work on to
 * log4j's RollingFileAppender: the file rolls over when it passes the maximum size and, with the
 * date roll enforced, also when the date formatted by the date pattern changes.
 */
package org.apache.log4j.appender;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.LoggingEvent;

public class TimeAndSizeRollingAppender extends RollingFileAppender {

	String maxFileSize = "";
	String datePattern;
	boolean dateRollEnforced;
	String currentDate;

	public int getMaxRollFileCount() {
		return getMaxBackupIndex();
	}

	public void setMaxRollFileCount(int maxRollFileCount) {
		setMaxBackupIndex(maxRollFileCount);
	}

	/**
	 * The size as it was given, e.g. "50MB" or "1048576".
	 */
	public String getMaxFileSize() {
		return maxFileSize;
	}

	@Override
	public void setMaxFileSize(String maxFileSize) {
		this.maxFileSize = maxFileSize;
		super.setMaxFileSize(maxFileSize);
	}

	public void setDatePattern(String datePattern) {
		this.datePattern = datePattern;
	}

	public boolean getDateRollEnforced() {
		return dateRollEnforced;
	}

	public void setDateRollEnforced(boolean dateRollEnforced) {
		this.dateRollEnforced = dateRollEnforced;
	}

	@Override
	public void activateOptions() {
		super.activateOptions();
		currentDate = formatDate();
	}

	@Override
	protected void subAppend(LoggingEvent event) {
		String date = formatDate();
		if (dateRollEnforced && date != null && !date.equals(currentDate)) {
			currentDate = date;
			rollOver();
		}
		super.subAppend(event);
	}

	String formatDate() {
		return datePattern == null ? null : new SimpleDateFormat(datePattern).format(new Date());
	}
}
