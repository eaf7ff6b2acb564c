/*
 * Home form for a round-trip search with departure and arrival cities, a departure date and a
 * return date. onCreateView builds the form once, fills today and tomorrow as default dates and
 * sends every tap to onClick. The city rows open CityPickerActivity and both date rows open
 * CalendarSelectorActivity for a result. onActivityResult writes each reply into the views, the
 * R.id.index tags, startDate and backDate. The check box recolours the return date views, and the
 * search button opens AirCircleActivity.
 */
package com.ixrodor.elvito.activity.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elvito.AirCircleActivity;
import cn.com.elvito.CalendarSelectorActivity;
import cn.com.elvito.CityPickerActivity;
import cn.com.elvito.R;

import com.ixrodor.elvito.util.AnimationUtil;
import com.ixrodor.elvito.util.Utils;

import java.util.Calendar;

/**
 * Fragment-周期票
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FragmentHomeSuffix extends Fragment implements OnClickListener {

	private View view = null;
	private TextView startCity;
	private TextView arriveCity;
	private TextView start_date;
	private TextView arrive_date;
	private TextView start_date_lable;
	private TextView arrive_date_lable;
	private TextView arrive_date_text;
	/**
	 * Full dates as sent by setStartBackDay or returned by the calendar; the text views show them
	 * without the year part.
	 */
	private String startDate;
	private String backDate;
	private ImageView switch_city;
	private CheckBox checkBox;
	/**
	 * Passed to the calendar as the isCircle extra on every date tap.
	 */
	private boolean isCircle = true;

	LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		Log.i("slide", "ActivityFragment-onCreateView");
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_home_suffix, container,
					false);
			checkBox = (CheckBox) view.findViewById(R.id.switch_box);
			checkBox.setOnClickListener(this);
			arrive_date = (TextView) view.findViewById(R.id.arrive_date);
			arrive_date_lable = (TextView) view
					.findViewById(R.id.arrive_date_lable);
			arrive_date_text = (TextView) view
					.findViewById(R.id.arrive_date_text);
			switch_city = (ImageView) view.findViewById(R.id.switch_city);
			switch_city.setOnClickListener(this);
			startCity = (TextView) view.findViewById(R.id.start_city);
			arriveCity = (TextView) view.findViewById(R.id.arrive_city);
			start_date = (TextView) view.findViewById(R.id.start_date);
			start_date_lable = (TextView) view
					.findViewById(R.id.start_date_lable);
			// Must run after the date views above are looked up, since it writes into them.
			setStartBackDay();

			view.findViewById(R.id.lyt_start_city).setOnClickListener(this);
			view.findViewById(R.id.lyt_arrive_city).setOnClickListener(this);
			view.findViewById(R.id.lyt_start_date).setOnClickListener(this);
			view.findViewById(R.id.lyt_arrive_date).setOnClickListener(this);
			view.findViewById(R.id.btn_search_circle).setOnClickListener(this);
		}
		// The cached view is detached from any previous parent, since a view can be attached to
		// only one.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void setStartBackDay() {
		startDate = Utils.getCurrentTime("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		// Tomorrow's date is built by hand. add rolls over month and year ends, and MONTH counts
		// from zero, hence the + 1. The parts are not zero padded, so a one-digit month or day
		// gives a shorter string than yyyy-MM-dd.
		backDate = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1)
				+ "-" + c.get(Calendar.DAY_OF_MONTH);
		start_date.setText(getSubYear(startDate));
		start_date_lable.setText(Utils.getDayOfWeek(getActivity(), startDate));

		arrive_date.setText(getSubYear(backDate));
		arrive_date_lable.setText(Utils.getDayOfWeek(getActivity(), backDate));
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// 出发城市
		case R.id.lyt_start_city:
			intent = new Intent(getActivity(), CityPickerActivity.class);
			// The picker receives the stored city id, or 0 before any city was chosen. The tag
			// holds the Integer stored by onActivityResult and is read back by parsing its text.
			Object cityIdS = startCity.getTag(R.id.index);
			intent.putExtra("cityId",
					cityIdS == null ? 0 : Integer.parseInt(cityIdS.toString()));
			startActivityForResult(intent, FROM_CITY);
			break;
		// 到达城市
		case R.id.lyt_arrive_city:
			intent = new Intent(getActivity(), CityPickerActivity.class);
			Object cityIdA = arriveCity.getTag(R.id.index);
			intent.putExtra("cityId",
					cityIdA == null ? 0 : Integer.parseInt(cityIdA.toString()));
			startActivityForResult(intent, TO_CITY);
			break;
		// 日期
		case R.id.lyt_start_date:
		// Both date rows share one request code; the calendar result may carry the departure date,
		// the return date or both.
		case R.id.lyt_arrive_date:
			intent = new Intent(getActivity(), CalendarSelectorActivity.class);
			intent.putExtra("isCircle", isCircle);
			startActivityForResult(intent, START_DATE);
			break;
		// 切换
		case R.id.switch_city:
			ObjectAnimator animator = ObjectAnimator.ofFloat(switch_city,
					"rotation", 0, 180);

			animator.setDuration(500);
			animator.start();
			String tmpStart = startCity.getText().toString();
			startCity.setText(arriveCity.getText());
			arriveCity.setText(tmpStart);

			// Only the id tag moves with the swapped names, because this form stores no code tag.
			Object tmpStartObject = startCity.getTag(R.id.index);
			startCity.setTag(R.id.index, arriveCity.getTag(R.id.index));
			arriveCity.setTag(R.id.index, tmpStartObject);

			AnimationUtil.animationXView(startCity);
			AnimationUtil.animationXView(arriveCity);
			break;
		// 回程开关
		case R.id.switch_box:
			// The click has already toggled the box, so isChecked gives the new state.
			setUseable(checkBox.isChecked());
			break;
		// 搜索
		case R.id.btn_search_circle:
			intent = new Intent(getActivity(), AirCircleActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case FROM_CITY:
			if (data != null && data.hasExtra("cityName")) {
				String startCityName = data.getStringExtra("cityName");
				startCity.setText(startCityName);
				startCity.setTag(R.id.index, data.getIntExtra("cityId", 0));

			}
			break;
		case TO_CITY:
			if (data != null && data.hasExtra("cityName")) {
				String arriveCityName = data.getStringExtra("cityName");
				arriveCity.setText(arriveCityName);
				arriveCity.setTag(R.id.index, data.getIntExtra("cityId", 0));
			}
			break;
		case START_DATE:
			if (data != null && data.hasExtra("start_date")) {
				startDate = data.getStringExtra("start_date");
				start_date.setText(getSubYear(startDate));
				start_date_lable.setText(Utils.getDayOfWeek(getActivity(),
						startDate));
			}
			// Checked separately from the start date, so a result can update either date alone.
			if (data != null && data.hasExtra("back_date")) {
				backDate = data.getStringExtra("back_date");
				arrive_date.setText(getSubYear(backDate));
				arrive_date_lable.setText(Utils.getDayOfWeek(getActivity(),
						backDate));
			}
			break;
		case ARRIVE_DATE:
			if (data != null && data.hasExtra("start_date")) {
				String user_start = data.getStringExtra("start_date");
				arrive_date.setText(user_start);
			}
			break;

		}
	}

	/**
	 * Same trimming as the one-way form: it returns the text after the first hyphen, the whole
	 * string when there is none, and today's month-day for null.
	 */
	private String getSubYear(String selectDay) {
		if (selectDay == null) {
			Calendar c = Calendar.getInstance();
			selectDay = (c.get(Calendar.MONTH) + 1) + "-"
					+ c.get(Calendar.DAY_OF_MONTH);
		} else {
			int s = selectDay.indexOf("-");
			selectDay = selectDay.substring(s + 1, selectDay.length());
		}
		return selectDay;
	}

	/**
	 * Request codes matched in onActivityResult.
	 */
	public final static int FROM_CITY = 11;
	public final static int TO_CITY = 12;
	public final static int START_DATE = 13;
	public final static int ARRIVE_DATE = 14;

	/**
	 * 是否需要返程
	 */
	@SuppressLint("ResourceAsColor")
	private void setUseable(boolean useable) {
		// Starts with the faded dark_blue_30 colour and switches to dark_blue when the return leg
		// is wanted. Only the colour of the three return date views changes; their row keeps its
		// click listener.
		int color = getResources().getColor(R.color.dark_blue_30);
		if (useable)
			color = getResources().getColor(R.color.dark_blue);
		arrive_date_text.setTextColor(color);
		arrive_date.setTextColor(color);
		arrive_date_lable.setTextColor(color);

	}

}
