/*
 * On each broadcast, reads the last saved server update reply from preferences, compares its
 * versionCode with the installed one, and offers a dialog to download the newer APK. The download
 * runs on a background thread that reports progress into a dialog the user cannot cancel. A
 * Handler created on the receiving thread posts the dismissal and then the install, or a failure
 * toast, back to that thread. With showLatest set, a failed reply and being up to date are also
 * reported.
 */
package cn.com.elvito.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixrodor.elvito.util.ConstantDownload;

import java.io.File;

/**
 * 版本更新广播：读取"update"/"up"中保存的服务器应答
 * {"result":1,"versionCode":2,"versionName":"1.1","url":"...apk","description":"..."}，
 * 有新版本时提示下载安装。showLatest为true（设置界面）时，已是最新版本也提示。
 */
public class UpdateReceiver extends BroadcastReceiver {

	/**
	 * Decides whether the quiet outcomes, a failed reply or no newer version, still produce a
	 * toast.
	 */
	private boolean showLatest;

	public UpdateReceiver(boolean showLatest) {
		this.showLatest = showLatest;
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		SharedPreferences sp = context.getSharedPreferences("update", Context.MODE_PRIVATE);
		// A missing entry parses as an empty object, whose result reads as 0 and so takes the
		// non-success branch.
		JSONObject up = JSON.parseObject(sp.getString("up", "{}"));
		if (up.getIntValue("result") != 1) {
			if (showLatest) {
				Toast.makeText(context, up.getString("message"), Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// Left at 0 if the lookup fails, so any positive server versionCode then counts as newer.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("UpdateReceiver", e + "");
		}
		// Example: with 3 installed, a server versionCode of 4 shows the dialog, while 3 does not.
		if (up.getIntValue("versionCode") > versionCode) {
			final String url = up.getString("url");
			new AlertDialog.Builder(context)
					.setTitle("发现新版本 " + up.getString("versionName"))
					.setMessage(up.getString("description"))
					.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							downLoadApk(context, url);
						}
					})
					.setNegativeButton("以后再说", null)
					.show();
		} else if (showLatest) {
			Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 下载新版本并安装
	 */
	private void downLoadApk(final Context context, final String url) {
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.setCancelable(false);
		pd.show();
		// Created here on the calling thread so that the posted runnables run there, where the
		// dialog and toast may be touched.
		final Handler handler = new Handler();
		new Thread() {
			@Override
			public void run() {
				try {
					final File file = ConstantDownload.getFileFromServer(url, pd);
					handler.post(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							installApk(context, file);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							Toast.makeText(context, "下载新版本失败", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}.start();
	}

	// 安装新版本
	private void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
