/*
 * Shows the signed-in user's flight orders in a paged list, filtered by a row of status radio
 * buttons. Refresh, a filter change and load-more all go through loadData, which sends a
 * GetFlightOrderList request. The reply reaches the handler with msg.what 0, which replaces the
 * rows, or 1, which appends them. pageNO and orderStatus are shared between the listeners and the
 * handler, and pageNO is rolled back when a load-more reply carries no order list.
 */
package com.ixrodor.elvito.activity.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import cn.com.elvito.HomeActivity;
import cn.com.elvito.OrderDetailActivity;
import cn.com.elvito.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixrodor.elvito.adapter.AirOrderAdapter;
import com.ixrodor.elvito.basic.BaseApplication;
import com.ixrodor.elvito.net.ApiClientVolley;
import com.ixrodor.elvito.net.ApiRequest;
import com.ixrodor.elvito.net.dto.FlightOrderList;
import com.ixrodor.elvito.net.response.FlightOrderListResponse;
import com.ixrodor.elvito.review.AutoListView;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FragmentOrder extends Fragment implements AutoListView.OnRefreshListener,
		AutoListView.OnLoadListener {

	private View view = null;
	LayoutInflater inflater;
	private AutoListView listView;
	private RadioGroup radio_group;
	private AirOrderAdapter adapter;

	/**
	 * One-based page number sent with each request. It is reset to 1 on refresh or filter change
	 * and raised before each load-more.
	 */
	private int pageNO = 1;
	private int pageSize = 10;

	private String userId;
	/**
	 * Status filter sent with each request, set by the radio listener; radio_1 leaves it null.
	 */
	private Integer orderStatus;
	/**
	 * Receives the replies to loadData. msg.what echoes the value passed to loadData, and the
	 * reply JSON sits under the "data" key of the message bundle.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				FlightOrderListResponse response = JSON.parseObject(msg
						.getData().getString("data"),
						FlightOrderListResponse.class);
				if (response != null && response.getFlightOrderLists() != null) {
					List<FlightOrderList> orders = response
							.getFlightOrderLists();
					// A refresh replaces the list contents, so rows from an earlier page or filter
					// do not remain.
					adapter.clear();
					adapter.addAll(orders);
					listView.onRefreshComplete();
					listView.setResultSize(orders.size());
					adapter.notifyDataSetChanged();
				} else {
					listView.onRefreshComplete();
					listView.setResultSize(0);
				}

				break;
			case 1:
				FlightOrderListResponse responseMore = JSON.parseObject(msg
						.getData().getString("data"),
						FlightOrderListResponse.class);
				if (responseMore != null
						&& responseMore.getFlightOrderLists() != null) {
					List<FlightOrderList> orders = responseMore
							.getFlightOrderLists();
					// Load-more appends the page to the existing rows instead of clearing them.
					adapter.addAll(orders);
					listView.onLoadComplete();
					listView.setResultSize(orders.size());
					adapter.notifyDataSetChanged();
				} else {
					listView.onLoadComplete();
					listView.setResultSize(0);
					// the page was not loaded, so the next load asks for it again
					pageNO--;
				}

				break;

			}
		}
	};

	private RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Ids outside the four cases leave the status at 0.
			orderStatus = 0;
			switch (checkedId) {

			case R.id.radio_1:
				orderStatus = null;
				break;
			case R.id.radio_2:
				orderStatus = 100;
				break;
			case R.id.radio_3:
				orderStatus = 102;
				break;
			case R.id.radio_4://已完成
				orderStatus = 104;
				break;
			default:
				break;
			}
			// a new filter starts again from the first page
			pageNO = 1;
			// Scrolls back and shows the refresh indicator before the request, because the
			// handler's what 0 branch ends it with onRefreshComplete.
			listView.setSelectionFromTop(1, 0);
			listView.showRefresh();
			loadData(0);

		}
	};
	
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.d("cliclOnItem", position + "-" + adapter.getCount());
			// getItem(position - 1) treats list position 1 as the first adapter row, so the last
			// row's position equals adapter.getCount().
			if (position <= adapter.getCount()) {
				FlightOrderList order = adapter.getItem(position - 1);
				Intent info = new Intent(getActivity(),
						OrderDetailActivity.class);
				info.putExtra("orderId", order.getOrderID());
				startActivity(info);

			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		Log.i("slide", "ActivityFragment-onCreateView");
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_order, container, false);
			View totalBar = view.findViewById(R.id.status_bar_h);
			((HomeActivity) getActivity()).setTotalBar(totalBar);
			init();

		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;

	}

	public void init() {
		userId = BaseApplication.getInstance().getUserId_2();
		listView = (AutoListView) view.findViewById(R.id.list_view);
		adapter = new AirOrderAdapter(getActivity(),
				new ArrayList<FlightOrderList>());
		listView.setAdapter(adapter);
		listView.setPageSize(pageSize);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		listView.setOnItemClickListener(itemClick);

		radio_group = (RadioGroup) view.findViewById(R.id.radio_group);
		radio_group.setOnCheckedChangeListener(changeListener);

		loadData(0);

	}

	/**
	 * Sends nothing without a session ID, so no reply reaches the handler. The what argument
	 * chooses the handler branch: 0 replaces the rows and 1 appends them.
	 */
	private void loadData(int what) {
		if (BaseApplication.getInstance().getSessionID() != null) {
			ApiClientVolley client = new ApiClientVolley();
			JSONObject requestJson = new JSONObject();
			requestJson.put("pageNO", pageNO);
			requestJson.put("pageSize", pageSize);
			requestJson.put("userId", userId);
			requestJson.put("status", orderStatus);

			ApiRequest request = new ApiRequest("GetFlightOrderList",
					BaseApplication.getInstance().getSessionID(), requestJson,
					"1.0");
			client.send(request, handler, "load_order", what, getActivity());

		}

	}

	@Override
	public void onRefresh() {
		pageNO = 1;
		loadData(0);

	}

	@Override
	public void onLoad() {
		// Example: after page 1 is shown, pageNO becomes 2 and is requested with what 1. If that
		// reply has no order list, the handler lowers pageNO back to 1.
		pageNO++;
		Log.d("loading_more", pageNO + "");
		loadData(1);

	}
}
