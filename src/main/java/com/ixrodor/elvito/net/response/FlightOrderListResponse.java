/*
 * Response carrying a list of FlightOrderList entries over ApiResponse; the list is stored and
 * returned by reference and is null when never set.
 */
package com.ixrodor.elvito.net.response;

import com.ixrodor.elvito.net.ApiResponse;
import com.ixrodor.elvito.net.dto.FlightOrderList;

import java.util.List;

public class FlightOrderListResponse extends ApiResponse {

	private List<FlightOrderList> flightOrderLists;

	public List<FlightOrderList> getFlightOrderLists() {
		return flightOrderLists;
	}

	public void setFlightOrderLists(List<FlightOrderList> flightOrderLists) {
		this.flightOrderLists = flightOrderLists;
	}

}
