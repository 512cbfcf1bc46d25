/*
 * Holds the most recent warning or error text with its type and time, plus an optional friendly
 * message and its content type. setMessage stamps the time and, when given a notification, passes
 * this object to the owning Status.
 */
package org.ap.models;

import java.util.Date;

public class LastWarningOrError
{
	String message;
	String messageType;
	String friendlyMessage;
	String friendlyMessageContentType;
	Date date;
	Status status;
	
	
	
	
	/**
	 * The Status is fixed at construction and is what setMessage notifies.
	 */
	public LastWarningOrError(Status status)
	{
		this.status = status;
	}
	
	
	/**
	 * Synchronized so that concurrent callers cannot mix one call's message with another's type
	 * and date. The date is taken at call time.
	 */
	public synchronized void setMessage(String message, String messageType, Status.Notification notification)
	{
		this.message = message;
		this.messageType = messageType;
		date = new Date();

		// Passing a null notification updates the record silently.
		if (notification != null)
		{
			status.notify(this, notification);
		}
	}
	
	public String getMessage()
	{
		return message;
	}
	
	public String getMessageType()
	{
		return messageType;
	}
	
	/**
	 * Changes only the type. It neither refreshes the date nor notifies Status.
	 */
	public void setMessageType(String messageType)
	{
		this.messageType = messageType;
	}
	
	public String getFriendlyMessage()
	{
		return friendlyMessage;
	}
	
	public void setFriendlyMessage(String friendlyMessage)
	{
		this.friendlyMessage = friendlyMessage;
	}
	
	public String getFriendlyMessageContentType()
	{
		return friendlyMessageContentType;
	}
	
	public void setFriendlyMessageContentType(String friendlyMessageContentType)
	{
		this.friendlyMessageContentType = friendlyMessageContentType;
	}
	
	public Date getDate()
	{
		return date;
	}
}
