/*
 * Edits the logged-in user's name, gender and contact mobile, starting from the application-wide
 * user. On submit it checks the input, sends a "ModifyUser" request carrying a modified copy of
 * the user, and shows a loading dialog; the handler gets the reply on the main thread. Only when
 * the server reports success is the copy stored as the global user, a broadcast tells the home
 * screen to refresh, and the screen closes.
 */
package cn.com.elvito;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixrodor.elvito.basic.BaseApplication;
import com.ixrodor.elvito.basic.BasicActivity;
import com.ixrodor.elvito.net.ApiClientVolley;
import com.ixrodor.elvito.net.ApiRequest;
import com.ixrodor.elvito.net.ApiResponse;
import com.ixrodor.elvito.net.dto.UserDTO;
import com.ixrodor.elvito.util.StringUtils;

/**
 * 编辑个人信息：姓名、性别、手机号
 */
public class EditUserInfoActivity extends BasicActivity {

	private static final int MODIFY_USER = 1;
	private EditText name_edit, mob_edit;
	private TextView tv_sex;
	private Integer gender;
	private UserDTO userDTO;
	/**
	 * Held between submit and reply so that the handler stores exactly what was sent, not whatever
	 * the form holds later.
	 */
	private UserDTO modified;// 提交中的修改后用户

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		name_edit = (EditText) findViewById(R.id.name_edit);
		mob_edit = (EditText) findViewById(R.id.mob_edit);
		tv_sex = (TextView) findViewById(R.id.tv_sex);

		// Requires a user to be set on the application before this screen opens.
		userDTO = BaseApplication.getInstance().getUser_2();
		name_edit.setText(userDTO.getName());
		mob_edit.setText(userDTO.getLinkMobile());
		gender = userDTO.getGender();
		showGender();
	}

	// 性别 0 为女，其他为男（与"我的"页面一致）
	private void showGender() {
		tv_sex.setText(getString(gender != null && gender == 0 ? R.string.tv_sex_woman : R.string.tv_sex_man));
	}

	public void onClickView(View view) {
		switch (view.getId()) {
		case R.id.lyt_sex:
			String[] items = { getString(R.string.tv_sex_man), getString(R.string.tv_sex_woman) };
			new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Dialog index 0 is the man item, so it maps to 1, and the woman item maps to
					// 0, matching the rule in showGender.
					gender = which == 0 ? 1 : 0;
					showGender();
				}
			}).show();
			break;
		case R.id.submit:
			submit();
			break;
		}
	}

	/**
	 * 提交修改：发送修改后的用户副本，成功后再更新全局用户
	 */
	private void submit() {
		String name = name_edit.getText().toString().trim();
		String mobile = mob_edit.getText().toString().trim();
		if (name.length() < 1) {
			toastMsg("姓名不能为空");
			return;
		}
		if (!StringUtils.checkPhone(mobile)) {
			toastMsg("请输入正确的手机号码");
			return;
		}
		// Round-trips through JSON to get a separate copy, so a failed request leaves the global
		// user untouched.
		modified = JSON.parseObject(JSON.toJSONString(userDTO), UserDTO.class);
		modified.setName(name);
		modified.setGender(gender);
		modified.setLinkMobile(mobile);
		JSONObject queryJson = new JSONObject();
		queryJson.put("userDTO", modified);
		ApiRequest request = new ApiRequest("ModifyUser", BaseApplication.getInstance().getSessionID(), queryJson, "1.0");
		// The dialog appears only when send reports that the request went out.
		if (new ApiClientVolley().send(request, handler, "modify_user", MODIFY_USER, this)) {
			setDialogLoadingText("提交中...");
			showDialog();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MODIFY_USER:
				Log.d("msg-modifyUser", msg.getData().getString("data"));
				hideDialog();
				ApiResponse response = JSON.parseObject(msg.getData().getString("data"), ApiResponse.class);
				// A non-OK result keeps the screen open with the server message, so the user can
				// try again.
				if (response.getResult() == ApiResponse.RESULT_CODE_OK) {
					toastMsg("修改成功");
					BaseApplication.getInstance().setUser(modified);
					// 通知首页刷新用户信息
					sendOrderedBroadcast(new Intent(HomeActivity.USER_MODIFY), null);
					finish();
				} else {
					toastMsg("修改失败:" + response.getMessage());
				}
				break;
			}
		}
	};
}
