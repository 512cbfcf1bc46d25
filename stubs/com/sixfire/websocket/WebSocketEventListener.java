/*
 * Stand-in for the WebSocketEventListener of an unavailable library, written for this project from
 * its implementer (org.ap.WebFeedsAgent).
 */
package com.sixfire.websocket;

import java.util.EventListener;

public interface WebSocketEventListener extends EventListener {

	void webSocketEvent(WebSocketEvent webSocketEvent);
}
