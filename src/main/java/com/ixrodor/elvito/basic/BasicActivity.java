/*
 * Base for screens: it registers each activity with the activity list on create and removes it on
 * destroy. It also offers a shared loading dialog, toasts, text setting and navigation helpers.
 */
package com.ixrodor.elvito.basic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.elvito.R;

import com.ixrodor.elvito.util.ToastUtil;

/**
 * 界面基类: 加载框、提示、返回
 */
public class BasicActivity extends Activity {

	private ProgressDialog loadingDialog;
	/**
	 * Callers set this through setDialogLoadingText before showDialog, and it stays in effect for
	 * later calls.
	 */
	private String loadingText = "加载中...";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Dismissing first avoids leaving the dialog attached to a destroyed window.
		hideDialog();
		ActivityManager.getInstance().popActivity(this);
		super.onDestroy();
	}

	public void setDialogLoadingText(String text) {
		loadingText = text;
	}

	public void showDialog() {
		// One dialog per activity, created lazily and reused, with only its message refreshed.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this, R.style.MyDialogStyle);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		loadingDialog.setMessage(loadingText);
		loadingDialog.show();
	}

	public void hideDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void toastMsg(String msg) {
		ToastUtil.toastMsg(this, msg);
	}

	public void toastShortMsg(String msg) {
		ToastUtil.toastShortMsg(this, msg);
	}

	public void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	/** 标题栏返回 */
	public void returnBack(View view) {
		finish();
	}

	/** 回到已打开的界面cls, 关闭其上的界面 */
	public void backTo(Class<?> cls, boolean finishSelf) {
		Intent intent = new Intent(this, cls);
		// CLEAR_TOP finishes the screens above cls, and SINGLE_TOP makes the existing instance
		// receive the intent instead of being recreated.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		if (finishSelf) {
			finish();
		}
	}

	/** 回到界面cls; autoLogin为true时重新创建它并自动登录 */
	public void backToAndAutoLogin(Class<?> cls, boolean autoLogin) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("autoLogin", autoLogin);
		// Without SINGLE_TOP, CLEAR_TOP finishes and recreates cls, so its onCreate sees
		// autoLogin.
		intent.addFlags(autoLogin ? Intent.FLAG_ACTIVITY_CLEAR_TOP
				: Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
}
