/*
 * Builds the head and body that ApiClientVolley signs and sends. Both payload constructors set the
 * action name and session ID on a new head, and store the parameters as a JSON string in the body.
 * orgCode is accepted but never stored.
 */
package com.ixrodor.elvito.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class ApiRequest {

	private RequestHead head;

    private RequestBody body;
    
    
    /**
     * Head and body stay null until they are set, but send dereferences the head.
     */
    public ApiRequest(){
		
	}
    
    public ApiRequest(String actionName,String sessionID,ApiPayload paramOfActionRequest,String orgCode){
    	this.head = new RequestHead();
		this.body = new RequestBody();
		this.head.setActionName(actionName);
		this.head.setSessionID(sessionID);
		// Every '<' is stripped from the serialized JSON, so parameter values can't carry that
		// character.
		this.body.setPayload(JSON.toJSONString(paramOfActionRequest).replaceAll("<", ""));
    }
    
    /**
     * 
     * @param actionName 调用的服务方法名
     * @param sessionID 会话标识
     * @param paramOfActionRequest 请求参数
     * @param orgCode 未使用
     */
    public ApiRequest(String actionName,String sessionID,JSONObject paramOfActionRequest,String orgCode){
    	this.head = new RequestHead();
		this.body = new RequestBody();
		this.head.setActionName(actionName);
		this.head.setSessionID(sessionID);
		this.body.setPayload(paramOfActionRequest.toString().replaceAll("<", ""));
    }

	public RequestHead getHead() {
		return head;
	}
	public void setHead(RequestHead head) {
		this.head = head;
	}
	public RequestBody getBody() {
		return body;
	}
	public void setBody(RequestBody body) {
		this.body = body;
	}
    
    
}
