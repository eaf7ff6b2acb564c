/*
 * Lets the user pick, in order, a cost center, a workflow, a step in that workflow and a next
 * executor, and hands the picks back to the caller. onCreate reads preselected IDs from the Intent
 * and requests the workflow list. Each server reply reaches handler, which builds a list of rows;
 * a row whose ID matches a preset is checked and requests the next level, so presets cascade from
 * workflow to step to executor. Tapping a row records its ID and text, opens the next section and
 * clears picks that depend on it. Only one section is expanded at a time.
 */
package cn.com.elvito;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixrodor.elvito.basic.BaseApplication;
import com.ixrodor.elvito.basic.BasicActivity;
import com.ixrodor.elvito.net.ApiClientVolley;
import com.ixrodor.elvito.net.ApiRequest;
import com.ixrodor.elvito.net.dto.WorkflowDTO;
import com.ixrodor.elvito.net.response.WorkflowResponse;

import java.util.List;

import org.litepal.crud.DataSupport;

public class CostFlowSelectActivity extends  BasicActivity {
	
	
	/**
	 * Arrow icons beside each section header; initView stores each one as its section's
	 * R.id.attach_view tag so openSingleLayout and closeLayout can flip it.
	 */
	private ImageView img_more_cost;
	private ImageView img_more_flow;
	private ImageView img_more_step;
	private ImageView img_more_leader;
	
	/**
	 * Header labels that show the text of the current pick for each level.
	 */
	private	TextView tv_title_cost;
	private TextView tv_title_flow;
	private	TextView tv_title_step;
	private TextView tv_title_leader;

	/**成本中心容器*/
	private LinearLayout costLayout;
	/**流程选择容器*/
	private LinearLayout flowLayout;
	/**环节选择容器*/
	private LinearLayout stepLayout;
	/**执行人容器*/
	private LinearLayout leaderLayout;

	/**成本中心 指定成本中心ID*/
	private String costCenterID;
	/**
	 * Display names paired with the IDs; they are filled when a row is picked or a preset matches,
	 * and returned alongside the IDs.
	 */
	private String costCenterText;
	/**成本流程ID*/
	private String workflowId;
	private String workflowText;
	/**当前节点NO*/
	private String currentStepNO;
	private String currentStepText;
	/**下一执行人ID*/
	private String nextUserID;
	private String nextUserText;
	/**选择成本中心显示隐藏 默认显示true  */
	private boolean showCost;
	
	/**
	 * Supplies the logged-in user, user ID and session ID used in every request.
	 */
	private	BaseApplication baseApplication;
	
	
	/**查询工作流*/
	private final int QUERY_WORK_FLOW = 12;
	/**查询环节*/
	private final int QUERY_STEP = 13;
	/**查询执行人*/
	private final int QUERY_LEADER = 14;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_f_select);
		
		baseApplication = BaseApplication.getInstance();
		
		Intent intent = this.getIntent();
		// A preset that is absent is null, so no row equals it and nothing is preselected at that
		// level. The key "workFloewId" is spelled the same way in returnBackByData, so callers
		// read and write it under that exact name.
		costCenterID = intent.getStringExtra("costCenterID");
		workflowId = intent.getStringExtra("workFloewId");
		currentStepNO = intent.getStringExtra("currentStepNO");
		nextUserID = intent.getStringExtra("nextUserID");
		showCost = intent.getBooleanExtra("showCost", true);
		
		
		initView();
		
		// The cost-center header row is hidden, so the user cannot expand or collapse that
		// section.
		findViewById(R.id.lyt_cost_item_op).setVisibility(View.GONE);
		
		// Only workflows are fetched at start; steps and executors are requested later, by a tap
		// or by a matching preset.
		loadFlow();
		
	}
	
	private void initView(){
		
		tv_title_cost 	= (TextView)findViewById(R.id.tv_title_cost);
		tv_title_flow 	= (TextView)findViewById(R.id.tv_title_flow);
		tv_title_step 	= (TextView)findViewById(R.id.tv_title_step);
		tv_title_leader = (TextView)findViewById(R.id.tv_title_leader);
		costLayout 		= (LinearLayout)findViewById(R.id.lyt_cost_items);
		flowLayout 		= (LinearLayout)findViewById(R.id.lyt_flow_items);
		stepLayout 		= (LinearLayout)findViewById(R.id.lyt_step_items);
		leaderLayout 	= (LinearLayout)findViewById(R.id.lyt_leader_items);
		img_more_cost 	= (ImageView)findViewById(R.id.img_more_cost);
		img_more_flow 	= (ImageView)findViewById(R.id.img_more_flow);
		img_more_step 	= (ImageView)findViewById(R.id.img_more_step);
		img_more_leader = (ImageView)findViewById(R.id.img_more_leader);
		
		// Linking each container to its arrow lets the open/close helpers update the icon with
		// only the container in hand.
		costLayout.setTag(R.id.attach_view, img_more_cost);
		flowLayout.setTag(R.id.attach_view,img_more_flow);
		stepLayout.setTag(R.id.attach_view,img_more_step);
		leaderLayout.setTag(R.id.attach_view,img_more_leader);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	/**
	 * Routes taps on the confirm button and the four section headers by view ID.
	 */
	public void onItemsClick(View view){
		switch (view.getId()) {
		case R.id.tv_title_sure:
			returnBackByData();
			break;
		case R.id.lyt_cost_item_op:
			toggleTitle(costLayout,view);
			break;
		case R.id.lyt_flow_op:
			toggleTitle(flowLayout,view);
			break;
		case R.id.lyt_step_op:
			toggleTitle(stepLayout,view);
			break;
		case R.id.lyt_leader_op:
			toggleTitle(leaderLayout,view);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Opening goes through openSingleLayout, so any other expanded section collapses at the same
	 * time.
	 */
	private void toggleTitle(LinearLayout layout,View view ){
		
		if(layout.getVisibility()==View.GONE){
			openSingleLayout(layout);
		}else{
			closeLayout(layout);
		}
		
	}
	
	
	/**
	 * 选择Item
	 * @param view
	 */
	public void onClickSelectItem(View view){

		// Each row carries two tags: the plain tag names its level ("cost", "flow", "step" or
		// "leader") and R.id.id holds the item's ID. Child 0 is the label and child 1 is the check
		// image.
		String tag = view.getTag().toString();
		RelativeLayout relativeLayout = (RelativeLayout)view;
		TextView textView = (TextView)relativeLayout.getChildAt(0);
		View checkedImg = null;
		
		
		if(tag.equals("cost")){
			// Each branch finds the image already checked in its own container by the "checkedImg"
			// tag, so only one row per level shows as checked.
			checkedImg = costLayout.findViewWithTag("checkedImg");
			tv_title_cost.setText(textView.getText().toString());
			costCenterID = view.getTag(R.id.id).toString();
			costCenterText = textView.getText().toString();
			openSingleLayout(flowLayout);
			
		}else if(tag.equals("flow")){
			checkedImg = flowLayout.findViewWithTag("checkedImg");
			tv_title_flow.setText(textView.getText().toString());
			openSingleLayout(stepLayout);
			workflowId = view.getTag(R.id.id).toString();
			workflowText = textView.getText().toString();
			// A new workflow makes the step and executor picks stale; clearCache(2) wipes both and
			// empties the executor rows before loadStep fetches the steps again.
			clearCache(2);
			loadStep();
			
		}else if(tag.equals("step")){
			checkedImg = stepLayout.findViewWithTag("checkedImg");
			tv_title_step.setText(textView.getText().toString());
			openSingleLayout(leaderLayout);
			currentStepNO = view.getTag(R.id.id).toString();
			currentStepText = textView.getText().toString();
			loadLeader(view.getTag(R.id.id).toString());
			// Level 1 only drops the old executor ID, text and header. The executor rows stay
			// until the reply to loadLeader replaces them.
			clearCache(1);
		}else if(tag.equals("leader")){
			checkedImg = leaderLayout.findViewWithTag("checkedImg");
			tv_title_leader.setText(textView.getText().toString());
			// Picking an executor keeps the executor section open, because there is no further
			// level to move to.
			openSingleLayout(leaderLayout);
			nextUserID = view.getTag(R.id.id).toString();
			nextUserText = textView.getText().toString();
		}
		
		// The old check is hidden and untagged so a later findViewWithTag cannot return it again.
		if(checkedImg!=null){
			checkedImg.setVisibility(View.GONE);
			checkedImg.setTag(null);
		}
		// The tapped row's check image is shown and tagged so the next pick at this level can find
		// and clear it.
		View imgView = relativeLayout.getChildAt(1);
		imgView.setVisibility(View.VISIBLE);
		imgView.setTag("checkedImg");
		
	}
	
	/**
	 * 清除缓存
	 */
	private void clearCache(int stepDeep){
		
		// A depth of 1 resets only the executor; a depth of 2 or more also resets the step and
		// removes the executor rows. For example, clearCache(2) leaves costCenterID and workflowId
		// untouched. Cleared values become "" rather than null.
		if(stepDeep >= 1){
			nextUserID="";
			nextUserText="";
			tv_title_leader.setText(null);
		}
		if(stepDeep >= 2){
			currentStepNO="";
			currentStepText="";
			tv_title_step.setText(null);
			leaderLayout.removeAllViews();
		}
		
		
	}
	
	
	/**
	 * 加载成本流程
	 */
	private void loadFlow(){
		
		ApiClientVolley client = new ApiClientVolley();

		// Without a logged-in user no request is sent; the dialog only starts LoginActivity and
		// leaves this screen open underneath.
		if(baseApplication.getUser_2()==null){

			AlertDialog.Builder b = new AlertDialog.Builder(CostFlowSelectActivity.this);
			b.setMessage("登录超时，重新登录");
			b.setTitle("提示");
			b.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {         
				public void onClick(DialogInterface dialog, int which) {                                            
					Intent intent = new Intent(CostFlowSelectActivity.this,LoginActivity.class);
					startActivity(intent);
				}
			});
			b.create().show();

		}else{

			List<String> roleList =  baseApplication.getUser_2().getRoleList();

			// Workflows are queried by the user's company ID and role list, and the reply is
			// routed to handler as QUERY_WORK_FLOW.
			JSONObject queryJSON = new JSONObject();
			queryJSON.put("companyID", baseApplication.getUser_2().getCompanyID());
			queryJSON.put("roleList", roleList);

			ApiRequest request = new ApiRequest("QueryWorkflow", BaseApplication.getInstance().getSessionID(), queryJSON, "1.0");	
			client.send(request, handler, "query_work_flow", QUERY_WORK_FLOW,this);
		}
		
	}
	
	
	/**
	 * 加载成本流程 步骤
	 */
	private void loadStep(){
		
		ApiClientVolley client = new ApiClientVolley();
		JSONObject queryJSON = new JSONObject();
		// Steps are always requested with currentStepNO 1, scoped only by workflowId, which a tap
		// or preset must already have set.
		queryJSON.put("currentStepNO", 1);
		queryJSON.put("workflowID", workflowId);

		ApiRequest request = new ApiRequest("ChooseStep", BaseApplication.getInstance().getSessionID(), queryJSON, "1.0");	
		client.send(request, handler, "ChooseStep", QUERY_STEP,this);
	
	}
	
	private void loadLeader(String stepId){
		
		ApiClientVolley client = new ApiClientVolley();
		JSONObject queryJSON = new JSONObject();
		// The chosen step's number is sent as nextStepNO, together with the current user and
		// workflow, and the reply comes back as QUERY_LEADER.
		queryJSON.put("userID", baseApplication.getUserId_2());
		queryJSON.put("nextStepNO", stepId);
		queryJSON.put("workflowID", workflowId);

		ApiRequest request = new ApiRequest("ChooseExecutor", BaseApplication.getInstance().getSessionID(), queryJSON, "1.0");	
		client.send(request, handler, "ChooseStep", QUERY_LEADER,this);
		
	}
	
	/**
	 * Each reply carries the raw JSON text under "data" in the message Bundle, and msg.what is the
	 * request code that was passed to send.
	 */
	private Handler handler  =new Handler(){
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case QUERY_WORK_FLOW:
				Log.d("QUERY_WORK_FLOW", msg.getData().getString("data"));
				WorkflowResponse responseWork = JSON.parseObject(msg.getData().getString("data"),WorkflowResponse.class);
				List<WorkflowDTO> workList = responseWork.getWorkflowDTOs();
			
				//保存到本地数据库
				if(workList != null && workList.size()>0){
					// Workflows are saved locally with LitePal's DataSupport.saveAll before they
					// are shown. A missing or empty list leaves the flow section unchanged.
					DataSupport.saveAll(workList);
					initFlowView(workList);
				}
				break;
				
			case QUERY_STEP:
				
				Log.d("QUERY_STEP", msg.getData().getString("data"));
				JSONObject responseStep = JSON.parseObject(msg.getData().getString("data"));
				
					// A "result" of 1 means success; any other value only shows a toast and leaves
					// the current step rows in place.
					if( responseStep.getInteger("result")==1){
					
					JSONArray stepList = responseStep.getJSONArray("stepDTOs");
					initStepView(stepList);
				}else{
					toastMsg("获取环节失败");
				}
				
				break;
			case QUERY_LEADER:
				
				Log.d("QUERY_STEP", msg.getData().getString("data"));
				JSONObject responseLeader = JSON.parseObject(msg.getData().getString("data"));
				
				if(responseLeader.getInteger("result")==1){
					
					JSONArray leaderList = responseLeader.getJSONArray("executorDTOs");
					initLeaderView(leaderList);
				}else{
					toastMsg("获取执行人失败");
				}
			
				break;
			}
			
			
		};
	};
	
	
	/**
	 * Builds cost rows from objects with "id" and "costCenterName"; the row matching costCenterID
	 * is checked and named in the header. Unlike the other levels, a match here opens and loads
	 * nothing.
	 */
	private void initCostView(JSONArray jsonArray){
		
		costLayout.removeAllViews();
		
		int length = jsonArray.size();
		LayoutInflater inflater=LayoutInflater.from(this);		
		
		for (int i = 0; i < length; i++) {
			
			View view = inflater.inflate(R.layout.item_cost_flow, null);
			view.setTag("cost");
			view.setTag(R.id.id, jsonArray.getJSONObject(i).getString("id"));
			TextView text = (TextView)view.findViewById(R.id.text);
			text.setText(jsonArray.getJSONObject(i).getString("costCenterName"));
			costLayout.addView(view);
			
			if(jsonArray.getJSONObject(i).getString("id").equals(costCenterID)){
				View imgView =  ((RelativeLayout) view).getChildAt(1); 
				imgView.setVisibility(View.VISIBLE);
				imgView.setTag("checkedImg");
				tv_title_cost.setText(jsonArray.getJSONObject(i).getString("costCenterName"));
				
				costCenterText  = jsonArray.getJSONObject(i).getString("costCenterName");
				
			}
			
		}
		
		
	}
	private void initFlowView(List<WorkflowDTO> workList ){
		
		// Clearing first makes each reply replace the list instead of adding to it.
		flowLayout.removeAllViews();
		int length = workList.size();
		LayoutInflater inflater=LayoutInflater.from(this);		
		for (int i = 0; i < length; i++) {
			
			View view = inflater.inflate(R.layout.item_cost_flow, null);
			view.setTag("flow");
			view.setTag(R.id.id, workList.get(i).getWorkflowID());
			TextView text = (TextView)view.findViewById(R.id.text);
			text.setText(workList.get(i).getWorkflowName());
			flowLayout.addView(view);

			// A matching preset cascades: for example, launched with workFloewId "A" and
			// currentStepNO "2", this match calls loadStep, the step reply checks step 2 and calls
			// loadLeader("2"), and that reply can check nextUserID.
			if(workList.get(i).getWorkflowID().equals(workflowId)){
				View imgView =  ((RelativeLayout) view).getChildAt(1); 
				imgView.setVisibility(View.VISIBLE);
				imgView.setTag("checkedImg");
				
				tv_title_flow.setText(workList.get(i).getWorkflowName());
				openSingleLayout(stepLayout);
				
				workflowText = workList.get(i).getWorkflowName();
				loadStep();
			}
		}
	}
	
	private void initStepView(JSONArray jsonArray){
		
		// Rows are built from each object's "stepNO" and "stepName"; earlier rows are dropped so
		// that a changed workflow shows only its own steps.
		stepLayout.removeAllViews();
		int length = jsonArray.size();
		LayoutInflater inflater=LayoutInflater.from(this);		
		for (int i = 0; i < length; i++) {
			View view = inflater.inflate(R.layout.item_cost_flow, null);
			view.setTag("step");
			view.setTag(R.id.id, jsonArray.getJSONObject(i).getString("stepNO"));
			TextView text = (TextView)view.findViewById(R.id.text);
			text.setText(jsonArray.getJSONObject(i).getString("stepName"));
			stepLayout.addView(view);
			
			
			if(jsonArray.getJSONObject(i).getString("stepNO").equals(currentStepNO)){
				View imgView = ((RelativeLayout) view).getChildAt(1); 
				imgView.setVisibility(View.VISIBLE);
				imgView.setTag("checkedImg");
				
				tv_title_step.setText(jsonArray.getJSONObject(i).getString("stepName"));
				openSingleLayout(leaderLayout);
				// The step text is read back from the header just set, so the two always agree.
				currentStepText = tv_title_step.getText().toString();
				loadLeader(view.getTag(R.id.id).toString());
				
			}
			
		}
		
	}
	
	
	/**
	 * Builds executor rows from "userID" and "name"; the row matching nextUserID is checked, named
	 * in the header, and its section stays open.
	 */
	private void initLeaderView(JSONArray jsonArray){
		
		leaderLayout.removeAllViews();
		int length = jsonArray.size();
		LayoutInflater inflater=LayoutInflater.from(this);		
	
		JSONObject json = null;
		
		for (int i = 0; i < length; i++) {
			View view = inflater.inflate(R.layout.item_cost_flow, null);
			json = jsonArray.getJSONObject(i);
			view.setTag("leader");
			view.setTag(R.id.id, json.getString("userID"));
			TextView text = (TextView)view.findViewById(R.id.text);
			text.setText(json.getString("name"));
			leaderLayout.addView(view);

			if(json.getString("userID").equals(nextUserID)){
				
				View imgView = ((RelativeLayout) view).getChildAt(1); 
				imgView.setVisibility(View.VISIBLE);
				imgView.setTag("checkedImg");
			
				tv_title_leader.setText(json.getString("name"));
				openSingleLayout(leaderLayout);
				nextUserText  = tv_title_leader.getText().toString();
			}
		}
			
		
	}
	
	/**
	 * Collapses all four sections, then shows the target and points its arrow down. Any section,
	 * including the target, may be passed.
	 */
	private void openSingleLayout(LinearLayout openLyt){
		
		closeLayout(costLayout);
		closeLayout(flowLayout);
		closeLayout(stepLayout);
		closeLayout(leaderLayout);
		
		openLyt.setVisibility(View.VISIBLE);
		if(openLyt.getTag(R.id.attach_view)!=null)
			((ImageView)(openLyt.getTag(R.id.attach_view))).setImageResource(R.drawable.down_dark_blue);
		
	}
	
	
	/**
	 * Acts only on a VISIBLE section, so sections that are already hidden keep their current
	 * arrow; a collapsed section's arrow points up.
	 */
	private void closeLayout(LinearLayout layout){
		
		if(layout.getVisibility()==View.VISIBLE){
			layout.setVisibility(View.GONE);
			if(layout.getTag(R.id.attach_view)!=null)
				((ImageView)(layout.getTag(R.id.attach_view))).setImageResource(R.drawable.up_dark_blue);
			
		}
		
		
		
	}

	

	
	/**返回所选的数据*/
	public void returnBackByData(){
		
		// Returns all eight values with result code 1. Values never preset or picked come back
		// null, and values cleared by clearCache come back as "".
		Intent intent = new Intent();
		// The keys mirror those read in onCreate, including "workFloewId", so a result can be
		// passed straight back in as presets.
		intent.putExtra("costCenterID", costCenterID);
		intent.putExtra("costCenterText", costCenterText);
		intent.putExtra("workFloewId", workflowId);
		intent.putExtra("workflowText", workflowText);
		intent.putExtra("currentStepNO", currentStepNO);
		intent.putExtra("currentStepText", currentStepText);
		intent.putExtra("nextUserID", nextUserID);
		intent.putExtra("nextUserText", nextUserText);
		this.setResult(1, intent);
		this.finish();
		
	}
	
	
	

}
