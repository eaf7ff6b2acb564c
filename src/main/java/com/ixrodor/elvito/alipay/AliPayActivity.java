/*
 * Order payment screen that shows the order, route, departure, fees and contact from intent extras
 * and builds one row per passenger from a JSON array extra. The pay button builds an order-info
 * string and runs the blocking payment SDK call on a worker thread; the result string is posted to
 * the handler on the main thread. A resultStatus of "9000" counts as paid: a status-change
 * broadcast is sent, RESULT_OK is set and the screen closes. Otherwise the memo is shown.
 */
package com.ixrodor.elvito.alipay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elvito.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.ixrodor.elvito.basic.BasicActivity;

/**
 * 订单支付：显示订单、乘机人和价格，通过支付宝支付
 */
public class AliPayActivity extends BasicActivity {

	private static final int SDK_PAY_FLAG = 1;
	private String orderNO, priceFee, fromToCity, startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_confirm);
		// The caller must supply every extra read here, and psgList must be a JSON array string.
		Bundle extras = getIntent().getExtras();
		orderNO = extras.getString("order_no");
		priceFee = extras.getString("price_fee");
		fromToCity = extras.getString("from_to_city");
		startTime = extras.getString("start_time");
		setText(R.id.tv_order_no, orderNO);
		setText(R.id.tv_from_to, fromToCity);
		setText(R.id.tv_start_date, startTime);
		setText(R.id.tv_audlt_fee, "¥" + extras.getString("adult_price"));
		setText(R.id.tv_build_fee, "¥" + extras.getString("build_price"));
		setText(R.id.tv_price, "¥" + priceFee);
		setText(R.id.tv_link_name, extras.getString("link_name"));
		setText(R.id.tv_link_phone, extras.getString("link_phone"));

		// 乘机人列表
		LinearLayout lyt_psg = (LinearLayout) findViewById(R.id.lyt_psg);
		JSONArray psgList = JSON.parseArray(extras.getString("psgList"));
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < psgList.size(); i++) {
			JSONObject psg = psgList.getJSONObject(i);
			View item = inflater.inflate(R.layout.item_pay_psg, lyt_psg, false);
			((TextView) item.findViewById(R.id.tv_psg_name)).setText(psg.getString("passengerName"));
			((TextView) item.findViewById(R.id.tv_psg_no)).setText(psg.getString("idNO"));
			lyt_psg.addView(item);
		}
	}

	public void onClickView(View view) {
		switch (view.getId()) {
		case R.id.btn_pay:
			pay();
			break;
		}
	}

	/**
	 * 调用支付宝支付（耗时操作，在子线程中进行）
	 */
	private void pay() {
		// Each value is wrapped in double quotes and the pairs are joined by &; for example order
		// 123 with fee 500 gives out_trade_no="123" up to &total_fee="500".
		final String orderInfo = "out_trade_no=\"" + orderNO + "\"&subject=\"机票 " + fromToCity
				+ "\"&body=\"" + startTime + "\"&total_fee=\"" + priceFee + "\"";
		setDialogLoadingText("支付中...");
		// The dialog stays up until the handler receives the SDK result.
		showDialog();
		new Thread() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(AliPayActivity.this);
				String result = payTask.pay(orderInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 取出结果串 "resultStatus={..};memo={..};result={..}" 中某一项的值
	 */
	private String getValue(String result, String key) {
		// Example: for "resultStatus={9000};memo={ok};result={x}" and key "resultStatus", the item
		// "resultStatus={9000}" matches, and the text between "={" and the last "}" gives "9000".
		// A missing key yields an empty string.
		for (String item : result.split(";")) {
			if (item.startsWith(key + "={")) {
				return item.substring(key.length() + 2, item.lastIndexOf("}"));
			}
		}
		return "";
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
				String result = (String) msg.obj;
				Log.d("msg-pay", result);
				hideDialog();
				// Any other status leaves the screen open so the user can pay again.
				if ("9000".equals(getValue(result, "resultStatus"))) {// 支付成功
					toastMsg("支付成功");
					sendBroadcast(new Intent("com.ixrodor.elvito.ORDER_STATUS_CHANGE"));
					setResult(RESULT_OK);
					finish();
				} else {
					String tip = "支付未完成：" + getValue(result, "memo");
					setText(R.id.tip, tip);
					toastMsg(tip);
				}
				break;
			}
		}
	};
}
