/*
 * Collects feedback text and sends it as an "AddSuggestion" request with the current session ID.
 * The screen closes once the server answers with the OK result code; any other result leaves the
 * text in place and shows the server message.
 */
package cn.com.elvito;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixrodor.elvito.basic.BaseApplication;
import com.ixrodor.elvito.basic.BasicActivity;
import com.ixrodor.elvito.net.ApiClientVolley;
import com.ixrodor.elvito.net.ApiRequest;
import com.ixrodor.elvito.net.ApiResponse;

/**
 * 意见反馈
 */
public class SuggestActivity extends BasicActivity {

	private static final int ADD_SUGGESTION = 1;
	private EditText et_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		et_content = (EditText) findViewById(R.id.et_content);
	}

	/**
	 * 提交意见
	 * @param view
	 */
	public void onClickView(View view) {
		switch (view.getId()) {
		case R.id.submit:
			String content = et_content.getText().toString().trim();
			// The text is trimmed first, so input made only of whitespace counts as empty.
			if (content.length() < 1) {
				toastMsg("请输入您的意见");
				return;
			}
			JSONObject queryJson = new JSONObject();
			queryJson.put("content", content);// 意见内容
			ApiRequest request = new ApiRequest("AddSuggestion", BaseApplication.getInstance().getSessionID(), queryJson, "1.0");
			// The loading dialog is shown only when send reports that the request went out; the
			// handler hides it when the reply arrives.
			if (new ApiClientVolley().send(request, handler, "add_suggestion", ADD_SUGGESTION, this)) {
				setDialogLoadingText("提交中...");
				showDialog();
			}
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The reply arrives as a JSON string under "data" in the message bundle and is parsed
			// into a result code and a message.
			case ADD_SUGGESTION:
				Log.d("msg-suggest", msg.getData().getString("data"));
				hideDialog();
				ApiResponse response = JSON.parseObject(msg.getData().getString("data"), ApiResponse.class);
				if (response.getResult() == ApiResponse.RESULT_CODE_OK) {
					toastMsg("提交成功，感谢您的意见");
					finish();
				} else {
					toastMsg("提交失败:" + response.getMessage());
				}
				break;
			}
		}
	};
}
