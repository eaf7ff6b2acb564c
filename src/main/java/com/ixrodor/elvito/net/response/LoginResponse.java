/*
 * Login reply holding three strings beside the ApiResponse base: a sessionID, the userID and a
 * secretKey. They are plain fields with no checks, so each stays null until set.
 */
package com.ixrodor.elvito.net.response;

import com.ixrodor.elvito.net.ApiResponse;

public class LoginResponse extends ApiResponse {

	private String sessionID;

	private String userID;

	private String secretKey;

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

}
