/*
 * Stand-in for the WebSocketEvent of an unavailable library, written for this project from its
 * caller (org.ap.WebFeedsAgent): incoming text, a problem, or a notice that the connection opened
 * or closed.
 */
package com.sixfire.websocket;

import java.util.EventObject;

public class WebSocketEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public enum Event {
		DataReceived, ProblemEncountered, Notification
	}

	/**
	 * The text of an opening or closing notice.
	 */
	public static class WebSocketNotification {
		final String message;

		WebSocketNotification(String message) {
			this.message = message;
		}

		public String getMessage() {
			return message;
		}
	}

	final Event event;
	final String data;
	final Throwable throwable;
	final WebSocketNotification notification;

	WebSocketEvent(WebSocket source, Event event, String data, Throwable throwable, String notification) {
		super(source);
		this.event = event;
		this.data = data;
		this.throwable = throwable;
		this.notification = notification == null ? null : new WebSocketNotification(notification);
	}

	public Event getEvent() {
		return event;
	}

	public String getData() {
		return data;
	}

	public Throwable getThrowable() {
		return throwable;
	}

	public WebSocketNotification getNotification() {
		return notification;
	}
}
