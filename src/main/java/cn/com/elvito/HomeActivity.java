/*
 * Hosts three fragments in a swipeable pager with three radio buttons as tabs, keeping the pager
 * position and the checked button in step. On creation it may log in again with stored
 * credentials, registers receivers for user-change and order-status broadcasts, and asks a server
 * for the latest version data, saving it to preferences and announcing it to an update receiver.
 * Network replies arrive on the handler, keyed by message code. A login reply stores session data
 * and reruns the resume path, which either queries the user or binds the push alias once. Back
 * must be pressed twice within two seconds to exit.
 */
package cn.com.elvito;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.Toast;

import cn.com.elvito.update.UpdateReceiver;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrodor.elvito.activity.fragment.FragmentMy;
import com.ixrodor.elvito.activity.fragment.FragmentOrder;
import com.ixrodor.elvito.activity.fragment.FragmentTicket;
import com.ixrodor.elvito.adapter.MyViewPagerAdapter;
import com.ixrodor.elvito.basic.ActivityManager;
import com.ixrodor.elvito.basic.BaseApplication;
import com.ixrodor.elvito.basic.SystemBarTintManager;
import com.ixrodor.elvito.net.ApiClientVolley;
import com.ixrodor.elvito.net.ApiRequest;
import com.ixrodor.elvito.net.ApiResponse;
import com.ixrodor.elvito.net.dto.UserDTO;
import com.ixrodor.elvito.net.response.LoginResponse;
import com.ixrodor.elvito.net.response.QueryUserResponse;
import com.ixrodor.elvito.review.MenuViewPager;
import com.ixrodor.elvito.task.LoginTask;
import com.ixrodor.elvito.util.ToastUtil;
import com.ixrodor.elvito.util.Utils;

import java.util.ArrayList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class HomeActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener {
	/**
	 * Message code handed to LoginTask and matched in the handler to route the login reply to
	 * loginBack.
	 */
	public static final int AUTO_LOGIN = 111;
	private PagerAdapter mAdapter;
	private MenuViewPager pager;
	private FragmentTicket fragmentTicket;
	private FragmentOrder fragmentOrder;
	private FragmentMy fragmentMy;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private int currentTabIndex = 0;
	private ArrayList<RadioButton> title = new ArrayList<RadioButton>();
	BaseApplication application;
	/**
	 * A broadcast with this action makes the activity query the user again.
	 */
	public static final String USER_MODIFY = "com.ixrodor.elvito.user.modify";
	private UserModifyDynamic userModifyDynamic;
	private ActivityManager activityManager;
	private boolean autoLogin;
	/**
	 * Lets JPush set the alias once per activity instance; JPush sets it false after the first
	 * call.
	 */
	private boolean loginPush = true;
	private OrderStatusChangedDynamic statusChangedDynamic;
	/**
	 * Message code handed to client.send and matched in the handler for the user-query reply.
	 */
	private final int LOAD_USER = 22;
	/**
	 * Built with no looper argument, so it is bound to the thread that creates the activity and
	 * handleMessage runs there, where it can touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_USER:// 获取用户信息回复
				Log.d("msg-loadUser", msg.getData().getString("data"));
				// The reply JSON sits under the bundle key "data"; only a result equal to
				// RESULT_CODE_OK changes the stored user.
				QueryUserResponse userResponse = JSON.parseObject(msg.getData()
						.getString("data"), QueryUserResponse.class);
				if (userResponse.getResult() == ApiResponse.RESULT_CODE_OK) {
					UserDTO userDTO = userResponse.getUserDTO();
					// 刷新我的界面
					application.setUser(userDTO);
					Log.e("saveuser", "saveuser");
					if (fragmentMy != null) {
						fragmentMy.initData();
					}
					// Runs after the user is saved; it does nothing after its first call.
					JPush();
				}
				break;
			case AUTO_LOGIN:
				Log.d("msg-login", msg.getData().getString("data"));
				HomeActivity.this.loginBack(msg.getData().getString("data"));
				break;
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);
		// The translucent status flag exists only from KitKat (API 19) on.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.transparent);
		activityManager = ActivityManager.getInstance();
		// Registers this activity with the shared ActivityManager, whose close() is later used to
		// exit.
		activityManager.pushActivity(this);
		activityManager.clearHisActivity();
		application = BaseApplication.getInstance();
		// Order matters: initView creates the pager and the fragment list that initViewPager
		// reads; run out of order, pager is null.
		initView();
		initTitle();
		initViewPager();
		// Logs the heap limit in KB; for example, 268435456 bytes gives 262144.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		Log.d("TAG", "Max memory is " + maxMemory + "KB");
		boundReceiver();
		autoLogin = getIntent().getBooleanExtra("autoLogin", false);
		if (autoLogin) {
			login();
		}
		// On first creation mUpdateReceiver is still null, so the unregister throws; the exception
		// is caught and printed before a fresh receiver is registered.
		unRegisterBroadcast();
		registerBroadcast();
		upLoadAPK();
	}

	@TargetApi(android.os.Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Each receiver is a new instance, so the unregister before it throws; the exception is caught
	 * and registration in finally still runs.
	 */
	private void boundReceiver() {

		userModifyDynamic = new UserModifyDynamic();
		IntentFilter intentDynamicFilter = new IntentFilter(USER_MODIFY);
		// Priority only orders delivery of ordered broadcasts: higher values receive first.
		intentDynamicFilter.setPriority(3);
		try {
			unregisterReceiver(userModifyDynamic);
		} catch (Exception e) {
			Log.d("boundReceiver", e.getMessage());
		} finally {
			registerReceiver(userModifyDynamic, intentDynamicFilter);
		}
		statusChangedDynamic = new OrderStatusChangedDynamic();
		IntentFilter orderDynamic = new IntentFilter(
				"com.ixrodor.elvito.ORDER_STATUS_CHANGE");
		orderDynamic.setPriority(4);
		try {
			unregisterReceiver(statusChangedDynamic);
		} catch (Exception e) {
		} finally {
			registerReceiver(statusChangedDynamic, orderDynamic);
		}
	}

	/**
	 * Each unregister sits in its own try because unregistering a receiver that is not registered
	 * throws.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBroadcast();
		try {
			unregisterReceiver(userModifyDynamic);
		} catch (Exception e) {

		}
		try {
			unregisterReceiver(statusChangedDynamic);
		} catch (Exception e) {

		}
	}

	/**
	 * On the user-modify action it queries the user again, then aborts the broadcast so
	 * lower-priority receivers of an ordered broadcast do not get it.
	 */
	private class UserModifyDynamic extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 自动刷新用户
			queryUser();
			abortBroadcast();
		}

	}

	/**
	 * Refreshes the order list and moves to tab 1, updating the index, the pager page and the
	 * checked button together.
	 */
	private class OrderStatusChangedDynamic extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("OrderStatusChangedDynamic", "HomeFragement");
			if (fragmentOrder != null) {
				fragmentOrder.onRefresh();
				currentTabIndex = 1;
				pager.setCurrentItem(1);
				title.get(1).setChecked(true);
			}
		}
	}

	/**
	 * Logs and then clears the stored session before sending, so getSessionID returns null until
	 * loginBack stores the new one. The reply comes back on the handler as AUTO_LOGIN.
	 */
	private void login() {
		Log.d("application.getSessionID()",
				application.getSessionID() + "");
		application.setSessionID(null);
		String userNo = application.getUserNO();
		String loginName = application.getLoginName();
		String passWord = application.getPassword();

		UserDTO userDTO = new UserDTO();
		userDTO.setUserNO(userNo);
		userDTO.setLoginName(loginName);
		userDTO.setPassword(passWord);
		new LoginTask(userDTO, handler, AUTO_LOGIN).login(this);
	}

	/**
	 * List order sets the page indices: 0 tickets, 1 orders, 2 my page. The tab buttons and the
	 * order receiver's index 1 depend on this.
	 */
	private void initView() {
		pager = (MenuViewPager) findViewById(R.id.pager);
		fragmentTicket = new FragmentTicket();
		fragmentOrder = new FragmentOrder();
		fragmentMy = new FragmentMy();
		fragments = new ArrayList<Fragment>();
		fragments.add(fragmentTicket);
		fragments.add(fragmentOrder);
		fragments.add(fragmentMy);
	}

	/**
	 * Button i selects page i. At start the button at currentTabIndex, which is 0, is checked.
	 */
	private void initTitle() {
		title.add((RadioButton) findViewById(R.id.title1));
		title.add((RadioButton) findViewById(R.id.title2));
		title.add((RadioButton) findViewById(R.id.title3));
		title.get(0).setOnClickListener(new MyOnClickListener(0));
		title.get(1).setOnClickListener(new MyOnClickListener(1));
		title.get(2).setOnClickListener(new MyOnClickListener(2));
		title.get(currentTabIndex).setChecked(true);
	}

	private class MyOnClickListener implements View.OnClickListener {
		private int index;

		public MyOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			currentTabIndex = index;
			pager.setCurrentItem(index);
			title.get(index).setChecked(true);
		}
	}

	/**
	 * The adapter gets the same list built in initView, and the pager starts on page 0.
	 */
	private void initViewPager() {
		mAdapter = new MyViewPagerAdapter(getSupportFragmentManager(),
				fragments);
		pager.setAdapter(mAdapter);
		pager.setOnPageChangeListener(this);
		pager.setCurrentItem(0);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Keeps the checked button in step when the user swipes. position is always 0 to 2, matching
	 * the three buttons.
	 */
	@Override
	public void onPageSelected(int position) {
		Log.i("slide", "onPageSelected+" + "agr0=" + position);
		title.get(position).setChecked(true);
	}

	/**
	 * Static, so it is shared by every instance. It stays true for the two-second window after the
	 * first Back press.
	 */
	private static Boolean isExit = false;

	/**
	 * Back triggers the double-press check. The method returns false for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	/**
	 * The first press shows a toast, sets the flag, and schedules a Timer task that clears it
	 * after 2000 ms on the timer's own thread. A second press while the flag is set closes through
	 * activityManager.
	 */
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(HomeActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT)
					.show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			activityManager.close();
		}
	}

	/**
	 * Shows the clicked view's id in a test toast; the switch has only a default branch, so
	 * nothing else happens.
	 */
	public void onClickView(View view) {
		ToastUtil.toastTestMsg(this, "click:"
				+ view.getId());
		switch (view.getId()) {

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		privateResume();
	}

	/**
	 * With no cached user it queries the user, whose reply then calls JPush; otherwise it calls
	 * JPush directly. Push is resumed on every call.
	 */
	private void privateResume() {
		application = BaseApplication.getInstance();
		if (application.getUser_2() == null) {
			queryUser();
		} else {
			JPush();
		}
		JPushInterface.resumePush(this);
	}

	/**
	 * Binds the push alias to the current user id once; the callback only logs the response code
	 * and alias.
	 */
	public void JPush() {
		Log.d("JPushInterface.isPushStopped(this)",
				JPushInterface.isPushStopped(this) + ":"
						+ application.getUserId_2() + ":" + loginPush);
		if (loginPush) {
			Log.e("loginJPush-b", "loginJPush-b");
			JPushInterface.setAlias(HomeActivity.this,
					application.getUserId_2(), new TagAliasCallback() {
						@Override
						public void gotResult(int responseCode, String alias,
								Set<String> tags) {
							Log.d("loginJPush", responseCode + "--" + alias);
						}
					});
			loginPush = false;
		}
	}

	/**
	 * Sends nothing when no user id is known. Otherwise it sends a QueryUser request with the
	 * current session and version "1.0"; the reply arrives as LOAD_USER with its JSON under
	 * "data".
	 */
	private void queryUser() {
		if (application.getUserId_2() != null) {
			ApiClientVolley client = new ApiClientVolley();

			JSONObject queryJson = new JSONObject();
			queryJson.put("userId", application.getUserId_2());
			ApiRequest request = new ApiRequest("QueryUser",
					application.getSessionID(), queryJson, "1.0");
			client.send(request, handler, "loadUserInfo", LOAD_USER, this);
		}
	}

	/**
	 * An empty reply or a non-OK result sends the user to LoginActivity. On success it stores the
	 * session, user id and secret key, reruns the resume path, and reloads the order fragment.
	 */
	private void loginBack(String resultData) {
		if (Utils.isNullStr(resultData)) {
			ToastUtil.toastTestMsg(this, "登录失效。请重新登录");
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			LoginResponse loginResponse = JSON.parseObject(resultData,
					LoginResponse.class);
			if (loginResponse.getResult() == ApiResponse.RESULT_CODE_OK) {
				BaseApplication application = BaseApplication.getInstance();
				application.setSessionID(loginResponse.getSessionID());
				application.setUserId(loginResponse.getUserID());
				application.setSecretKey(loginResponse.getSecretKey());
				privateResume();
				if (fragmentOrder != null) {
					fragmentOrder.init();
				}
			} else {
				ToastUtil.toastTestMsg(this, "登录失效。请重新登录");
				startActivity(new Intent(this, LoginActivity.class));
			}
		}
	}

	private UpdateReceiver mUpdateReceiver;
	private IntentFilter mIntentFilter;
	private final int UPLOAD_APK = 2167;
	/**
	 * Version endpoint queried by upLoadAPK for this package.
	 */
	private final String apiUrl = "https://appjk.example/mobile/android/last-version?packageName=cn.com.elvito";

	/**
	 * Posts to the version endpoint through the shared Volley queue, whose listeners run on the
	 * main thread by default.
	 */
	private void upLoadAPK() {
		Log.e("jimnri", "进入了更新");
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				apiUrl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("TAG-data", response);
						// An empty body is replaced by a failure JSON with result 0, so a value is
						// always stored.
						if (Utils.isNullStr(response)) {
							response = "{\"message\":\"请求失败。请检查网络！\",\"result\":\"0\"}";
							Log.e("TAG-data:null", response);
						}
						try {
							SharedPreferences sp = getSharedPreferences(
									"update", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("up", response);
							// commit writes synchronously, so the stored value is in place before
							// the broadcast below is sent.
							editor.commit();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Picked up by the UpdateReceiver registered in registerBroadcast under
						// the same action.
						sendBroadcast(new Intent("LePoint_auto_update"));
					}
				}, new Response.ErrorListener() {
					// On a network error the error is logged; nothing is stored or broadcast.
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("VolleyError", error + "");
						Message message = new Message();
						Bundle data = new Bundle();
						data.putString("data", "{\"message\":\"请求失败\",\"result\":\"0\"}");
					}
				});
		RequestQueue requestQueue = BaseApplication.getInstance().getRequestQueue();
		requestQueue.add(stringRequest);
	}

	/**
	 * 注册检测版本广播
	 */
	private void registerBroadcast() {
		mUpdateReceiver = new UpdateReceiver(false);
		mIntentFilter = new IntentFilter("LePoint_auto_update");
		registerReceiver(mUpdateReceiver, mIntentFilter);
	}

	/**
	 * Printing rather than rethrowing lets onCreate and onDestroy call this even when nothing is
	 * registered.
	 */
	private void unRegisterBroadcast() {
		try {
			unregisterReceiver(mUpdateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * getIdentifier returns 0 when the platform has no such dimen, and the height then stays 0.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Only on KitKat and later, where the status bar is made translucent, the view gets full width
	 * and the status bar's height. The new params are RelativeLayout ones and replace any the view
	 * had.
	 */
	public void setTotalBar(View view) {
		if (view != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			Log.d("setTotalBar", getStatusBarHeight() + "");
			view.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(
					android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
					getStatusBarHeight()));
		}
	}

}
