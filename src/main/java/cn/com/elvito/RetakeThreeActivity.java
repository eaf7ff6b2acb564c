/*
 * Last step of the password reset. It takes a new password twice, checks it on the device, and
 * sends its MD5 hash to the server together with the sagaID received from RetakeTwoActivity.
 * onClickView calls submitAction, which validates, shows the dialog and sends the request. handler
 * routes message 1 to submitBack, which returns to LoginActivity on success and otherwise shows
 * the server's message.
 */
package cn.com.elvito;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixrodor.elvito.basic.BaseApplication;
import com.ixrodor.elvito.basic.BasicActivity;
import com.ixrodor.elvito.net.ApiClientVolley;
import com.ixrodor.elvito.net.ApiRequest;
import com.ixrodor.elvito.net.ApiResponse;
import com.ixrodor.elvito.util.MD5Helper;
import com.ixrodor.elvito.util.ToastUtil;
import com.ixrodor.elvito.util.Utils;

/**
 * 修改密码
 *
 */
public class RetakeThreeActivity extends BasicActivity {

    private EditText tv_new_pass;
    private EditText tv_confirm_pass;

    private ProgressDialog progressDialog;
    private String sagaID;

    /**
     * Message what 1 matches the code given in submitAction; the reply text is carried under the
     * "data" key.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.d("msg-login", msg.getData().getString("data"));
                    submitBack(msg.getData().getString("data"));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retake_three);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // sagaID identifies the reset begun on the earlier screens and is the only value this
            // screen carries forward from them.
            sagaID = bundle.getString("sagaID");
        }
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        BaseApplication.getInstance().getRequestQueue().cancelAll("login");
        super.onDestroy();
    }

    private void initView() {
        tv_new_pass = (EditText) findViewById(R.id.tv_new_pass);
        tv_confirm_pass = (EditText) findViewById(R.id.tv_confirm_pass);
    }


    /**
     * Every click routed here submits, whatever the view's id.
     */
    public void onClickView(View view) {
        submitAction();
    }

    /**
     * Checks the new password, then the confirmation, stopping at the first problem. Each branch
     * shows a toast and focuses its field, except the mismatch branch, which only shows a toast.
     * Example: "abc123" and "abc124" both meet the six-character minimum but are not equal, so
     * false is returned.
     */
    private boolean checkInput() {
        boolean isOk = false;
        int l_p_length = tv_new_pass.getText().toString().length();
        if (l_p_length == 0) {
            toastMsg("请输入新密码");
            setFocused(tv_new_pass);
        }else if(l_p_length < 6){
            toastMsg("密码不能小于6位");
            setFocused(tv_new_pass);
        }else{
            int l_n_length = tv_confirm_pass.getText().toString().length();
            if (l_n_length == 0) {
                toastMsg("请输入确认密码");
                setFocused(tv_confirm_pass);
            }else if(l_n_length < 6){
                toastMsg("确认密码不能小于6位");
                setFocused(tv_confirm_pass);
            }else{
                if(!tv_new_pass.getText().toString().equals(tv_confirm_pass.getText().toString())){
                    toastShortMsg("两次输入不一致");
                }else{
                    return true;
                }
            }
        }
        // Reached only from the failure branches, where isOk is still false.
        return isOk;
    }

    private void submitAction() {
        if (checkInput()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this,
                        R.style.MyDialogStyle);
            }
            progressDialog.setMessage("请求中...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            ApiClientVolley client = new ApiClientVolley(null, "android",
                    "android");
            JSONObject requestJson = new JSONObject();
            // Only the hash of the new password is sent; the confirmation field is used just for
            // the check on the device.
            requestJson.put("newPassword", MD5Helper.getMD5(tv_new_pass.getText().toString()));
            requestJson.put("sagaID", sagaID);
            ApiRequest request = new ApiRequest("ResetPassword",
                    "android", requestJson, "1.0");
            // What code 1 is what makes handler call submitBack.
            client.send(request, handler, "modifyPass", 1, this);
        }
    }

    /**
     * Dismisses the dialog shown by submitAction before reading the reply, so it closes on every
     * outcome.
     */
    private void submitBack(String resultData) {
        progressDialog.dismiss();
        if (Utils.isNullStr(resultData)) {
            ToastUtil.toastTestMsg(this, "请求异常");
            return;
        }
        // The reply is mapped onto ApiResponse here, so its message can be shown directly on
        // failure.
        ApiResponse response = JSON.parseObject(resultData,ApiResponse.class);
        if (response.getResult() == ApiResponse.RESULT_CODE_OK) {
            toastShortMsg("修改成功");
            // On success the user is taken back to the login screen through BasicActivity.backTo.
            backTo(LoginActivity.class,false);
        } else {
            toastShortMsg(response.getMessage());
        }

    }



    /**
     * Enabling touch-mode focusability first lets requestFocus take effect while the user is using
     * touch input.
     */
    private void setFocused(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

}
