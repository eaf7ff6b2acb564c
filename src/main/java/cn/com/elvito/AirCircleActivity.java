/*
 * Round-trip booking screen that stacks the outbound and return fragments in one container and
 * toggles which one is visible from the two radio buttons at the top. Both fragments stay added,
 * so each keeps its own state while hidden.
 */
package cn.com.elvito;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import com.ixrodor.elvito.activity.fragment.FragmentCircleBookPrefix;
import com.ixrodor.elvito.activity.fragment.FragmentCircleBookSuffix;
import com.ixrodor.elvito.basic.BasicActivity;

/**
 * 往返机票：去程、返程两个页面，用顶部的两个单选按钮切换
 */
public class AirCircleActivity extends BasicActivity {

	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_air_circle_book);
		fragmentManager = getFragmentManager();
		// On recreation the fragment manager restores both tagged fragments by itself, so adding
		// them again would stack duplicates.
		if (savedInstanceState == null) {
			FragmentCircleBookSuffix suffix = new FragmentCircleBookSuffix();
			fragmentManager.beginTransaction()
					.add(R.id.fragment, new FragmentCircleBookPrefix(), "prefixFragment")
					.add(R.id.fragment, suffix, "suffixFragment")
					.hide(suffix).commit();
		}
	}

	/**
	 * 去程/返程切换
	 */
	public void onClickView(View view) {
		switch (view.getId()) {
		// Fragments are found by the tags given in onCreate, so the tags here and there must stay
		// in step.
		case R.id.prefix_radio:
			fragmentManager.beginTransaction()
					.hide(fragmentManager.findFragmentByTag("suffixFragment"))
					.show(fragmentManager.findFragmentByTag("prefixFragment")).commit();
			break;
		case R.id.suffix_radio:
			fragmentManager.beginTransaction()
					.hide(fragmentManager.findFragmentByTag("prefixFragment"))
					.show(fragmentManager.findFragmentByTag("suffixFragment")).commit();
			break;
		}
	}
}
