/*
 * Drives flight booking from the app's start against the server replacement: a test logs in,
 * searches the default route, then goes through the flight list, cabins, order form, passenger and
 * approval-flow pickers and, for personal payment, the pay screen. The helper steps share the home
 * field, set by flights and read by submitAndSeeOrders, so a test submits only after flights or
 * orderForm. Lists are read through fresh getView calls, and asynchronous loads are awaited with
 * waitFor.
 */
package cn.com.elvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrodor.elvito.adapter.AirOrderAdapter;
import com.ixrodor.elvito.alipay.AliPayActivity;
import com.ixrodor.elvito.basic.BaseApplication;
import com.ixrodor.elvito.net.dto.GNFlightListDTO;
import com.ixrodor.elvito.net.dto.GNPassengerDTO;
import com.ixrodor.elvito.review.MenuViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Flight list, order form, passengers, approval flow and payment, from the app's start. */
public class FlightBookingJobsTest extends AppTest {

	/**
	 * Home screen from the latest login; submitAndSeeOrders looks for the orders list on this
	 * instance.
	 */
	private Activity home;

	@Test
	public void flightListSortsAndFilters() {
		Activity list = flights("zhangwei");
		// 上海 → 北京 today: CA1502, MU5101 (SHA) and FM9107 (PVG)
		assertEquals("共3条", text(list, R.id.ticket_count));
		assertEquals("上海-北京", text(list, R.id.trip_title));
		// The price button toggles: the first tap sorts highest first, the second lowest first;
		// the time button does the same with the latest departure first.
		click(list, R.id.btn_prie);
		assertEquals("[870, 680, 680]", column(list, true));
		click(list, R.id.btn_prie);
		assertEquals("[680, 680, 870]", column(list, true));
		click(list, R.id.fly_time);
		assertEquals("[18:30, 13:00, 09:00]", column(list, false));
		click(list, R.id.fly_time);
		assertEquals("[09:00, 13:00, 18:30]", column(list, false));

		// An airline filter leaves one flight and shows the airline in the title bar; reset brings
		// back all three.
		click(list, R.id.btn_select);
		click(list, R.id.lyt_airline_op);
		row(list, R.id.lyt_airline_items, "中国东方航空公司").performClick();
		click(list, R.id.submit);
		assertEquals("共1条", text(list, R.id.ticket_count));
		assertEquals("中国东方航空公司", text(list, R.id.tv_title_airline));
		click(list, R.id.btn_select);
		click(list, R.id.reset);
		assertEquals("共3条", text(list, R.id.ticket_count));
		click(list, R.id.btn_select);
		// Time slot and airport filters combine, leaving only the evening flight from the chosen
		// airport.
		click(list, R.id.lyt_date_item_op);
		click(list, R.id.lyt_airline_op_);
		row(list, R.id.lyt_date_items, "晚上 18:00-23:59").performClick();
		row(list, R.id.lyt_airline_items_, "浦东机场").performClick();
		click(list, R.id.submit);
		assertEquals("共1条", text(list, R.id.ticket_count));
		assertEquals("[18:30]", column(list, false));

		// A day before today is refused with a toast and the date stays, so it can be compared
		// after moving a day ahead.
		click(list, R.id.prev_day);
		assertEquals("过往日期不可选", ShadowToast.getTextOfLatestToast());
		String today = text(list, R.id.tv_date);
		click(list, R.id.next_day);
		// The next day loads asynchronously, so the count is read only once the loading view is
		// gone.
		waitFor(() -> list.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		assertFalse(today.equals(text(list, R.id.tv_date)));
		assertEquals("共3条", text(list, R.id.ticket_count));

		// 成都 → 西安: the flight from 天府 has no airport name, so the 双流 filter leaves it out
		Activity other = Robolectric.buildActivity(AirSingleActivity.class, new Intent().putExtra("from_city", "成都")
				.putExtra("from_code", "CTU").putExtra("to_city", "西安").putExtra("to_code", "XIY")
				.putExtra("start_date", LocalDate.now().toString())).setup().get();
		// The count text is polled until it shows the two flights.
		waitFor(() -> "共2条".equals(text(other, R.id.ticket_count)));
		click(other, R.id.btn_select);
		click(other, R.id.lyt_airline_op_);
		row(other, R.id.lyt_airline_items_, "双流机场").performClick();
		click(other, R.id.submit);
		assertEquals("共1条", text(other, R.id.ticket_count));
	}

	@Test
	public void cabinsOpenAndBook() {
		Activity list = flights("zhangwei");
		assertTrue(cabins(list, 0).getChildCount() > 2);
		click(list, R.id.btn_prie); // another flight comes first now: it shows and books its own cabins
		ViewGroup cabins = cabins(list, 0);
		assertTrue(cabins.getChildCount() > 2);
		// Child 1 of the detail view is the cabin whose price and book button are checked.
		TextView first = (TextView) cabins.getChildAt(1).findViewById(R.id.tv_price);
		cabins.getChildAt(1).findViewById(R.id.btn_book).performClick();
		// peek leaves the intent queued, so next(list) below can still consume and open it.
		Intent started = shadowOf(list).peekNextStartedActivity();
		assertEquals(AirEditOrderSignalActivity.class.getName(), started.getComponent().getClassName());
		GNFlightListDTO flight = (GNFlightListDTO) started.getSerializableExtra("flightDTO");
		// The encrypted string must start with the flight ID and a slash, and the cabin's price
		// must match both the ibePrice text and the settlePrice double, within 0.01.
		assertTrue(flight.getEncryptString().startsWith(flight.getFlightID() + "/"));
		assertEquals(first.getText().toString(), flight.getIbePrice());
		assertEquals(Double.valueOf(first.getText().toString()), started.getDoubleExtra("settlePrice", 0), 0.01);
		Activity form = next(list);
		assertEquals(flight.getFlightNO(), text(form, R.id.tv_flight_no));
		assertEquals("上海", text(form, R.id.tv_from_city));
	}

	@Test
	public void bookingForOneself() {
		Activity form = orderForm("lina");
		// Booking for oneself hides the add-passenger button and fills in the logged-in user's own
		// name.
		assertEquals(View.GONE, form.findViewById(R.id.add_psg).getVisibility());
		assertEquals("李娜", text(form, R.id.name_));
		contact(form);
		pickFlow(form, "国内机票审批", "部门经理审批", "王强");
		assertEquals("国内机票审批", text(form, R.id.tv_flow));
		assertEquals("王强", text(form, R.id.tv_leader));
		// Submitting before a cost centre is chosen only toasts and opens the passenger screen
		// with its name field disabled; saving it with cost centre 0 fills the form's cost field.
		click(form, R.id.submit);
		// no cost centre yet: the passenger screen opens, read-only, to pick one
		assertEquals("请选择成本中心", ShadowToast.getTextOfLatestToast());
		Activity psg = next(form);
		assertFalse(psg.findViewById(R.id.tv_passenger).isEnabled());
		save(form, psg, 0);
		assertEquals("研发中心", text(form, R.id.coast_));
		submitAndSeeOrders(form);
	}

	@Test
	public void bookingForOthersWithNewPassenger() {
		Activity form = orderForm("zhangwei");
		// The unit price is read before passengers are added, for the total checked later.
		double unit = Double.parseDouble(text(form, R.id.tv_price));
		Activity picker = passengers(form);
		ListView flyers = (ListView) picker.findViewById(R.id.list_view);
		Activity add = newPassenger(picker, "周涛", "110105199208150038", "13912345678");
		// The first ID number is refused with a toast; changing only its last digit lets the save
		// go through.
		click(add, R.id.btn_done);
		assertEquals("请输入有效身份证号", ShadowToast.getTextOfLatestToast());
		type(add, R.id.tv_pass_number, "110105199208150037");
		save(picker, add, 1);
		assertEquals(5, flyers.getAdapter().getCount());
		// 陈明, picked, gets another cost centre; 孙磊, edited unpicked, stays unpicked
		flyers.performItemClick(flyers.getAdapter().getView(1, null, flyers), 1, 0);
		// Position 1 was ticked just before its edit and position 3 was not; editing keeps each
		// tick state.
		edit(picker, 1, "陈明", 2);
		edit(picker, 3, "孙磊", 0);
		assertFalse(((CheckBox) flyers.getAdapter().getView(3, null, flyers).findViewById(R.id.check_select)).isChecked());
		// the search reads the list with the new passenger and the edits
		type(picker, R.id.search_key, "zt");
		// The two-letter key leaves one row; clearing it shows the whole list again, with the cost
		// centre edited at position 1.
		assertEquals(1, flyers.getAdapter().getCount());
		click(picker, R.id.clear_img);
		assertEquals("行政部", ((GNPassengerDTO) flyers.getAdapter().getItem(1)).getCostCenterName());
		choose(form, picker, 2); // 赵静
		ViewGroup rows = (ViewGroup) form.findViewById(R.id.lyt_psg);
		// Rows are found by name below, since their order is not asserted.
		assertEquals(3, rows.getChildCount());
		View zhao = rows.getChildAt(names(rows).indexOf("赵静"));
		// The delete button asks for confirmation, and its positive button removes the row.
		zhao.findViewById(R.id.btn_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2, rows.getChildCount());
		assertFalse(names(rows).contains("赵静"));
		// Two passengers remain, so the total is twice the unit price in Double.toString form,
		// e.g. 680.0 gives 1360.0.
		assertEquals(String.valueOf(unit * 2), text(form, R.id.tv_price));
		assertEquals("行政部", text(rows.getChildAt(names(rows).indexOf("陈明")), R.id.coast_));
		contact(form);
		pickFlow(form, "代订机票审批", "财务审批", "刘芳");
		assertEquals("代订机票审批", text(form, R.id.tv_flow));
		submitAndSeeOrders(form);
	}

	@Test
	public void approvalFlowPickerCascadesAndRestores() {
		Activity form = orderForm("zhangwei");
		// The flow list loads asynchronously; waiting for the booker-only flow means it has loaded
		// before anything is picked.
		Activity picker = openPicker(form);
		// a booker also sees the flow that needs that role
		waitFor(() -> row(picker, R.id.lyt_flow_items, "代订机票审批") != null);
		pick(picker, R.id.lyt_flow_items, "国内机票审批");
		pick(picker, R.id.lyt_step_items, "部门经理审批");
		pick(picker, R.id.lyt_leader_items, "王强");
		// another flow clears the step and the executor chosen under the first one
		pick(picker, R.id.lyt_flow_items, "退票审批");
		// Cleared titles read as empty strings.
		assertEquals("", text(picker, R.id.tv_title_step));
		assertEquals("", text(picker, R.id.tv_title_leader));
		pick(picker, R.id.lyt_step_items, "主管审批");
		pick(picker, R.id.lyt_leader_items, "刘芳");
		click(picker, R.id.tv_title_sure);
		giveResult(form, picker);
		assertEquals("退票审批", text(form, R.id.tv_flow));
		assertEquals("刘芳", text(form, R.id.tv_leader));
		// opened again, the picker restores the whole choice
		Activity again = openPicker(form);
		// The saved choice loads asynchronously, so the test waits for the executor before
		// checking the step.
		waitFor(() -> "刘芳".equals(text(again, R.id.tv_title_leader)));
		assertEquals("主管审批", text(again, R.id.tv_title_step));
	}

	@Test
	public void passengerSearchFindsNoneWhenTheListFailedToLoad() {
		Activity form = orderForm("zhangwei");
		BaseApplication.getInstance().setSessionID("expired"); // the passenger query is refused
		click(form, R.id.add_psg);
		Activity picker = next(form);
		// Waits for the progress dialog to close, that is, for the refused query to finish.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		type(picker, R.id.search_key, "z");
		// A list that never loaded gives an empty search result.
		assertEquals(0, ((ListView) picker.findViewById(R.id.list_view)).getAdapter().getCount());
	}

	@Test
	public void personalPaymentEndsUnpaid() {
		Activity form = orderForm("zhangwei");
		choose(form, passengers(form), 0);
		((View) form.findViewById(R.id.tv_pay_type).getParent()).performClick();
		// Item 1 of the dialog opened from the payment row, the label's parent, is personal
		// Alipay.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("个人支付（支付宝）", text(form, R.id.tv_pay_type));
		// the contact checks come before the flow
		click(form, R.id.submit);
		// An empty contact name and a one-character one are each refused with their own toast.
		assertEquals("请输入联系人姓名", ShadowToast.getTextOfLatestToast());
		type(form, R.id.tv_link_name, "张");
		click(form, R.id.submit);
		assertEquals("联系人姓名最少为2位", ShadowToast.getTextOfLatestToast());
		contact(form);
		pickFlow(form, "国内机票审批", "财务审批", "刘芳");
		assertEquals("国内机票审批", text(form, R.id.tv_flow));
		click(form, R.id.submit);
		// Personal payment opens the pay screen instead of returning home and finishes the form;
		// the order number starts with GN.
		Activity pay = waitForNext(form);
		assertEquals(AliPayActivity.class, pay.getClass());
		assertTrue(form.isFinishing());
		assertTrue(text(pay, R.id.tv_order_no).startsWith("GN"));
		assertEquals("张伟", text(pay, R.id.tv_psg_name));
		click(pay, R.id.btn_pay);
		// Here the payment does not complete: the tip reports it unfinished and the pay screen
		// stays open.
		waitFor(() -> text(pay, R.id.tip).length() > 0);
		assertTrue(text(pay, R.id.tip).startsWith("支付未完成"));
		assertFalse(pay.isFinishing());
	}

	// ------------------------------------------------------------------ steps

	/** Logs in and searches the form's default route (上海 → 北京, today); returns the loaded flight list. */
	private Activity flights(String user) {
		// Every user logs in with the same customer number and password.
		home = login("8001", user, "123456");
		click(home, R.id.btn_search_single);
		Activity list = next(home);
		waitFor(() -> list.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		return list;
	}

	/** Books the first cabin of the first flight. */
	private Activity orderForm(String user) {
		Activity list = flights(user);
		cabins(list, 0).findViewById(R.id.btn_book).performClick();
		return next(list);
	}

	/** Taps a flight row and waits for its cabins. */
	private static ViewGroup cabins(Activity list, int index) {
		ListView lv = (ListView) list.findViewById(R.id.list_view);
		// Position 0 is the list's header, so flight index i sits at i + 1; the tap uses a freshly
		// built row.
		lv.performItemClick(lv.getAdapter().getView(index + 1, null, lv), index + 1, 0);
		// Cabins load asynchronously; detail rebuilds the row on each poll, so it sees current
		// data.
		waitFor(() -> detail(lv, index).getChildCount() > 1);
		return detail(lv, index);
	}

	private static ViewGroup detail(ListView lv, int index) {
		return (ViewGroup) lv.getAdapter().getView(index + 1, null, lv).findViewById(R.id.lyt_deatil);
	}

	/** Prices (or departure times) of the shown flights, top down. */
	private static String column(Activity list, boolean price) {
		ListView lv = (ListView) list.findViewById(R.id.list_view);
		List<String> values = new ArrayList<>();
		// Positions run from 1 to the wrapped adapter's count, skipping the header at 0.
		for (int i = 1; i <= ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount(); i++) {
			values.add(text(lv.getAdapter().getView(i, null, lv), price ? R.id.price : R.id.start_time));
		}
		return values.toString();
	}

	private static void contact(Activity form) {
		type(form, R.id.tv_link_name, "张伟");
		type(form, R.id.tv_link_mob, "13800138001");
	}

	/** Opens the form's passenger picker and waits for the four saved passengers. */
	private static Activity passengers(Activity form) {
		click(form, R.id.add_psg);
		Activity picker = next(form);
		waitFor(() -> ((ListView) picker.findViewById(R.id.list_view)).getAdapter().getCount() == 4);
		return picker;
	}

	/** Edits the passenger at this place of the picker's list: gives it another cost centre. */
	private static void edit(Activity picker, int place, String name, int costCentre) {
		ListView flyers = (ListView) picker.findViewById(R.id.list_view);
		// The edit button of a freshly built row starts the edit screen, which must show the
		// expected name before it is saved.
		flyers.getAdapter().getView(place, null, flyers).findViewById(R.id.edit_psg).performClick();
		Activity edit = next(picker);
		assertEquals(name, text(edit, R.id.tv_passenger));
		save(picker, edit, costCentre);
	}

	/** Ticks the passenger at this place of the picker's list and hands the picked ones back to the form. */
	private static void choose(Activity form, Activity picker, int place) {
		ListView flyers = (ListView) picker.findViewById(R.id.list_view);
		flyers.performItemClick(flyers.getAdapter().getView(place, null, flyers), place, 0);
		click(picker, R.id.btn_done);
		giveResult(form, picker);
	}

	/** Submits the form; the home screen it returns to shows the orders tab with the new order on top. */
	private void submitAndSeeOrders(Activity form) {
		String flightNO = text(form, R.id.tv_flight_no);
		click(form, R.id.submit);
		// Peeks first so the toast can be checked, then consumes the intent to check it goes to
		// the home screen; the orders are then read from the existing home instance, not a new
		// one.
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(HomeActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		AirOrderAdapter orders = orders(home.getWindow().getDecorView());
		// The newest order is at position 0; it must be the flight just booked, with status 100.
		waitFor(() -> orders.getCount() > 0 && flightNO.equals(orders.getItem(0).getFlightNO())
				&& orders.getItem(0).getStatus() == 100);
		// Page 1 of the home pager is the orders tab.
		assertEquals(1, ((MenuViewPager) home.findViewById(R.id.pager)).getCurrentItem());
	}

	/**
	 * Depth-first search of the view tree for a ListView whose header-wrapped adapter is an
	 * AirOrderAdapter; returns the first one found, or null.
	 */
	private static AirOrderAdapter orders(View view) {
		if (view instanceof ListView && ((ListView) view).getAdapter() instanceof HeaderViewListAdapter
				&& ((HeaderViewListAdapter) ((ListView) view).getAdapter()).getWrappedAdapter() instanceof AirOrderAdapter) {
			return (AirOrderAdapter) ((HeaderViewListAdapter) ((ListView) view).getAdapter()).getWrappedAdapter();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			AirOrderAdapter found = orders(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Names in child order, so indexOf gives the child index of a passenger row.
	 */
	private static List<String> names(ViewGroup rows) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			names.add(text(rows.getChildAt(i), R.id.name_));
		}
		return names;
	}
}
