/*
 * Checked exception that carries a ContinuityValues object along with its message, so a catcher
 * can read it back through getContinuityValues.
 */
package org.ap.exceptions;

import org.ap.models.ContinuityValues;

public class ExceptionWithContinuityValues extends Exception {

	private static final long serialVersionUID = 133601104300541517L;

	ContinuityValues continuityValues;
	public ExceptionWithContinuityValues(String message, ContinuityValues continuityValues) {
		super(message);
		this.continuityValues = continuityValues;
	}	
	/**
	 * The message stays null here, because Exception's no-argument constructor runs implicitly.
	 */
	public ExceptionWithContinuityValues(ContinuityValues continuityValues) {
		this.continuityValues = continuityValues;
	}
	public ContinuityValues getContinuityValues() {
		return continuityValues;
	}
	public void setContinuityValues(ContinuityValues continuityValues) {
		this.continuityValues = continuityValues;
	}
	
}
