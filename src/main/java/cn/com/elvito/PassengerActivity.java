/*
 * Lets the user pick up to five frequent-flyer passengers from a list loaded from the server, and
 * returns the picks as JSON. Passengers already chosen arrive as a JSON object in the "psgMap"
 * extra and seed psgMap, which holds the selection keyed by passenger id. psgList holds the full
 * loaded list, and the adapter shows either all of it or the rows that match the search box. Row
 * taps and checkbox clicks change psgMap through the adapter. Add and edit open
 * PassengerAddActivity with request code 1, and its result is merged back into both lists; done
 * sends psgMap's values back with RESULT_OK.
 */
package cn.com.elvito;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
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

public class PassengerActivity extends BasicActivity implements View.OnClickListener {
    private ListView listView = null;
    private PsgAdapter psgAdapter;
    private ImageView clearImg;
    private TextView search_key;

    private BaseApplication baseApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_psg);
        Log.e("PassengerActivity", "onCreate");
        baseApplication = BaseApplication.getInstance();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("psgMap")) {
                String json = bundle.getString("psgMap");
                Log.d("psgMap", json);
                toPsgObject(json);
            }
        }
        initView();
    }

    /**
     * Each value of the JSON object is turned back into a string and parsed as a GNPassengerDTO,
     * then stored under its own id. The incoming keys are ignored, and a later value with the same
     * id overwrites an earlier one.
     */
    private void toPsgObject(String json) {

        Map<String, Object> map = JSON.parseObject(json);
        Log.d("map", map.toString());
        ArrayList<Object> list = new ArrayList<Object>(map.values());
        Log.d("list", list.toString());
        for (Object obj : list) {
            GNPassengerDTO dto = JSON.parseObject(obj.toString(), GNPassengerDTO.class);
            psgMap.put(dto.getId(), dto);
        }
    }

    /**
     * Full list from the last successful query with the adds and edits since; the search filter
     * always reads from this, never from what the adapter currently shows.
     */
    List<GNPassengerDTO> psgList = new ArrayList<GNPassengerDTO>();
    /**
     * The current selection, keyed by passenger id rather than row position, so a pick survives
     * filtering and reloading; getView checks rows against it and getCheckList reads its values.
     */
    Map<String, GNPassengerDTO> psgMap = new HashMap<String, GNPassengerDTO>();

    private void initView() {
        listView = (ListView) findViewById(R.id.list_view);
        // A tap anywhere on the row flips the row's checkbox first and then runs the same check as
        // a direct checkbox click; the row position comes from the checkbox's tag, which getView
        // sets.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_select);
                checkBox.setChecked(!checkBox.isChecked());
                checkedItem(checkBox);
            }

        });
        // The adapter starts empty with its own list, not psgList; rows appear once the query in
        // loadData answers.
        List<GNPassengerDTO> list = new ArrayList<GNPassengerDTO>();
        psgAdapter = new PsgAdapter(this, list);
        listView.setAdapter(psgAdapter);
        search_key = ((TextView) this.findViewById(R.id.search_key));
        search_key.addTextChangedListener(new watcher());
        clearImg = ((ImageView) findViewById(R.id.clear_img));
        clearImg.setOnClickListener(this);
        // loadData runs last so the adapter and search box already exist when the response is
        // handled.
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("PassengerActivity", "onResume");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public void onClick(View view) {
        // Add and edit share request code 1; only edit passes a position, which tells
        // onActivityResult to replace a row rather than append one.
        switch (view.getId()) {
        case R.id.btn_done:
            submit();
            break;
        case R.id.add_psg:
            Intent intentAdd = new Intent(PassengerActivity.this, PassengerAddActivity.class);
            startActivityForResult(intentAdd, 1);
            break;
        case R.id.clear_img:
            search_key.setText("");
            break;
        case R.id.check_select:
            checkedItem(view);
            break;
        case R.id.edit_psg:
            // The tag holds a position in the adapter's current list, which may be filtered, so
            // the passenger is read from the adapter and not from psgList.
            int positionEdit = (Integer) view.getTag(R.id.index);
            GNPassengerDTO dto = psgAdapter.getItem(positionEdit);
            Intent intent = new Intent(PassengerActivity.this, PassengerAddActivity.class);
            intent.putExtra("position", positionEdit);
            intent.putExtra("json", JSON.toJSONString(dto));
            startActivityForResult(intent, 1);
            break;
        default:
            break;
        }
    }

    /**
     * Runs after the checkbox has already changed, so isChecked gives the new state. With four
     * selected a fifth is added; with five selected, a further check is undone and a toast is
     * shown, so the selection never grows past five.
     */
    private void checkedItem(View view) {
        CheckBox checkBox = (CheckBox) view;
        int position = (Integer) view.getTag(R.id.index);
        if (checkBox.isChecked()) {// 添加
            if (psgAdapter.getCheckList().size() == 5) {// 最多选5个
                toastShortMsg("最多选择五个乘机人");
                checkBox.setChecked(false);
            } else {
                psgAdapter.addPosition(position);

            }
        } else {
            psgAdapter.removePosition(position);
        }

    }

    /**
     * The picks are written in psgMap's own iteration order, not the order shown, as a JSON array
     * under "psgArray".
     */
    private void submit() {
        Intent intent = new Intent();
        intent.putExtra("psgArray", JSON.toJSONString(psgAdapter.getCheckList()));
        Log.d("postGNLIST", JSON.toJSONString(psgAdapter.getCheckList()));
        PassengerActivity.this.setResult(RESULT_OK, intent);
        PassengerActivity.this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("PSGonActivityResult", requestCode + ":" + resultCode + "-" + (data != null));
        // Request code 1 covers both add and edit. A position of -1 means a new passenger, who is
        // also selected straight away while fewer than five are; an edit replaces the row at that
        // position.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The passenger comes back as JSON under "dtoJson". The position is the one
                    // sent with an edit, or -1 when none was sent.
                    GNPassengerDTO dto = JSON.parseObject(data.getStringExtra("dtoJson"), GNPassengerDTO.class);
                    int position = data.getIntExtra("position", -1);
                    if (position == -1 && psgMap.size() < 5) {
                        psgMap.put(dto.getId(), dto);
                    }
                    psgAdapter.addItem(dto, position);
                }
            }
        }
    }

    // 加载常旅客
    private void loadData() {
        // The query carries only the user id; the "query_psg" tag lets onDestroy cancel it, and
        // the handler closes this loading dialog.
        setDialogLoadingText("加载中...");
        showDialog();// 加载进度框
        ApiClientVolley client = new ApiClientVolley();
        JSONObject queryJSON = new JSONObject();
        queryJSON.put("userID", baseApplication.getUserId_2());
        ApiRequest request = new ApiRequest("QueryFrequentFlyer", BaseApplication.getInstance().getSessionID(), queryJSON,
                "1.0");
        client.send(request, handler, "query_psg", QUERY_PSG, this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling by the same "query_psg" tag used in loadData stops a pending query from
        // reaching the handler after the activity is gone.
        BaseApplication.getInstance().getRequestQueue().cancelAll("query_psg");
        super.onDestroy();
    }

    /** 异步处理 */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case QUERY_PSG:
                Log.d("QUERY_PSG", msg.getData().getString("data"));
                com.alibaba.fastjson.JSONObject json = JSON.parseObject(msg.getData().getString("data"));
                // On success psgList is replaced by the server list, but the adapter is refilled
                // only when that list has rows, so an empty or null list leaves the rows shown as
                // they were. The dialog is hidden whatever the result.
                if (json.getInteger("result") == 1) {
                    psgList = JSON.parseArray(json.getString("frequentFlyerDTOs"), GNPassengerDTO.class);
                    if (psgList != null && psgList.size() > 0) {
                        psgAdapter.clear();
                        psgAdapter.addAll(psgList);
                    }
                }
                hideDialog();
                break;
            default:
                break;
            }
        }
    };

    private static final int QUERY_PSG = 1;

    /**
     * Shows one row per passenger in its own list, which is either the full list or the search
     * matches; it reads and writes the activity's psgMap and psgList directly for selection and
     * edits.
     */
    public class PsgAdapter extends BaseAdapter {

        List<GNPassengerDTO> list;
        private Context context;
        private ViewHolder holder;
        Map<String, String> cityMap = new HashMap<String, String>();

        public PsgAdapter(Context context, List<GNPassengerDTO> list) {
            this.list = list;
            this.context = context;
        }

        /**
         * The position indexes the adapter's current list. The id is added only if it is absent,
         * and the redraw makes each row's checkbox follow psgMap.
         */
        public void addPosition(Integer position) {
            if (!psgMap.containsKey(this.getItemDTOId(position))) {
                GNPassengerDTO dto = this.getItem(position);
                psgMap.put(dto.getId(), dto);
                this.notifyDataSetChanged();

            }

        }

        /**
         * Removing only when the id is present avoids a needless redraw.
         */
        public void removePosition(Integer position) {
            if (psgMap.containsKey(this.getItemDTOId(position))) {
                psgMap.remove(this.getItemDTOId(position));
                this.notifyDataSetChanged();
            }

        }

        /**
         * Returns a fresh list on each call, so callers can change it without touching the
         * selection.
         */
        public List<GNPassengerDTO> getCheckList() {
            return new ArrayList<GNPassengerDTO>(psgMap.values());
        }

        /**
         * Swaps in a new list rather than emptying the old one, so the adapter never shares the
         * psgList object; addItem changes each of the two itself. There is no refresh here; the
         * addAll that follows does it.
         */
        public void clear() {
            this.list = new ArrayList<GNPassengerDTO>();
        }

        public void addAll(List<GNPassengerDTO> list) {
            Log.d("add", "addAll:" + list.size());
            this.list.addAll(list);
            this.notifyDataSetChanged();
        }

        /**
         * A position above -1 replaces that row and, if the passenger is selected, refreshes its
         * selection entry with the edited data; -1 appends. The full list gets the same change.
         */
        public void addItem(GNPassengerDTO item, int position) {
            if (position > -1) {
                // indexOf looks up the old object in psgList, so this must happen before the row
                // is removed from the shown list; the shown row is then replaced at the same
                // position.
                psgList.set(psgList.indexOf(this.list.get(position)), item);
                this.list.remove(position);
                this.list.add(position, item);
                if (psgMap.containsKey(item.getId())) {
                    psgMap.put(item.getId(), item);
                }
            } else {
                this.list.add(item);
                psgList.add(item);
            }
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public GNPassengerDTO getItem(int position) {
            return list.get(position);
        }

        public String getItemDTOId(int position) {
            return this.getItem(position).getId();
        }

        /**
         * Every row reports id 0; rows are found by position and by passenger id instead.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled. A new one is inflated and its holder stored as the tag only
            // when none is given; otherwise the stored holder is reused, so every text, tag and
            // checked state is set again on each call.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_psg, null);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.card_no = (TextView) convertView.findViewById(R.id.card_no);
                holder.coast_ = (TextView) convertView.findViewById(R.id.coast_);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_select);
                holder.edit_psg = (ImageButton) convertView.findViewById(R.id.edit_psg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GNPassengerDTO dto = list.get(position);
            holder.name.setText(dto.getPassengerName());
            holder.card_no.setText(dto.getIdNO());
            holder.coast_.setText(dto.getCostCenterName());
            // Both buttons carry the row's position so the click handlers can find the passenger;
            // it is a position in the current list, so it changes when the filter does.
            holder.checkBox.setTag(R.id.index, position);
            holder.edit_psg.setTag(R.id.index, position);
            Log.d("keySet", psgMap.keySet().toString());
            Log.d("dto.getId()", dto.getId());
            // The checked state comes from psgMap, not from the recycled checkbox, so picks stay
            // correct after scrolling or filtering.
            if (psgMap.containsKey(dto.getId())) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            return convertView;
        }

        private class ViewHolder {
            TextView name;
            TextView card_no;
            TextView coast_;
            CheckBox checkBox;
            ImageButton edit_psg;
        }

    }

    /**
     * Refilters from psgList on every text change, so deleting characters widens the result again.
     */
    class watcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Leading and trailing spaces are dropped, so a keyword of only spaces counts as empty
            // and shows everyone.
            String keyword = s.toString().trim();
            if (keyword.length() > 0) {
                clearImg.setVisibility(View.VISIBLE);
                List<GNPassengerDTO> matches = new ArrayList<GNPassengerDTO>();
                Pattern p = null;
                Matcher matcher = null;
                try {
                    // The lower-cased keyword is compiled as a regular expression. If that fails,
                    // for example on "(", the empty pattern is used instead; it finds a match in
                    // any text, so every passenger is shown.
                    p = Pattern.compile(keyword.toLowerCase());
                } catch (Exception e) {
                    p = Pattern.compile("");
                }
                for (int i = 0; i < psgList.size(); i++) {
                    GNPassengerDTO dto = psgList.get(i);
                    // Each passenger is matched against one lower-cased string joining the name,
                    // the ID number and the name's hanyu2Jianpin and hanyu2Pinyin forms, so a run
                    // of ID digits matches any passenger whose ID number contains it.
                    matcher = p.matcher((dto.getPassengerName() + dto.getIdNO() + PinyinUtil.hanyu2Jianpin(dto.getPassengerName()) + PinyinUtil
                            .hanyu2Pinyin(dto.getPassengerName())).toLowerCase());
                    if (matcher.find()) { // 匹配姓名、证件号或拼音的乘机人
                        matches.add(dto);
                    }
                }
                // clear then addAll swaps the shown list for the matches and redraws once; psgList
                // itself is never filtered.
                psgAdapter.clear();
                psgAdapter.addAll(matches);
            } else {// 显示全部
                clearImg.setVisibility(View.GONE);
                psgAdapter.clear();
                psgAdapter.addAll(psgList);

            }

        }

    }
}
