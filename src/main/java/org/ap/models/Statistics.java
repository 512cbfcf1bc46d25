/*
 * Keeps per-entitlement counters: feeds pulled, files derived from feeds, files sent to a serial
 * port, and files ingested by media kind. Values change only through whole-value setters and
 * reset, so a caller increments by reading a count and writing it back plus one.
 */
package org.ap.models;

public class Statistics
{
	/**
	 * Identifies whose counts these are; reset leaves it unchanged.
	 */
	long entitlementId;
	int feedsPulledCount;
	int filesDerivedFromFeedCount;
	int filesSentToSerialPortCount;
	int audioFilesIngestedCount;
	int photoFilesIngestedCount;
	int graphicFilesIngestedCount;
	int videoFilesIngestedCount;
	int textFilesIngestedCount;



	/**
	 * Leaves entitlementId at 0 until setEntitlementId is called; all counters also start at 0.
	 */
	public Statistics()
	{
	}


	/**
	 * The counters start at 0, the int default.
	 */
	public Statistics(long entitlementId)
	{
		this.entitlementId = entitlementId;
	}


	/**
	 * Zeroes all eight counters but keeps entitlementId, so one object can be reused for the same
	 * entitlement.
	 */
	public void reset()
	{
		feedsPulledCount = 0;
		filesDerivedFromFeedCount = 0;
		filesSentToSerialPortCount = 0;
		audioFilesIngestedCount = 0;
		photoFilesIngestedCount = 0;
		graphicFilesIngestedCount = 0;
		videoFilesIngestedCount = 0;
		textFilesIngestedCount = 0;
	}


	public long getEntitlementId()
	{
		return entitlementId;
	}


	public void setEntitlementId(long entitlementId)
	{
		this.entitlementId = entitlementId;
	}


	public int getFeedsPulledCount()
	{
		return feedsPulledCount;
	}


	/**
	 * Replaces the count outright. An increment needs getFeedsPulledCount() + 1 passed back in,
	 * and nothing here guards that read-write pair against concurrent callers.
	 */
	public void setFeedsPulledCount(int feedsPulledCount)
	{
		this.feedsPulledCount = feedsPulledCount;
	}


	public int getFilesDerivedFromFeedCount()
	{
		return filesDerivedFromFeedCount;
	}


	public void setFilesDerivedFromFeedCount(int filesDerivedFromFeedCount)
	{
		this.filesDerivedFromFeedCount = filesDerivedFromFeedCount;
	}


	public int getFilesSentToSerialPortCount()
	{
		return filesSentToSerialPortCount;
	}


	public void setFilesSentToSerialPortCount(int filesSentToSerialPortCount)
	{
		this.filesSentToSerialPortCount = filesSentToSerialPortCount;
	}


	public int getAudioFilesIngestedCount()
	{
		return audioFilesIngestedCount;
	}


	public void setAudioFilesIngestedCount(int audioFilesIngestedCount)
	{
		this.audioFilesIngestedCount = audioFilesIngestedCount;
	}


	public int getPhotoFilesIngestedCount()
	{
		return photoFilesIngestedCount;
	}


	public void setPhotoFilesIngestedCount(int photoFilesIngestedCount)
	{
		this.photoFilesIngestedCount = photoFilesIngestedCount;
	}


	public int getGraphicFilesIngestedCount()
	{
		return graphicFilesIngestedCount;
	}


	public void setGraphicFilesIngestedCount(int graphicFilesIngestedCount)
	{
		this.graphicFilesIngestedCount = graphicFilesIngestedCount;
	}


	public int getVideoFilesIngestedCount()
	{
		return videoFilesIngestedCount;
	}


	public void setVideoFilesIngestedCount(int videoFilesIngestedCount)
	{
		this.videoFilesIngestedCount = videoFilesIngestedCount;
	}


	public int getTextFilesIngestedCount()
	{
		return textFilesIngestedCount;
	}


	/**
	 * Like every counter, this one is an int with no bound check, so values past Integer.MAX_VALUE
	 * wrap negative.
	 */
	public void setTextFilesIngestedCount(int textFilesIngestedCount)
	{
		this.textFilesIngestedCount = textFilesIngestedCount;
	}
}
