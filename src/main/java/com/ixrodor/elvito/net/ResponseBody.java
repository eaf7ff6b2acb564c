/*
 * Holds a single ApiPayload, which is null until it is set.
 */
package com.ixrodor.elvito.net;

public class ResponseBody {
	
	private ApiPayload payload;

	public ApiPayload getPayload() {
		return payload;
	}

	public void setPayload(ApiPayload payload) {
		this.payload = payload;
	}
	
}
