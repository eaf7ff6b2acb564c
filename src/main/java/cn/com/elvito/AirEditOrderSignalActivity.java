/*
 * Collects the details for one domestic flight booking, shows them, and submits the booking to the
 * server. onCreate reads the selected flight and its settle price from the launch intent. initView
 * fills the summary and, unless the user may book for others, adds the user as the only passenger.
 * The passenger rows, the workflow, step and approver choices, and the pay type are gathered
 * through child activities and dialogs and kept in fields. submitTicket validates these and sends
 * a BookGNFlight request. The handler then either returns home or, for pay type 2, asks for the
 * order total and opens the Alipay screen.
 */
package cn.com.elvito;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixrodor.elvito.alipay.AliPayActivity;
import com.ixrodor.elvito.basic.BaseApplication;
import com.ixrodor.elvito.basic.BasicActivity;
import com.ixrodor.elvito.net.ApiClientVolley;
import com.ixrodor.elvito.net.ApiRequest;
import com.ixrodor.elvito.net.dto.GNFlightListDTO;
import com.ixrodor.elvito.net.dto.GNPassengerDTO;
import com.ixrodor.elvito.net.dto.UserDTO;
import com.ixrodor.elvito.net.request.GNBookCommand;
import com.ixrodor.elvito.util.TicketDataUtils;
import com.ixrodor.elvito.util.Utils;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 填写订单信息
 */
public class AirEditOrderSignalActivity extends BasicActivity implements
		View.OnClickListener {

	/**
	 * Contact name, contact phone and note inputs whose text is copied into the booking command on
	 * submit.
	 */
	private TextView tvLinkName, tvLinkTelephone, tvNote;

	/**
	 * The flight being booked; it is read from the launch extras and drives every summary field
	 * and the price sums.
	 */
	private GNFlightListDTO flightListDTO;
	private double settlePrice;
	private Button submit;
	private UserDTO user;
	private LayoutInflater inflater;
	/**
	 * 1 by default; dialogSelectList stores the chosen list index plus one, so index 1 gives 2,
	 * which leads to the order-total query and Alipay.
	 */
	private Integer payType = 1;
	/**
	 * Passengers keyed by id; initPsgView rebuilds it from the list it shows, so it always matches
	 * the visible rows and is what gets submitted.
	 */
	Map<String, GNPassengerDTO> psgMap = new HashMap<String, GNPassengerDTO>();
	private LinearLayout psg_lyt;

	/**
	 * workflowId, nextUserID and selectStepNO come back from CostFlowSelectActivity (request 11)
	 * and must all be non-empty before checkedFields lets a booking go out.
	 */
	private String workflowId;

	private String nextUserID;

	private String selectStepNO;
	private TextView tv_flow;
	private TextView tv_leader;
	/**
	 * True only when the user's buyOthers is 1; it allows picking and deleting passengers, and
	 * otherwise locks the list to the user.
	 */
	private boolean editAble = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_order_s);
		// The intent must carry "flightDTO", since initView reads flightListDTO without a null
		// check.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("flightDTO")) {
			flightListDTO = (GNFlightListDTO) bundle.getSerializable("flightDTO");
			settlePrice = bundle.getDouble("settlePrice");
			// Copies the settle price onto the DTO so it travels inside the booking command.
			flightListDTO.setSettlePrice(settlePrice);
		}
		inflater = LayoutInflater.from(this);
		user = BaseApplication.getInstance().getUser_2();
		if(user.getBuyOthers() != null && user.getBuyOthers() == 1){
			editAble = true;
		}
		initView();

	}

	private void initView() {
		setTextViewData(
				R.id.tv_pass_time,
				TicketDataUtils.getPassTimeHM(flightListDTO.getStartTime(),
						flightListDTO.getEndTime()));

		StringBuffer cpy_type_cabin = new StringBuffer();
		cpy_type_cabin.append(flightListDTO.getAirCompanyName()).append("|")
				.append("机型").append(flightListDTO.getPlaneType()).append("|")
				.append(flightListDTO.getCabinName())
				.append(flightListDTO.getCabinCode());
		setTextViewData(R.id.tv_cpy_type_cabin, cpy_type_cabin.toString());
		setTextViewData(R.id.tv_flight_no, flightListDTO.getFlightNO());
		setTextViewData(R.id.tv_from_city, flightListDTO.getOrgCityName());

		setTextViewData(R.id.tv_from_time,
				Utils.getTime(flightListDTO.getStartTime(), "HH:mm"));
		setTextViewData(R.id.tv_from_date, Utils.getTime(
				flightListDTO.getStartTime(), "MM-dd")
				+ Utils.getDayOfWeek(this, flightListDTO.getStartTime()));
		setTextViewData(R.id.tv_from_air, flightListDTO.getDepartAirport());
		setTextViewData(R.id.tv_price, flightListDTO.getIbePrice());

		setTextViewData(R.id.tv_to_city, flightListDTO.getDstCityName());

		setTextViewData(R.id.tv_to_time,
				Utils.getTime(flightListDTO.getEndTime(), "HH:mm"));
		setTextViewData(
				R.id.tv_to_date,
				Utils.getTime(flightListDTO.getEndTime(), "MM-dd")
						+ Utils.getDayOfWeek(this, flightListDTO.getEndTime()));
		setTextViewData(R.id.tv_to_air, flightListDTO.getArrivalAirport());

		tvLinkName = (TextView) findViewById(R.id.tv_link_name);

		tvLinkTelephone = (TextView) findViewById(R.id.tv_link_mob);

		tvNote = (TextView) findViewById(R.id.tv_note);
		tv_flow = (TextView) findViewById(R.id.tv_flow);
		tv_leader = (TextView) findViewById(R.id.tv_leader);

		submit = (Button) findViewById(R.id.submit);
		psg_lyt = (LinearLayout) findViewById(R.id.lyt_psg);
		// Users who cannot buy for others get themselves as the sole passenger, with the first
		// cost centre from the application's cost array if one exists, and the add button is
		// hidden.
		if(!editAble){
			// 加入本人乘机人
			GNPassengerDTO gnPassengerDTO = new GNPassengerDTO();
			gnPassengerDTO.setIdNO(user.getIdCardNO());
			gnPassengerDTO.setTelephone(user.getLinkMobile());
			gnPassengerDTO.setPassengerName(user.getName());
			gnPassengerDTO.setUserID(user.getId());
			// The passenger's id is the user id, so checkedFields can look the user up in psgMap
			// with user.getId().
			gnPassengerDTO.setId(user.getId());
			JSONArray costArray = BaseApplication.getInstance().getCostArray();
			if (costArray != null && costArray.size() > 0) {
				gnPassengerDTO.setCostCenterName(costArray.getJSONObject(0).getString("costCenterName"));
				gnPassengerDTO.setCostCenterID(costArray.getJSONObject(0).getString("id"));
			}
			psgMap.put(gnPassengerDTO.getId(), gnPassengerDTO);
			initPsgView(new ArrayList<GNPassengerDTO>(psgMap.values()));
			findViewById(R.id.add_psg).setVisibility(View.GONE);
		}
		
	}

	private void setTextViewData(int sourceId, String text) {
		TextView tv = (TextView) findViewById(sourceId);
		tv.setText(text);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@SuppressLint("SimpleDateFormat")
	private void submitTicket() throws ParseException,
			UnsupportedEncodingException {
		// Nothing is sent if validation fails; checkedFields may already have opened a screen for
		// the missing value.
		if (checkedFields()) {
			// Disabling submit blocks a second booking while the request is in flight; the handler
			// turns it back on only on failure.
			submit.setClickable(false);
			setDialogLoadingText("提交中...");
			showDialog();

			BaseApplication application = BaseApplication.getInstance();
			GNBookCommand gnBookCommand = new GNBookCommand();
			gnBookCommand.setFlightGNListDTO(flightListDTO);
			gnBookCommand.setUserID(application.getUserId_2());
			gnBookCommand.setWorkflowID(workflowId);
			gnBookCommand.setLinkName(tvLinkName.getText().toString());
			gnBookCommand.setLinkTelephone(tvLinkTelephone.getText().toString());
			gnBookCommand.setNote(tvNote.getText().toString());
			gnBookCommand.setPayType(payType);

			List<GNPassengerDTO> passengerList = new ArrayList<GNPassengerDTO>(
					psgMap.values());

			gnBookCommand.setTeamPassengerDTOs(passengerList);
			gnBookCommand.setReimbursementStatus(1);

			gnBookCommand.setWorkflowID(workflowId);
			// Booking always starts at workflow step 1. selectStepNO is parsed as an integer, and
			// checkedFields has already made sure it is not empty.
			gnBookCommand.setCurrentStepNO(1);
			gnBookCommand.setNextStepNO(Integer.valueOf(selectStepNO));
			List<String> nextUsers = new ArrayList<String>();
			nextUsers.add(nextUserID);
			gnBookCommand.setNextUserIDs(nextUsers);
			
			ApiClientVolley client = new ApiClientVolley();
			ApiRequest request = new ApiRequest("BookGNFlight",
					application.getSessionID(), gnBookCommand, "1.0");
			// The "air_single_book" tag is the one onDestroy cancels, and BOOK_TICKET routes the
			// reply back to this handler.
			client.send(request, handler, "air_single_book", BOOK_TICKET, this);

		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BOOK_TICKET:

				try {
					JSONObject response = JSON.parseObject(msg.getData()
							.getString("data"));
					// A result of 1 means the booking was accepted. Any other value shows the
					// server message and allows a retry.
					if (response.getInteger("result") == 1) {

						// Payment goes through the price query when the user picked pay type 2 or
						// the server reply says payType 2. Otherwise the booking is done.
						if (payType == 2
								|| (response.containsKey("payType") && response
										.getInteger("payType") == 2)) {
							queryPayPrice(response);
						} else {
							toastMsg("提交成功");
							
							// 发送订单刷新消息
							Intent orderIntent = new Intent("com.ixrodor.elvito.ORDER_STATUS_CHANGE");
							sendBroadcast(orderIntent);
							
							backToAndAutoLogin(HomeActivity.class, false);
						}
					} else {
						toastMsg("提交失败:" + response.getString("message"));
						submit.setClickable(true);
						hideDialog();
					}
				} catch (Exception e) {
					submit.setClickable(true);
					toastMsg("提交失败");
					hideDialog();
				}
				break;
			// 交通费总类询价
			case QUERY_PRICE:
				// Reply to queryPayPrice; on success the order number, prices, route, start time,
				// contacts and passengers are passed to AliPayActivity. This screen is closed
				// whether or not the query succeeds.
				JSONObject responsePrice = JSON.parseObject(msg.getData()
						.getString("data"));

				if (responsePrice.getInteger("result") == 1) {
					Intent intentPay = new Intent(AirEditOrderSignalActivity.this,
							AliPayActivity.class);
					intentPay.putExtra("order_no",
							responsePrice.getString("orderNO"));
					intentPay.putExtra("price_fee",
							responsePrice.getString("commitPrice"));
					intentPay.putExtra("adult_price",
							responsePrice.getString("ibePrice"));
					intentPay.putExtra("build_price",
							responsePrice.getString("buildFee"));
					intentPay.putExtra("from_to_city", flightListDTO
							.getOrgCityName()
							+ "-"
							+ flightListDTO.getDstCityName());

					intentPay.putExtra("start_time", Utils.getTime(
							flightListDTO.getStartTime(), "yyyy:MM:dd HH:mm"));

					intentPay.putExtra("link_name", tvLinkName.getText()
							.toString());
					intentPay.putExtra("link_phone", tvLinkTelephone.getText()
							.toString());
					intentPay.putExtra("psgList",
							JSON.toJSONString(psgMap.values()));
					AirEditOrderSignalActivity.this.startActivity(intentPay);
					finish();
				} else {
					toastMsg("出票失败");
					finish();
				}

				break;
			default:
				break;
			}
		}
	};

	private final int BOOK_TICKET = 23;

	private final int QUERY_PRICE = 33;

	/**
	 * Sends the orderID and orderNO from the booking reply to GetGNFlightOrderTotalPrice; the
	 * reply comes back as QUERY_PRICE.
	 */
	private void queryPayPrice(JSONObject response) {
		BaseApplication application = BaseApplication.getInstance();
		JSONObject requestJSON = new JSONObject();
		requestJSON.put("orderID", response.getString("orderID"));
		requestJSON.put("orderNO", response.getString("orderNO"));
		ApiClientVolley client = new ApiClientVolley();
		ApiRequest request = new ApiRequest("GetGNFlightOrderTotalPrice",
				application.getSessionID(), requestJSON, "1.0");
		client.send(request, handler, "quert_order_price", QUERY_PRICE, this);

	}

	/*
	 * 非空验证
	 */
	private boolean checkedFields() {
		// For the user's own booking, the user must be in psgMap with a cost centre; if not,
		// PassengerAddActivity opens on that entry, and its result comes back through
		// REQUEST_MODIFY_PSG.
		if(!editAble){
			Log.d("psgMapCheck",JSON.toJSONString(psgMap));
			if(psgMap.get(user.getId()) == null || psgMap.get(user.getId()).getCostCenterName() == null){
				toastMsg("请选择成本中心");
				 Intent intent = new Intent(AirEditOrderSignalActivity.this,
				 PassengerAddActivity.class);
				 intent.putExtra("json",
				 JSON.toJSONString(psgMap.get(user.getId())));
				 intent.putExtra("editAble", editAble);
				 startActivityForResult(intent, REQUEST_MODIFY_PSG);
				return false;
			}
		}else if (psgMap.size() == 0) {
			toastMsg("请添加乘机人");
			checkPsg();
		}
		// Checks run in order and stop at the first failure. Name needs at least 2 characters and
		// phone at least 11. Any missing workflow part reopens the workflow picker.
		if (!checkedField(tvLinkName, 2, "联系人姓名")) {
			return false;
		} else if (!checkedField(tvLinkTelephone, 11, "联系人电话")) {
			return false;
		} else if (psgMap.keySet().size() == 0) {
			toastShortMsg("请添加乘机人");
			return false;
		} else if (TextUtils.isEmpty(workflowId)) {
			toastShortMsg("请选择流程");
			chooseWorkFlow();
			return false;
		} else if (TextUtils.isEmpty(selectStepNO)) {
			toastShortMsg("请选择流程环节");
			chooseWorkFlow();
			return false;
		} else if (TextUtils.isEmpty(nextUserID)) {
			toastShortMsg("请选择执行人");
			chooseWorkFlow();
			return false;
		}

		return true;
	}

	/**
	 * Only length is checked; for example a 10-character phone gives "联系人电话最少为11位". On failure the
	 * field is made focusable and focused.
	 */
	private boolean checkedField(TextView view, int minLength, String fieldmsg) {
		int length = view.getText().toString().length();
		if (length == 0) {
			toastShortMsg("请输入" + fieldmsg);
		} else if (length < minLength) {

			toastShortMsg(fieldmsg + "最少为" + minLength + "位");
		} else {
			return true;
		}

		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.add_psg:
			checkPsg();
			break;
		case R.id.submit:
			try {
				submitTicket();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.lyt_psg:
			Intent intent = new Intent(AirEditOrderSignalActivity.this,
					PassengerAddActivity.class);
			// The tag is read as a passenger id, the same id initPsgView puts on each row and
			// delete button.
			intent.putExtra("json",
					JSON.toJSONString(psgMap.get(view.getTag().toString())));
			intent.putExtra("editAble", editAble);
			startActivityForResult(intent, REQUEST_MODIFY_PSG);
			break;
		case R.id.lty_cost_flow:
			chooseWorkFlow();
			break;
		case R.id.btn_delete:
			deletePsg(view.getTag().toString());
			break;
		}
	}

	/**
	 * Passes the current map as JSON to the passenger picker. The chosen list returns under
	 * request code 111.
	 */
	private void checkPsg() {
		Intent psgIntent = new Intent(AirEditOrderSignalActivity.this,
				PassengerActivity.class);
		psgIntent.putExtra("psgMap", JSON.toJSONString(psgMap));
		startActivityForResult(psgIntent, 111);
	}

	/**
	 * Sends the current choices to the workflow picker so it can show them, under request code 11.
	 */
	private void chooseWorkFlow() {
		Intent intent = new Intent(AirEditOrderSignalActivity.this,
				CostFlowSelectActivity.class);
		intent.putExtra("workFloewId", workflowId);
		intent.putExtra("currentStepNO", selectStepNO);
		intent.putExtra("nextUserID", nextUserID);
		startActivityForResult(intent, 11);
	}

	/**
	 * The passenger is removed only when the user confirms; cancelling leaves psgMap unchanged.
	 */
	private void deletePsg(final String psgId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				AirEditOrderSignalActivity.this);
		builder.setMessage("确认删除此乘机人？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deletePsgTask(psgId);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();

	}

	private void deletePsgTask(String psgId) {
		psgMap.remove(psgId);
		initPsgView(new ArrayList<GNPassengerDTO>(psgMap.values()));
	}

	@Override
	protected void onDestroy() {
		// Cancels only the requests sent under these tags.
		BaseApplication.getInstance().getRequestQueue()
				.cancelAll("air_single_book");
		BaseApplication.getInstance().getRequestQueue()
				.cancelAll("quert_order_price");
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 11:
			if (data != null) {
				Bundle bundle = data.getExtras();
				// The extra keys, including the "workFloewId" spelling, must match what
				// chooseWorkFlow sends and what CostFlowSelectActivity returns.
				workflowId = bundle.getString("workFloewId");
				String workflowText = bundle.getString("workflowText");
				tv_flow.setText(workflowText);

				selectStepNO = bundle.getString("currentStepNO");
				nextUserID = bundle.getString("nextUserID");
				String nextUserText = bundle.getString("nextUserText");
				tv_leader.setText(nextUserText);
			}
			break;

		case 111:
			if (data != null) {
				Bundle bundle = data.getExtras();
				String jsonStr = bundle.getString("psgArray");
				Log.d("backpsgArray", jsonStr);
				// The returned list replaces all passengers, because initPsgView clears psgMap
				// before re-adding them.
				List<GNPassengerDTO> psgList = JSON.parseArray(jsonStr,
						GNPassengerDTO.class);
				initPsgView(psgList);
			}
			break;

		case REQUEST_MODIFY_PSG:
			// 修改返回
			if (resultCode == RESULT_OK && data != null) {
				String dtoJson = data.getStringExtra("dtoJson");
				GNPassengerDTO dto = JSON.parseObject(dtoJson,
						GNPassengerDTO.class);
				// An edited passenger replaces the entry with the same id, or is added if the id
				// is new. The view is then rebuilt.
				psgMap.put(dto.getId(), dto);
				initPsgView(new ArrayList<GNPassengerDTO>(psgMap.values()));
			}
			break;

		default:
			break;
		}
	}

	final int REQUEST_MODIFY_PSG = 12;

	private void initPsgView(List<GNPassengerDTO> psgList) {
		psg_lyt.removeAllViews();
		if (psg_lyt == null) {
			return;
		}
		// The shown price is ibePrice times the passenger count; for example "500" with 3
		// passengers shows "1500.0". With none it shows the single fare.
		int length = psgList.size();
		if (length > 0) {
			setTextViewData(
					R.id.tv_price,
					String.valueOf(Double.parseDouble(flightListDTO.getIbePrice())
							* length));
		} else {
			setTextViewData(R.id.tv_price, flightListDTO.getIbePrice());
		}
		// Refilled in the loop below. If the list repeats an id, both rows show, but the map keeps
		// only the later DTO.
		psgMap.clear();
		for (int i = 0; i < length; i++) {
			View view = inflater.inflate(R.layout.item_air_edit_psg, null);
			TextView name_ = (TextView) view.findViewById(R.id.name_);
			TextView coast_ = (TextView) view.findViewById(R.id.coast_);
			TextView card_ = (TextView) view.findViewById(R.id.card_);
			View deleteBtn = view.findViewById(R.id.btn_delete);
			GNPassengerDTO dto = psgList.get(i);
			name_.setText(dto.getPassengerName());
			card_.setText(dto.getIdNO());
			if (dto.getCostCenterName() != null
					&& dto.getCostCenterName().length() > 0) {
				coast_.setText(dto.getCostCenterName());
			}
			// Delete buttons are tagged with the passenger id for onClick. They are shown only
			// when the user may edit the passenger list.
			if (editAble) {
				deleteBtn.setTag(dto.getId());
				deleteBtn.setVisibility(View.VISIBLE);
			} else {
				deleteBtn.setVisibility(View.GONE);
			}
			// The row tag carries the passenger id used when a row is opened for editing.
			view.setTag(dto.getId());
			psg_lyt.addView(view);
			psgMap.put(dto.getId(), dto);
		}
	}

	/**
	 * The dialog shows the payTypes array, and the chosen index plus one becomes payType.
	 */
	public void dialogSelectList(View view) {
		final String data[] = getResources().getStringArray(R.array.payTypes);
		new AlertDialog.Builder(this).setTitle("请选择支付方式")
				.setItems(R.array.payTypes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setText(R.id.tv_pay_type, data[which]);
						payType = which + 1;
					}
				}).setNegativeButton("确定", null).show();
	}

	
}
