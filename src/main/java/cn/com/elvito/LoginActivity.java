/*
 * Collects a customer number, login name and password, checks them, and sends a "Login" API
 * request whose reply comes back as handler message 1 and is passed to loginBack. On success
 * loginBack saves the session ID, user ID, secret key and the entered credentials (password as
 * MD5) in BaseApplication, opens HomeActivity and finishes. Next time, initView fills the number
 * and name fields from those saved values. onCreate clears the activity history and, when started
 * with the isRelogin extra, shows a notice that the account signed in on another device. Two back
 * presses within two seconds close the app through ActivityManager.
 */
package cn.com.elvito;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixrodor.elvito.basic.ActivityManager;
import com.ixrodor.elvito.basic.BaseApplication;
import com.ixrodor.elvito.basic.BasicActivity;
import com.ixrodor.elvito.net.ApiClientVolley;
import com.ixrodor.elvito.net.ApiRequest;
import com.ixrodor.elvito.net.ApiResponse;
import com.ixrodor.elvito.net.dto.UserDTO;
import com.ixrodor.elvito.net.request.LoginCommand;
import com.ixrodor.elvito.net.response.LoginResponse;
import com.ixrodor.elvito.util.MD5Helper;
import com.ixrodor.elvito.util.ToastUtil;
import com.ixrodor.elvito.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BasicActivity {

    private EditText loginNum;
    private EditText loginPass;//密码
    private EditText customNum;//客户编号
    private CheckBox showPassCheckBox;
    /**
     * Read from the "isRelogin" intent extra in onCreate; it is false when the extra is absent.
     */
    private boolean isRelogin = false;// 是否是重复登录
    private ActivityManager activityManager;
    BaseApplication application;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    Log.d("msg-login", msg.getData().getString("data"));
                    loginBack(msg.getData().getString("data"));
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activityManager = ActivityManager.getInstance();
        activityManager.clearHisActivity();// 清除历史Activity
        isRelogin = getIntent().getBooleanExtra("isRelogin", false);
        application = BaseApplication.getInstance();
        if (isRelogin) {
            reloginDialog();
        }
        initView();

        Log.d("getAndroidOSVersion", getAndroidOSVersion() + "");
    }

    /**
     * Parses the Build.VERSION.SDK string and returns 0 if it is not a number; here the result is
     * only logged.
     */
    public static int getAndroidOSVersion() {
        int osVersion;
        try {
            osVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            osVersion = 0;
        }
        return osVersion;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Cancels queued requests tagged "login", the tag used in login(), so no reply is
        // delivered to this destroyed activity.
        BaseApplication.getInstance().getRequestQueue().cancelAll("login");
        super.onDestroy();
    }


    /**
     * 初始化控件
     */
    private void initView() {
      loginPass = (EditText) findViewById(R.id.login_pass);
      loginNum = (EditText) findViewById(R.id.login_mun);
      // Prefills from the values loginBack stored after a successful login; a null value leaves
      // the field empty.
      if(application.getLoginName() != null){
    	  loginNum.setText(application.getLoginName());
      }
      customNum = (EditText) findViewById(R.id.custom_num);
      if(application.getUserNO() != null){
    	  customNum.setText(application.getUserNO());
      }
      showPassCheckBox = (CheckBox) findViewById(R.id.show_pass_check);
    }

    /**
     * 另一个用户登录
     */
    private void reloginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您的账号在其他设备登录");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 点击事件处理
     * 
     * @param view
     */
    @SuppressWarnings("deprecation")
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.show_pass_check:
                // Either branch then refocuses the password field and moves the cursor to the end
                // of the text, so typing continues after the last character.
                if (showPassCheckBox.isChecked()) {

                    loginPass.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());// 显示密码

                    setFocused(loginPass);
                    Editable etext = loginPass.getText();
                    Selection.setSelection(etext, etext.length());// 调整光标到最后

                } else {
                    loginPass.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());// 隐藏密码

                    setFocused(loginPass);
                    Editable etext = loginPass.getText();
                    Selection.setSelection(etext, etext.length());// 调整光标到最后
                }
                break;

            case R.id.login_btn:
                // 登录点击事件处理

                login();

                break;
            case R.id.retake_pass:
                // 忘记密码事件处理
                startActivity(new Intent(this, RetakeActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * 连续按两次返回键退出程序
     * 
     */
    private static Boolean isExit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key runs the exit logic, yet false is returned for every key, back
        // included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }

    /**
     * Example: a press at 0 s sets isExit and shows the toast, a second press at 1.5 s closes the
     * app, while a press at 2.5 s finds isExit reset and starts over.
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; //重置变量
                }
            }, 2000);
        } else {
            //关闭应用程序
            activityManager.close();
        }
    }

    /**
     * 检测用户输入的登录信息
     * 
     */
    private boolean checkLogin() {
        // Checks the customer number, then the login name, then the password. The first empty
        // field gets a toast and focus, and the fields after it are not checked. Lengths are taken
        // before trimming, so text made only of spaces passes even though login() sends trimmed
        // values.
        boolean l_flag = false;
        int c_n_length = customNum.getText().toString().length();
        if (c_n_length == 0) {
            ToastUtil.toastMsg(this, "请输入" + getString(R.string.custom_mun));
            setFocused(customNum);
        } else if (c_n_length < 1) {
            ToastUtil.toastMsg(this, "客户编号不能小于1位");
            setFocused(customNum);
        } else {
            int l_n_length = loginNum.getText().toString().length();
            if (l_n_length == 0) {
                ToastUtil.toastMsg(this, "请输入" + getString(R.string.login_num));
                setFocused(loginNum);
            } else if (l_n_length < 1) {
                ToastUtil.toastMsg(this, "登录名不能小于1位");
                setFocused(loginNum);
            } else {
                int l_p_length = loginPass.getText().toString().length();
                if (l_p_length == 0) {
                    ToastUtil.toastMsg(this, "请输入" + getString(R.string.login_pass));
                    setFocused(loginPass);
                } else if (l_p_length < 1) {
                    ToastUtil.toastMsg(this, "密码不能小于1位");
                    setFocused(loginPass);
                } else {
                    l_flag = true;
                }
            }
        }
        return l_flag;
    }

    /**
     * 登录
     */
    private void login() {
        // All three values are trimmed, and the password is sent as the MD5 of the trimmed text.
        if(checkLogin()){//验证通过
        	LoginCommand command = new LoginCommand();
        	UserDTO userDTO = new UserDTO();
        	userDTO.setUserNO(customNum.getText().toString().trim());//设置客户编号
        	userDTO.setLoginName(loginNum.getText().toString().trim());//设置登录名
        	userDTO.setPassword(MD5Helper.getMD5(loginPass.getText().toString().trim()));//设置用户密码
        	command.setUserDTO(userDTO);
        	// In ModifyPassActivity the second ApiRequest argument is the session ID; here it is
        	// the fixed string "android".
        	ApiClientVolley client = new ApiClientVolley(null, "android", "android");
        	ApiRequest request = new ApiRequest("Login", "android", command, "1.0");
        	// The tag "login" is what onDestroy cancels, and the code 1 matches the handler's
        	// case. The loading dialog is shown only when send returns true, and loginBack hides
        	// it.
        	if(client.send(request, handler, "login", 1, this)){//发送请求并显示请等待层
        		setDialogLoadingText("登录中...");
        		showDialog();
        	}
        }
    }
    
    /**
     * 登录处理
     * 
     * @param resultData
     */
    private void loginBack(String resultData) {
        // An empty or null reply only shows a toast; nothing is stored.
        if (Utils.isNullStr(resultData)) {
            ToastUtil.toastTestMsg(this, "请求异常");
        } else {
            LoginResponse loginResponse = JSON.parseObject(resultData, LoginResponse.class);// json转换为javabean
            // The stored credentials are read again from the fields with the same trimming and
            // MD5, so they match what login() sent.
            if (loginResponse.getResult() == ApiResponse.RESULT_CODE_OK) {// 登录成功
                //保存数据到整个应用运行附件
            	application.setSessionID(loginResponse.getSessionID());
            	application.setUserId(loginResponse.getUserID());
            	application.setSecretKey(loginResponse.getSecretKey());
            	application.setUserNO(customNum.getText().toString().trim());
            	application.setLoginName(loginNum.getText().toString().trim());
            	application.setPassword(MD5Helper.getMD5(loginPass.getText().toString().trim()));
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack after HomeActivity starts.
                finish();
            } else {// 登录失败
                ToastUtil.toastTestMsg(this, loginResponse.getMessage());
            }
        }
        // Runs on the empty, success and failure paths alike.
        hideDialog();//隐藏等待框
    }

    /**
     * 设置文本编辑控件获得焦点
     * 
     */
    private void setFocused(View view) {
        // Makes the view focusable, including in touch mode, before requestFocus, because a view
        // that cannot take focus ignores the request.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }
}
