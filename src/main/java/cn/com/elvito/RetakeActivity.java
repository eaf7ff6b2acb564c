/*
 * First step of a password reset. It collects an account name, a company number and a
 * four-character image captcha, checks them on the device, then asks the server to text a
 * validation code to that account. onCreate draws a captcha from the shared Code singleton, and
 * onClickView either redraws it or starts submitRetake. submitRetake validates the fields, shows
 * the progress dialog and sends the request with handler as the callback; handler routes message 1
 * to loginBack. On success, loginBack passes the returned mobile number and sagaID, plus the
 * entered company number and login name, to RetakeTwoActivity.
 */
package cn.com.elvito;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixrodor.elvito.basic.BaseApplication;
import com.ixrodor.elvito.basic.BasicActivity;
import com.ixrodor.elvito.net.ApiClientVolley;
import com.ixrodor.elvito.net.ApiRequest;
import com.ixrodor.elvito.net.ApiResponse;
import com.ixrodor.elvito.util.Code;
import com.ixrodor.elvito.util.ToastUtil;
import com.ixrodor.elvito.util.Utils;

/**
 * 修改密码
 *
 */
public class RetakeActivity extends BasicActivity {

    private EditText person_num;
    private EditText company_num;
    private EditText validate_tv;

    private ImageView validate_img;
    private ProgressDialog progressDialog;

    /**
     * Receives the network reply from ApiClientVolley.send. Message what 1 matches the code passed
     * in submitRetake, and the reply text is carried under the "data" bundle key.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.d("msg-login", msg.getData().getString("data"));
                    loginBack(msg.getData().getString("data"));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retake);
        validate_img = (ImageView) findViewById(R.id.validate_img);
        // The picture shown here and the code checkInput compares against both come from the same
        // Code singleton.
        validate_img.setImageBitmap(Code.getInstance().createBitmap());
        Log.d("code-", Code.getInstance().getCode());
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
        // Drops pending requests tagged "loading", the tag submitRetake sends with, so a reply for
        // this screen is not delivered after it is destroyed.
        BaseApplication.getInstance().getRequestQueue().cancelAll("loading");
        super.onDestroy();
    }

    private void initView() {
        person_num = (EditText) findViewById(R.id.person_num);
        company_num = (EditText) findViewById(R.id.company_num);
        validate_tv = (EditText) findViewById(R.id.validate_tv);
    }


    /**
     * Called from the layout by view id: tapping the captcha image draws a new code, and the
     * submit button starts the request.
     */
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.validate_img:
                validate_img.setImageBitmap(Code.getInstance().createBitmap());
                Log.d("code-", Code.getInstance().getCode());
                break;
            case R.id.submit_btn:
                submitRetake();
                break;
        }
    }

    /**
     * Checks the fields in screen order and stops at the first failure, showing a toast and
     * focusing that field. It returns true only when every field is filled and the captcha
     * matches. Both sides are lowercased before comparing, so an entry of "aB3x" matches a stored
     * "Ab3X".
     */
    private boolean checkInput() {
        boolean isOk = false;
        int c_n_length = person_num.getText().toString().length();
        if (c_n_length == 0) {
            toastMsg("请输入账号");
            setFocused(person_num);
            return isOk;
        }
        int l_n_length = company_num.getText().toString().length();
        if (l_n_length == 0) {
            toastMsg("请输入公司编号");
            setFocused(company_num);
            return isOk;
        }
        int l_p_length = validate_tv.getText().toString().length();
        if (l_p_length == 0) {
            toastMsg("请输入验证码");
            setFocused(validate_tv);
            return isOk;
        } else if (l_p_length != 4) {
            toastMsg("验证码为4位");
            setFocused(validate_tv);
            return isOk;
        }
        if (!validate_tv
                .getText()
                .toString()
                .toLowerCase()
                .equals(Code.getInstance().getCode().toLowerCase())) {
            // Focus is not moved here; the message tells the user they can tap the image to get a
            // new code.
            toastMsg("验证码输入错误（点击更换）");
            return isOk;
        }
        return true;
    }

    private void submitRetake() {
        if (checkInput()) {
            // The dialog is created once and reused across submissions; loginBack dismisses it.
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
            // These two values identify the account; RetakeTwoActivity later sends the same
            // request with them again to resend the SMS.
            requestJson.put("companyID", company_num.getText().toString());
            requestJson.put("loginName", person_num.getText().toString());
            ApiRequest request = new ApiRequest("GetResetPasswordSMSValid",
                    "android", requestJson, "1.0");
            // The "loading" tag lets onDestroy cancel the request, and what code 1 is the case
            // handler switches on.
            client.send(request, handler, "loading", 1, this);
        }
    }

    /**
     * Runs on the main thread via handler. An empty reply only shows a generic request error.
     * Otherwise the "result" field decides between moving on and a fixed user-not-found message,
     * whatever message the server sent.
     */
    private void loginBack(String resultData) {
        progressDialog.dismiss();
        if (Utils.isNullStr(resultData)) {
            ToastUtil.toastTestMsg(this, "请求异常");
            return;
        }
        JSONObject resJsonObject = JSON.parseObject(resultData);
        if (resJsonObject.getInteger("result") == ApiResponse.RESULT_CODE_OK) {
            Intent intent = new Intent(this, RetakeTwoActivity.class);
            intent.putExtra("linkMobile",resJsonObject.getString("linkMobile"));
            intent.putExtra("sagaID",resJsonObject.getString("sagaID"));
            // Company number and login name are reread from the fields so the next screen can
            // resend the SMS for the same account.
            intent.putExtra("companyID", company_num.getText().toString());
            intent.putExtra("loginName", person_num.getText().toString());
            startActivity(intent);
        } else {
            toastMsg("用户不存在!");
        }
    }

    /**
     * Makes the view focusable in touch mode before requesting focus, so the request also takes
     * effect while the user is using touch input.
     */
    private void setFocused(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }


}
