/*
 * Fetches the current user's profile from the server and stores it on the BaseApplication. from()
 * hands out one shared instance: it keeps the application passed on the first call and ignores the
 * argument on later calls. loadUser() sends a QueryUser request with the session ID. The reply
 * reaches the handler as a message whose data bundle holds the JSON under "data", and the handler
 * parses it and saves the user.
 */
package com.ixrodor.elvito.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixrodor.elvito.basic.BaseApplication;
import com.ixrodor.elvito.net.ApiClientVolley;
import com.ixrodor.elvito.net.ApiRequest;
import com.ixrodor.elvito.net.ApiResponse;
import com.ixrodor.elvito.net.dto.UserDTO;
import com.ixrodor.elvito.net.response.QueryUserResponse;

public class LoadUserTask extends Activity {
	
	private static LoadUserTask instance;
	
	private final int LOAD_USER = 1;
	
	BaseApplication application ;
	
	private LoadUserTask(BaseApplication application) {
		super();
		this.application = application;
	}

	public static LoadUserTask from(BaseApplication application) {
		if (instance == null) {
			instance = new LoadUserTask(application);
		}
		return instance;
	}

	/**
	 * Built with no Looper argument, so it binds to the thread that first calls from(), and that
	 * thread must have a Looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_USER:
				Log.d("msg-loadUser", msg.getData().getString("data"));
				QueryUserResponse response = JSON.parseObject(
						msg.getData().getString("data"),
						QueryUserResponse.class);
				// Only RESULT_CODE_OK replaces the stored user; any other result leaves it unchanged.
				if (response.getResult() == ApiResponse.RESULT_CODE_OK) {
					UserDTO userDTO = response.getUserDTO();
					application.setUser(userDTO);
				}
				break;

			}
		}
	};
	
	public void loadUser() {
		if (application.getUserId_2() != null) {
			ApiClientVolley apiClient = new ApiClientVolley();
			JSONObject obj = new JSONObject();
			obj.put("userId", application.getUserId_2());
			ApiRequest request = new ApiRequest("QueryUser",
					application.getSessionID(), obj, "1.0");
			apiClient.send(request, handler, "loadUserInfo", LOAD_USER,application);
		}
	}

}
