/*
 * Serializable bean holding an agent's settings: a configuration server URL, a WebSockets server
 * URI, an agent name, a user name and password, and three boolean flags. Every field has a plain
 * getter and setter with no validation, so any value, including null, is accepted.
 */
package org.ap.models;

import java.io.Serializable;
import java.net.URI;
import java.net.URL;

public class AgentPreferences implements Serializable{

	/**
	 * Fixed so that instances serialized earlier stay readable after compatible field changes;
	 * changing it makes older serialized data fail to deserialize.
	 */
	private static final long serialVersionUID = -8773241863504318406L;

	URL configurationServer;
	URI webSocketsServer;
	String agentName;
	String userName;
	String password;
	/**
	 * A new instance shows both confirmation dialogs and has useRxtx off; a deserialized instance
	 * takes its flag values from the stream instead.
	 */
	boolean showQuitApplicationConfirmationDialog = true;
	boolean ShowStopIngestionConfirmationDialog = true;
	boolean useRxtx = false;
	
	public URL getConfigurationServer() {
		return configurationServer;
	}
	public void setConfigurationServer(URL configurationServer) {
		this.configurationServer = configurationServer;
	}
	public URI getWebSocketsServer() {
		return webSocketsServer;
	}
	public void setWebSocketsServer(URI webSocketsServer) {
		this.webSocketsServer = webSocketsServer;
	}
	public String getAgentName() {
		return agentName;
	}
	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public boolean isShowQuitApplicationConfirmationDialog() {
		return showQuitApplicationConfirmationDialog;
	}
	public void setShowQuitApplicationConfirmationDialog(boolean showQuitApplicationConfirmationDialog) {
		this.showQuitApplicationConfirmationDialog = showQuitApplicationConfirmationDialog;
	}
	public boolean isShowStopIngestionConfirmationDialog() {
		return ShowStopIngestionConfirmationDialog;
	}
	public void setShowStopIngestionConfirmationDialog(boolean showStopIngestionConfirmationDialog) {
		// The field's name differs in case from the parameter, so this assignment reaches the
		// field without "this.".
		ShowStopIngestionConfirmationDialog = showStopIngestionConfirmationDialog;
	}
	public boolean isUseRxtx() {
		return useRxtx;
	}
	public void setUseRxtx(boolean useRxtx) {
		this.useRxtx = useRxtx;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
