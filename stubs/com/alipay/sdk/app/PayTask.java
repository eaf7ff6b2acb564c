// Stand-in for a billing service: the payment client is not served on any registry this build reaches.
// Every payment answers unpaid (resultStatus 6001), so nothing is ever paid through it.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={6001};memo={支付服务未接入，未付款};result={}";
	}
}
