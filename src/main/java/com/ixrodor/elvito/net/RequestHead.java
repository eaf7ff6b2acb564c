/*
 * Request header fields, the action name, session ID, client key and timestamp, carried as a plain
 * bean.
 */
package com.ixrodor.elvito.net;

public class RequestHead {

	private String actionName;

	private String sessionID;

	private String clientKey;

	/**
	 * A primitive long, so an unset timestamp reads as 0 rather than null.
	 */
	private long timestamp;

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getClientKey() {
		return clientKey;
	}

	public void setClientKey(String clientKey) {
		this.clientKey = clientKey;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

}
