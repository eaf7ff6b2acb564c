/*
 * Like the prefix list fragment, it inflates the layout once, fills the list with eleven random
 * prices through AirTicketBookAdapter and reuses the cached view afterwards. Its getData also
 * writes a fixed text into the tv_satrt_date view. That view must already exist, and onCreateView
 * ensures this by calling getData right after inflating.
 */
package com.ixrodor.elvito.activity.fragment;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.elvito.R;

import com.ixrodor.elvito.adapter.AirTicketBookAdapter;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FragmentCircleBookSuffix extends Fragment {

	private View view = null;
	private ListView listView;
	private AirTicketBookAdapter adapter;
	private JSONArray list;

	LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		Log.i("slide", "ActivityFragment-onCreateView");
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_air_circle_book,
					container, false);
			listView = (ListView) view.findViewById(R.id.list_view);
			// getData reads from view, so this call has to stay after the inflate above.
			list = getData();
			adapter = new AirTicketBookAdapter(getActivity(),list);
			listView.setAdapter(adapter);
			
		}
		// The cached view is detached from any previous parent, since a view can be attached to
		// only one.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	public JSONArray getData() {
		((TextView)view.findViewById(R.id.tv_satrt_date)).setText("7-19 周五");
		JSONArray array=new JSONArray();
		
		Random random=new  Random();  
		// Builds eleven entries, each with a price drawn from 0 to 999 and stored as text.
		for(int i=0;i<11;i++){
			long price=random.nextInt(1000);
			JSONObject priceJ=new JSONObject();
			try {
				priceJ.put("price", String.valueOf(price));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(priceJ);
		}
		return array;
	}

}
