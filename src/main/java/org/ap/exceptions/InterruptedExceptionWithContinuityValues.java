/*
 * InterruptedException subtype carrying a ContinuityValues object. Existing catch blocks for
 * InterruptedException also catch it, and handlers that know the subtype can read the values.
 */
package org.ap.exceptions;

import org.ap.models.ContinuityValues;

public class InterruptedExceptionWithContinuityValues extends InterruptedException {

	private static final long serialVersionUID = -279201612237833078L;

	ContinuityValues continuityValues;
	public InterruptedExceptionWithContinuityValues(String message, ContinuityValues continuityValues) {
		super(message);
		this.continuityValues = continuityValues;
	}	
	/**
	 * The message stays null, because the superclass's no-argument constructor runs implicitly.
	 */
	public InterruptedExceptionWithContinuityValues(ContinuityValues continuityValues) {
		this.continuityValues = continuityValues;
	}
	public ContinuityValues getContinuityValues() {
		return continuityValues;
	}
	public void setContinuityValues(ContinuityValues continuityValues) {
		this.continuityValues = continuityValues;
	}
	
}
