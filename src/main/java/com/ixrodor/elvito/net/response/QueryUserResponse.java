/*
 * Response wrapping one UserDTO, the same bean type a LoginCommand sends, over the ApiResponse
 * base.
 */
package com.ixrodor.elvito.net.response;

import com.ixrodor.elvito.net.ApiResponse;
import com.ixrodor.elvito.net.dto.UserDTO;

public class QueryUserResponse extends ApiResponse {

	private UserDTO userDTO;

	public UserDTO getUserDTO() {
		return userDTO;
	}

	public void setUserDTO(UserDTO userDTO) {
		this.userDTO = userDTO;
	}

}
