/*
 * Response with the flight search result: a list of GNFlightListDTO rows, each one flight with a
 * single cabin and its prices.
 */
package com.ixrodor.elvito.net.response;

import com.ixrodor.elvito.net.ApiResponse;
import com.ixrodor.elvito.net.dto.GNFlightListDTO;

import java.util.List;

public class GNFlightResponse extends ApiResponse {

	private List<GNFlightListDTO> flightGNListDTOs;

	public List<GNFlightListDTO> getFlightGNListDTOs() {
		return flightGNListDTOs;
	}

	public void setFlightGNListDTOs(List<GNFlightListDTO> flightGNListDTOs) {
		this.flightGNListDTOs = flightGNListDTOs;
	}

}
