/*
 * Signs and posts API requests through the application's shared Volley request queue and hands
 * every outcome back as a Handler message. send fills the request head with the client key and
 * current time, serializes head and body to JSON, and computes an MD5 signature over the client
 * key, secret key, head and body. It then calls getDataByVolley, which queues a form POST carrying
 * bodymsg, headmsg and sign. The success and error callbacks both post a Message whose what is the
 * caller's msgWhat and whose Bundle holds a JSON string under "data", so a receiver parses one
 * format either way.
 */
package com.ixrodor.elvito.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrodor.elvito.basic.BaseApplication;
import com.ixrodor.elvito.util.MD5Helper;
import com.ixrodor.elvito.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * ApiClientVolley用于给后端发送数据,后端返回的数据通过Handler消息传回
 * 1.构造ApiClientVolley对象，初始化URL和KEY2.利用send方法发送请求
 */
public class ApiClientVolley {

	/**
	 * In milliseconds. getDataByVolley reads it when it builds each request, so setTimeout only
	 * affects requests queued after the call.
	 */
	private Integer timeout = 60*1000; // 设置超时时间为60s
	private String apiUrl = "https://api.service.example/api";
	private String secretKey;
	private String clientKey;
	
	/**
	 * Takes both keys from the application singleton and keeps the default endpoint.
	 */
	public ApiClientVolley() {
		BaseApplication app = BaseApplication.getInstance();
		clientKey = app.getClientKey();
		secretKey = app.getSecretKey();
	}
	
	/**
	 * A null apiUrl keeps the default endpoint, while null keys are stored as given.
	 */
	public ApiClientVolley(String apiUrl, String clientKey, String secretKey) {
		if (apiUrl != null) {
			this.apiUrl = apiUrl;
		}
		this.clientKey = clientKey;
		this.secretKey = secretKey;
	}

	/**
	 * Returns false and shows a toast without queuing anything when there is no network. True only
	 * means the request was queued, and the actual result arrives later through handler.
	 */
	public boolean send(final ApiRequest request, final Handler handler,String tag,final int msgWhat,Context context) {
		StringBuilder sb;
		if(Utils.hasNetwork(context)){
			// The head is filled before it is serialized, so the client key and timestamp end up
			// inside the signed head JSON.
			request.getHead().setClientKey(clientKey);
			request.getHead().setTimestamp(System.currentTimeMillis());
			String queryBody = JSON.toJSONString(request.getBody());
			String queryHead = JSON.toJSONString(request.getHead());
			sb = new StringBuilder();
			sb.append(clientKey);
			sb.append(secretKey);
			sb.append(queryHead);
			sb.append(queryBody);
			// The signature input is the plain concatenation clientKey + secretKey + head JSON +
			// body JSON, in that order.
			String sign = MD5Helper.getMD5(sb.toString());
			Log.d("quertBody", queryBody);
			
			getDataByVolley(handler, tag, msgWhat,JSON.toJSONString(request.getBody()),JSON.toJSONString(request.getHead()),sign);
			return true;
		}else{
			Toast.makeText(context.getApplicationContext(), "当前网络不可用，请检查网络设置", Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	
	public Integer getTimeout() {
		return timeout;
	}

	public void setTimeout(Integer timeout) {
		this.timeout = timeout;
	}
	
	/**
	 * 
	 * 使用Post请求加请求队列创建的方法
	 * 结果通过Handler发送,用于更新UI线程
	 * 实现了请求失败与请求成功流程分离
	 * @param handler 接收结果的Handler
	 * @param tag 请求标签
	 * @param msgWhat 消息标识
	 * @param bodymsg 请求体
	 * @param headmsg 请求头
	 * @param sign 签名
	 */
	public void getDataByVolley(final Handler handler,String tag,final int msgWhat,
			final String bodymsg, final String headmsg, final String sign) {

		StringRequest s = new StringRequest(Method.POST, apiUrl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("TAG-data", response);
						// An empty response, as judged by Utils.isNullStr, is replaced by a
						// failure JSON with result "0", so the handler still receives a parseable
						// payload.
						if (Utils.isNullStr(response)) { // 自定义空判断
							response = "{\"message\":\"请求失败。请检查网络！\",\"result\":\"0\"}";
							Log.e("TAG-data:null", response);
						}
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("data", response);
						message.setData(bundle);
						// msgWhat lets one handler tell apart the results of several requests.
						message.what = msgWhat;// 获得更新标识
						handler.sendMessage(message);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("VolleyError", "" + error);
						
						Message message = new Message();
						Bundle bundle = new Bundle();
						
						// Errors carry the same shape as an empty-response failure, result "0", so
						// the handler can tell them apart only by the message text.
						bundle.putString("data", "{\"message\":\"请求失败\",\"result\":\"0\"}");
						message.setData(bundle);
						message.what = msgWhat;// 获得更新标识
						handler.sendMessage(message);
					}

				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				// Volley form-encodes these three fields as the POST body.
				Map<String, String> params = new HashMap<String, String>();

				params.put("bodymsg", bodymsg);
				params.put("headmsg", headmsg);
				params.put("sign", sign);

				return params;
			}

		};
		// The timeout is the initial socket timeout, combined with Volley's default retry count
		// and backoff multiplier.
		s.setRetryPolicy(new DefaultRetryPolicy(timeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// The tag lets callers cancel pending requests by tag on the shared queue.
		s.setTag(tag);

		BaseApplication.getInstance().getRequestQueue().add(s);
	}

}
