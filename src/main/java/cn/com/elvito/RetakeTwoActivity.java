/*
 * Middle step of the password reset. It shows the mobile number the code was sent to, checks a
 * six-character SMS code with the server, and lets the user request a new code after a 60-second
 * countdown. onCreate reads sagaID, companyID, loginName and linkMobile from the intent and starts
 * the countdown. The submit button sends CheckSMSValid and the resend button sends
 * GetResetPasswordSMSValid again; both replies come back through the same handler, keyed by
 * VALIDATE_SMS or RESEND_SMS. sendMsg and the MyCount timer share MOB_STATES: WAITING while
 * counting, REGET once the count ends, SENDING while a resend is in flight.
 */
package cn.com.elvito;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixrodor.elvito.basic.BaseApplication;
import com.ixrodor.elvito.basic.BasicActivity;
import com.ixrodor.elvito.net.ApiClientVolley;
import com.ixrodor.elvito.net.ApiRequest;
import com.ixrodor.elvito.net.ApiResponse;
import com.ixrodor.elvito.util.ToastUtil;
import com.ixrodor.elvito.util.Utils;

/**
 * 修改密码
 *
 */
public class RetakeTwoActivity extends BasicActivity {

    /**
     * Message codes passed to ApiClientVolley.send and matched in handler to tell the two replies
     * apart.
     */
    private final static int VALIDATE_SMS = 1;
    private final static int RESEND_SMS = 2;

    private EditText tv_validate_code;
    private TextView tv_mobile;
    private Button btn_resend;

    private String sagaID;
    private String companyID;
    private String loginName;
    private String linkMobile;
    private ProgressDialog progressDialog;
    /**
     * Values of MOB_STATES. The field starts at 0, which matches none of them, until beginCount in
     * onCreate sets WAITING.
     */
    public static final int SENDING = 11;
    public static final int WAITING = 12;
    public static final int REGET = 13;
    private int MOB_STATES;
    /**
     * The current countdown. beginCount creates a new one each time it is called, and onDestroy
     * cancels the one held here.
     */
    private MyCount count;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VALIDATE_SMS:
                    Log.d("msg-login", msg.getData().getString("data"));
                    submitRetakeBack(msg.getData().getString("data"));
                    break;
                case RESEND_SMS:
                    Log.d("msg-login", msg.getData().getString("data"));
                    resendBack(msg.getData().getString("data"));
                    break;
            }
        }
    };

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retake_two);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The extras are read only when sagaID is present; otherwise all four fields stay null.
        // linkMobile falls back to a fixed error text when its key is missing.
        if (bundle != null && bundle.containsKey("sagaID")) {
            linkMobile = bundle.getString("linkMobile", "号码获取错误");
            sagaID = bundle.getString("sagaID");
            companyID = bundle.getString("companyID");
            loginName = bundle.getString("loginName");
        }
        initView();
        //发送验证码之后  开始倒计时
        beginCount();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        count.cancel();
        BaseApplication.getInstance().getRequestQueue().cancelAll("login");
        super.onDestroy();
    }

    private void initView() {
        tv_validate_code = (EditText) findViewById(R.id.tv_validate_code);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        // Depends on onCreate having read the extras before initView is called.
        tv_mobile.setText(linkMobile);
        btn_resend = (Button) findViewById(R.id.btn_resend);
    }


    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.submit_btn:
                submitRetake();
                break;
            case R.id.btn_resend:
                sendMsg();
                break;

        }
    }

    /**
     * Accepts exactly six characters. An empty entry and any other length each get their own toast
     * and focus. Example: "12345" has length 5, so the six-character message is shown and false is
     * returned.
     */
    private boolean checkInput() {
        boolean isOk = false;
        int c_n_length = tv_validate_code.getText().toString().length();
        if (c_n_length == 0) {
            toastMsg("请输入验证码");
            setFocused(tv_validate_code);
        } else if (c_n_length != 6) {
            toastMsg("验证码为6位");
            setFocused(tv_validate_code);
        } else {
            return true;
        }

        return isOk;
    }

    private void submitRetake() {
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
            // Uses the current sagaID field, which resendBack may have replaced with a newer
            // value.
            requestJson.put("sagaID", sagaID);
            requestJson.put("smsValid", tv_validate_code.getText().toString());
            ApiRequest request = new ApiRequest("CheckSMSValid",
                    "android", requestJson, "1.0");
            client.send(request, handler, "loading", VALIDATE_SMS, this);
        }
    }

    /**
     * Dismisses the dialog shown by submitRetake. On a non-OK result the server's message is shown
     * and the user stays on this screen to try again.
     */
    private void submitRetakeBack(String resultData) {
        progressDialog.dismiss();
        if (Utils.isNullStr(resultData)) {
            ToastUtil.toastTestMsg(this, "请求异常");
            return;
        }
        JSONObject resJsonObject = JSON.parseObject(resultData);
        Log.d("resJsonObject.getInteger()",
                resJsonObject.getInteger("result") + "=" + ApiResponse.RESULT_CODE_OK);
        Log.d("resJsonObject.getInteger()",
                (resJsonObject.getInteger("result") == ApiResponse.RESULT_CODE_OK) + "");
        if (resJsonObject.getInteger("result") == ApiResponse.RESULT_CODE_OK) {
            Intent intent = new Intent(this, RetakeThreeActivity.class);
            intent.putExtra("sagaID", sagaID);
            startActivity(intent);
        } else {
            toastMsg(resJsonObject.getString("message"));
        }
    }

    /**
     * Sends the same request as RetakeActivity, using the companyID and loginName carried over. No
     * progress dialog is shown; the button text set in sendMsg reports the state instead.
     */
    private void resendSMS() {
        ApiClientVolley client = new ApiClientVolley(null, "android",
                "android");
        JSONObject requestJson = new JSONObject();
        requestJson.put("companyID", companyID);
        requestJson.put("loginName", loginName);
        ApiRequest request = new ApiRequest("GetResetPasswordSMSValid",
                "android", requestJson, "1.0");
        client.send(request, handler, "loading", RESEND_SMS, this);
    }

    /**
     * Restarts the countdown whatever the outcome, including an empty reply, so the resend button
     * reaches REGET again after another 60 seconds. A successful reply replaces sagaID, and later
     * code checks send the new value.
     */
    private void resendBack(String resultData) {
        if (Utils.isNullStr(resultData)) {
            ToastUtil.toastTestMsg(this, "请求异常");
        } else {
            JSONObject resJsonObject = JSON.parseObject(resultData);
            if (resJsonObject.getInteger("result") == ApiResponse.RESULT_CODE_OK) {
                sagaID = resJsonObject.getString("sagaID");
            } else {
                toastMsg(resJsonObject.getString("message"));
            }
        }
        beginCount();
    }

    private void setFocused(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    /**
     * Only REGET starts a resend. The state switches to SENDING first, so repeated taps just show
     * a toast. Taps while WAITING do nothing.
     */
    public void sendMsg() {
        switch (MOB_STATES) {
            case SENDING:
                toastShortMsg("正在发送，请稍等");//正在发送
                break;
            case REGET:
                MOB_STATES = SENDING;
                btn_resend.setText("发送中...");
                resendSMS();//重新获取
                break;
        }
    }

    private void beginCount() {
        MOB_STATES = WAITING;
        // 60 * 1000 ms in total with a 1000 ms tick gives the 60-second countdown shown on the
        // button.
        count = new MyCount(60 * 1000, 1000);
        count.start();
    }

    private class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Moving to REGET is what allows sendMsg to start a resend.
         */
        @Override
        public void onFinish() {
            btn_resend.setText("");
            MOB_STATES = REGET;
            btn_resend.setText("重新获取");

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 59,400 ms remaining shows as 59.
            btn_resend.setText(millisUntilFinished / 1000 + "秒后重发");

        }
    }


}
