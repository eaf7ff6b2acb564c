/*
 * Sends a Login request for the UserDTO given at construction, using the fixed "android" values
 * where a session would go. The caller's handler and message code go straight to
 * ApiClientVolley.send, so the caller chooses which what the request is tagged with.
 */
package com.ixrodor.elvito.task;

import android.content.Context;
import android.os.Handler;

import com.ixrodor.elvito.net.ApiClientVolley;
import com.ixrodor.elvito.net.ApiRequest;
import com.ixrodor.elvito.net.dto.UserDTO;
import com.ixrodor.elvito.net.request.LoginCommand;

public class LoginTask {
	
	private UserDTO userDTO;
	
	private Handler handler;
	
	private int what;
	
	public LoginTask(UserDTO user, Handler handler, int what) {
		this.userDTO=user;
		this.handler=handler;
		this.what=what;
	}

	public void login(Context context) {
		ApiClientVolley apiClient = new ApiClientVolley(null, "android", "android");
		LoginCommand loginCommand = new LoginCommand();
				loginCommand.setUserDTO(userDTO);
		ApiRequest request = new ApiRequest("Login", "android",
				loginCommand, "1.0");
		apiClient.send(request, handler, "login", what, context);

	}

}
