/*
 * Orders Runnable tasks by a configurable Enums.Scheduling mode. Two ProcessEntryRunnable
 * instances are compared by priority, total bytes or total entry references, with the lower value
 * first. Any pair involving another Runnable type compares as equal, and so does any pair under
 * the FirstComeFirstServe or RoundRobin modes. For those pairs the comparator imposes no order and
 * leaves it to the collection that uses it. The mode is read on every call, so setScheduling
 * changes how later comparisons behave.
 */
package org.ap.concurrency;

import java.util.Comparator;

import org.ap.Enums;
import org.ap.runnables.ProcessEntryRunnable;

public class ProcessEntitlementRunnableComparator implements Comparator<Runnable> {

	/**
	 * Must be non-null by the time compare runs, because switching on a null enum throws
	 * NullPointerException.
	 */
	Enums.Scheduling scheduling;
	
	public ProcessEntitlementRunnableComparator(Enums.Scheduling scheduling) {
		this.scheduling = scheduling;
		
	}
    @Override
    public int compare(Runnable runnable1, Runnable runnable2) {
    	final int BEFORE = -1;
    	final int EQUAL = 0;
    	final int AFTER = 1;
    	if (runnable1 instanceof ProcessEntryRunnable && runnable2 instanceof ProcessEntryRunnable) {
    		ProcessEntryRunnable processEntryRunnable1 = (ProcessEntryRunnable)runnable1;
    		ProcessEntryRunnable processEntryRunnable2 = (ProcessEntryRunnable)runnable2;
    		switch (scheduling) {
			case ByPriority:
				// Lower priority values sort first: priorities 2 and 5 give -1, so the priority-2
				// task comes before the priority-5 one.
				if (processEntryRunnable1.getPriority() < processEntryRunnable2.getPriority()) {
					return BEFORE;
				}
				if (processEntryRunnable1.getPriority() > processEntryRunnable2.getPriority()) {
					return AFTER;
				}
				return EQUAL;
			case FirstComeFirstServe:
				return EQUAL;
			case ByNumberOfBytesLowestFirst:
				if (processEntryRunnable1.getTotalBytes() < processEntryRunnable2.getTotalBytes()) {
					return BEFORE;
				}
				if (processEntryRunnable1.getTotalBytes() > processEntryRunnable2.getTotalBytes()) {
					return AFTER;
				}
				return EQUAL;
			case ByNumberOfFilesLowestFirst:
				if (processEntryRunnable1.getTotalEntryReferences() < processEntryRunnable2.getTotalEntryReferences()) {
					return BEFORE;
				}
				if (processEntryRunnable1.getTotalEntryReferences() > processEntryRunnable2.getTotalEntryReferences()) {
					return AFTER;
				}
				return EQUAL;
			case RoundRobin:
				return EQUAL;
			}
    	} else {
    		return EQUAL;
    	}
    	// Reached only when the switch matches none of its cases.
    	return EQUAL;

    }
    
	public Enums.Scheduling getScheduling() {
		return scheduling;
	}
	public void setScheduling(Enums.Scheduling scheduling) {
		this.scheduling = scheduling;
	}
}
