/*
 * Covers the flight search forms on the home screen, the city picker, the date calendars and the
 * flight lists they lead to. The one-way and round-trip forms are fragments, found by tags
 * prefixFragment and suffixFragment through the support fragment manager. pick ties the screens
 * together: it taps a form field, takes the activity that started, lets a lambda act on it and
 * hands its result back to the caller. pick calls nest when one picker opens another. tapDay works
 * out which month row of a calendar to scroll to and which grid cell holds the day.
 */
package cn.com.elvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.function.Consumer;

/** The one-way and round-trip forms, the city picker, the calendars, the price lists. */
public class SearchFormJobsTest extends AppTest {

	@Test
	public void oneWayFormToFlightListExtras() {
		Activity home = login("8001", "zhangwei", "123456");
		View form = form(home, "prefixFragment");
		// After the swap, the start city is 北京 and the arrival city is 上海.
		tap(form, R.id.switch_btn);
		assertEquals("北京", text(form, R.id.start_city));
		assertEquals("上海", text(form, R.id.arrive_city));

		// The start city is set to 上海, the same as the arrival city.
		pick(home, () -> tap(form, R.id.lyt_start_city), picker -> tapText(listRow(picker, 0), "上海"));
		tap(form, R.id.btn_search_single);
		assertEquals("起始地址不能相同，请重新选择", ShadowToast.getTextOfLatestToast());
		// With equal cities, the search stops at the toast and starts no activity.
		assertNull(shadowOf(home).peekNextStartedActivity());

		pick(home, () -> tap(form, R.id.lyt_arrive_city), picker -> tapText(listRow(picker, 0), "广州"));
		Calendar day = day(3);
		pick(home, () -> tap(form, R.id.lyt_start_date), calendar -> tapDay(calendar, day));
		assertEquals(format(day, "MM-dd"), text(form, R.id.start_date));

		tap(form, R.id.btn_search_single);
		Intent flights = shadowOf(home).getNextStartedActivity();
		assertEquals(AirSingleActivity.class.getName(), flights.getComponent().getClassName());
		assertEquals("上海", flights.getStringExtra("from_city"));
		assertEquals("SHA", flights.getStringExtra("from_code"));
		assertEquals("广州", flights.getStringExtra("to_city"));
		assertEquals("CAN", flights.getStringExtra("to_code"));
		// The form shows MM-dd, but the extra carries the full yyyy-MM-dd date.
		assertEquals(format(day, "yyyy-MM-dd"), flights.getStringExtra("start_date"));
	}

	@Test
	public void citySearchByCodeNamePinyinAndIndexBar() {
		Activity home = login("8001", "lina", "123456");
		View form = form(home, "prefixFragment");
		pick(home, () -> tap(form, R.id.lyt_arrive_city), picker -> {
			ListView list = (ListView) picker.findViewById(R.id.list_view);
			assertEquals(87, list.getCount());
			for (String key : new String[] { "ckg", "重庆", "chongqing", "cq" }) {
				type(picker, R.id.search_key, key);
				idle();
				// Each key leaves two rows, with the match at position 1: an airport code, the
				// Chinese name, full pinyin and initials.
				assertEquals(key, 2, list.getCount());
				assertEquals("重庆", text(listRow(picker, 1), R.id.city));
			}
			assertEquals(View.VISIBLE, picker.findViewById(R.id.clear_img).getVisibility());
			click(picker, R.id.clear_img);
			assertEquals(87, list.getCount());

			View bar = picker.findViewById(R.id.alphabetButton);
			// The bar has 24 sections and H is the ninth (index 8), so 8.5/24 of the height is the
			// middle of its slot.
			float y = bar.getHeight() * 8.5f / 24; // "H" in #ABCDEFGHIJKLMNPQRSTWXYZ
			bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
			idle();
			assertEquals("H", text(picker.getWindow().getDecorView(), R.id.section_toast_text));
			assertEquals("哈尔滨", text(listRow(picker, list.getFirstVisiblePosition()), R.id.city));
			assertEquals("H", text(listRow(picker, list.getFirstVisiblePosition()), R.id.sort_key));
			bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, y, 0));
			// Lifting the finger hides the section toast again.
			assertEquals(View.GONE, picker.findViewById(R.id.section_toast_layout).getVisibility());

			type(picker, R.id.search_key, "cq");
			idle();
			list.performItemClick(listRow(picker, 1), 1, 0);
		});
		assertEquals("重庆", text(form, R.id.arrive_city));

		// the second open reads the imported cities from the database and marks the chosen one
		pick(home, () -> tap(form, R.id.lyt_arrive_city), picker -> {
			assertEquals(87, ((ListView) picker.findViewById(R.id.list_view)).getCount());
			assertEquals("澳门", text(listRow(picker, 1), R.id.city));
			type(picker, R.id.search_key, "重庆");
			idle();
			// The city chosen before carries the checked mark.
			assertEquals(View.VISIBLE, listRow(picker, 1).findViewById(R.id.img_checked).getVisibility());
			// Finishing without a choice leaves the arrival city as it was.
			picker.finish();
		});
		assertEquals("重庆", text(form, R.id.arrive_city));
	}

	@Test
	public void roundTripStartThenReturnDate() {
		Activity home = login("8001", "zhangwei", "123456");
		View form = roundTripForm(home);
		assertTrue(form.isShown());
		assertFalse(form(home, "prefixFragment").isShown());

		Calendar start = day(4);
		Calendar back = day(6);
		pick(home, () -> tap(form, R.id.lyt_start_date), calendar -> {
			// leaving the return calendar keeps the first one open for another start day
			pick(calendar, () -> tapDay(calendar, start), returns -> {
				// The return calendar shows the start day already picked.
				assertEquals(format(start, "yyyy-MM-dd"), text(returns.getWindow().getDecorView(), R.id.start_date));
				tapText(returns.getWindow().getDecorView(), "返回");
			});
			// Backing out of the return calendar leaves the first calendar open.
			assertFalse(calendar.isFinishing());
			pick(calendar, () -> tapDay(calendar, start), returns -> tapDay(returns, back));
		});
		assertEquals(format(start, "MM-dd"), text(form, R.id.start_date));
		assertEquals(format(back, "MM-dd"), text(form, R.id.arrive_date));
	}

	@Test
	public void roundTripSearchOpensTheRoundTripScreen() {
		Activity home = login("8001", "zhangwei", "123456");
		View form = roundTripForm(home);
		TextView backDate = (TextView) form.findViewById(R.id.arrive_date);
		tap(form, R.id.switch_box);
		// Switching on the return trip turns the return date dark blue.
		assertEquals(home.getResources().getColor(R.color.dark_blue), backDate.getCurrentTextColor());

		tap(form, R.id.btn_search_circle);
		Activity circle = next(home);
		assertEquals(AirCircleActivity.class, circle.getClass());
		View go = circle.getFragmentManager().findFragmentByTag("prefixFragment").getView();
		View ret = circle.getFragmentManager().findFragmentByTag("suffixFragment").getView();
		assertEquals(11, ((ListView) go.findViewById(R.id.list_view)).getCount());
		// The return list stays hidden until the return tab is chosen.
		assertFalse(ret.isShown());
		click(circle, R.id.suffix_radio);
		assertTrue(ret.isShown());
		assertFalse(go.isShown());
		assertEquals("7-19 周五", text(ret, R.id.tv_satrt_date));
		assertTrue(text(listRow(ret, 0), R.id.price).matches("\\d+"));

		// The price list screen is built with no extras and still shows 11 rows.
		Activity prices = Robolectric.buildActivity(AirSingleBookActivity.class).setup().get();
		ListView rows = (ListView) prices.findViewById(R.id.list_view);
		assertEquals(11, rows.getCount());
		assertTrue(text(rows.getChildAt(0), R.id.price).matches("\\d+"));
	}

	/** Taps on the screen, opens what it started, acts there and hands the result back. */
	private static void pick(Activity from, Runnable tap, Consumer<Activity> act) {
		tap.run();
		Activity screen = next(from);
		act.accept(screen);
		// Pending work on the picked screen runs before its result goes back to the caller.
		idle();
		giveResult(from, screen);
	}

	/** Scrolls the calendar to the day's month and taps the day. */
	private static void tapDay(Activity calendar, Calendar day) {
		ListView list = (ListView) calendar.findViewById(R.id.lv_calendar);
		Calendar first = (Calendar) list.getAdapter().getItem(0);
		// The row is the number of months from the calendar's first month. Calendar months start
		// at 0, so from a November (10) to the next February (1): 1 * 12 + 1 - 10 = 3.
		int row = (day.get(Calendar.YEAR) - first.get(Calendar.YEAR)) * 12 + day.get(Calendar.MONTH) - first.get(Calendar.MONTH);
		// The target month is scrolled to the top so that child 0 is its row.
		list.setSelection(row);
		idle();
		Calendar month = (Calendar) list.getAdapter().getItem(row);
		GridView grid = (GridView) list.getChildAt(0).findViewById(R.id.gv_calendar_layout);
		// The month's DAY_OF_WEEK (Sunday is 1) sets how many cells come before day 1. For a month
		// falling on a Wednesday (4), day 10 is cell 3 + 9 = 12.
		grid.getChildAt(month.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1).performClick();
		idle();
	}

	private static View listRow(Activity screen, int position) {
		return listRow(screen.getWindow().getDecorView(), position);
	}

	private static View listRow(View root, int position) {
		ListView list = (ListView) root.findViewById(R.id.list_view);
		// getChildAt counts only the laid-out rows, so the position is shifted by the first
		// visible one.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Switches the home screen to the round-trip form. */
	private static View roundTripForm(Activity home) {
		click(home, R.id.suffixItem);
		return form(home, "suffixFragment");
	}

	private static View form(Activity home, String tag) {
		return ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	private static void tap(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	private static void tapText(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// The first view showing the text is clicked; if none shows it, get(0) throws.
		found.get(0).performClick();
		idle();
	}

	private static Calendar day(int fromToday) {
		Calendar day = Calendar.getInstance();
		// The day count is added to the current time, so the hour and minute stay those of now.
		day.add(Calendar.DAY_OF_MONTH, fromToday);
		return day;
	}

	private static String format(Calendar day, String pattern) {
		// The pattern is formatted in the default locale.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(day.getTime());
	}
}
