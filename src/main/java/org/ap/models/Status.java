/*
 * Tracks which activities the application is engaged in and tells registered listeners when one is
 * added or removed, or when a standalone Notification is raised. The state set is kept non-empty:
 * Idle is present alone when nothing else is active and is dropped once any other state is added.
 * addState and removeState lock this object and then the set, change it and call
 * notifyStatusListeners before the locks are released, so listeners run on the caller's thread
 * inside those locks.
 */
package org.ap.models;

import java.util.Collections;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Status {

	/**
	 * Single calls are synchronized by the wrapper, but iteration must also hold the set's own
	 * lock, as getStatesAsString does.
	 */
	private Set<State> states = Collections.synchronizedSet(new HashSet<State>());
	/**
	 * Copy-on-write, so listeners may be added or removed during delivery without disturbing the
	 * loop in progress.
	 */
	private CopyOnWriteArrayList<StatusListener> statusListeners;

	public enum State
	{
		CancellingIngestion, DeletingExpiredFiles, Idle, Ingesting, RestartingIngestion,StartingWebSockets, StoppingWebSockets, UpdatingConfiguration, UpdatingRegistration, UpdatingStatus, WaitingForNextPollingSession;
		
		@Override
		public String toString()
		{
			switch (this)
			{
				case CancellingIngestion:
				{
					return "cancelling ingestion";
				}
				case DeletingExpiredFiles:
				{
					return "deleting expired files";
				}
				case Idle:
				{
					return "idle";
				}
				case Ingesting:
				{
					return "ingesting";
				}
				case RestartingIngestion:
				{
					return  "restarting ingestion";
				}
				case StartingWebSockets:
				{
					return "start WebSockets";
				}
				case StoppingWebSockets:
				{
					return "stop WebSockets";
				}
				case UpdatingConfiguration:
				{
					return "updating configuration";
				}
				case UpdatingRegistration:
				{
					return "updating registration";
				}
				case UpdatingStatus:
				{
					return"updating status";
				}
				case WaitingForNextPollingSession:
				{
					return "waiting for next poll";
				}
				default:
				{
					assert false : "this is not possible";
				}
			}
			return null;
		}
	}
	

	public Status()
	{
		statusListeners = new CopyOnWriteArrayList<StatusListener>();
		states.add(State.Idle);
	}

	
	public void addStatusListener(StatusListener statusListener)
	{
		statusListeners.add(statusListener);
	}
	
	
	public void removeStatusListener(StatusListener statusListener)
	{
		statusListeners.remove(statusListener);
	}
	
	
	/**
	 * Hands out the live set, not a copy; changes made through it skip the Idle rule and send no
	 * events.
	 */
	public Set<State> getStates()
	{
		return states;
	}
	
	
	/**
	 * Appends the delimiter after every state, the last included, so {Idle} with ", " gives "idle,
	 * "; iteration order follows the HashSet.
	 */
	public String getStatesAsString(String delimiter)
	{
		StringBuilder stringBuilder = new StringBuilder();
		synchronized (states)		// needed when doing a for
		{
			for (State state : states)
			{
				stringBuilder.append(state.toString() + delimiter);
			}
		}
				
		return stringBuilder.toString();
	}
	
	
	public synchronized void addState(Object originalEventSource, State state)
	{
		if (state == null)
		{
			return;
		}
		
		// A state already present is ignored, and no event fires.
		if (states.contains(state))
		{
			return;
		}

		synchronized (states)	// this never opens if already set
		{
			HashSet<State> previousStates = new HashSet<State>();
			previousStates.addAll(states);
			
			// Idle replaces everything, so {Ingesting, UpdatingStatus} plus Idle becomes {Idle};
			// any other state evicts Idle, so {Idle} plus Ingesting becomes {Ingesting}.
			if (state.equals(State.Idle) == true)
			{
				states.clear();
			}
			else
			{
				states.remove(State.Idle);
			}
			states.add(state);
			// Only the added state is reported; states dropped by the clear or the Idle eviction
			// get no Removed event.
			notifyStatusListeners(originalEventSource, StatusChangedEvent.Condition.Added, state);
		}
	}

	
	public synchronized void removeState(Object originalEventSource, State state)
	{
		if (state == null)
		{
			return;
		}
		
		if (states.contains(state) == false)
		{
			return;
		}
		synchronized (states)
		{
			HashSet<State> previousStates = new HashSet<State>();
			previousStates.addAll(states);
			
			states.remove(state);
			// Refills an emptied set with Idle, so removing Ingesting from {Ingesting} leaves
			// {Idle} with only a Removed event for Ingesting.
			if (states.size() == 0)
			{
				states.add(State.Idle);
			}
			notifyStatusListeners(originalEventSource, StatusChangedEvent.Condition.Removed, state);
		}
	}
	
	
	/**
	 * Overloads Object.notify(); the event carries only the Notification, with condition and state
	 * null, and the state set is untouched.
	 */
	public synchronized void notify(Object originalEventsource, Notification notification)
	{
		EventSource eventSource = new EventSource(this, originalEventsource);
		StatusChangedEvent statusChangedEvent = new StatusChangedEvent(eventSource, notification);
		for (StatusListener statusListener : statusListeners)
		{
			statusListener.statusChanged(statusChangedEvent);
		}
		
	}

	
	/**
	 * Runs under the add or remove locks, so a slow listener stalls other callers of those
	 * methods.
	 */
	private void notifyStatusListeners(Object originalEventSource, StatusChangedEvent.Condition condition, State state)
	{
		EventSource eventSource = new EventSource(this, originalEventSource);
		StatusChangedEvent statusChangedEvent = new StatusChangedEvent(eventSource, condition, state);
		for (StatusListener statusListener : statusListeners)
		{
			statusListener.statusChanged(statusChangedEvent);
		}
	}
	
	
	public interface StatusListener extends EventListener
	{
		void statusChanged(StatusChangedEvent statusChangedEvent);
	}
	
	
	public static class EventSource
	{
		Object source;
		Object originalSource;
		
		public EventSource()
		{
			source = null;
			originalSource = null;
		}
		
		public EventSource(Object source)
		{
			this.source = source;
		}
		
		public EventSource(Object source, Object originalSource)
		{
			this.source = source;
			this.originalSource = originalSource;
		}
		
		public Object getSource() 
		{
			return source;
		}
		
		public void setSource(Object source) 
		{
			this.source = source;
		}
		
		public Object getOriginalSource() 
		{
			return originalSource;
		}

		public void setOriginalSource(Object originalSource) 
		{
			this.originalSource = originalSource;
		}
	};

	
	 /**
	  * Listeners tell a state change, which has condition and state set, from a notification,
	  * which has only notification set, by which fields are non-null.
	  */
	 public static class StatusChangedEvent extends EventObject
	{
		public static enum Condition
		{
			Added, Removed 
		};
		
		private static final long serialVersionUID = -120791296594955847L;
		
		Condition condition;
		State state;
		Notification notification;

		public StatusChangedEvent(EventSource eventSource, Condition condition, State state)
		{
			super(eventSource);
			this.condition = condition;
			this.state = state;
			
		}
		
		public StatusChangedEvent(EventSource eventSource, Notification notification)
		{
			super(eventSource);
			this.notification = notification;
			
		}

		public Condition getCondition()
		{
			return condition;
		}

		public State getState()
		{
			return state;
		}
		
		public Notification getNotification()
		{
			return notification;
		}

	};
	
	
	public enum Notification
	{
		StatisticsUpdated, LastWarning, LastError, PopupWarning, PopupError;
		
		@Override
		public String toString()
		{
			switch (this)
			{
				case StatisticsUpdated:
				{
					return "statistics updated";
				}
				case LastWarning:
				{
					return "last warning";
				}
				case LastError:
				{
					return  "last error";
				}
				case PopupWarning:
				{
					return "popup warning";
				}
				case PopupError:
				{
					return "popup error";
				}
				default:
				{
					assert false : "this is not possible";
				}
			}
			return null;
		}
	}

	
}
