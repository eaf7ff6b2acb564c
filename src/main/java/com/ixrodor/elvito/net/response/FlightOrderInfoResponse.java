/*
 * Response holding one FlightOrderInfo over the ApiResponse base; the field stays null until the
 * parser or a caller sets it.
 */
package com.ixrodor.elvito.net.response;

import com.ixrodor.elvito.net.ApiResponse;
import com.ixrodor.elvito.net.dto.FlightOrderInfo;

public class FlightOrderInfoResponse extends ApiResponse {

	private FlightOrderInfo flightOrderInfo;

	public FlightOrderInfo getFlightOrderInfo() {
		return flightOrderInfo;
	}

	public void setFlightOrderInfo(FlightOrderInfo flightOrderInfo) {
		this.flightOrderInfo = flightOrderInfo;
	}

}
