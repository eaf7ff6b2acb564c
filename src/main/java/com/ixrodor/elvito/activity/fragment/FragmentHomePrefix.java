/*
 * Home form for a one-way flight search with a departure city, an arrival city and a departure
 * date. Each city text view carries its city code in a tag keyed by R.id.code; onCreateView seeds
 * that tag and a picker result replaces it. Tapping a row launches a picker for a result, and
 * onActivityResult uses the request code to route the reply into the matching view and into
 * startDate. The search button sends the shown names, the code tags and startDate to
 * AirSingleActivity.
 */
package com.ixrodor.elvito.activity.fragment;

import android.animation.ObjectAnimator;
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
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elvito.AirSingleActivity;
import cn.com.elvito.CalendarSelectorActivity;
import cn.com.elvito.CityPickerActivity;
import cn.com.elvito.R;

import com.ixrodor.elvito.util.AnimationUtil;
import com.ixrodor.elvito.util.ToastUtil;
import com.ixrodor.elvito.util.Utils;

import java.util.Calendar;
import java.util.Date;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FragmentHomePrefix extends Fragment {

	private View view = null;
	private ImageView switchButton;
	private TextView startView;
	private TextView arriveView;
	private TextView start_date;
	private TextView start_date_lable;
	/**
	 * Full date string as sent to and returned by the calendar; the date text view shows it
	 * without its leading year part.
	 */
	private String startDate;
	
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public final static int FROM_CITY=11;
	public final static int TO_CITY=12;
	public final static int START_DATE=13;

	LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		Log.i("slide", "ActivityFragment-onCreateView");
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_home_prefix, container,
					false);

			switchButton=(ImageView) view.findViewById(R.id.switch_btn);
			switchButton.setOnClickListener(onClickListener);
			startView=(TextView) view.findViewById(R.id.start_city);
			// Initial city codes. The swap and the search read codes from the tag, so each row has
			// a code before any picker is used.
			startView.setTag(R.id.code, "SHA");
			arriveView=(TextView) view.findViewById(R.id.arrive_city);
			arriveView.setTag(R.id.code, "PEK");
			start_date=(TextView) view.findViewById(R.id.start_date);
			start_date_lable=(TextView) view.findViewById(R.id.start_date_lable);
			view.findViewById(R.id.lyt_start_city).setOnClickListener(onClickListener);
			view.findViewById(R.id.lyt_arrive_city).setOnClickListener(onClickListener);
			view.findViewById(R.id.lyt_start_date).setOnClickListener(onClickListener);
			view.findViewById(R.id.btn_search_single).setOnClickListener(onClickListener);
			setStartBackDay();
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}
	
	private OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			//切换
			case R.id.switch_btn:
				ObjectAnimator animator = ObjectAnimator.ofFloat(switchButton,
						"rotation", 0, 180);
				animator.setDuration(500);
				animator.start();
				
				
				// Text and code tag are swapped together so each name keeps its own code; swapping
				// only the text would send mismatched codes to the search.
				String tmpStart=startView.getText().toString();
				
				startView.setText(arriveView.getText());
				arriveView.setText(tmpStart);
				
				Object tmpStartObject=startView.getTag(R.id.code);
				startView.setTag(R.id.code,arriveView.getTag(R.id.code));
				arriveView.setTag(R.id.code,tmpStartObject);
				
				
				AnimationUtil.animationXView(startView);
				AnimationUtil.animationXView(arriveView);
				break;
			//出发城市
			case R.id.lyt_start_city:
				Intent cityForStart = new Intent(getActivity(),CityPickerActivity.class);
				Object cityCodeS=startView.getTag(R.id.code);
				// The picker receives the current code, or an empty string when the view has no
				// code tag.
				cityForStart.putExtra("cityCode",cityCodeS==null?"":cityCodeS.toString());
				startActivityForResult(cityForStart, FROM_CITY);
				Log.e("startCity", new Date().getTime()/1000+"--");
				break;
				//到达城市
			case R.id.lyt_arrive_city:
				Intent cityForArrive = new Intent(getActivity(),CityPickerActivity.class);
				Object cityCodeA=arriveView.getTag(R.id.code);
				cityForArrive.putExtra("cityCode",cityCodeA==null?"":cityCodeA.toString());
				startActivityForResult(cityForArrive, TO_CITY);
				break;
				//日期
			case R.id.lyt_start_date:
				Intent date = new Intent(getActivity(),
						CalendarSelectorActivity.class);
				date.putExtra("isCircle", false);
				Log.d("sendStartDate", startDate);
				// startDate is filled by setStartBackDay in onCreateView, so the calendar receives
				// the currently chosen full date.
				date.putExtra("selectDay", startDate);
				startActivityForResult(date, START_DATE);
				break;
			case R.id.btn_search_single:
				searchTicket();
				break;
			default:
				break;
			}
		}
	};
	
	private void searchTicket(){
		// Cities are compared by their displayed names. Equal names stop the search with a toast,
		// and no activity is started.
		if(startView.getText().toString().equals(arriveView.getText().toString())){
			ToastUtil.toastShortMsg(getActivity(), "起始地址不能相同，请重新选择");
			return;
		}
		Intent intent = new Intent(getActivity(), AirSingleActivity.class);
		intent.putExtra("from_city", startView.getText().toString());
		intent.putExtra("from_code", startView.getTag(R.id.code)+"");
		intent.putExtra("to_city", arriveView.getText().toString());
		intent.putExtra("to_code", arriveView.getTag(R.id.code)+"");
		intent.putExtra("start_date", startDate);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code and the presence of the expected extra decide what happens;
		// resultCode is not read, so a reply without data leaves the views unchanged.
		switch (requestCode) {
		case FROM_CITY:
			if(data!=null&&data.hasExtra("cityName")){
				String startCity=data.getStringExtra("cityName");
				startView.setText(startCity);
				// The city id goes into the R.id.index tag, defaulting to 0 when the extra is
				// missing, and the returned code replaces the R.id.code tag.
				startView.setTag(R.id.index, data.getIntExtra("cityId", 0));
				startView.setTag(R.id.code, data.getStringExtra("cityCode"));

			}
			break;
		case TO_CITY:
			if(data!=null&&data.hasExtra("cityName")){
				String arriveCity=data.getStringExtra("cityName");
				arriveView.setText(arriveCity);
				arriveView.setTag(R.id.index, data.getIntExtra("cityId", 0));
				arriveView.setTag(R.id.code, data.getStringExtra("cityCode"));
			}
			break;
		case START_DATE:
			if(data!=null&&data.hasExtra("start_date")){
				String user_start=data.getStringExtra("start_date");
				startDate=user_start;
				start_date.setText(getSubYear(user_start));
				start_date_lable.setText(Utils.getDayOfWeek(getActivity(), user_start));
			}
			break;

		}
	}
	
	/**
	 * Returns the text after the first hyphen, so a yyyy-MM-dd string becomes MM-dd. With no
	 * hyphen, indexOf gives -1 and the whole string comes back. For null, it builds today's
	 * month-day without zero padding, adding 1 because Calendar.MONTH counts from zero.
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
	 * Sets today, formatted with the pattern yyyy-MM-dd, as the default departure and shows it the
	 * same way a calendar result is shown.
	 */
	private void setStartBackDay(){
		startDate = Utils.getCurrentTime("yyyy-MM-dd");
		start_date.setText(getSubYear(startDate));
		start_date_lable.setText(Utils.getDayOfWeek(getActivity(), startDate));
	}
	
}
