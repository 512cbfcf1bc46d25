/*
 * Shared counters for pulled feeds, derived files, serial-port sends, ingested files by media
 * type, warnings and errors. Each counter is an AtomicInteger, so several threads can update the
 * same counter through the object a getter returns without extra locking. reset zeroes every
 * current counter in place, while the setters swap in different AtomicInteger objects.
 */
package org.ap.models;

import java.util.concurrent.atomic.AtomicInteger;

public class AggregateStatistics {
	
	/**
	 * Every counter starts at 0 when the object is built.
	 */
	AtomicInteger feedsPulledCount = new AtomicInteger(0);
	AtomicInteger filesDerivedFromFeedCount = new AtomicInteger(0);
	AtomicInteger filesSentToSerialPortCount = new AtomicInteger(0);
	AtomicInteger audioFilesIngestedCount = new AtomicInteger(0);
	AtomicInteger photoFilesIngestedCount = new AtomicInteger(0);
	AtomicInteger graphicFilesIngestedCount = new AtomicInteger(0);
	AtomicInteger videoFilesIngestedCount = new AtomicInteger(0);
	AtomicInteger textFilesIngestedCount = new AtomicInteger(0);
	AtomicInteger warningsCount = new AtomicInteger(0);
	AtomicInteger errorsCount = new AtomicInteger(0);
	
	/**
	 * Clears the counters one after another rather than in one atomic step. A reader running at
	 * the same moment may see some counters already at 0 and others not yet cleared. An increment
	 * that lands on a counter after it was cleared is kept.
	 */
	public void reset() {
		feedsPulledCount.set(0);
		filesDerivedFromFeedCount.set(0);
		filesSentToSerialPortCount.set(0);
		audioFilesIngestedCount.set(0);
		photoFilesIngestedCount.set(0);
		graphicFilesIngestedCount.set(0);
		videoFilesIngestedCount.set(0);
		textFilesIngestedCount.set(0);
		warningsCount.set(0);
		errorsCount.set(0);
	}

	/**
	 * Returns the live counter rather than a snapshot; callers read it with get() and increment it
	 * directly.
	 */
	public AtomicInteger getFeedsPulledCount() {
		return feedsPulledCount;
	}

	/**
	 * Replaces the object rather than its value. Anyone still holding the old AtomicInteger from
	 * an earlier getter keeps counting into an object that this class no longer reads or resets.
	 */
	public void setFeedsPulledCount(AtomicInteger feedsPulledCount) {
		this.feedsPulledCount = feedsPulledCount;
	}

	public AtomicInteger getFilesDerivedFromFeedCount() {
		return filesDerivedFromFeedCount;
	}

	public void setFilesDerivedFromFeedCount(AtomicInteger filesDerivedFromFeedCount) {
		this.filesDerivedFromFeedCount = filesDerivedFromFeedCount;
	}

	public AtomicInteger getFilesSentToSerialPortCount() {
		return filesSentToSerialPortCount;
	}

	public void setFilesSentToSerialPort(AtomicInteger filesSentToSerialPortCount) {
		this.filesSentToSerialPortCount = filesSentToSerialPortCount;
	}

	public AtomicInteger getAudioFilesIngestedCount() {
		return audioFilesIngestedCount;
	}

	public void setAudioFilesIngestedCount(AtomicInteger audioFilesIngestedCount) {
		this.audioFilesIngestedCount = audioFilesIngestedCount;
	}

	public AtomicInteger getPhotoFilesIngestedCount() {
		return photoFilesIngestedCount;
	}

	public void setPhotoFilesIngestedCount(AtomicInteger photoFilesIngestedCount) {
		this.photoFilesIngestedCount = photoFilesIngestedCount;
	}

	public AtomicInteger getGraphicFilesIngestedCount() {
		return graphicFilesIngestedCount;
	}

	public void setGraphicFilesIngestedCount(AtomicInteger graphicFilesIngestedCount) {
		this.graphicFilesIngestedCount = graphicFilesIngestedCount;
	}

	public AtomicInteger getVideoFilesIngestedCount() {
		return videoFilesIngestedCount;
	}

	public void setVideoFilesIngestedCount(AtomicInteger videoFilesIngestedCount) {
		this.videoFilesIngestedCount = videoFilesIngestedCount;
	}

	public AtomicInteger getTextFilesIngestedCount() {
		return textFilesIngestedCount;
	}

	public void setTextFilesIngestedCount(AtomicInteger textFilesIngestedCount) {
		this.textFilesIngestedCount = textFilesIngestedCount;
	}

	public AtomicInteger getWarningsCount() {
		return warningsCount;
	}

	public void setWarningsCount(AtomicInteger warningsCount) {
		this.warningsCount = warningsCount;
	}

	public AtomicInteger getErrorsCount() {
		return errorsCount;
	}

	public void setErrorsCount(AtomicInteger errorsCount) {
		this.errorsCount = errorsCount;
	}
	
}
