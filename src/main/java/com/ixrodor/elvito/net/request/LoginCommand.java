/*
 * Login request payload wrapping one UserDTO, the same bean type that QueryUserResponse returns.
 */
package com.ixrodor.elvito.net.request;

import com.ixrodor.elvito.net.ApiPayload;
import com.ixrodor.elvito.net.dto.UserDTO;

public class LoginCommand extends ApiPayload {

	private UserDTO userDTO;

	public UserDTO getUserDTO() {
		return userDTO;
	}

	public void setUserDTO(UserDTO userDTO) {
		this.userDTO = userDTO;
	}

}
