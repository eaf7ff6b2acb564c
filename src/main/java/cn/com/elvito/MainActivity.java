/*
 * Starts a splash screen and, after 3000 ms, sends the user to one of two screens based on what
 * BaseApplication holds. An existing session opens HomeActivity directly. Saved credentials open
 * HomeActivity with the autoLogin extra. Otherwise LoginActivity opens.
 */
package cn.com.elvito;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;

import com.ixrodor.elvito.basic.BaseApplication;
import com.ixrodor.elvito.basic.BasicActivity;
import com.ixrodor.elvito.basic.SystemBarTintManager;

public class MainActivity extends BasicActivity {

	private final int TIME_LIMIT = 3000;
	private boolean autoLogin = false;

	private BaseApplication baseApplication;
	
	SystemBarTintManager mTintManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		//检查是否登录过
		autoLogin();
		
		// TIME_LIMIT is both the message code and the delay, so the handler's TIME_LIMIT case runs
		// skip 3000 ms after creation.
		handler.sendEmptyMessageDelayed(TIME_LIMIT, TIME_LIMIT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected void onDestroy() {
		// Drops the pending delayed message so skip does not run after the activity is destroyed.
		handler.removeMessages(TIME_LIMIT);
		super.onDestroy();
	}

	/**
	 * Sets autoLogin only when the customer number, login name and password are all non-null.
	 */
	private void autoLogin() {
		baseApplication = BaseApplication.getInstance();//获取applicaton
		//客户编号
		String userNo = baseApplication.getUserNO();
		//登录用户名
		String loginName = baseApplication.getLoginName();
		//登录密码
		String passWord = baseApplication.getPassword();
		if (userNo != null && loginName != null && passWord != null) {
			autoLogin = true;
		}

		 Log.d("autoLogin(userNo)", userNo+"");
		 Log.d("autoLogin(loginName)", loginName+"");
		 Log.d("autoLogin(passWord)", (passWord != null)+"");
		 Log.d("autoLogin(autoLogin)", autoLogin+"");
	}

	/**
	 * 延长时间页面跳转
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case TIME_LIMIT:
				skip();
				break;
			}
		};
	};

	private void skip() {
		BaseApplication application = BaseApplication.getInstance();
		// A live session needs userId_2, the session ID and the client key all non-null, and it
		// takes priority over autoLogin.
		if (application.getUserId_2() != null && application.getSessionID() != null && application.getClientKey() != null) {
			// 直接进入主内容界面
			Intent intent = new Intent(this,HomeActivity.class);
			startActivity(intent);
		} else if(autoLogin){
			//自动登录
			Intent intent = new Intent (this, HomeActivity.class);
			intent.putExtra("autoLogin", true);
			startActivity(intent);
		}else {
			// 跳转到登录界面
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
		}
	}

}
