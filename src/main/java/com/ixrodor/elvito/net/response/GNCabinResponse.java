/*
 * Extends ApiResponse with a list of GNCabinInfoDTO entries. The list is stored and returned as
 * the same reference and is null until it is set.
 */
package com.ixrodor.elvito.net.response;

import com.ixrodor.elvito.net.ApiResponse;
import com.ixrodor.elvito.net.dto.GNCabinInfoDTO;

import java.util.List;

public class GNCabinResponse extends ApiResponse{

	private List<GNCabinInfoDTO> gnCabinListDTOs;

	public List<GNCabinInfoDTO> getGnCabinListDTOs() {
		return gnCabinListDTOs;
	}

	public void setGnCabinListDTOs(List<GNCabinInfoDTO> gnCabinListDTOs) {
		this.gnCabinListDTOs = gnCabinListDTOs;
	}
	
	
}
