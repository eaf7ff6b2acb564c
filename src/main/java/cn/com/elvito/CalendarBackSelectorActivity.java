/*
 * Shows a scrolling month calendar for picking a return date, starting from the departure date
 * passed in START_DATE. onCreate parses that date, builds the adapter from it and wires two
 * listeners. The adapter's order callback sends BACK_DATE and the unchanged START_DATE back with
 * RESULT_OK. The scroll listener keeps a pinned header naming the month of the first visible row.
 * returnBack closes the screen without setting a result.
 */
package cn.com.elvito;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrodor.elvito.basic.BasicActivity;
import com.ixrodor.elvito.review.calendar.CalendarListAdapter;
import com.ixrodor.elvito.review.calendar.CalendarUtils;
import com.ixrodor.elvito.util.ToastUtil;

import java.util.Calendar;

public class CalendarBackSelectorActivity extends BasicActivity {
	public static final int BACK_DATE_CODE = 11;
	public static final String DAYS_OF_SELECT = "days_of_select";
	public static final String ORDER_DAY = "order_day";
	public static final String BACK_DATE = "back_date";
	public static final String START_DATE = "start_date";

	private LinearLayout titleLayout;
	private ListView listView;
	private TextView title;
	/**
	 * Previous firstVisibleItem seen by onScroll; starting at -1 makes the header text get set on
	 * the first callback, because no list position is -1.
	 */
	private int lastFirstVisibleItem = -1;
	// 所选择天数
	private int daysOfSelect;
	// 订单日期
	private String orderDay;
	// 出发日期
	private String startDate;
	// 出发日期的Calendar
	private Calendar startCalendar;
	//出发日期布局
	private RelativeLayout lty_start_date;
	//出发日期文字显示
	private TextView start_date;
	
	CalendarListAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calendar_selector);

		daysOfSelect = getIntent().getIntExtra(DAYS_OF_SELECT, 120);//获取天数
		startDate = getIntent().getStringExtra(START_DATE);//获取出发日期

		// START_DATE is expected as year-month-day with a one-based month and three numeric parts,
		// since each part is passed to Integer.valueOf.
		String[] dates = startDate.split("-");//切割出发日期的年月日
		startCalendar = CalendarUtils.getCalendar(Integer.valueOf(dates[0]),
				Integer.valueOf(dates[1]) - 1, Integer.valueOf(dates[2]));//获取出发日期的Calendar
		// Rebuilds the date with the month lowered by one to match zero-based Calendar months, so
		// a month part of "03" is written as "2" while the year and day keep their original text.
		orderDay = new StringBuffer().append(dates[0]).append("-")
				.append(Integer.valueOf(dates[1]) - 1).append("-")
				.append(dates[2]).toString();//月份从0开始的出发日期

		ToastUtil.toastTestMsg(CalendarBackSelectorActivity.this, orderDay + "");
		
		listView = (ListView) findViewById(R.id.lv_calendar);		
		title = (TextView) findViewById(R.id.title);
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		lty_start_date = (RelativeLayout) findViewById(R.id.lty_start_date);
		start_date = (TextView) findViewById(R.id.start_date);
		
		start_date.setText(startDate);
		lty_start_date.setVisibility(View.VISIBLE);

		// Passes null where CalendarSelectorActivity passes its selected day, and true where it
		// passes isCircle, with startCalendar as the first month.
		adapter = new CalendarListAdapter(CalendarBackSelectorActivity.this,
				daysOfSelect, orderDay, null, startCalendar, true);
		listView.setAdapter(adapter);

		//订单回调接口实现
		adapter.setOnCalendarOrderListener(new CalendarListAdapter.OnCalendarOrderListener() 
		{
			@Override
			public void onOrder(String orderInfo) {
				// Both dates go into one result intent, so the caller gets the departure and
				// return dates together.
				Log.d("backData", orderInfo + "--" + startDate);
				Intent intent = new Intent();
				intent.putExtra(BACK_DATE, orderInfo);
				intent.putExtra(START_DATE, startDate);
				setResult(Activity.RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int section = firstVisibleItem;//当前显示的月份位置
				// nextSecPosition is always firstVisibleItem + 1, so the push check below runs on
				// every scroll callback.
				int nextSecPosition = section + 1;//下一个月份位置
				
				//当第一个View变化的时候执行
				if (firstVisibleItem != lastFirstVisibleItem) {
					// When a new row reaches the top, the header margin is reset to 0 before the
					// text changes, clearing any push offset left by the previous row.
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) titleLayout
							.getLayoutParams();
					mlp.topMargin = 0;//保持距离是0
					titleLayout.setLayoutParams(mlp);
					
					
					// Clones so the shared startCalendar is never shifted; with a November start
					// and firstVisibleItem 3 the header shows the next year and month 2.
					Calendar c = (Calendar) startCalendar.clone();//获得日历
					c.add(Calendar.MONTH, firstVisibleItem);//增加显示月
					
					//标题显示年份和月份
					title.setText(c.get(Calendar.YEAR)
							+ getString(R.string.year)
							+ (c.get(Calendar.MONTH) + 1)
							+ getString(R.string.month));
				}
				//下一个月份的布局推动标题栏
				if (nextSecPosition == firstVisibleItem + 1) {
					View childView = view.getChildAt(0);//获得第一个View
					if (childView != null) {
						int titleHeight = titleLayout.getHeight();//获取标题高
						int bottom = childView.getBottom();//获取View底部
						ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) titleLayout
								.getLayoutParams();//获取margin边距
						//下一个月份顶到标题栏时
						if (bottom < titleHeight) {
							// With a header height of 60 and a first-row bottom of 20, the margin
							// becomes -40, so the header moves up by the 40 pixels the next
							// month's row has covered.
							float pushedDistance = bottom - titleHeight;
							mlp.topMargin = (int) pushedDistance;//负边距把标题栏向上推
							titleLayout.setLayoutParams(mlp);
							titleLayout
									.setBackgroundResource(R.color.calendar_disable_color);
						} 
						//恢复标题栏位置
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
	 * Finishing without setResult gives the caller a null intent and no BACK_DATE.
	 */
	@Override
	public void returnBack(View view)
	{
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
