/*
 * Drives the order list, order detail and refund screens as a logged-in user, and checks them
 * against direct calls to the test server. api acts as a second client of the same account. It
 * logs in lazily on first use, keeps the sessionID and secretKey in instance fields, and signs
 * each form post. The refund tests use it to read back what the app wrote and to change an order
 * without the app being told. The list helpers unwrap the AutoListView's HeaderViewListAdapter to
 * reach the AirOrderAdapter, so row indices here are adapter indices. Click positions instead
 * count the header view.
 */
package cn.com.elvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixrodor.elvito.adapter.AirOrderAdapter;
import com.ixrodor.elvito.alipay.AliPayActivity;
import com.ixrodor.elvito.basic.BaseApplication;
import com.ixrodor.elvito.review.MenuViewPager;
import com.ixrodor.elvito.review.AutoListView;
import com.ixrodor.elvito.util.MD5Helper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** The order list, the order detail, the refund application and the order-change broadcast. */
public class OrderJobsTest extends AppTest {

	@Test
	public void orderListFiltersByStatusAndLoadsMore() throws Exception {
		for (int i = 0; i < 5; i++) { // 7 seeded orders + 5 = more than one page of 10
			JSONObject psg = new JSONObject().fluentPut("userID", "1001").fluentPut("passengerName", "张伟")
					.fluentPut("idNO", "110101198503070013").fluentPut("costCenterName", "研发中心");
			// Each booking must return result 1, and the flight is set 20 days ahead so it is
			// still bookable.
			assertEquals(1, (int) api("BookGNFlight", new JSONObject()
					.fluentPut("flightGNListDTO", new JSONObject().fluentPut("cabinCode", "Y").fluentPut("flightID",
							"CA1501_" + LocalDate.now().plusDays(20).format(DateTimeFormatter.BASIC_ISO_DATE)))
					.fluentPut("teamPassengerDTOs", new JSONArray().fluentAdd(psg)).fluentPut("workflowID", "WF01")
					.fluentPut("nextStepNO", 2).fluentPut("nextUserIDs", new JSONArray().fluentAdd("1003")))
					.getInteger("result"));
		}
		Activity home = home();
		// The first page holds 10 of the 12 orders.
		AutoListView list = orders(home, 10);
		assertEquals("北京", rowText(list, 0, R.id.tv_city_from));

		list.setSelection(list.getCount() - 2); // scrolled to the end: the next page is loaded
		idle();
		// After scrolling near the end, the scroll listener is called with the idle state, and
		// that is what makes the list request the next page.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 12 rows are the 10 of the first page plus the remaining 2 of the 7 seeded and 5 booked
		// orders.
		waitFor(() -> rows(list) == 12);
		assertEquals("5001", adapter(list).getItem(11).getOrderID());

		click(home, R.id.radio_4); // 已完成: the ticketed orders only
		waitFor(() -> rows(list) == 3);
		for (int i = 0; i < 3; i++) {
			assertEquals("出票成功", rowText(list, i, R.id.tv_status));
		}
		// Click positions count the list's header view, so position n is adapter row n - 1.
		// Position 1 is the first completed order, 5007, and the refund test below reads row 4 of
		// the order it clicked at position 5.
		list.performItemClick(list, 1, 0);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("5007", detail.getStringExtra("orderId"));
	}

	@Test
	public void seededOrderDetailShowsItsFieldsAndOffersPayment() {
		Activity home = home();
		AutoListView list = orders(home, 7);
		assertEquals("待支付", rowText(list, 1, R.id.tv_status));
		list.performItemClick(list, 2, 0); // GN10000006: personal payment, not paid yet
		Activity detail = open(home, OrderDetailActivity.class);
		waitFor(() -> text(detail, R.id.tv_order_no).equals("GN10000006"));
		assertEquals("订单:待支付", text(detail, R.id.title_));
		assertTrue(text(detail, R.id.from_time).endsWith(" | 深圳航空ZH9108"));
		assertEquals("北京 09:15 首都机场T3", text(detail, R.id.tv_from_city) + " " + text(detail, R.id.tv_from_date)
				+ " " + text(detail, R.id.tv_from_airport));
		assertEquals("深圳 12:45 宝安机场T3", text(detail, R.id.tv_to_city) + " " + text(detail, R.id.tv_end_time)
				+ " " + text(detail, R.id.tv_arrive_airport));
		assertEquals("3小时30分 | 机型320 | 经济舱M | 7.0折", text(detail, R.id.tv_cpy_type_cabin));
		assertEquals("张伟 110101198503070013 张伟 13800138001 研发中心 张伟", text(detail, R.id.tv_passenger) + " "
				+ text(detail, R.id.tv_id_no) + " " + text(detail, R.id.tv_linker) + " " + text(detail, R.id.tv_link_mob)
				+ " " + text(detail, R.id.tv_cost_center) + " " + text(detail, R.id.tv_order_man_));
		assertEquals("待支付", text(detail, R.id.tv_air_id));
		// The price shows as the yuan sign with whole yuan and a .0 fraction.
		assertTrue(text(detail, R.id.price).matches("¥\\d+\\.0"));
		// An unpaid order offers no refund.
		assertEquals(View.GONE, detail.findViewById(R.id.refund_apply).getVisibility());

		click(detail, R.id.btn_pay);
		Intent pay = shadowOf(detail).getNextStartedActivity();
		assertEquals(AliPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("GN10000006", pay.getStringExtra("order_no"));
		assertEquals("北京-深圳", pay.getStringExtra("from_to_city"));
		// The price shown equals the yuan sign plus the price_fee extra passed on to payment.
		assertEquals(text(detail, R.id.price), "¥" + pay.getStringExtra("price_fee"));
		assertTrue(pay.getStringExtra("psgList").contains("\"passengerName\":\"张伟\""));
	}

	@Test
	public void detailButtonsFollowPayTypePayStatusAndProxyBooking() {
		// The user is loaded before any detail screen is built directly, outside the home screen.
		home();
		// order: refund shown, pay shown, refund area shown, title, orderer
		String[][] cases = { { "5002", "false", "false", "true", "订单:等待出票", "张伟" }, // company, not paid
				{ "5003", "true", "false", "true", "订单:出票成功", "张伟" }, // company, pay status 102
				{ "5004", "true", "false", "true", "订单:出票成功", "张伟" }, // personal, paid (98)
				{ "5007", "false", "false", "false", "订单:出票成功", "差旅管理员" }, // booked by the administrator
				{ "5008", "false", "false", "true", "订单:等待出票", "张伟" } }; // no pay type chosen yet
		for (String[] c : cases) {
			Activity detail = detail(c[0]);
			// Until the order loads, the title still reads the placeholder 订单详情, so the test waits
			// for it to change before reading the buttons.
			waitFor(() -> !text(detail, R.id.title_).equals("订单详情"));
			// The order id is the failure message, so a failing row of the table names itself.
			assertEquals(c[0], c[4] + " " + c[5], text(detail, R.id.title_) + " " + text(detail, R.id.tv_order_man_));
			assertEquals(c[0], Boolean.parseBoolean(c[1]), detail.findViewById(R.id.refund_apply).isShown());
			assertEquals(c[0], Boolean.parseBoolean(c[2]), detail.findViewById(R.id.btn_pay).isShown());
			assertEquals(c[0], Boolean.parseBoolean(c[3]), detail.findViewById(R.id.lyt_refund_apply).isShown());
			// The rebook flag is shown exactly when the refund area is hidden.
			assertEquals(c[0], !Boolean.parseBoolean(c[3]), detail.findViewById(R.id.rebook_flag).isShown());
		}
	}

	@Test
	public void refundForOtherReasonNeedsMemoThenListAndDetailShowNewStatus() throws Exception {
		Activity home = home();
		AutoListView list = orders(home, 7);
		list.performItemClick(list, 5, 0); // GN10000003, ticketed
		Activity detail = open(home, OrderDetailActivity.class);
		waitFor(() -> detail.findViewById(R.id.refund_apply).isShown());
		click(detail, R.id.refund_apply);
		Activity refund = open(detail, RefundApplyActivity.class);
		assertEquals("北京-广州 张伟", text(refund, R.id.tv_from_to) + " " + text(refund, R.id.tv_name));

		// A submit with no reason chosen is refused first.
		assertEquals("请选择退票原因", toastAfter(() -> click(refund, R.id.refund_apply)));
		// Item 4 of the reason list is 其他, the reason that makes a memo required.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		assertEquals("其他", text(refund, R.id.tv_refund_reason));
		assertEquals("退票原因为其他时,退票备注必填", toastAfter(() -> click(refund, R.id.refund_apply)));
		// The refused submit also started the memo input screen, which the test takes next.
		Activity input = open(refund, CommInputActivity.class);
		assertEquals("添加备注", text(input, R.id.title_));
		type(input, R.id.et_input, "会议取消");
		click(input, R.id.submit);
		// The typed memo comes back to the refund screen as the input screen's result.
		giveResult(refund, input);
		assertEquals("会议取消", text(refund, R.id.tv_refund_memo));

		assertEquals("请选择审批流程", toastAfter(() -> click(refund, R.id.refund_apply)));
		pickFlow(refund, "退票审批", "主管审批", "王强");
		assertEquals("退票审批 王强", text(refund, R.id.tv_flow) + " " + text(refund, R.id.tv_leader));

		assertEquals("提交成功", toastAfter(() -> click(refund, R.id.refund_apply)));
		assertTrue(refund.isFinishing());
		// The server record is read through the second client: status 106, refund type 5, the
		// memo, workflow WF02 and the chosen approver's id.
		JSONObject order = api("GetFlightOrderInfo", new JSONObject().fluentPut("orderID", "5003"))
				.getJSONObject("flightOrderInfo");
		assertEquals("106 5 会议取消 WF02 [\"1003\"]", order.getString("status") + " " + order.getString("refundType")
				+ " " + order.getString("refundMemo") + " " + order.getString("refundWorkflowID") + " "
				+ order.getString("refundNextUserIDs"));

		waitFor(() -> rowText(list, 4, R.id.tv_status).equals("等待退票")); // the broadcast refreshed the list
		list.performItemClick(list, 5, 0);
		Activity again = open(home, OrderDetailActivity.class);
		waitFor(() -> text(again, R.id.title_).equals("订单:等待退票"));

		// applied for once more, the refund is refused: the button can be tapped again
		Activity twice = Robolectric.buildActivity(RefundApplyActivity.class, new Intent().putExtra("orderID", "5003")
				.putExtra("orderNO", "GN10000003")).setup().get();
		click(twice, R.id.lyt_refund_reason);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		pickFlow(twice, "退票审批", "主管审批", "王强");
		assertEquals("提交失败", toastAfter(() -> click(twice, R.id.refund_apply)));
		// After the refusal the submit button is clickable again, so the user can retry.
		assertTrue(twice.findViewById(R.id.refund_apply).isClickable());
	}

	@Test
	public void refundMemoDefaultsToReasonAndBroadcastReloadsOnlyThatOrder() throws Exception {
		Activity home = home();
		Activity detail = detail("5002");
		// Two detail screens stay open side by side, so the test can tell which of them the
		// broadcast reloads.
		Activity other = detail("5003");
		waitFor(() -> text(detail, R.id.title_).equals("订单:等待出票") && text(other, R.id.title_).equals("订单:出票成功"));
		assertEquals(1, (int) api("CancelGNTicket", new JSONObject().fluentPut("orderID", "5003").fluentPut("workflowID",
				"WF02").fluentPut("nextStepNO", 2).fluentPut("nextUserIDs", new JSONArray().fluentAdd("1003")))
				.getInteger("result")); // changed elsewhere: the open detail of 5003 is not told

		Activity refund = Robolectric.buildActivity(RefundApplyActivity.class, new Intent()
				.putExtra("orderID", "5002").putExtra("orderNO", "GN10000002")).setup().get();
		click(refund, R.id.lyt_refund_reason);
		// Reason 0 is chosen and no memo is typed.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("请选择审批流程", toastAfter(() -> click(refund, R.id.refund_apply)));
		pickFlow(refund, "退票审批", "主管审批", "刘芳");
		assertEquals("提交成功", toastAfter(() -> click(refund, R.id.refund_apply)));
		// Without a typed memo, the stored memo is the reason's own text.
		assertEquals("行程改变", api("GetFlightOrderInfo", new JSONObject().fluentPut("orderID", "5002"))
				.getJSONObject("flightOrderInfo").getString("refundMemo"));
		// The app's broadcast reloads the open detail of 5002.
		waitFor(() -> text(detail, R.id.title_).equals("订单:等待退票"));
		assertEquals(1, ((MenuViewPager) home.findViewById(R.id.pager)).getCurrentItem()); // home shows the orders
		// The detail of 5003 keeps its old title, because its change was made through the API and
		// no broadcast was sent.
		assertEquals("订单:出票成功", text(other, R.id.title_));
	}

	/** Logs in as zhangwei and waits for the home screen to have loaded the user. */
	private static Activity home() {
		Activity home = login("8001", "zhangwei", "123456");
		waitFor(() -> BaseApplication.getInstance().getUser_2() != null);
		return home;
	}

	/** Opens the orders tab and waits for its list to show this many orders. */
	private static AutoListView orders(Activity home, int count) {
		click(home, R.id.title2);
		AutoListView list = (AutoListView) home.findViewById(R.id.list_view);
		waitFor(() -> rows(list) == count);
		return list;
	}

	private static Activity detail(String orderId) {
		// Builds the detail screen directly from an orderId extra, as the list does when a row is
		// clicked.
		return Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("orderId", orderId))
				.setup().get();
	}

	private static AirOrderAdapter adapter(AutoListView list) {
		// The list wraps its adapter for the header view, so the order adapter sits one level
		// down.
		return (AirOrderAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static int rows(AutoListView list) {
		return adapter(list).getCount();
	}

	/** The text a row of the list shows in one of its views. */
	private static String rowText(AutoListView list, int index, int id) {
		// A new row view is built with no view to reuse, so this works for rows that are not on
		// screen.
		return text(adapter(list).getView(index, null, list), id);
	}

	/**
	 * Null until the first api call. JUnit makes a new instance for each test, so each test logs
	 * in the second client once.
	 */
	private String sessionID;
	/**
	 * Starts as android so the Login request itself can be signed; the login response then
	 * replaces it with the key the server issues.
	 */
	private String secretKey = "android";

	/** Calls the server as another client of user zhangwei would (to set up or read its state). */
	private JSONObject api(String action, JSONObject payload) throws Exception {
		// The Login call skips this branch, which stops the recursion after one level.
		if (sessionID == null && !action.equals("Login")) {
			JSONObject login = api("Login", new JSONObject().fluentPut("userDTO", new JSONObject()
					.fluentPut("userNO", "8001").fluentPut("loginName", "zhangwei")
					.fluentPut("password", MD5Helper.getMD5("123456"))));
			sessionID = login.getString("sessionID");
			secretKey = login.getString("secretKey");
		}
		String head = new JSONObject().fluentPut("actionName", action).fluentPut("sessionID", sessionID)
				.fluentPut("clientKey", "android").toJSONString();
		// The payload travels as a JSON string nested inside the body object.
		String body = new JSONObject().fluentPut("payload", payload.toJSONString()).toJSONString();
		// The sign is the MD5 of android, the secret key, the head and the body, taken over the
		// strings before URL encoding.
		String form = "headmsg=" + URLEncoder.encode(head, "UTF-8") + "&bodymsg=" + URLEncoder.encode(body, "UTF-8")
				+ "&sign=" + MD5Helper.getMD5("android" + secretKey + head + body);
		// server is the test server the base class runs; only its port is read here.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/api")
				.openConnection();
		// setDoOutput makes the connection send the form as a POST body.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// The whole response is read and parsed as one JSON object.
		return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}
}
