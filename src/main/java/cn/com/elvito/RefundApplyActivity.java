/*
 * Collects a refund request for one ticket order and submits it as CancelGNTicket. The order and
 * passenger come from the launching intent's extras. The user picks a reason from the refundReason
 * array, may add a memo through CommInputActivity, and picks an approval workflow and approver
 * through CostFlowSelectActivity. subRefund runs checkInput and sends the request. The handler
 * then reports the outcome and broadcasts an order status change.
 */
package cn.com.elvito;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixrodor.elvito.basic.BaseApplication;
import com.ixrodor.elvito.basic.BasicActivity;
import com.ixrodor.elvito.net.ApiClientVolley;
import com.ixrodor.elvito.net.ApiRequest;
import com.ixrodor.elvito.net.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class RefundApplyActivity extends BasicActivity implements
		View.OnClickListener {

	private String orderID;
	private String orderNO;
	private String dstCityName;
	private String orgCityName;
	private String passengerName;
	/**
	 * Holds the reason texts in the same order as the dialog items, so refundType - 1 indexes into
	 * it.
	 */
	String[] data = null;

	private static final int ADD_MEMO = 1;
	private TextView tvRefundReason, tv_refund_memo, tv_flow, tv_leader;
	private String workflowId, selectStepNO, nextUserID, refundMemo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			orderID = bundle.getString("orderID");
			orderNO = bundle.getString("orderNO");
			dstCityName = bundle.getString("dstCityName");
			orgCityName = bundle.getString("orgCityName");
			passengerName = bundle.getString("passengerName");
		}
		data = getResources().getStringArray(R.array.refundReason);
		initView();
	}

	private void dialogSelectList() {
		new AlertDialog.Builder(this).setTitle("请选择退票原因")
				.setItems(R.array.refundReason, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						tvRefundReason.setText(data[which]);
						// Stored one-based: picking the first item (which 0) gives refundType 1.
						// It stays -1 while no reason has been chosen.
						refundType = which + 1;
					}
				}).show();
	}

	private void initView() {
		setText(R.id.tv_from_to, orgCityName + "-" + dstCityName);
		setText(R.id.tv_name, passengerName);
		tvRefundReason = (TextView) findViewById(R.id.tv_refund_reason);
		tv_refund_memo = (TextView) findViewById(R.id.tv_refund_memo);
		findViewById(R.id.lyt_refund_reason).setOnClickListener(this);
		findViewById(R.id.lyt_refund_memo).setOnClickListener(this);
		tv_flow = (TextView) findViewById(R.id.tv_flow);
		tv_leader = (TextView) findViewById(R.id.tv_leader);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void onClick(View v) {
		Intent intentFlow;
		switch (v.getId()) {
		case R.id.lty_cost_flow:

			intentFlow = new Intent(RefundApplyActivity.this, CostFlowSelectActivity.class);
			intentFlow.putExtra("showCost", false);
			// Passes the current choice to the picker. "workFloewId" is the key used in both
			// directions.
			intentFlow.putExtra("workFloewId", workflowId);
			intentFlow.putExtra("currentStepNO", selectStepNO);
			intentFlow.putExtra("nextUserID", nextUserID);
			startActivityForResult(intentFlow, 11);
			break;
		case R.id.refund_apply:
			subRefund();
			break;
		case R.id.lyt_refund_reason:
			dialogSelectList();
			break;
		case R.id.lyt_refund_memo:
			addRefundMemo();
			break;
		}
	}

	private void addRefundMemo() {
		Intent intent = new Intent(this, CommInputActivity.class);
		intent.putExtra("title", "添加备注");
		intent.putExtra("maxLength", 30);
		intent.putExtra("content", tv_refund_memo.getText().toString());
		startActivityForResult(intent, ADD_MEMO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ADD_MEMO:
			// The memo screen answers with result code 1, not RESULT_OK (-1). Any other code
			// leaves the memo unchanged.
			if (resultCode == 1) {// memo
				Bundle bundle = data.getExtras();
				refundMemo = bundle.getString("content");
				tv_refund_memo.setText(bundle.getString("content"));
			}
			break;
		case 11:
			// Only a non-null result intent counts, and the result code is not checked. The chosen
			// workflow, step and approver are kept for the request.
			if (data != null) {
				Bundle bundle = data.getExtras();
				workflowId = bundle.getString("workFloewId");
				String workflowText = bundle.getString("workflowText");
				tv_flow.setText(workflowText);
				selectStepNO = bundle.getString("currentStepNO");
				nextUserID = bundle.getString("nextUserID");
				String nextUserText = bundle.getString("nextUserText");
				tv_leader.setText(nextUserText);
			}
			break;
		}
	}

	private int refundType = -1;// 退票原因序号(从1开始), -1表示未选择
	private final int REFUND_APPLY = 0X6f;

	private synchronized void subRefund() {
		if (!checkInput()) {
			return;
		}
		// Disabled before sending so a second tap cannot submit again. Only the failure path
		// enables it again.
		findViewById(R.id.refund_apply).setClickable(false);
		showDialog();
		BaseApplication baseApplication = BaseApplication.getInstance();
		ApiClientVolley client = new ApiClientVolley();
		JSONObject requestJson = new JSONObject();
		requestJson.put("orderID", orderID);
		// The applicant's step is sent as 1 and the chosen step as the next one. The approver goes
		// in a one-element list.
		requestJson.put("currentStepNO", 1);
		requestJson.put("nextStepNO", selectStepNO);
		List<String> nextUserIdList = new ArrayList<String>();
		nextUserIdList.add(nextUserID);
		requestJson.put("nextUserIDs", nextUserIdList);
		requestJson.put("orderID", orderID);
		requestJson.put("orderNO", orderNO);
		requestJson.put("refundMemo", refundMemo);
		requestJson.put("refundType", refundType);
		requestJson.put("userID", baseApplication.getUserId_2());
		requestJson.put("workflowID", workflowId);
		ApiRequest request = new ApiRequest("CancelGNTicket",
				baseApplication.getSessionID(), requestJson, "1.0");
		client.send(request, handler, "order_info", REFUND_APPLY,
				RefundApplyActivity.this);
	}

	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFUND_APPLY:
				ApiResponse response = JSON.parseObject(msg.getData()
						.getString("data"), ApiResponse.class);
				if (response.getResult() == 1) {
					toastShortMsg("提交成功");
					// On success, RESULT_OK goes back to the caller, the order list and detail are
					// told to refresh, and the screen closes.
					setResult(RESULT_OK);
					refreshOrderDetail();
					finish();
					hideDialog();
				} else {
					// Failure keeps the screen open with the button enabled for another try, and
					// still broadcasts the status change.
					toastShortMsg("提交失败");
					findViewById(R.id.refund_apply).setClickable(true);
					hideDialog();
					refreshOrderDetail();
				}
				break;
			}
		}

	};

	private boolean checkInput() {

		if (refundType == -1) {
			toastMsg("请选择退票原因");
			dialogSelectList();
			return false;
		} else {
			Log.d("refundMemo..", refundMemo + "");
			// With no memo typed, any reason except number 5 uses its own text as the memo; for
			// example, reason 2 sends data[1]. Reason 5 with no memo sets refundMemo to the empty
			// text, which fails the next check and opens the memo input.
			if (TextUtils.isEmpty(tv_refund_memo.getText().toString())
					&& refundType != 5) { //或者备注信息未填, 自动取tvReason中的值
				refundMemo = data[refundType - 1];
			} else {
				refundMemo = tv_refund_memo.getText().toString();
			}
			if (refundMemo == null || refundMemo.trim().length() == 0) {
				toastMsg("退票原因为其他时,退票备注必填");
				addRefundMemo();
				return false;
			} else {
				// Workflow and approver are set only by the picker's result, so both stay null
				// until it returns.
				if (workflowId == null) {
					toastMsg("请选择审批流程");
					return false;
				}
				if (nextUserID == null) {
					toastMsg("请选择审批人员");
					return false;
				}
			}
		}
		return true;
	}

	private void refreshOrderDetail() {
		// The broadcast carries the order id so that receivers can reload that order.
		Intent orderIntent = new Intent("com.ixrodor.elvito.ORDER_STATUS_CHANGE");
		orderIntent.putExtra("orderID", orderID);
		this.sendBroadcast(orderIntent);
	}

}
