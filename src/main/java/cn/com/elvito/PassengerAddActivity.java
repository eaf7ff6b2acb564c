/*
 * Shows a form for adding a new frequent flyer or editing one passed in as JSON, and returns the
 * result to the caller with RESULT_OK. onCreate fills the form from the "json" extra before it
 * loads the cost centres, because initCostView matches the shown cost-centre name to find its id
 * and writes that id into dto. On done the form is validated. An editable form is saved to the
 * server, by add or modify depending on whether dto has an id, and the server's answer is
 * returned; a read-only form returns dto without saving. The "position" extra is passed back
 * unchanged so the caller knows which row to replace.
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
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixrodor.elvito.basic.BaseApplication;
import com.ixrodor.elvito.basic.BasicActivity;
import com.ixrodor.elvito.net.ApiClientVolley;
import com.ixrodor.elvito.net.ApiRequest;
import com.ixrodor.elvito.net.dto.GNPassengerDTO;
import com.ixrodor.elvito.util.StringUtils;

/***
 *
 * 常旅客修改，增加
 *
 */
public class PassengerAddActivity extends BasicActivity {

    private EditText tv_passenger;
    private EditText tv_pass_number;
    private EditText tv_mobile;
    private TextView tv_cost;
    private RelativeLayout lyt_cost;

    BaseApplication baseApplication;
    /**
     * The passenger being edited or built; submit and the cost-centre picker write into it, and it
     * is serialized for the save request or the no-save result.
     */
    GNPassengerDTO dto;

    /**
     * Set only by initCostView when a non-empty list arrives; checkInput refuses submission while
     * it is false.
     */
    private boolean hasCost = false;

    /**
     * Kept for the picker dialog; it stays null until a non-empty list is loaded, and the dialog
     * does nothing until then.
     */
    private JSONArray costList;

    /**
     * Read from the "editAble" extra and true when that is absent; false disables the text fields
     * and skips the server save.
     */
    private boolean editAble;

    /**
     * Stays -1 unless an edit passes a position, and is returned as is in the result.
     */
    private Integer position = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_psg_add);

        baseApplication = BaseApplication.getInstance();
        editAble = getIntent().getBooleanExtra("editAble", true);
        // initView must come first: a cached cost list makes loadCost call initCostView at once,
        // and that needs tv_cost filled and dto created.
        initView();
        loadCost();
    }

    private void initView() {
        tv_passenger = (EditText) findViewById(R.id.tv_passenger);
        tv_pass_number = (EditText) findViewById(R.id.tv_pass_number);
        tv_mobile = (EditText) findViewById(R.id.tv_mobile);
        lyt_cost = (RelativeLayout) findViewById(R.id.lyt_cost);
        // Only the three text fields are disabled here; the cost-centre picker is not.
        if (!editAble) {
            tv_passenger.setEnabled(editAble);
            tv_pass_number.setEnabled(editAble);
            tv_mobile.setEnabled(editAble);
        }
        tv_cost = (TextView) findViewById(R.id.tv_cost);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            if (bundle.containsKey("json")) {
                String jsonStr = bundle.getString("json");
                dto = JSON.parseObject(jsonStr, GNPassengerDTO.class);
                tv_passenger.setText(dto.getPassengerName());
                tv_pass_number.setText(dto.getIdNO());
                tv_mobile.setText(dto.getTelephone());
                tv_cost.setText(dto.getCostCenterName());
                position = bundle.getInt("position", -1);
                Log.d("positon_get", "" + position);
            }
        }
        // A new passenger has no id, which later makes submit choose AddFrequentFlyer; the user id
        // comes from the application.
        if (dto == null) {
            dto = new GNPassengerDTO();
            dto.setUserID(baseApplication.getUserId_2());
        }
        Log.d("baseApplication.getUserId()", baseApplication.getUserId_2());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_done:
            // Validation runs on both paths, so a read-only form also needs a name, a valid ID
            // number, a valid phone number and a loaded cost-centre list.
            if (checkInput()) {
                if (editAble) {
                    submit();
                } else {
                    submitNoSave();

                }

            }
            break;
        case R.id.lyt_cost:
            showCostDialog();
            break;
        default:
            break;
        }

    }

    private void submitNoSave() {
        // Returns dto as it was received plus any cost-centre pick, without reading the disabled
        // fields or calling the server.
        resultFinish(JSON.toJSONString(dto));
    }

    private void submit() {
        // The cost-centre id is not read from the form; it was set earlier by initCostView or by
        // the picker dialog.
        dto.setPassengerName(tv_passenger.getText().toString());
        dto.setIdNO(tv_pass_number.getText().toString());
        dto.setTelephone(tv_mobile.getText().toString());
        dto.setCostCenterName(tv_cost.getText().toString());
        // An id means the passenger already exists and is modified. Both requests use the handler
        // code QUERY_PSG_MODIFY, so their responses are handled alike.
        if (dto.getId() != null) {
            setDialogLoadingText("提交中......");
            showDialog();// 加载进度框
            com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
            json.put("frequentFlyer", dto);
            ApiClientVolley client = new ApiClientVolley();
            ApiRequest request = new ApiRequest("ModifyFrequentFlyer", baseApplication.getSessionID(), json, "1.0");
            client.send(request, handler, "query_work_flow", QUERY_PSG_MODIFY, PassengerAddActivity.this);
        } else {
            setDialogLoadingText("提交中......");
            showDialog();// 加载进度框
            com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
            json.put("frequentFlyer", dto);
            ApiClientVolley client = new ApiClientVolley();
            ApiRequest request = new ApiRequest("AddFrequentFlyer", baseApplication.getSessionID(), json, "1.0");
            client.send(request, handler, "query_work_flow", QUERY_PSG_MODIFY, PassengerAddActivity.this);
        }
    }

    /**
     * The caller reads "dtoJson" and "position"; after a save, the JSON is the record the server
     * returned, not the local dto.
     */
    private void resultFinish(String dtoJson) {
        Intent intent = new Intent();
        intent.putExtra("dtoJson", dtoJson);
        intent.putExtra("position", position);
        PassengerAddActivity.this.setResult(RESULT_OK, intent);
        PassengerAddActivity.this.finish();
    }

    private boolean checkInput() {
        // The checks run in order and stop at the first failure, which is shown as a toast; the ID
        // number is checked untrimmed while the phone number is trimmed.
        if (tv_passenger.getText().toString().trim().length() == 0) {
            toastMsg("请输入乘机人姓名");
        } else if (!StringUtils.checkIdCard(tv_pass_number.getText().toString())) {
            toastMsg("请输入有效身份证号");
        } else if (!StringUtils.checkPhone(tv_mobile.getText().toString().trim())) {
            toastMsg("请输人有效手机号");
        } else if (!hasCost) {
            toastMsg("无成本中心");
        } else {
            return true;

        }
        return false;

    }

    private static final int QUERY_COST_CENTER = 0x000b;
    /**
     * The two codes only tell handler messages apart; both requests carry the same
     * "query_work_flow" tag.
     */
    private final static int QUERY_PSG_MODIFY = 0x0001;

    /**
     * 加载成本中心信息
     */
    private void loadCost() {
        // A cost list cached on the application skips the request; the handler stores a fetched
        // list there.
        if (baseApplication.getCostArray() != null) {
            initCostView(baseApplication.getCostArray());
        } else {
            ApiClientVolley client = new ApiClientVolley();
            com.alibaba.fastjson.JSONObject queryJSON = new com.alibaba.fastjson.JSONObject();
            queryJSON.put("companyID", baseApplication.getUser_2().getCompanyID());
            ApiRequest request = new ApiRequest("QueryCostCenter", BaseApplication.getInstance().getSessionID(),
                    queryJSON, "1.0");
            client.send(request, handler, "query_work_flow", QUERY_COST_CENTER, PassengerAddActivity.this);
        }
    }

    /**
     * 初始化成本中心信息
     *
     * @param costList 成本中心列表
     */

    private void initCostView(JSONArray costList) {
        // A null or empty list leaves hasCost false. The shown cost-centre name is matched to
        // find its id; with no match the id stays as received, and with repeated names the last
        // match wins.
        if (costList != null && costList.size() > 0) {
            hasCost = true;
            this.costList = costList;
            for (int i = 0; i < costList.size(); i++) {
                if (costList.getJSONObject(i).getString("costCenterName").equals(tv_cost.getText().toString())) {
                    dto.setCostCenterID(costList.getJSONObject(i).getString("id"));

                }
            }
        }

    }

    private void showCostDialog() {
        // Picking an entry updates the shown name and sets both the name and the id on dto; the
        // negative button only closes the dialog.
        if (costList != null) {
            int length = costList.size();
            String items[] = new String[length];
            for (int i = 0; i < items.length; i++) {
                items[i] = costList.getJSONObject(i).getString("costCenterName");
            }
            new AlertDialog.Builder(this).setTitle("请选择成本中心").setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tv_cost.setText(costList.getJSONObject(which).getString("costCenterName"));
                    dto.setCostCenterName(costList.getJSONObject(which).getString("costCenterName"));
                    dto.setCostCenterID(costList.getJSONObject(which).getString("id"));
                }
            }).setNegativeButton("确定", null).show();

        }

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case QUERY_COST_CENTER: // 获取成本中心列表
                Log.d("QUERY_COST_CENTER", msg.getData().getString("data"));
                // A missing "costCenterDTOs" yields null, which leaves submission blocked by
                // hasCost.
                JSONArray costList = JSON.parseObject(msg.getData().getString("data")).getJSONArray("costCenterDTOs");
                // The fetched list is cached on the application before initCostView uses it.
                baseApplication.setCostArray(costList);
                initCostView(costList);
                break;
            case QUERY_PSG_MODIFY: // 保存常旅客

                JSONObject responseAdd = JSON.parseObject(msg.getData().getString("data"));
                // On success the server's "frequentFlyerDTO" string is returned as is and the
                // activity closes. Otherwise the server message is shown and the form stays open,
                // and the progress dialog is closed either way.
                if (responseAdd.getInteger("result") == 1) { // 成功
                    resultFinish(responseAdd.getString("frequentFlyerDTO"));
                } else {// 提示错误消息
                    toastMsg(responseAdd.getString("message"));
                }
                hideDialog();// 关闭进度框
                break;
            default:
                break;
            }
        }
    };

}
