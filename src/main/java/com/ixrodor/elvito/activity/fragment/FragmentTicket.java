/*
 * Hosts a two-button tab header that switches between two sibling fragments found by the tags
 * "prefixFragment" and "suffixFragment". Each click hides one and shows the other in a new
 * transaction. The root view is inflated once and reused across onCreateView calls, and the
 * remaining lifecycle overrides only log.
 */
package com.ixrodor.elvito.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import cn.com.elvito.HomeActivity;
import cn.com.elvito.R;

public class FragmentTicket extends Fragment {

	FragmentTransaction fragmentTransaction;
	FragmentManager fragmentManager;
	public FragmentHomePrefix fragmentHomePrefix;// 机票特惠
	public FragmentHomeSuffix fragmentHomeSuffix;// 国际机票
	LayoutInflater inflater;
	RadioButton prefixBtn, suffixBtn;
	Button cityPicker,pubParty;

	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("slide--", "ActivityFragment--onCreate");
		// getFragmentManager returns the manager that holds this fragment, so the tagged fragments
		// are looked up among its siblings, not in a child manager.
		fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentHomePrefix = (FragmentHomePrefix) fragmentManager
				.findFragmentByTag("prefixFragment");
		fragmentHomeSuffix = (FragmentHomeSuffix) fragmentManager
				.findFragmentByTag("suffixFragment");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// Inflated once; later calls reuse the cached view after detaching it from its old parent,
		// since a view can have only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_ticket_tab, container,
					false);
			prefixBtn = (RadioButton) view.findViewById(R.id.prefixItem);
			suffixBtn = (RadioButton) view.findViewById(R.id.suffixItem);
			prefixBtn.setOnClickListener(swapListener);
			suffixBtn.setOnClickListener(swapListener);
			// Hands the status bar spacer to the host, which must be a HomeActivity for this cast
			// to succeed.
			View totalBar=view.findViewById(R.id.status_bar_h);
			((HomeActivity)getActivity()).setTotalBar(totalBar);
			
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			Log.d("remove","removeView");
			parent.removeView(view);
		}
		return view;

	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("slide", "ActivityFragment--onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("slide", "FriendFragment--onStop");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("slide", "ActivityFragment--onDestroy");

	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	private View.OnClickListener swapListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A transaction can be committed only once, so each click begins a new one.
			fragmentTransaction = fragmentManager.beginTransaction();
			int clickId = v.getId();
			switch (clickId) {
			case R.id.prefixItem:
				// Looks both fragments up by tag on every click, rather than using the fields set
				// in onCreate.
				fragmentTransaction.hide(
						fragmentManager.findFragmentByTag("suffixFragment"))
						.show(fragmentManager
								.findFragmentByTag("prefixFragment")).commit();
				break;
			case R.id.suffixItem:
				fragmentTransaction.hide(
						fragmentManager.findFragmentByTag("prefixFragment"))
						.show(fragmentManager
								.findFragmentByTag("suffixFragment")).commit();
				break;
			}

		}
	};

}
