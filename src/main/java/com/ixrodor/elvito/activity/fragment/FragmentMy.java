/*
 * Shows the signed-in user's profile header and a menu of links to other screens, reading
 * everything from the application-wide user in BaseApplication.getInstance().getUser_2().
 * onCreateView inflates the layout once, wires the shared click listener and fills the header
 * through initData. onResume calls initData again, so the name, gender icon, head image and
 * passenger row follow the current user on each resume. The head image is fetched asynchronously
 * through the application's Volley request queue and set when the bitmap arrives.
 */
package com.ixrodor.elvito.activity.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elvito.EditUserInfoActivity;
import cn.com.elvito.HomeActivity;
import cn.com.elvito.ModifyPassActivity;
import cn.com.elvito.PassengerManageActivity;
import cn.com.elvito.R;
import cn.com.elvito.SettingActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.ixrodor.elvito.basic.BaseApplication;
import com.ixrodor.elvito.net.dto.UserDTO;
import com.ixrodor.elvito.review.RoundImageView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FragmentMy extends Fragment {

	/**
	 * Cached root view, kept across onCreateView calls so the layout is inflated and wired only
	 * once per fragment instance.
	 */
	private View view = null;
	LayoutInflater inflater;
	/**
	 * Set only after the view fields are bound; initData checks it, so a call before onCreateView
	 * does nothing instead of touching null views.
	 */
	private boolean viewPrepared = false;
	private RoundImageView headImg;
	private TextView nameTV;
	private ImageView img_sex;

	/**
	 * Shared by every clickable row, and each case opens one activity; the edit button and the
	 * info row both open the same edit screen.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.modify_pass:
				Intent passIntent = new Intent(getActivity(),
						ModifyPassActivity.class);
				startActivity(passIntent);
				break;
			case R.id.setting:
				Intent setIntent = new Intent(getActivity(),
						SettingActivity.class);
				startActivity(setIntent);
				getActivity().overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_keep);
				break;

			case R.id.edit:
			case R.id.lty_info:
				Intent editIntent = new Intent(getActivity(),
						EditUserInfoActivity.class);
				startActivity(editIntent);
				break;
			case R.id.lty_psg:
				Intent psgIntent = new Intent(getActivity(),
						PassengerManageActivity.class);
				startActivity(psgIntent);
				break;
			default:
				break;
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		Log.i("slide", "ActivityFragment-onCreateView");
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_my, container, false);
			view.findViewById(R.id.lty_info).setOnClickListener(onClickListener);
			// The passenger row shows only when buyOthers is exactly 1. The null checks guard
			// against a missing user and against unboxing a null Integer, and any other value
			// hides the row and its divider.
			if (BaseApplication.getInstance().getUser_2() != null
					&& BaseApplication.getInstance().getUser_2().getBuyOthers() != null
					&& BaseApplication.getInstance().getUser_2().getBuyOthers()==1) {
				view.findViewById(R.id.lty_psg).setVisibility(View.VISIBLE);
				view.findViewById(R.id.line_psg).setVisibility(View.VISIBLE);
				view.findViewById(R.id.lty_psg).setOnClickListener(
						onClickListener);
			} else {
				view.findViewById(R.id.lty_psg).setVisibility(View.GONE);
				view.findViewById(R.id.line_psg).setVisibility(View.GONE);
			}
			
			view.findViewById(R.id.setting).setOnClickListener(onClickListener);
			view.findViewById(R.id.edit).setOnClickListener(onClickListener);
			view.findViewById(R.id.modify_pass).setOnClickListener(
					onClickListener);
			View totalBar = view.findViewById(R.id.status_bar_h);
			((HomeActivity) getActivity()).setTotalBar(totalBar);
			headImg = (RoundImageView) view.findViewById(R.id.head_img);
			nameTV = (TextView) view.findViewById(R.id.name);
			img_sex = (ImageView) view.findViewById(R.id.img_sex);
			viewPrepared = true;
			initData();
		}
		// A view can have only one parent, so the cached view is detached from its previous
		// container before it is returned for reattachment.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;

	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

	public void initData() {
		if (viewPrepared) {
			UserDTO user = getUser();
			if (user != null) {
				nameTV.setText(user.getName());

				// A gender of 0 selects the woman icon; null or any other value falls through to
				// the man icon.
				if (user.getGender() != null && user.getGender() == 0) {
					img_sex.setImageResource(R.drawable.woman);
				} else {
					img_sex.setImageResource(R.drawable.man);
				}
				loadImg(user.getImage(), headImg);
				// The rule from onCreateView is recomputed here so the row follows the current
				// user on every resume, not just the state at inflation.
				if (BaseApplication.getInstance().getUser_2() != null
						&& BaseApplication.getInstance().getUser_2()
								.getBuyOthers() != null
						&& BaseApplication.getInstance().getUser_2()
								.getBuyOthers() == 1) {
					view.findViewById(R.id.lty_psg).setVisibility(
							View.VISIBLE);
					view.findViewById(R.id.line_psg).setVisibility(
							View.VISIBLE);
					view.findViewById(R.id.lty_psg).setOnClickListener(
							onClickListener);
				} else {
					view.findViewById(R.id.lty_psg)
							.setVisibility(View.GONE);
					view.findViewById(R.id.line_psg).setVisibility(
							View.GONE);
				}
			}
		}
	}

	private UserDTO getUser() {
		return BaseApplication.getInstance().getUser_2();
	}

	/**
	 * Does nothing when the URL or target view is null; otherwise it queues the request, and the
	 * bitmap is applied later in the response callback.
	 */
	private void loadImg(String url, final ImageView imgView) {
		if (url != null && imgView != null) {
			Log.d("headurl", url);
			try {
				// A max width and height of 0 make Volley decode at full size, and RGB_565 stores
				// two bytes per pixel instead of four.
				ImageRequest imageRequest = new ImageRequest(url,
						new Response.Listener<Bitmap>() {

							@Override
							public void onResponse(Bitmap response) {
								Log.d("response", (response == null) + "");
								if (response != null) {
									imgView.setImageBitmap(response);
								}
							}
						}, 0, 0,
						Bitmap.Config.RGB_565, new Response.ErrorListener() {

							// On failure the view keeps whatever image it already showed.
							@Override
							public void onErrorResponse(VolleyError error) {

							}
						});
				BaseApplication.getInstance().getRequestQueue().add(imageRequest);
			} catch (Exception e) {
				Log.e("imgVolley", "imgVolley ERROR");
			}
		}
	}

}
