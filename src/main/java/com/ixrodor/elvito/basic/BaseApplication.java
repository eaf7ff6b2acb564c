/*
 * Process-wide state registered as the application. It exposes itself through a static instance
 * set in onCreate, builds the Volley request queue lazily, and keeps the session ID, user id,
 * secret key, current user and cost array in memory only. The client number, login name and
 * password hash persist in the "login" preferences and are written synchronously with commit.
 * logout clears the in-memory session and the stored password.
 */
package com.ixrodor.elvito.basic;

import android.app.Application;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONArray;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ixrodor.elvito.net.dto.UserDTO;

/**
 * 全局应用: 请求队列和登录状态。客户编号、登录名和密码保存在SharedPreferences中, 启动页用它们自动登录。
 */
public class BaseApplication extends Application {

	private static final String CLIENT_KEY = "android";

	/**
	 * Null until onCreate runs, so getInstance must not be called before the application is
	 * created.
	 */
	private static BaseApplication instance;

	private RequestQueue requestQueue;
	private SharedPreferences loginPreferences;
	private String sessionID;
	private String userId;
	private String secretKey;
	private UserDTO user;
	private JSONArray costArray;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		loginPreferences = getSharedPreferences("login", MODE_PRIVATE);
	}

	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			// Built on first use with the application as context, so it is not tied to any one
			// activity.
			requestQueue = Volley.newRequestQueue(this);
		}
		return requestQueue;
	}

	public String getUserNO() {
		return loginPreferences.getString("userNO", null);
	}

	public void setUserNO(String userNO) {
		loginPreferences.edit().putString("userNO", userNO).commit();
	}

	public String getLoginName() {
		return loginPreferences.getString("loginName", null);
	}

	public void setLoginName(String loginName) {
		loginPreferences.edit().putString("loginName", loginName).commit();
	}

	/** 密码的MD5值 */
	public String getPassword() {
		return loginPreferences.getString("password", null);
	}

	public void setPassword(String password) {
		loginPreferences.edit().putString("password", password).commit();
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getUserId_2() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	/** 登录时使用客户端标识"android", 有会话时返回它, 未登录时为null */
	public String getClientKey() {
		// Example: once login has set a session ID this returns "android"; after logout it returns
		// null.
		return sessionID != null ? CLIENT_KEY : null;
	}

	public UserDTO getUser_2() {
		return user;
	}

	public void setUser(UserDTO user) {
		this.user = user;
	}

	public JSONArray getCostArray() {
		return costArray;
	}

	public void setCostArray(JSONArray costArray) {
		this.costArray = costArray;
	}

	/** 退出登录: 清除会话、用户和保存的密码, 保留客户编号和登录名 */
	public void logout() {
		sessionID = null;
		userId = null;
		secretKey = null;
		user = null;
		// putString with null removes the entry, so getPassword returns null afterwards.
		setPassword(null);
	}
}
