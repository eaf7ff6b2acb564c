/*
 * Lays out a month-by-month date picker: each list row gets a fresh DayAdapter that styles its
 * cells by comparing days with firstDay, lastDay and today, all fixed at midnight in the
 * constructor, and with the day from getMarkedDay. A click on an enabled cell first calls
 * setOrderDay when isCircle is set, which rebuilds every row through notifyDataSetChanged, then
 * reports the day to the listener if one is set.
 */
package com.ixrodor.elvito.review.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.elvito.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * One row per month, from the month of startCalendar to the month of its last selectable day. A
 * row shows its days in a 7-column grid starting on Sunday. Days from startCalendar's day through
 * daysOfSelect days are clickable, and a click reports the day as "yyyy-MM-dd". The marked day is
 * orderDay ("year-(month-1)-day") when set, otherwise selectDay ("yyyy-MM-dd").
 */
public class CalendarListAdapter extends BaseAdapter {

	private Context context;
	private String orderDay;
	private String selectDay;
	private boolean isCircle;
	// 第一个和最后一个可选日期
	private Calendar firstDay;
	private Calendar lastDay;
	/**
	 * Not refreshed later, so the today and tomorrow labels stay relative to the day the adapter
	 * was built.
	 */
	private Calendar today;
	private OnCalendarOrderListener onCalendarOrderListener;

	public CalendarListAdapter(Context context, int daysOfSelect,
			String orderDay, String selectDay, Calendar startCalendar,
			boolean isCircle) {
		this.context = context;
		this.orderDay = orderDay;
		this.selectDay = selectDay;
		this.isCircle = isCircle;
		firstDay = dayOf(startCalendar);
		lastDay = (Calendar) firstDay.clone();
		// The range is inclusive: starting on the 30th of a 31-day month with daysOfSelect 5 ends
		// on the 3rd of the next month.
		lastDay.add(Calendar.DATE, daysOfSelect - 1);
		today = dayOf(Calendar.getInstance());
	}

	public interface OnCalendarOrderListener {
		void onOrder(String orderInfo);
	}

	public void setOnCalendarOrderListener(OnCalendarOrderListener listener) {
		this.onCalendarOrderListener = listener;
	}

	/** orderDay is "year-(month-1)-day"; null leaves only selectDay marked. */
	public void setOrderDay(String orderDay) {
		this.orderDay = orderDay;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With zero-based months, firstDay in November (10) and lastDay in February (1) of the
		// next year give 12 + 1 - 10 + 1 = 4 rows.
		return (lastDay.get(Calendar.YEAR) - firstDay.get(Calendar.YEAR)) * 12
				+ lastDay.get(Calendar.MONTH) - firstDay.get(Calendar.MONTH) + 1;
	}

	/** The first day of the month shown at position. */
	@Override
	public Calendar getItem(int position) {
		// Adding months to day 1 keeps each row on a month start and rolls the year, so position 2
		// from November is January.
		Calendar month = CalendarUtils.getCalendar(firstDay.get(Calendar.YEAR),
				firstDay.get(Calendar.MONTH), 1);
		month.add(Calendar.MONTH, position);
		return month;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.calendar, parent, false);
		}
		Calendar month = getItem(position);
		TextView yearMonth = (TextView) convertView
				.findViewById(R.id.tv_year_month);
		yearMonth.setText(month.get(Calendar.YEAR)
				+ context.getString(R.string.year)
				+ (month.get(Calendar.MONTH) + 1)
				+ context.getString(R.string.month));

		GridView gridView = (GridView) convertView
				.findViewById(R.id.gv_calendar_layout);
		gridView.setNumColumns(7);
		DayAdapter dayAdapter = new DayAdapter(month);
		gridView.setAdapter(dayAdapter);

		// A GridView in a list row measures only one row, so its height is set from its rows.
		int rows = (dayAdapter.getCount() + 6) / 7;
		// Rows round up, e.g. an offset of 5 plus 31 days gives (36 + 6) / 7 = 6. Cell 0 is
		// inflated only to measure a cell: exactly at its layout height when that is fixed,
		// otherwise unconstrained.
		View cell = dayAdapter.getView(0, null, gridView);
		int cellHeight = cell.getLayoutParams().height;
		cell.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				cellHeight > 0 ? View.MeasureSpec.makeMeasureSpec(cellHeight, View.MeasureSpec.EXACTLY)
						: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// Six 40-pixel rows with 2-pixel spacing give 240 + 10, plus the grid's padding.
		params.height = rows * cell.getMeasuredHeight()
				+ (rows - 1) * gridView.getVerticalSpacing()
				+ gridView.getPaddingTop() + gridView.getPaddingBottom();
		gridView.setLayoutParams(params);
		return convertView;
	}

	/** The marked day, or null. */
	private Calendar getMarkedDay() {
		// orderDay wins over selectDay. Its month is already zero-based, as the click handler
		// writes it, while selectDay's month 03 becomes index 2.
		if (orderDay != null) {
			String[] d = orderDay.split("-");
			return CalendarUtils.getCalendar(Integer.valueOf(d[0]),
					Integer.valueOf(d[1]), Integer.valueOf(d[2]));
		}
		if (selectDay != null) {
			String[] d = selectDay.split("-");
			return CalendarUtils.getCalendar(Integer.valueOf(d[0]),
					Integer.valueOf(d[1]) - 1, Integer.valueOf(d[2]));
		}
		return null;
	}

	/**
	 * Dropping the time lets equals, before and after compare whole days against other getCalendar
	 * values.
	 */
	private static Calendar dayOf(Calendar c) {
		return CalendarUtils.getCalendar(c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	/** Blank cells up to the month's first weekday, then one cell per day. */
	private class DayAdapter extends BaseAdapter {

		private Calendar month;
		private int offset;
		private int days;
		private Calendar marked;

		DayAdapter(Calendar month) {
			this.month = month;
			// SUNDAY is 1, so a month starting on Sunday has no blank cells and one starting on
			// Saturday has six.
			offset = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			days = CalendarUtils.getDaysInMonth(month.get(Calendar.MONTH),
					month.get(Calendar.YEAR));
			// Read once per DayAdapter, so a new mark shows only after the rows are rebuilt.
			marked = getMarkedDay();
		}

		@Override
		public int getCount() {
			return offset + days;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.calendar_item, parent, false);
			}
			TextView tv = (TextView) convertView
					.findViewById(R.id.tv_calendar_item);
			// A recycled cell keeps its old listener, background and text size, so these are reset
			// before the cell is styled.
			tv.setOnClickListener(null);
			tv.setClickable(false);
			tv.setBackgroundResource(0);
			Resources res = context.getResources();
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					res.getDimension(R.dimen.calendar_item_nonorder_day_size));
			if (position < offset) {
				tv.setText("");
				return convertView;
			}

			// With offset 3, position 3 is day 1.
			final Calendar day = CalendarUtils.getCalendar(
					month.get(Calendar.YEAR), month.get(Calendar.MONTH),
					position - offset + 1);
			// Rounding the float division counts a 23- or 25-hour day across a clock change as 1;
			// past days give a negative gap and show their number.
			int gap = Math.round((day.getTimeInMillis() - today.getTimeInMillis()) / (24f * 60 * 60 * 1000));
			if (gap == 0) {
				tv.setText(R.string.today);
			} else if (gap == 1) {
				tv.setText(R.string.tomorrow);
			} else if (gap == 2) {
				tv.setText(R.string.t_d_a_t);
			} else {
				tv.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
			}

			// No listener is added on this path, so days outside the range stay unclickable after
			// the resets.
			if (day.before(firstDay) || day.after(lastDay)) {
				tv.setTextColor(res.getColor(R.color.calendar_disable_color));
				return convertView;
			}

			if (marked != null && day.equals(marked)) {
				tv.setBackgroundResource(R.drawable.calendar_order_item_bg);
				tv.setTextColor(res.getColor(R.color.white));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						res.getDimension(R.dimen.calendar_item_order_day_size));
			} else {
				tv.setBackgroundResource(R.drawable.normal_calendar_order_item_bg);
				// Unmarked days from today through two days ahead get their own colour.
				tv.setTextColor(res.getColor(gap >= 0 && gap <= 2
						? R.color.calendar_threeday_color
						: R.color.calendar_enable_color));
			}
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In a round trip the picked start day stays marked while the return day
					// is chosen.
					if (isCircle) {
						setOrderDay(day.get(Calendar.YEAR) + "-"
								+ day.get(Calendar.MONTH) + "-"
								+ day.get(Calendar.DAY_OF_MONTH));
					}
					if (onCalendarOrderListener != null) {
						// Unlike orderDay, the reported month is one-based.
						onCalendarOrderListener.onOrder(new SimpleDateFormat(
								"yyyy-MM-dd", Locale.getDefault()).format(day
								.getTime()));
					}
				}
			});
			return convertView;
		}
	}
}
