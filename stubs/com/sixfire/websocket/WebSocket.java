/*
 * Stand-in for the WebSocket client of an unavailable library, written for this project from its
 * caller (org.ap.WebFeedsAgent). It hands the work on to Java-WebSocket's client and passes what
 * happens on the connection to its listeners as WebSocketEvents.
 */
package com.sixfire.websocket;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocket {

	final List<WebSocketEventListener> listeners = new CopyOnWriteArrayList<WebSocketEventListener>();
	final WebSocketClient client;

	/**
	 * extraHeaders holds name/value pairs sent with the handshake; it may be null.
	 */
	public WebSocket(URI uri, String[][] extraHeaders) {
		Map<String, String> headers = new HashMap<String, String>();
		if (extraHeaders != null) {
			for (String[] header : extraHeaders) {
				headers.put(header[0], header[1]);
			}
		}
		client = new WebSocketClient(uri, headers) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				fire(new WebSocketEvent(WebSocket.this, WebSocketEvent.Event.Notification, null, null, "Connected to " + getURI()));
			}

			@Override
			public void onMessage(String message) {
				fire(new WebSocketEvent(WebSocket.this, WebSocketEvent.Event.DataReceived, message, null, null));
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				fire(new WebSocketEvent(WebSocket.this, WebSocketEvent.Event.Notification, null, null, "Disconnected from " + getURI() + " (" + code + (reason == null || reason.isEmpty() ? "" : ": " + reason) + ")"));
			}

			@Override
			public void onError(Exception exception) {
				fire(new WebSocketEvent(WebSocket.this, WebSocketEvent.Event.ProblemEncountered, null, exception, null));
			}
		};
	}

	public void addWebSocketEventListener(WebSocketEventListener listener) {
		listeners.add(listener);
	}

	/**
	 * Opens the connection and waits up to 30 seconds for the handshake; throws when it cannot
	 * connect.
	 */
	public void connect() throws IOException, InterruptedException {
		if (!client.connectBlocking(30, TimeUnit.SECONDS)) {
			throw new IOException("Unable to connect to " + client.getURI());
		}
	}

	public void send(String data) throws IOException {
		if (!client.isOpen()) {
			throw new IOException("Not connected to " + client.getURI());
		}
		client.send(data);
	}

	public void close() throws InterruptedException {
		client.closeBlocking();
	}

	void fire(WebSocketEvent webSocketEvent) {
		for (WebSocketEventListener listener : listeners) {
			listener.webSocketEvent(webSocketEvent);
		}
	}
}
