/*
 * Reply envelope parsed from server JSON: a result code, where 1 means success, and a message.
 */
package com.ixrodor.elvito.net;

public class ApiResponse {

	public static final int RESULT_CODE_OK = 1;

	private Integer result;

	private String message;

	public Integer getResult() {
		return result;
	}

	public void setResult(Integer result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
