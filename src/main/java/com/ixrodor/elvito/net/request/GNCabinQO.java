/*
 * Query payload holding one flightID, the same String field GNFlightListDTO carries for a flight.
 */
package com.ixrodor.elvito.net.request;

import com.ixrodor.elvito.net.ApiPayload;

public class GNCabinQO extends ApiPayload {

	private String flightID;

	public String getFlightID() {
		return flightID;
	}

	public void setFlightID(String flightID) {
		this.flightID = flightID;
	}

}
