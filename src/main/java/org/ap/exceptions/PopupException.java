/*
 * Checked exception that can carry a message type, a friendly message and an HTTP response code on
 * top of the usual message and cause. Each constructor fills only the fields it takes, and the
 * rest keep their defaults: null for the strings and 0 for the code.
 */
package org.ap.exceptions;

public class PopupException extends Exception {

	private static final long serialVersionUID = -2118065515161798478L;
	/**
	 * Set only through constructors; unlike the friendly message and the code, it has no setter.
	 */
	String messageType;
	String friendlyMessage;
	/**
	 * Stays 0 when no constructor or setter supplied a code, so a stored 0 cannot be told apart
	 * from an unset code.
	 */
	int httpResponseCode;
	
	public PopupException() {
		super();
	}

	public PopupException(String message, Throwable cause) {
		super(message, cause);
	}

	public PopupException(String message) {
		super(message);
	}

	public PopupException(Throwable cause) {
		super(cause);
	}

	public PopupException(int httpResponseCode) {
		// The message is the code written as text, so 404 becomes "404".
		super("" + httpResponseCode);
		this.httpResponseCode = httpResponseCode;
	}
	public PopupException(String message, int httpResponseCode) {
		super(message);
		this.httpResponseCode = httpResponseCode;
	}
	/**
	 * These two cause-taking constructors differ only in whether they also record a response code.
	 */
	public PopupException(String messageType, String message, String friendlyMessage, Throwable cause) {
		super(message, cause);
		this.messageType = messageType;
		this.friendlyMessage = friendlyMessage;
	}
	public PopupException(String messageType, String message, String friendlyMessage, int httpResponseCode,  Throwable cause) {
		super(message, cause);
		this.messageType = messageType;
		this.friendlyMessage = friendlyMessage;
		this.httpResponseCode = httpResponseCode;
	}
	public PopupException(String messageType, String message, String friendlyMessage) {
		super(message);
		this.messageType = messageType;
		this.friendlyMessage = friendlyMessage;
	}
	public PopupException(String messageType, String message, String friendlyMessage, int httpResponseCode) {
		super(message);
		this.messageType = messageType;
		this.friendlyMessage = friendlyMessage;
		this.httpResponseCode = httpResponseCode;	
	}
	
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getMessageType() {
		return messageType;
	}

	public String getFriendlyMessage() {
		return friendlyMessage;
	}

	public void setFriendlyMessage(String friendlyMessage) {
		this.friendlyMessage = friendlyMessage;
	}

	public int getHttpResponseCode() {
		return httpResponseCode;
	}

	public void setHttpResponseCode(int httpResponseCode) {
		this.httpResponseCode = httpResponseCode;
	}
	
}
