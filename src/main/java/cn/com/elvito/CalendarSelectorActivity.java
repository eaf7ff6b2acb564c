/*
 * Lets the user pick a departure date from a scrolling month calendar and returns it to the
 * caller. With isCircle false, the tapped day goes back at once as START_DATE. With isCircle true,
 * onOrder opens CalendarBackSelectorActivity under BACK_DATE_CODE. onActivityResult then forwards
 * START_DATE and BACK_DATE, or calls the adapter's setOrderDay with null when no return date comes
 * back. A scroll listener keeps a pinned header naming the month of the first visible row.
 */
package cn.com.elvito;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrodor.elvito.basic.BasicActivity;
import com.ixrodor.elvito.review.calendar.CalendarListAdapter;
import com.ixrodor.elvito.util.Utils;

import java.util.Calendar;

public class CalendarSelectorActivity extends BasicActivity {
	public static final int BACK_DATE_CODE = 11;
	public static final String DAYS_OF_SELECT = "days_of_select";
	public static final String ORDER_DAY = "order_day";
	public static final String IS_CIRCLE = "isCircle";
	public static final String START_DATE = "start_date"; // 出发日期
	public static final String BACK_DATE = "back_date"; // 返回日期
	public static final String SELECT_DAY = "selectDay"; // 选择出发日期
	private ListView listView;
	private TextView title;
	private LinearLayout titleLayout;

	/**
	 * Previous firstVisibleItem seen by onScroll; -1 makes the first callback always set the
	 * header text.
	 */
	private int lastFirstVisibleItem = -1;
	// 所选择天数
	private int daysOfSelect;
	// 订单日期
	private String orderDay;
	// 选择的出发日期
	private String selectDay;

	// 出发日期的Calendar
	private Calendar startCalendar;
	// 是否是往返日历
	private boolean isCircle = false;

	CalendarListAdapter adapter = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_selector);

		daysOfSelect = getIntent().getIntExtra(DAYS_OF_SELECT, 120);
		orderDay = getIntent().getStringExtra(ORDER_DAY);
		isCircle = getIntent().getBooleanExtra(IS_CIRCLE, false);

		listView = (ListView) findViewById(R.id.lv_calendar);
		title = (TextView) findViewById(R.id.title);
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);

		// The calendar starts at the current moment, so the header treats list position n as n
		// months from now.
		startCalendar = Calendar.getInstance();
		Bundle b = getIntent().getExtras();
		// Falls back to today's date in yyyy-MM-dd form when the caller sent no SELECT_DAY.
		selectDay = b.getString(SELECT_DAY,
				Utils.getCurrentTime("yyyy-MM-dd"));
		Log.d("getStartDate", selectDay);
		adapter = new CalendarListAdapter(CalendarSelectorActivity.this,
				daysOfSelect, orderDay, selectDay, startCalendar, isCircle);
		listView.setAdapter(adapter);

		adapter.setOnCalendarOrderListener(new CalendarListAdapter.OnCalendarOrderListener() {
			@Override
			public void onOrder(final String orderInfo) {
				// Stored before branching, so selectDay holds the latest tapped day even while the
				// return-date screen is open.
				selectDay = orderInfo;
				if (isCircle) {
					// 往返时继续选择返回日期
					Intent intent = new Intent(CalendarSelectorActivity.this,
							CalendarBackSelectorActivity.class);
					// CalendarBackSelectorActivity splits this text on "-" and needs numeric year,
					// one-based month and day parts.
					intent.putExtra(START_DATE, orderInfo);
					startActivityForResult(intent, BACK_DATE_CODE);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);

				} else {
					// One-way case: only START_DATE is returned, with no BACK_DATE extra.
					Intent intent = new Intent();
					intent.putExtra(START_DATE, orderInfo);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int section = firstVisibleItem;// 当前显示的月份位置
				// nextSecPosition is always firstVisibleItem + 1, so the push check below runs on
				// every scroll callback.
				int nextSecPosition = section + 1;// 下一个月份位置

				// 当第一个View变化的时候执行
				if (firstVisibleItem != lastFirstVisibleItem) {
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) titleLayout
							.getLayoutParams();
					mlp.topMargin = 0;// 保持距离是0
					titleLayout.setLayoutParams(mlp);

					// Clones so startCalendar stays fixed; at firstVisibleItem 2 the header names
					// the month two after the current one, rolling into the next year when needed.
					Calendar c = (Calendar) startCalendar.clone();// 获得日历
					c.add(Calendar.MONTH, firstVisibleItem);// 增加显示月

					// 标题显示年份和月份
					title.setText(c.get(Calendar.YEAR)
							+ getString(R.string.year)
							+ (c.get(Calendar.MONTH) + 1)
							+ getString(R.string.month));
				}

				// 下一个月份的布局推动标题栏
				if (nextSecPosition == firstVisibleItem + 1) {
					View childView = view.getChildAt(0);// 获得第一个View
					if (childView != null) {
						int titleHeight = titleLayout.getHeight();// 获取标题高
						int bottom = childView.getBottom();// 获取View底部
						ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) titleLayout
								.getLayoutParams();// 获取margin边距
						// 下一个月份顶到标题栏时
						if (bottom < titleHeight) {
							// A header height of 50 and a first-row bottom of 30 give a margin of
							// -20, moving the header up by the 20 pixels the next month has
							// covered.
							float pushedDistance = bottom - titleHeight;
							mlp.topMargin = (int) pushedDistance;// 负边距把标题栏向上推
							titleLayout.setLayoutParams(mlp);
							titleLayout
									.setBackgroundResource(R.color.calendar_disable_color);
						}
						// 恢复标题栏位置
						else {
							if (mlp.topMargin != 0) {
								mlp.topMargin = 0;
								titleLayout.setLayoutParams(mlp);
							}
							titleLayout.setBackgroundResource(R.color.white);
						}
					}
				}
				lastFirstVisibleItem = firstVisibleItem;
			}
		});

	}

	/**
	 * 处理返回日期的选择结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is never read; the branch depends only on whether the returned intent carries
		// a BACK_DATE extra.
		switch (requestCode) {

		case BACK_DATE_CODE:
			// A null intent means the back screen closed through returnBack without a choice.
			if (data != null && data.hasExtra(BACK_DATE)) {
				// This START_DATE is the back screen's copy of the text this screen sent it in
				// onOrder.
				String startDate = data.getStringExtra(START_DATE);
				String backDate = data.getStringExtra(BACK_DATE);

				Intent intent = new Intent();
				intent.putExtra(START_DATE, startDate);
				intent.putExtra(BACK_DATE, backDate);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				// No return date came back, so this screen stays open and the adapter's
				// setOrderDay is called with null.
				adapter.setOrderDay(null);
			}
			break;
		default:
			break;
		}
	}

}
