/*
 * Changes the logged-in user's password. checkInput validates the three fields in order and
 * compares the old password against the stored user's hash. modify then sends a "ChangePassword"
 * request with the session ID and MD5 hashes of the old and new passwords. The reply arrives as
 * handler message 1. On success, the new password is stored double-hashed in the user object,
 * which is saved back to BaseApplication, and the screen closes.
 */
package cn.com.elvito;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixrodor.elvito.basic.BaseApplication;
import com.ixrodor.elvito.basic.BasicActivity;
import com.ixrodor.elvito.net.ApiClientVolley;
import com.ixrodor.elvito.net.ApiRequest;
import com.ixrodor.elvito.net.ApiResponse;
import com.ixrodor.elvito.net.dto.UserDTO;
import com.ixrodor.elvito.util.MD5Helper;

public class ModifyPassActivity extends BasicActivity {
	
	private TextView tv_pass_old, tv_pass_new, tv_pass_confirm;
	private String passOld, passNew, passConfirm;
	/**
	 * Taken from BaseApplication.getUser_2() in onCreate; checkInput reads its stored password,
	 * and modify reads its ID.
	 */
	private UserDTO userDTO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pass);
		
		//初始化控件
		tv_pass_old = (TextView) findViewById(R.id.tv_pass_old);
		tv_pass_new = (TextView) findViewById(R.id.tv_pass_new);
		tv_pass_confirm = (TextView) findViewById(R.id.tv_pass_confirm);
		
		//获取当前登录用户
		userDTO = BaseApplication.getInstance().getUser_2();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	/**
	 * 点击确定修改用户密码
	 * @param view
	 */
	public void modify(View view) {
		// checkInput also fills passOld and passNew, which the request and the handler read, so it
		// must run first.
		if (checkInput()) {//验证数据
			//新建请求发送对象
			ApiClientVolley client = new ApiClientVolley();
			//HTTP请求参数
			JSONObject queryJson = new JSONObject();//请求参数对象
			queryJson.put("userId", userDTO.getId());//用户Id
			queryJson.put("password", MD5Helper.getMD5(passOld));//旧密码
			queryJson.put("newPassword", MD5Helper.getMD5(passNew));//新密码
			//新建一个请求对象
			ApiRequest request = new ApiRequest("ChangePassword", BaseApplication.getInstance().getSessionID(), queryJson, "1.0");
			client.send(request, handler, "modify_pass", 1, this);//发起请求
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					Log.d("msg-modify", msg.getData().getString("data"));//远程返回的数据
					ApiResponse response = JSON.parseObject(msg.getData().getString("data"), ApiResponse.class);//json转换成java对象
					if(response.getResult() == ApiResponse.RESULT_CODE_OK){//修改成功
						toastMsg("修改成功");
						// The request sent MD5(passNew), but the user object keeps
						// MD5(MD5(passNew)). checkInput compares the old password in that same
						// double-hashed form.
						userDTO.setPassword(MD5Helper.getMD5(MD5Helper.getMD5(passNew)));//更新user对象中的密码
						BaseApplication.getInstance().setUser(userDTO);//更新全局User对象
						finish();
					} else {//修改失败
						toastMsg("修改失败");
					}
				break;
			}
		};
	};
	
	/**
	 * 本地验证用户输入数据
	 * @return 输入是否符合规范
	 */
	private boolean checkInput() {
		// Each check returns false at the first failure, with a toast and focus on the offending
		// field. Example: new "abc123" with confirm "abc124" passes both length checks but fails
		// the equality check.
		boolean isChecked = false;
		passOld = tv_pass_old.getText().toString();
		Log.d("passOld", "length:" + passOld.length());
		if(passOld == null || passOld.length() < 1){//旧密码为空
			toastMsg("旧密码不能为空");
			setFocused(tv_pass_old);
			return isChecked;
		}
		passNew = tv_pass_new.getText().toString();
		// The new password needs at least 6 characters; the old one only needs to be non-empty.
		if(passNew == null || passNew.length() < 6){//新密码有问题
			toastMsg("新密码不能小于6位");
			setFocused(tv_pass_new);
			return isChecked;
		}
		passConfirm = tv_pass_confirm.getText().toString();
		if(passConfirm == null || passConfirm.length() < 6){
			toastMsg("确认密码不能小于6位");
			setFocused(tv_pass_confirm);
			return isChecked;
		}
		if(!passNew.equals(passConfirm)) {//新密码和确认密码不等
			toastMsg("两次输入不一致，请确认");
			setFocused(tv_pass_confirm);
			return isChecked;
		}
		// The old password is verified locally, not by the server, by double-hashing it and
		// comparing the result with the stored hash.
		if(!MD5Helper.getMD5(MD5Helper.getMD5(passOld)).equals(userDTO.getPassword())) {//输入的旧密码不对
			toastMsg("旧密码输入错误");
			setFocused(tv_pass_old);
			return isChecked;
		}
		
		isChecked = true;//以上条件都未满足，说明用户输入的数据符合规范
		
		return isChecked;
	}
	
	/**
     * 设置文本编辑控件获得焦点
     * @param view
     */
	private void setFocused(View view) {
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}
}
