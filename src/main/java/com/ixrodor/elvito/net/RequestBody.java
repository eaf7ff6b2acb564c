/*
 * Request body that holds its payload as one string.
 */
package com.ixrodor.elvito.net;

public class RequestBody {

	private String payload;

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

}
