package org.ap.models;

import java.util.Date;

/**
 * The values a feed hands on from one poll to the next: the time of its newest content and its
 * sequence number.
 */
public class ContinuityValues {
	/**
	 * Both fields are package-private, so classes in org.ap.models can set them without the
	 * setters.
	 */
	Date updated;
	long sequenceNumber;

	public Date getUpdated() {
		return updated;
	}

	public void setUpdated(Date updated) {
		this.updated = updated;
	}

	public long getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
