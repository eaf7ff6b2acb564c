/*
 * Feeds a list view with flight orders, one row per FlightOrderList. getView inflates
 * item_order_scircle once per row view and caches its child views in a ViewHolder stored as the
 * row's tag. It then fills in the price, rebook flag, flight, status, cities and start time from
 * the order at that position. The list passed to the constructor is used directly, and addAll
 * appends to whatever list is current, so after clear() new orders go into a fresh empty list.
 */
package com.ixrodor.elvito.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elvito.R;

import com.ixrodor.elvito.net.dto.FlightOrderList;
import com.ixrodor.elvito.util.OrderStatusMap;
import com.ixrodor.elvito.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AirOrderAdapter extends BaseAdapter {

	private Context context;
	List<FlightOrderList> list;
	private ViewHolder holder;
	Map<String, String> cityMap = new HashMap<String, String>();
	String[] status = { "全部", "待审批", "待出票", "已出票" };

	public AirOrderAdapter(Context context, List<FlightOrderList> list) {
		this.list = list;
		this.context = context;
	}

	/**
	 * Swaps in a new empty ArrayList instead of emptying the old one, so the list the caller
	 * passed in keeps its contents.
	 */
	public void clear() {
		list = new ArrayList<FlightOrderList>();
	}
	
	 public void addAll(List<FlightOrderList> list){
		 this.list.addAll(list);
	 }
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public FlightOrderList getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A null convertView means there is no row to recycle; otherwise the holder saved in its
		// tag is reused, so findViewById runs only once per row view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_order_scircle, null);
			holder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_date_label_b = (TextView) convertView
					.findViewById(R.id.tv_date_label_b);
			holder.tv_air_date_b = (TextView) convertView
					.findViewById(R.id.tv_air_date_b);
			holder.img_circle = (ImageView) convertView
					.findViewById(R.id.img_circle);
			holder.img_single = (ImageView) convertView
					.findViewById(R.id.img_single);
			holder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);

			holder.tv_city_from = (TextView) convertView
					.findViewById(R.id.tv_city_from);
			holder.tv_city_to = (TextView) convertView
					.findViewById(R.id.tv_city_to);
			holder.tv_air_port = (TextView) convertView
					.findViewById(R.id.tv_air_port);
			holder.tv_air_date_f = (TextView) convertView
					.findViewById(R.id.tv_air_date_f);
			holder.rebook_flag = (TextView) convertView
					.findViewById(R.id.rebook_flag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FlightOrderList dto = list.get(position);

		// A negative total price is treated as absent and the getIbePrice value is shown instead;
		// e.g. a total of -1 with an ibe price of 880 shows "880".
		if (dto.getTotalPrice() < 0) {
			holder.price.setText(""+dto.getIbePrice());
		} else {
			holder.price.setText(""+dto.getTotalPrice());
		}
	
		 // The null check comes first because comparing a null boxed value with 1 would unbox it
		 // and throw NullPointerException. Both branches set visibility so a recycled row does not
		 // keep the previous order's flag.
		 if (dto.getReplaceBuy()!=null && dto.getReplaceBuy() == 1) {
			 holder.rebook_flag.setVisibility(View.VISIBLE);
	     } else {
	         holder.rebook_flag.setVisibility(View.GONE);
	     }
		 
		holder.tv_air_port.setText(dto.getAirComp() + "-" + dto.getFlightNO());
		// The status label depends on pay type, status and pay status together, not on the status
		// alone.
		holder.tv_status.setText(OrderStatusMap.getStatusName(dto.getPayType(), dto.getStatus(), dto.getPayStatus()));
		holder.tv_city_from.setText(dto.getOrgCityName());
		holder.tv_city_to.setText(dto.getDstCityName());
		holder.tv_air_date_f.setText(Utils.getTime(dto.getStartTime(),
				"yyyy-MM-dd HH:mm"));
		return convertView;
	}

	/**
	 * Static so it holds no reference to the adapter; one instance lives in the tag of each
	 * inflated row.
	 */
	private static class ViewHolder {
		TextView tv_status;// 状态
		TextView price;
		TextView tv_date_label_b;// 返程：
		TextView tv_air_date_b;// 返程时间
		ImageView img_circle;
		ImageView img_single;
		TextView tv_city_from;// 始发城市
		TextView tv_city_to;// 终点城市
		TextView tv_air_date_f;// 航班时间
		TextView tv_air_port;// 航班信息
		TextView rebook_flag;

	}
}
