/*
 * Adapter that shows one row per element of a JSON array, displaying the "price" string of each
 * element.
 */
package com.ixrodor.elvito.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.elvito.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Price list: one row per object of the array, showing its "price".
 */
public class AirTicketBookAdapter extends BaseAdapter {

	private Context context;
	private JSONArray list;

	public AirTicketBookAdapter(Context context, JSONArray list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// Positions map directly to array indices; an element that is not an object gives null.
		return list.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, so only the price text is reset for each position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_air_ticket_book, null);
		}
		TextView price = (TextView) convertView.findViewById(R.id.price);
		// optString returns an empty string when "price" is absent, so such rows show blank.
		price.setText(getItem(position).optString("price"));
		return convertView;
	}
}
