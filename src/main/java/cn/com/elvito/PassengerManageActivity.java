/*
 * Shows the user's frequent-flyer passengers from a QueryFrequentFlyer call and lets them be
 * filtered, added, edited and deleted. loadData sends the query, and the handler's QUERY_PSG case
 * stores the reply in psgList and copies it into the adapter. On every keystroke the search
 * watcher rebuilds the adapter's rows from psgList. Add and edit go through PassengerAddActivity
 * with request code 1, and onActivityResult hands the returned passenger to PsgAdapter.addItem.
 * Delete asks for confirmation, sends DeleteFrequentFlyer, and on success reloads the whole list.
 */
package cn.com.elvito;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixrodor.elvito.basic.BaseApplication;
import com.ixrodor.elvito.basic.BasicActivity;
import com.ixrodor.elvito.net.ApiClientVolley;
import com.ixrodor.elvito.net.ApiRequest;
import com.ixrodor.elvito.net.dto.GNPassengerDTO;
import com.ixrodor.elvito.util.PinyinUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lists the user's frequent flyers, filters them as the search text changes, and opens add, edit
 * or delete for one entry. psgList holds the last server result with the adds and edits since;
 * the adapter holds only what is currently shown.
 */
public class PassengerManageActivity extends BasicActivity implements View.OnClickListener {
	
	private ListView listView = null;
	private PsgAdapter psgAdapter;
	private BaseApplication baseApplication;
	private TextView search_key;
	private ImageView clearImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_air_psg);
		Log.e("PassengerActivity", "onCreate");
		baseApplication = BaseApplication.getInstance();
		initView();
		// Hides the done button of the activity_air_psg layout, which this screen never uses.
		findViewById(R.id.btn_done).setVisibility(View.GONE);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.list_view);
		List<GNPassengerDTO> list = new ArrayList<GNPassengerDTO>();
		// The adapter starts empty and fills once the query reply arrives. It keeps its own list,
		// separate from psgList.
		psgAdapter = new PsgAdapter(this, list);
		listView.setAdapter(psgAdapter);
		search_key = (TextView) findViewById(R.id.search_key);
		search_key.addTextChangedListener(new watcher());
		clearImg = (ImageView) findViewById(R.id.clear_img);
		clearImg.setOnClickListener(this);
		// The query is sent last, after the adapter and views exist, because its reply writes into
		// them.
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("PassengerActivity", "onResume");
	}

	/**
	 * Only onTextChanged does any work. The other two callbacks are empty.
	 */
	class watcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			String keyword = s.toString().trim();
			if (keyword.length() > 0) {
				clearImg.setVisibility(View.VISIBLE);
				List<GNPassengerDTO> matches = new ArrayList<GNPassengerDTO>();
				Pattern pattern;
				try {
					// The trimmed, lower-cased keyword is used as a regular expression. A keyword
					// that does not compile, such as "(", falls back to the empty pattern, which
					// find() matches in every string, so all passengers show.
					pattern = Pattern.compile(keyword.toLowerCase());
				} catch (Exception ex) {
					pattern = Pattern.compile("");
				}
				for (int i = 0; psgList != null && i < psgList.size(); i++) {
					GNPassengerDTO dto = psgList.get(i);
					String py = PinyinUtil.hanyu2Jianpin(dto.getPassengerName());
					String pinYin = PinyinUtil.hanyu2Pinyin(dto.getPassengerName());
					// Each passenger is matched on one string that joins the name, the ID number
					// and the two strings PinyinUtil derives from the name. The string is
					// lower-cased like the keyword, so a hit in any part shows the row.
					String queryStr = (dto.getPassengerName() + dto.getIdNO() + py + pinYin).toLowerCase();
					Matcher matcher = pattern.matcher(queryStr);

					if (matcher.find()) {
						matches.add(dto);
					}
				}

				// clear gives the adapter a fresh list, so addAll copies the matches into it and
				// filtering never changes psgList.
				psgAdapter.clear();
				psgAdapter.addAll(matches);
			} else {
				clearImg.setVisibility(View.GONE);
				// An empty keyword restores every passenger in psgList.
				psgAdapter.clear();
				psgAdapter.addAll(psgList != null ? psgList : new ArrayList<GNPassengerDTO>());
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * Rows come from list, the shown subset. addItem also writes its change to the activity's
	 * psgList. Each inflated row keeps one ViewHolder as its view tag, and recycled rows reuse it.
	 */
	public class PsgAdapter extends BaseAdapter {
		private Context context;
		private ViewHolder holder;
		List<GNPassengerDTO> list;
		Map<String, String> cityMap = new HashMap<String, String>();

		public PsgAdapter(Context context, List<GNPassengerDTO> list) {
			this.list = list;
			this.context = context;
		}

		public void removeItem(GNPassengerDTO item) {
			list.remove(item);
			notifyDataSetChanged();
		}

		/**
		 * Replaces the list rather than emptying it, so a list passed to the constructor or to
		 * addAll is left untouched. It does not redraw; callers follow it with addAll, which
		 * notifies.
		 */
		public void clear() {
			list = new ArrayList<GNPassengerDTO>();
		}

		public void addAll(List<GNPassengerDTO> list) {
			Log.d("add", "addAll:" + list.size());
			this.list.addAll(list);
			notifyDataSetChanged();
		}

		/**
		 * A position of 0 or more replaces that row, as after an edit; -1 appends, as after an
		 * add. The position is a row index in the shown, possibly filtered, list. The full list
		 * gets the same change.
		 */
		public void addItem(GNPassengerDTO item, int position) {
			if (position > -1) {
				// Finds the edited passenger in psgList through the object at that shown row. This
				// works because the shown rows hold the same objects as psgList, so a filtered
				// index still lands on the right entry. For example, shown row 0 that is psgList
				// item 3 replaces item 3.
				psgList.set(psgList.indexOf(list.get(position)), item);
				list.remove(position);
				list.add(position, item);
			} else {
				list.add(item);
				psgList.add(item);
			}

			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public GNPassengerDTO getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0. getItemDTOId gives the passenger's own id.
			return 0;
		}

		public String getItemDTOId(int position) {
			return getItem(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_psg_manage, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.card_no = (TextView) convertView
						.findViewById(R.id.card_no);
				holder.btnDelete = (ImageButton) convertView
						.findViewById(R.id.btn_delete);
				holder.edit_psg = (ImageButton) convertView
						.findViewById(R.id.edit_psg);
				holder.cost = (TextView) convertView.findViewById(R.id.coast);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			GNPassengerDTO dto = list.get(position);
			holder.name.setText(dto.getPassengerName());
			holder.card_no.setText(dto.getIdNO());
			// The delete button carries the passenger id, and the edit button carries its row
			// position under the R.id.index key. onClick reads both back from the clicked view.
			holder.btnDelete.setTag(dto.getId());
			holder.edit_psg.setTag(R.id.index, position);
			holder.cost.setText(dto.getCostCenterName());
			return convertView;
		}

		private class ViewHolder {
			TextView name, card_no, cost;
			ImageButton btnDelete, edit_psg;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.add_psg:
			Intent intentAdd = new Intent(this, PassengerAddActivity.class);
			// An add sends no position, so the result's position defaults to -1 and addItem
			// appends.
			startActivityForResult(intentAdd, 1);
			break;
		case R.id.clear_img:
			search_key.setText("");
			break;
		case R.id.btn_delete:
			deletePsg(view.getTag().toString());
			break;
		case R.id.edit_psg:
			// The position is an index into the shown rows. It goes to the edit screen and comes
			// back in the result, so addItem can replace that row.
			int positionEdit = (Integer) view.getTag(R.id.index);
			GNPassengerDTO dto = psgAdapter.getItem(positionEdit);
			Intent intent = new Intent(PassengerManageActivity.this, PassengerAddActivity.class);
			intent.putExtra("position", positionEdit);
			// The passenger travels to the edit screen as a fastjson string under the "json" key.
			intent.putExtra("json", JSON.toJSONString(dto));
			startActivityForResult(intent, 1);
			break;
		}

	}
	
	private void deletePsg(final String psgId){
		// Only the confirm button sends the delete; cancel just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认删除此乘机人？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int which) {
		        deletePsgTask(psgId);
		        dialog.dismiss();
		   }
		 });
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int which) {
		       dialog.dismiss();
		   }
		 });
		builder.create().show();
	}
	
	/**
	 * Equal to DELETE_PSG_RESPONSE (both 0x2B), so the delete reply arrives in that handler case.
	 */
	private final int DELETE_PSG = 0X2B;
	private void deletePsgTask(String psgId){
		setDialogLoadingText("提交中......");
		showDialog();
		JSONObject json = new JSONObject();
		json.put("id", psgId);
		ApiClientVolley client = new ApiClientVolley();
		ApiRequest request = new ApiRequest("DeleteFrequentFlyer", BaseApplication.getInstance().getSessionID(), json, "1.0");
		client.send(request, handler, "delete_psg", DELETE_PSG, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("PSGonActivityResult", requestCode + ":" + resultCode + "-" + (data != null));
		// Request code 1 serves both add and edit. The returned "position" extra tells them apart.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {

			GNPassengerDTO dto = com.alibaba.fastjson.JSON.parseObject(
					data.getStringExtra("dtoJson"), GNPassengerDTO.class);
			int position = data.getIntExtra("position", -1);
			psgAdapter.addItem(dto, position);
		}

	}

	/**
	 * Holds the full passenger list from the last query, plus any local adds and edits. Filtering
	 * reads it but never changes it, and each query reply replaces the whole object.
	 */
	List<GNPassengerDTO> psgList = new ArrayList<GNPassengerDTO>();

	private void loadData() {
		setDialogLoadingText("加载中...");
		showDialog();
		ApiClientVolley client = new ApiClientVolley();
		JSONObject queryJSON = new JSONObject();
		queryJSON.put("userID", baseApplication.getUserId_2());
		ApiRequest request = new ApiRequest("QueryFrequentFlyer", BaseApplication.getInstance().getSessionID(), queryJSON, "1.0");
		client.send(request, handler, "query_psg", QUERY_PSG, this);
	}

	private final int QUERY_PSG = 0x01;
	private final int DELETE_PSG_RESPONSE = 0X2B;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case QUERY_PSG: {
				Log.d("QUERY_PSG", msg.getData().getString("data"));
				JSONObject json = com.alibaba.fastjson.JSON.parseObject(msg.getData().getString("data"));
				// A result replaces the shown rows, so an empty one (the last passenger deleted)
				// empties the list.
				if (json.getInteger("result") == 1) {
					// fastjson's parseArray returns null for absent text. In that case the shown
					// rows stay as they were.
					psgList = com.alibaba.fastjson.JSON.parseArray(json.getString("frequentFlyerDTOs"), GNPassengerDTO.class);
					if (psgList != null) {
						psgAdapter.clear();
						psgAdapter.addAll(psgList);
					}
				}
				hideDialog();
				break;
			}
			case DELETE_PSG_RESPONSE:
				JSONObject deletePsg = com.alibaba.fastjson.JSON.parseObject(msg.getData().getString("data"));
				if (deletePsg.getInteger("result") == 1) {
					String psgId = deletePsg.getString("id");
					// Instead of dropping the row locally, a successful delete reloads the full
					// list from the server. That reload also replaces the rows of any active
					// search with every passenger.
					loadData();
				}
				hideDialog();
				break;
			}
			
		}
	};

	@Override
	protected void onDestroy() {
		// Cancels queued requests tagged "query_psg", the tag that loadData sends with.
		BaseApplication.getInstance().getRequestQueue().cancelAll("query_psg");
		super.onDestroy();
	}
}
