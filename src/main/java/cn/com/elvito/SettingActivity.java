/*
 * Settings screen that handles clicks for the update check, the suggestion and about screens, and
 * logout. The update check posts to a fixed address through the shared Volley queue. It stores the
 * reply, or a fixed failure JSON, in the "update" shared preferences under "up", then sends the
 * "LePoint_auto_update" broadcast, which the UpdateReceiver registered by this activity handles.
 * downLoadApk fetches a file on a worker thread and passes it to installApk, reporting failure to
 * the main thread through handler with DOWN_ERROR.
 */
package cn.com.elvito;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import cn.com.elvito.update.UpdateReceiver;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONException;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrodor.elvito.basic.BaseApplication;
import com.ixrodor.elvito.basic.BasicActivity;
import com.ixrodor.elvito.util.ConstantDownload;
import com.ixrodor.elvito.util.Utils;

import java.io.File;

/**
 * 设置界面
 *
 */
public class SettingActivity extends BasicActivity {

    private IntentFilter mIntentFilter;
    private UpdateReceiver mUpdateReceiver;
    private final String apiUrl = "https://update.example/mobile/android/last-version?packageName=cn.com.elvito";
    private final static int DOWN_ERROR = -3;

    /**
     * Bound to the main thread when the activity is created, so the worker in downLoadApk posts
     * DOWN_ERROR here to show its toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWN_ERROR:
                    // 下载apk失败
                    Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_LONG)
                            .show();
                    break;

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Unregistering first clears any earlier registration; when nothing is registered the call
        // throws, and unRegisterBroadcast catches that.
        unRegisterBroadcast();
        registerBroadcast();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * 监听
     *
     * @param view
     */
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.lyt_update:
                try {
                    upLoadAPK();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.suggest:
                startActivity(new Intent(this, SuggestActivity.class));
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_keep);
                break;
            case R.id.about:
                startActivity(new Intent(this, AboutActivity.class));
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_keep);
                break;
            case R.id.login_out:
                //退出登陆
                BaseApplication application = BaseApplication.getInstance();
                application.logout();
                // Logging out also stops push delivery before the login screen is opened.
                JPushInterface.stopPush(getApplicationContext());
                startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                break;
        }
    }

    /**
     * Asks the server for the latest version information. The result reaches UpdateReceiver only
     * through shared preferences and a broadcast, never as a return value.
     */
    private void upLoadAPK() {
        // 1.创建请求
        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.e("TAG-data", response);
                // An empty body is replaced by a failure JSON whose result is "0", so the receiver
                // finds a message to show rather than an empty value.
                if (Utils.isNullStr(response)) {
                    response = "{\"message\":\"请求失败。请检查网络！\",\"result\":\"0\"}";
                    Log.e("TAG-data:null", response);
                }
                try {
                    SharedPreferences sp = getSharedPreferences("update", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // The reply travels to the receiver through preferences rather than the
                    // intent; commit writes synchronously, before the broadcast is sent.
                    editor.putString("up", response);
                    editor.commit();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 收到data之后 发送广播对值进行接收处理
                sendBroadcast(new Intent("LePoint_auto_update"));

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("VolleyError", error + "");
                Message message = new Message();
                Bundle data = new Bundle();
                data.putString("data", "{\"message\":\"请求失败\",\"result\":\"0\"}");
                // Stores the same JSON shape as the empty-body case and then broadcasts, so the
                // receiver handles both failure paths the same way.
                getSharedPreferences("update", MODE_PRIVATE).edit().putString("up", data.getString("data")).commit();
                sendBroadcast(new Intent("LePoint_auto_update"));
            }
        });
        // 2.添加到队列
        RequestQueue queue = BaseApplication.getInstance().getRequestQueue();
        queue.add(stringRequest);

    }


    private void registerBroadcast() {
        mUpdateReceiver = new UpdateReceiver(true);
        // Listens for the same action that upLoadAPK broadcasts.
        mIntentFilter = new IntentFilter("LePoint_auto_update");
        registerReceiver(mUpdateReceiver, mIntentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBroadcast();
    }

    private void unRegisterBroadcast() {
        try {
            // Also reached from onCreate before any registration, when mUpdateReceiver is still
            // null.
            unregisterReceiver(mUpdateReceiver);
        } catch (Exception e) {
            //广播可能已经被反注册
            e.printStackTrace();
        }
    }

    @Override
    public void returnBack(View view) {
        finish();
    }


    /**
     * 下载新版本
     * <p/>
     * <p/>
     * 下载apk
     */
    protected void downLoadApk() {
        // The dialog cannot be cancelled by the user and is dismissed from the worker thread on
        // both success and failure.
        final ProgressDialog pd; // 进度条对话框
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.setCancelable(false);
        pd.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = ConstantDownload.getFileFromServer("url", pd);
                    // Waits 3000 ms after the download returns before the install screen is
                    // opened.
                    sleep(3000);
                    installApk(file);
                    pd.dismiss(); // 结束掉进度条对话框
                } catch (Exception e) {
                    pd.dismiss();
                    // A toast needs a thread with a looper, so the error is handed to handler on
                    // the main thread.
                    Message msg = new Message();
                    msg.what = DOWN_ERROR;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    //安装新版本
    protected void installApk(File file) {
        // ACTION_VIEW with the package-archive MIME type asks the system to open the file in its
        // package installer.
        Intent intent = new Intent();
        // 执行动作
        intent.setAction(Intent.ACTION_VIEW);
        // 执行的数据类型
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }


}
