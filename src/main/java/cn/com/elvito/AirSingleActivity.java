/*
 * Shows the one-way flight results for the city pair and date passed in the launching intent, and
 * lets the user open a flight's cabins and book one. A pull-to-refresh calls loadData, and the
 * JSON reply reaches the handler. The handler fills list, points needList at it and rebuilds the
 * four filter menus from those flights. Filter choices are kept as strings, where "all" means no
 * limit, and listFilter rebuilds needList from list by them while the sort buttons reorder
 * needList in place. Tapping a flight fetches its cabins once and caches them in the adapter under
 * its position, and a cabin's book button hands the flight and cabin to the order screen.
 */
package cn.com.elvito;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.ixrodor.elvito.adapter.AirTicketAdapter;
import com.ixrodor.elvito.basic.BaseApplication;
import com.ixrodor.elvito.basic.BasicActivity;
import com.ixrodor.elvito.net.ApiClientVolley;
import com.ixrodor.elvito.net.ApiRequest;
import com.ixrodor.elvito.net.dto.GNCabinInfoDTO;
import com.ixrodor.elvito.net.dto.GNFlightListDTO;
import com.ixrodor.elvito.net.request.GNCabinQO;
import com.ixrodor.elvito.net.request.GNFlightQO;
import com.ixrodor.elvito.net.response.GNCabinResponse;
import com.ixrodor.elvito.net.response.GNFlightResponse;
import com.ixrodor.elvito.review.AutoListView;
import com.ixrodor.elvito.review.SlidingLayout;
import com.ixrodor.elvito.util.AnimationUtil;
import com.ixrodor.elvito.util.ComparatorGNCabin;
import com.ixrodor.elvito.util.ToastUtil;
import com.ixrodor.elvito.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AirSingleActivity extends BasicActivity implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener,View.OnClickListener {

	private ImageView img_more_date,img_more_airline,img_more_airPlace, img_more_airPlace_,img_more_cangwei;
	private TextView tv_title_date, tv_title_airline,tv_title_airPlace, tv_title_airPlace_,tv_title_cangwei;
	private LinearLayout airPlaceItemLyt,cangweiItemLyt,
	dateItemsLyt, airPlaceItemLyt_, airlineItemsLyt;
	private AirTicketAdapter adapter;
	private RadioButton flyRadio, priceRadio;

	/**
	 * Message code for cabin replies; flight replies use 0 for a refresh and 1 for an appended
	 * page, the what values passed to loadData.
	 */
	private final int LOAD_CABIN = 111;
	private final int LOAD_FLIGHT = 112;
	
	private AutoListView listView;
	// 当前点击的航班详情的航班列表位置
	private int position_now = 0;
	/**
	 * Holds every flight from the last query; filters always read from here, so a new filter
	 * replaces the previous result instead of narrowing it further.
	 */
	private List<GNFlightListDTO> list = new ArrayList<GNFlightListDTO>();
	/**
	 * Kept across searches, so an airline set from the filter menu is still sent by later queries
	 * until a menu row resets it to null.
	 */
	GNFlightQO gnFlightQO = new GNFlightQO();
	int load_flag = 0;
	/**
	 * Year-month-day text: setDay splits it on '-' and writes it back with the yyyy-MM-dd pattern.
	 */
	private String start_date;

	/**
	 * Each filter is either "all", meaning no limit, or the exact label of the chosen menu row,
	 * compared with equals against the flight's field.
	 */
	private String airCompNameSelect,airPlaceSelect,airPlaceSelect_,cangweiSelect;
	/**
	 * Either "all" or a start-end range whose two halves parseTime turns into numbers.
	 */
	private String dateTimeSelect;
	private int orderType;// 排序类型：1-起飞时间，2-价格
	private int priceFg = 1;// 价格排序方向：1或-1，重复点击时取反
	private int flyTimeFg = 1;// 起飞时间排序方向：1或-1，重复点击时取反
	private LayoutInflater inflater;
	private String from_city;
	private String to_city;
	private String from_code;
	private String to_code;
	private TextView ticket_count;
	//加载等待界面
	private View loading_view;
	// 筛选菜单
	private SlidingLayout slidingLayout;
	private RelativeLayout dateItemOpLyt,airlineItemOpLyt,cangweiOpLyt,airPlaceOpLyt,airPlaceOpLyt_;
	private CheckBox btn_select;
	/**
	 * The no-argument Handler binds to the thread that creates the activity, so the cases below
	 * may change views. Each message carries the raw JSON reply under "data", and what tells which
	 * request it answers.
	 */
	private Handler handler = new Handler() {
        @SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
            Log.d("load--", msg.getData().getString("data"));
            GNFlightResponse response;
            switch(msg.what){
            case 0:
				// The adapter's cabin cache and expanded row are cleared with the old flights
				// because cached cabins are keyed by position and would point at different flights
				// in the new list.
				if (list.size() > 0) {
					list.clear();
					needList.clear();
					adapter.clearCabinCache();
					adapter.setSelectedIndex(-1);
				}
				response = JSON.parseObject(msg.getData().getString("data"), GNFlightResponse.class);
				// Only a parsed reply with result 1 fills the list; a null parse or any other
				// result shows an empty list and a count of zero.
				if (response != null
						&& response.getResult() == 1) {
					List<GNFlightListDTO> listDao = response.getFlightGNListDTOs();
					if (listDao != null && !listDao.isEmpty()) {
						list.addAll(listDao);
						// 当返回值为空时，告知已全部加载
						listView.setResultSize(listDao.size());
						// From here needList and list are the same object, so sorting needList
						// also reorders list until a filter or submit builds a separate list.
						needList=list;
						adapter.replaceData(needList);
						ticket_count.setText("共" + listDao.size() + "条");
					} else {
						toastMsg("无航班信息");
						list=new ArrayList<GNFlightListDTO>();
						needList=list;
						adapter.replaceData(list);
						ticket_count.setText("共0条");
					}

				} else {
					list=new ArrayList<GNFlightListDTO>();
					needList=list;
					adapter.replaceData(needList);
					listView.onRefreshComplete();
					// 当返回值为空时，告知已全部加载
					listView.setResultSize(0);
					ticket_count.setText("共0条");
				}
				// 标记为已加载完成，每次加载完数据后都要调用此方法。
				listView.onRefreshComplete();
				loading_view.setVisibility(View.GONE);
				
				//加载所有可能的筛选条件
				loadAirComView();
            	
            	break;
            case 1://加载更多
				// Appends the page to list without clearing it and tells the list view how many
				// rows came back.
				response = JSON.parseObject(msg.getData().getString("data"),GNFlightResponse.class);
				if (response != null&& response.getFlightGNListDTOs()!=null) {
					 List<GNFlightListDTO> listDao = response.getFlightGNListDTOs();
					list.addAll(listDao);
					needList=list;
					listView.onLoadComplete();
					//当返回值为空时，告知已全部加载
					listView.setResultSize(listDao.size());
					adapter.notifyDataSetChanged();
				} else{
					toastMsg("查询异常");
					listView.onRefreshComplete();
					listView.setResultSize(0);
					adapter.notifyDataSetChanged();
				}
				loading_view.setVisibility(View.GONE);
            	break;
            case LOAD_CABIN:
            	
            	GNCabinResponse responseCabin = JSON.parseObject(msg.getData().getString("data"), GNCabinResponse.class);
				if (responseCabin != null&& responseCabin.getGnCabinListDTOs()!=null) {
					List<GNCabinInfoDTO> listDao = responseCabin.getGnCabinListDTOs();
					// The comparator is created on the first cabin reply and reused for later
					// ones.
					if(cabinComparator==null){
						cabinComparator = new ComparatorGNCabin();
					}
					// Sorted before caching, so the adapter shows cabins in the comparator's order
					// without sorting them again.
					Collections.sort(listDao,cabinComparator);
					// Cabins are cached under the flight's adapter position as a string. The key
					// must match the containsKeyCabins(position + "") lookup in itemDetailSwitch,
					// or every expand sends a new request.
					adapter.addCabins(position_now + "",listDao);
				} else{
					ToastUtil.toastMsg(getApplicationContext(), "查询异常,请下拉刷新航班信息");
				}
                break;
            }
		};
	};
	
	
	/** 排序比较器 */
	ComparatorGNCabin cabinComparator = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sliding_signle_search);
		Intent intent = getIntent();
		// Without extras every field stays null; getSubYear then shows today's month and day in
		// place of start_date.
		if(intent.getExtras()!=null){
			from_city = intent.getStringExtra("from_city");
			to_city = intent.getStringExtra("to_city");
			from_code = intent.getStringExtra("from_code");
			to_code = intent.getStringExtra("to_code");
			start_date=intent.getStringExtra("start_date");
			Log.e("请求参数", from_city+","+to_city+","+from_code+","+to_code+","+start_date);
		}
		inflater = LayoutInflater.from(this);
		initView();
	}

	/**
	 * Returning false keeps the options menu from being shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected void onDestroy() {
		// Both request tags are canceled so that no late reply reaches the handler after the views
		// are gone.
		RequestQueue requestQueue = BaseApplication.getInstance().getRequestQueue();
		requestQueue.cancelAll("air_single_search");
		requestQueue.cancelAll("load_cabin_" + position_now);
		super.onDestroy();
	}

	// 初始化UI资源
	private void initView() {
		
		TextView trip_title = (TextView) findViewById(R.id.trip_title);
		trip_title.setText(from_city + "-" + to_city);
		// Flag 0 selects the left-hand animation and shows start_date without its year.
		setDate(0);
		listView = (AutoListView) findViewById(R.id.list_view);
		// The adapter starts on the empty needList, and the handler swaps in data later through
		// replaceData.
		adapter = new AirTicketAdapter(this, needList,from_city,to_city);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		// Scroll-to-load is switched off, so this screen loads only through refresh.
		listView.setLoadEnable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Log.e("onItemClick",view.getY()+"--"+view.getHeight());
				// The click position counts the list's leading row, so one is subtracted to get
				// the adapter index; scroll2ListTopView adds it back because it works in list-row
				// positions.
				itemDetailSwitch(position-1, view);
			}
		});
		slidingLayout = (SlidingLayout) findViewById(R.id.slidingLayout);
		View marked_scroll_view = findViewById(R.id.masked_view);
		slidingLayout.setScrollEvent(marked_scroll_view);
		slidingLayout.setMarkedView(marked_scroll_view);
		
		ticket_count = (TextView) findViewById(R.id.ticket_count);
		btn_select = (CheckBox) findViewById(R.id.btn_select);
		btn_select.setOnClickListener(this);
		findViewById(R.id.reset).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		
		findViewById(R.id.prev_day).setOnClickListener(this);
		findViewById(R.id.next_day).setOnClickListener(this);
		loading_view = findViewById(R.id.loading_view);
		// 排序
		flyRadio = (RadioButton) findViewById(R.id.fly_time);
		priceRadio = (RadioButton) findViewById(R.id.btn_prie);
		
		
		dateItemOpLyt = (RelativeLayout) findViewById(R.id.lyt_date_item_op);
		dateItemOpLyt.setOnClickListener(this);
		// 到达机场选项布局
		airPlaceOpLyt_ = (RelativeLayout) findViewById(R.id.lyt_airline_op_2);
		airPlaceOpLyt_.setOnClickListener(this);
		cangweiOpLyt = (RelativeLayout) findViewById(R.id.lyt_cangwei_op);
		cangweiOpLyt.setOnClickListener(this);
		// 航空公司选项布局
		airlineItemOpLyt = (RelativeLayout) findViewById(R.id.lyt_airline_op);
		airlineItemOpLyt.setOnClickListener(this);
		// 起飞机场选项布局
		airPlaceOpLyt = (RelativeLayout) findViewById(R.id.lyt_airline_op_);
		airPlaceOpLyt.setOnClickListener(this);
		// 当前选项布局
		dateItemsLyt = (LinearLayout) findViewById(R.id.lyt_date_items);
		airlineItemsLyt = (LinearLayout) findViewById(R.id.lyt_airline_items);
		airPlaceItemLyt = (LinearLayout) findViewById(R.id.lyt_airline_items_);
		airPlaceItemLyt_ = (LinearLayout) findViewById(R.id.lyt_airline_items_2);
		cangweiItemLyt = (LinearLayout) findViewById(R.id.lyt_cangwei_items);
		
		
		// 图标
		img_more_date = (ImageView) findViewById(R.id.img_more_date);
		img_more_airline = (ImageView) findViewById(R.id.img_more_airline);
		img_more_airPlace = (ImageView) findViewById(R.id.img_more_place);
		img_more_airPlace_ = (ImageView) findViewById(R.id.img_more_place_);
		img_more_cangwei= (ImageView) findViewById(R.id.img_more_cangwei);
		
		tv_title_airline = (TextView) findViewById(R.id.tv_title_airline);
		tv_title_airPlace = (TextView) findViewById(R.id.tv_title_place);
		tv_title_airPlace_ = (TextView) findViewById(R.id.tv_title_place_);
		tv_title_cangwei = (TextView) findViewById(R.id.tv_title_cangwei);
		tv_title_date = (TextView) findViewById(R.id.tv_title_date);
		initData();
	}

	
	/**
	 * Moves the row at list position `position` to the top by animating its top offset from its
	 * current y down to 0 over 100 ms, calling setSelectionFromTop on each frame. For example, a
	 * row at y 300 passes through offsets such as 150 and ends at 0. When no view is given, the
	 * row is selected first and the selected view supplies the starting y.
	 */
	@SuppressLint("NewApi")
	private void scroll2ListTopView(final int position, View view) {

		if (view == null) {
			listView.setSelection(position);
			view = listView.getSelectedView();
		}
		float y = view.getY();
		ValueAnimator anim = ValueAnimator.ofFloat(y, 0);
		anim.setDuration(100);

		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The animated value comes from ofFloat, and its fraction is dropped when it is
				// passed as the pixel offset.
				float currentValue = Float.parseFloat(animation.getAnimatedValue().toString());
				listView.setSelectionFromTop(position, (int) currentValue);
			}
		});
		anim.start();
	}

	// 是否显示机票信息详情
	private void itemDetailSwitch(int position, View view) {

		// The adapter keeps one selected index, so tapping the open row closes it and tapping
		// another row moves the expansion there.
		if (adapter.getSelectedIndex() == position) {
			adapter.setSelectedIndex(-1);
		} else {
			adapter.setSelectedIndex(position);
			scroll2ListTopView(position + 1, view);
			// Cabins are requested once per position; later expands of the same row show the
			// cached list.
			if (!adapter.containsKeyCabins(position + "")) {
				loadCabin(position);
			}
		}
	}

	private void initData() {
		 listView.showRefresh();

	}

	/** 查询航班列表 */
	private void loadData(int what) {
		Log.e("sj请求参数", from_city+","+to_city+","+from_code+","+to_code+","+start_date);
		// Both tags are canceled first so a late reply from an earlier search or cabin query
		// cannot land after this one and overwrite the new list or cache.
		BaseApplication application = BaseApplication.getInstance();
		application.getRequestQueue().cancelAll("air_single_search");
		application.getRequestQueue().cancelAll("load_cabin_" + position_now);
		ApiClientVolley client = new ApiClientVolley();
		gnFlightQO.setOrgCity(from_code);
		gnFlightQO.setDstCity(to_code);
		Log.d("start-to", from_code+"-"+to_code+"-"+start_date);
		gnFlightQO.setStartDate(start_date);
		// Every search asks the server for price-ascending order; the sort buttons later reorder
		// only the list on the device.
		gnFlightQO.setOrderBy(GNFlightQO.IBE_PRICE);
		gnFlightQO.setOrderType(GNFlightQO.ASC);
		ApiRequest request = new ApiRequest("QueryGNFlight",application.getSessionID(), gnFlightQO, "1.0");
		// The reply comes back to the handler with the given what under the tag air_single_search,
		// the same tag that this method and onDestroy cancel.
		client.send(request, handler,"air_single_search", what, this);
	}

	@SuppressWarnings("rawtypes")
	private void loadCabin(int position) {
		BaseApplication application = BaseApplication.getInstance();
		// The old cabin request is canceled before position_now changes because its tag contains
		// the old position; afterward position_now names the row the handler stores the reply
		// under.
		BaseApplication.getInstance().getRequestQueue().cancelAll("load_cabin_" + position_now);
		position_now = position;
		ApiClientVolley client = new ApiClientVolley();
		GNCabinQO gnCabinQO = new GNCabinQO();
		// The position is an adapter index, so the flight id comes from the adapter's current
		// data.
		gnCabinQO.setFlightID(adapter.getItem(position).getFlightID());

		ApiRequest request = new ApiRequest("QueryGNCabin",application.getSessionID(), gnCabinQO, "1.0");
		client.send(request, handler, "load_cabin_" + position_now, LOAD_CABIN, this);
	}

	// 刷新事件
	@Override
	public void onRefresh() {
		// The menus are reset before loadData, and the airline row clears the query's air company,
		// so the new search is not limited by an earlier menu choice. On the first refresh the
		// menus are still empty: getChildAt(0) is null, onClickSelectItem returns at once, and the
		// assignments below still set every filter to "all".
		btn_select.setChecked(false);
		onClickSelectItem(findViewById(R.id.lyt_data_all));
		onClickSelectItem(airlineItemsLyt.getChildAt(0));
		onClickSelectItem(airPlaceItemLyt.getChildAt(0));
		onClickSelectItem(airPlaceItemLyt_.getChildAt(0));
		onClickSelectItem(cangweiItemLyt.getChildAt(0));
		
		airCompNameSelect="all";
		dateTimeSelect="all";
		airPlaceSelect="all";
		airPlaceSelect_="all";
		cangweiSelect="all";
		
		// What 0 makes the handler replace the list rather than append to it.
		loadData(0);
	}

	// 加载更多
	@Override
	public void onLoad() {
	}

	/*************************************** Start 设置日期 *********************************************/

	@SuppressLint("SimpleDateFormat")
	private boolean setDay(int flag) {
		// A start_date without three numeric parts separated by '-' throws here.
		String[] sdates = start_date.split("-");
		Calendar calendar = Calendar.getInstance();
		// The clone is taken before any field changes, so now keeps the current instant and
		// calendar keeps today's time of day; only the year, month and day are replaced.
		Calendar now = (Calendar) calendar.clone();

		calendar.set(Calendar.YEAR, Integer.parseInt(sdates[0]));
		// Calendar months count from 0, so month text 5 becomes 4.
		calendar.set(Calendar.MONTH, Integer.parseInt(sdates[1]) - 1);
		calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(sdates[2]));

		// 按偏移天数调整日期
		calendar.add(Calendar.DATE, flag);

		// 当前时间大于选择的日期
		if (now.after(calendar)) {
			toastMsg("过往日期不可选");
		} else {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
			start_date = format.format(calendar.getTime());

			// The flag is passed on so setDate picks the animation direction for the move.
			setDate(flag);
			return true;
		}
		return false;
	}

	private void setDate(int flag) {

		TextView tv_date = (TextView) findViewById(R.id.tv_date);
		// Only flag 1 uses the right-hand animation; 0 and -1 both use the left-hand one.
		if (flag == 1) {
			AnimationUtil.animateRightNextPage(tv_date);
		} else {
			AnimationUtil.animateLeftNextPage(tv_date);
		}
		// The label is the month-day part followed by the weekday that Utils works out from the
		// full date.
		String dateStr = getSubYear(start_date) + " "+ Utils.getDayOfWeek(this, start_date);
		tv_date.setText(dateStr);

	}

	/**
	 * 获取某月某日，不带年份
	 * 
	 * @param date
	 * @return
	 */
	private String getSubYear(String date) {
		// Drops everything up to and including the first '-', so yyyy-MM-dd text becomes MM-dd.
		// Without a '-' it builds today's month and day unpadded, adding one because Calendar
		// months start at 0.
		if (date != null && date.indexOf("-") != -1) {
			return date.substring(date.indexOf("-") + 1, date.length());
		} else {
			Calendar c = Calendar.getInstance();
			return (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE);
		}
	}

	/************************************** End 设置日期 ****************************************/

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.prev_day:
			// Reloads only when setDay accepted the new date; a rejected earlier day leaves the
			// list as it is.
			if (setDay(-1)) {
				// Position 1 is the first flight row after the list's leading row, and offset 0
				// puts it at the top.
				listView.setSelectionFromTop(1, 0);
				// The handler hides the loading view again once the reply arrives.
				loading_view.setVisibility(View.VISIBLE);
				listView.showRefresh();
			}
			break;
		case R.id.next_day:
			setDay(1);
			listView.setSelectionFromTop(1, 0);
			loading_view.setVisibility(View.VISIBLE);
			listView.showRefresh();
			break;
		case R.id.submit:
			selectList();
			toggleMenu();
			break;
		// Book buttons carry the flight position and cabin index as tags, and bookTicket reads
		// them.
		case R.id.btn_book:
			bookTicket(v);
			break;
		case R.id.lyt_date_item_op:
			// Each option header opens or closes its row list and swaps its arrow: down when open,
			// up when closed.
			if (dateItemsLyt.getVisibility() == View.GONE) {
				// 显示日期列表
				dateItemsLyt.setVisibility(View.VISIBLE);
				img_more_date.setImageResource(R.drawable.down_dark_blue);
			} else {
				// 隐藏日期列表
				dateItemsLyt.setVisibility(View.GONE);
				img_more_date.setImageResource(R.drawable.up_dark_blue);
			}
			break;
		case R.id.lyt_airline_op:
			if (airlineItemsLyt.getVisibility() == View.GONE) {
				// 显示航空公司列表
				airlineItemsLyt.setVisibility(View.VISIBLE);
				img_more_airline.setImageResource(R.drawable.down_dark_blue);
			} else {
				// 隐藏航空公司列表
				airlineItemsLyt.setVisibility(View.GONE);
				img_more_airline.setImageResource(R.drawable.up_dark_blue);
			}
			break;
		case R.id.lyt_airline_op_:
			// 显示起飞机场列表
			if (airPlaceItemLyt.getVisibility() == View.GONE) {
				airPlaceItemLyt.setVisibility(View.VISIBLE);
				img_more_airPlace.setImageResource(R.drawable.down_dark_blue);
			} else {
				// 隐藏起飞机场列表
				airPlaceItemLyt.setVisibility(View.GONE);
				img_more_airPlace.setImageResource(R.drawable.up_dark_blue);
			}
			break;
		case R.id.lyt_airline_op_2:
			// 显示到达机场列表
			if (airPlaceItemLyt_.getVisibility() == View.GONE) {
				airPlaceItemLyt_.setVisibility(View.VISIBLE);
				img_more_airPlace_.setImageResource(R.drawable.down_dark_blue);
			} else {
				// 隐藏到达机场列表
				airPlaceItemLyt_.setVisibility(View.GONE);
				img_more_airPlace_.setImageResource(R.drawable.up_dark_blue);
			}
			break;
		case R.id.lyt_cangwei_op:
			if (cangweiItemLyt.getVisibility() == View.GONE) {
				cangweiItemLyt.setVisibility(View.VISIBLE);
				img_more_cangwei.setImageResource(R.drawable.down_dark_blue);
			} else {
				cangweiItemLyt.setVisibility(View.GONE);
				img_more_cangwei.setImageResource(R.drawable.up_dark_blue);
			}
			break;
			
		case R.id.reset:
			btn_select.setChecked(false);
			// The menus are reset and the list is filtered again only when some filter differs
			// from "all"; the menu closes either way.
			if (!airCompNameSelect.equals("all")
					|| !dateTimeSelect.equals("all")
					|| !airPlaceSelect.equals("all")
					|| !airPlaceSelect_.equals("all") 
					|| !cangweiSelect.equals("all")) {
				onClickSelectItem(findViewById(R.id.lyt_data_all));
				onClickSelectItem(airlineItemsLyt.getChildAt(0));
				onClickSelectItem(airPlaceItemLyt.getChildAt(0));
				onClickSelectItem(airPlaceItemLyt_.getChildAt(0));
				onClickSelectItem(cangweiItemLyt.getChildAt(0));
				
				airCompNameSelect="all";
				dateTimeSelect="all";
				airPlaceSelect="all";
				airPlaceSelect_="all";
				cangweiSelect="all";
				
				// With every filter now "all", listFilter rebuilds needList with every flight and
				// shows the full count.
				listFilter();
			}
			toggleMenu();
			break;
		// Any other click, including the filter check box, opens or closes the menu.
		default:
			toggleMenu();
			break;
		}
	}

	/** 显示菜单 **/
	private void toggleMenu() {
		// Switches to whichever side of the sliding layout is not showing.
		if (slidingLayout.isLeftLayoutVisible()) {
			slidingLayout.scrollToRightLayout();
		} else {
			slidingLayout.scrollToLeftLayout();
		}
	}

	/**
	 * The button's R.id.position and R.id.index tags give the flight's adapter index and the
	 * cabin's index among that flight's cached cabins, and both must be numeric text. The cabin's
	 * code, discount, name, encrypted string and price are written onto the adapter's own flight
	 * object. That object is serialized into the intent, and the settle price travels as a
	 * separate double.
	 */
	private void bookTicket(View v) {
		Intent intent = new Intent(this,AirEditOrderSignalActivity.class);
		int position = Integer.parseInt(v.getTag(R.id.position).toString());
		GNFlightListDTO flight = adapter.getItem(position);
		flight.setOrgCityName(from_city);
		flight.setDstCityName(to_city);
		GNCabinInfoDTO cabin =adapter.getCabinInfoDTO(position,Integer.parseInt(v.getTag(R.id.index).toString()));
		flight.setCabinCode(cabin.getCabinCode());
		flight.setCabinDiscount(cabin.getCabinDiscount());
		flight.setCabinCode(cabin.getCabinCode());
		flight.setCabinName(cabin.getCabinName());
		flight.setEncryptString(cabin.getEncryptString());
		flight.setIbePrice(cabin.getIbePrice());
		Bundle bundle = new Bundle();
		bundle.putSerializable("flightDTO", flight);
		bundle.putDouble("settlePrice", cabin.getSettlePrice());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void selectList() {
		boolean airCompById = airCompNameSelect.equals("all");
		boolean dateTimeSelectById = dateTimeSelect.equals("all");
		boolean airPlaceSelectById = airPlaceSelect.equals("all");
		boolean airPlaceSelectById_ = airPlaceSelect_.equals("all");
		boolean cangweiSelectById = cangweiSelect.equals("all");
		
		// A full copy is shown only when all five filters are "all"; any other choice goes through
		// listFilter.
		if (airCompById && dateTimeSelectById && airPlaceSelectById&&airPlaceSelectById_&&cangweiSelectById) {
			btn_select.setChecked(false);
			// needList 可能与 list 是同一对象，复制一份避免清空原数据
			needList = new ArrayList<GNFlightListDTO>(list);
			adapter.replaceData(needList);
		} else {
			listFilter();
		}
	}

	/*** 航班筛选 **/
	private void listFilter() {
		boolean airCompById = airCompNameSelect.equals("all");
		boolean dateTimeSelectById = dateTimeSelect.equals("all");
		boolean airPlaceSelectById = airPlaceSelect.equals("all");
		boolean airPlaceSelectById_ = airPlaceSelect_.equals("all");
		boolean cangweiSelectById = cangweiSelect.equals("all");
		
		Log.d("listFilter", dateTimeSelect+":"+dateTimeSelectById+"---"+ airCompNameSelect+":"+airCompById);
		// Builds a new list from list, keeping list's order, so an earlier sort of needList does
		// not carry over into the result.
		int index = 0;
		int len = list.size();
		List<GNFlightListDTO> tempList = new ArrayList<GNFlightListDTO>();
		for (; index < len; index++) {
			GNFlightListDTO item = list.get(index);
			// Each test passes when its filter is "all" or when the flight's field equals the
			// chosen label exactly; the departure time test runs last.
			if (airCompById || airCompNameSelect.equals(item.getAirCompanyName())) {
				if (airPlaceSelectById ||airPlaceSelect.equals(item.getDepartAirport())) {
					if (airPlaceSelectById_ ||airPlaceSelect_.equals(item.getArrivalAirport())) {
						if (cangweiSelectById ||cangweiSelect.equals(item.getCabinName())) {
							if (dateTimeSelectById){
								tempList.add(item);
								continue;
							}else{
								// The departure time is formatted as HH:mm. For example, 08:30
								// becomes 830 in parseTime and fits a 06:00-12:00 range (600 to
								// 1200); both ends count as inside.
								String depTime = Utils.getTime(item.getStartTime(), "HH:mm");
								String[] dates = dateTimeSelect.split("-");
								
								if (parseTime(depTime)>= parseTime(dates[0])
										&& parseTime(depTime)<= parseTime(dates[1])) {
									tempList.add(item);
								}
							}
						}
					}
				}
			}
		}
		needList = tempList;
		adapter.replaceData(needList);
		// The count shows the filtered total, not the number of flights in list.
		ticket_count.setText("共" + tempList.size() + "条");

	}

	/**
	 * Removes the colon and reads the rest as a number, so 12:05 becomes 1205; zero-padded HH:mm
	 * values keep their order as numbers.
	 */
	private int   parseTime(String time) {
		return Integer.parseInt(time.replace(":", ""));
	}

	//***************Start 选择列表**************************************************
	public void onClickSelectItem(View v) {
		// Expects a menu row: a RelativeLayout whose first child is the label TextView and whose
		// second child is the check image. The row's own tag names its group, and a null view or a
		// row without a tag is ignored.
		if (v == null || v.getTag() == null)
			return;
		String strTag = v.getTag().toString();
		RelativeLayout line = (RelativeLayout) v;
		TextView txtView = (TextView) line.getChildAt(0);
		View delView = null;
		// 判定点击的是哪个列表
		if (strTag.equals("date")) {
			delView = dateItemsLyt.findViewWithTag("checkedImg");
			// The date title shows only the first two characters of the chosen label.
			tv_title_date.setText(txtView.getText().toString().subSequence(0,2));
			dateTimeSelect = txtView.getTag().toString();
		} else if (strTag.equals("airline")) {
			delView = airlineItemsLyt.findViewWithTag("checkedImg");
			tv_title_airline.setText(txtView.getText());
			// In the built menus only the first row's label carries the "all" tag; every other row
			// is matched by its label text.
			if (txtView.getTag()!=null && txtView.getTag().toString().equals("all")) {
				gnFlightQO.setAirCompany(null);
				airCompNameSelect="all";
			} else {
				// The airline choice also goes into the query, so the next search asks the server
				// for that airline; the other groups filter only on the device.
				gnFlightQO.setAirCompany(txtView.getText().toString());
				airCompNameSelect = txtView.getText().toString();
			}
		} else if (strTag.equals("place")) {
			delView = airPlaceItemLyt.findViewWithTag("checkedImg");
			tv_title_airPlace.setText(txtView.getText());
			if (txtView.getTag()!=null && txtView.getTag().toString().equals("all")){
				airPlaceSelect="all";
			} else {
				airPlaceSelect = txtView.getText().toString();
			}
		} else if (strTag.equals("place_")) {
			delView = airPlaceItemLyt_.findViewWithTag("checkedImg");
			tv_title_airPlace_.setText(txtView.getText());
			if (txtView.getTag()!=null && txtView.getTag().toString()
					.equals("all")) {
				airPlaceSelect_="all";
			} else {
				airPlaceSelect_ = txtView.getText().toString();
			}
		} else if (strTag.equals("cangwei")) {
			delView = cangweiItemLyt.findViewWithTag("checkedImg");
			tv_title_cangwei.setText(txtView.getText());
			if (txtView.getTag()!=null && txtView.getTag().toString()
					.equals("all")) {
				cangweiSelect="all";
			} else {
				cangweiSelect = txtView.getText().toString();
			}
		}

		// 删除选中标识
		if (delView != null) {
			// The old mark is hidden and loses its tag, so the next findViewWithTag in this group
			// finds only the new one.
			delView.setVisibility(View.GONE);
			delView.setTag(null);
		}

		// 显示当前选中标识
		View img = line.getChildAt(1);
		img.setVisibility(View.VISIBLE);
		// The check mark is found again through this tag, and the code above clears the old one's tag.
		// This keeps exactly one marked row per group.
		img.setTag("checkedImg");
	}

	// ***************End 选择列表******************************************************
	// // ***************Start 排序******************************************************

	/**
	 * 排序
	 *
	 * @param v
	 */
	public void clickOrder(View v) {
		// Sorts needList in place. The first tap on a sort type keeps that type's current
		// direction, and each further tap on the same type flips it between 1 and -1. Starting
		// with orderType 0 and priceFg 1, the first price tap sorts with 1 and the second with -1.
		switch (v.getId()) {
		case R.id.btn_prie: // 价格排序
			// 逻辑判断
			if (orderType == 2) {
				priceFg = priceFg * (-1);
			}
			orderType = 2;
			setRadioStatus(flyRadio, flyTimeFg, false);
			setRadioStatus(priceRadio, priceFg, true);
			// 开始对当前适配器中的数据进行排序
			for (int i = 0; i < needList.size(); i++) {
				Log.d("sortPrice", needList.get(i).getIbePrice() + "price");
			}
			Collections.sort(needList, new GNComparator(orderType, priceFg));
			for (int i = 0; i < needList.size(); i++) {
				Log.e("sortPrice", needList.get(i).getIbePrice() + "price");
			}

			adapter.replaceData(needList);
			// After each sort the view returns to the first row.
			listView.setSelectionFromTop(0, 0);
			break;

		case R.id.fly_time: // 起飞时间排序
			// 逻辑判断
			if (orderType == 1) {
				flyTimeFg = flyTimeFg * (-1);
			}
			orderType = 1;
			setRadioStatus(flyRadio, flyTimeFg, true);
			setRadioStatus(priceRadio, priceFg, false);
			Collections.sort(needList, new GNComparator(orderType, flyTimeFg));
			adapter.replaceData(needList);
			listView.setSelectionFromTop(0, 0);
			break;
		}
	}

	/**
	 * Direction 1 shows a down arrow and -1 an up arrow; the active sort button gets the white
	 * variant and the other the blue one.
	 */
	private void setRadioStatus(RadioButton radio, int fg, boolean check) {
		if (fg == 1) {
			if (check) {
				setDrawable(radio, R.drawable.down_whait);
			} else {
				setDrawable(radio, R.drawable.down_blue);
			}
		} else {
			if (check) {
				setDrawable(radio, R.drawable.up_whait);
			} else {
				setDrawable(radio, R.drawable.up_blue);
			}
		}
	}
	
	private void setDrawable(RadioButton view, int src ){
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size first; the icon sits on the right.
		Drawable drawable = getResources().getDrawable(src);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		view.setCompoundDrawables(null, null, drawable, null);
	}

	// //***************End 排序******************************************************
	/** 在初始化时加载航班的所有可能的信息，筛选界面时方便显示 时效性低*/
	private void loadAirComView() {
		Thread thread = new Thread(this.runnable);
		// Thread.run executes the runnable on the calling thread, here the handler's, so the menus
		// are built before handleMessage returns and on the thread that owns the views.
		thread.run();
	}

	/**
	 * Builds the airline, departure, arrival and cabin menus from list. Each menu starts with a 不限
	 * row whose label is tagged "all", then has one row per distinct value in order of first
	 * appearance. removeAllViews runs first, so each refresh replaces the rows instead of adding
	 * to them.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			List<String> comIDList = new ArrayList<String>();
			comIDList.add("不限");

			int len = list.size();
			for (int i = 0; i < len; i++) {
				// Checking contains keeps only the first occurrence, so flights with airlines A,
				// B, A give the rows 不限, A, B.
				if (!comIDList.contains(list.get(i).getAirCompanyName()))
					comIDList.add(list.get(i).getAirCompanyName());
			}
			airlineItemsLyt.removeAllViews();
			int len1 = comIDList.size();
			for (int i = 0; i < len1; i++) {
				View item = inflater.inflate(R.layout.item_menu_air_comp, null);
				TextView tv = (TextView) item.findViewById(R.id.tv_air_name);
				if (i == 0) {// 不限
					tv.setTag("all");
				}
				tv.setText(comIDList.get(i));
				airlineItemsLyt.addView(item);
			}
			//起飞机场
			List<String> placeList = new ArrayList<String>();
			placeList.add("不限");
			for (int i = 0; i < len; i++) {
				// Departure airports that are null or "--" get no menu row. Airline names above
				// have no such check.
				if (!placeList.contains(list.get(i).getDepartAirport())
						&&list.get(i).getDepartAirport()!=null
						&&!list.get(i).getDepartAirport().equals("--"))
					placeList.add(list.get(i).getDepartAirport());
			}
			airPlaceItemLyt.removeAllViews();
			int len2 = placeList.size();
			for (int i = 0; i < len2; i++) {
				View item = inflater.inflate(R.layout.item_menu_air_place, null);
				TextView tv = (TextView) item.findViewById(R.id.tv_air_name);
				if (i == 0) {// 不限
					tv.setTag("all");
				}
				tv.setText(placeList.get(i));
				airPlaceItemLyt.addView(item);
			}
			//到达机场
			List<String> placeList_ = new ArrayList<String>();
			placeList_.add("不限");
			for (int i = 0; i < len; i++) {
				if (!placeList_.contains(list.get(i).getArrivalAirport())
						&&list.get(i).getArrivalAirport()!=null
						&&!list.get(i).getArrivalAirport().equals("--"))
					placeList_.add(list.get(i).getArrivalAirport());
			}
			airPlaceItemLyt_.removeAllViews();
			int len3 = placeList_.size();
			for (int i = 0; i < len3; i++) {
				View item = inflater.inflate(R.layout.item_menu_air_place2, null);
				TextView tv = (TextView) item.findViewById(R.id.tv_air_name);
				if (i == 0) {// 不限
					tv.setTag("all");
				}
				tv.setText(placeList_.get(i));
				airPlaceItemLyt_.addView(item);
			}
			//舱位
			List<String> cangweiList = new ArrayList<String>();
			cangweiList.add("不限");
			for (int i = 0; i < len; i++) {
				if (!cangweiList.contains(list.get(i).getCabinName())
						&&list.get(i).getCabinName()!=null
						&&!list.get(i).getCabinName().equals("--"))
					cangweiList.add(list.get(i).getCabinName());
			}
			cangweiItemLyt.removeAllViews();
			int len4 = cangweiList.size();
			for (int i = 0; i < len4; i++) {
				View item = inflater.inflate(R.layout.item_menu_air_cangwei, null);
				TextView tv = (TextView) item.findViewById(R.id.tv_air_name);
				if (i == 0) {// 不限
					tv.setTag("all");
				}
				tv.setText(cangweiList.get(i));
				cangweiItemLyt.addView(item);
			}
		}
	};


	/**
	 * Compares rhs against lhs, so direction 1 gives descending order and -1 ascending. For
	 * example, with direction 1, prices 500 and 800 compare to 1, which places 800 first. An
	 * orderType other than 1 or 2 returns 0 for every pair, and since Collections.sort is stable
	 * the order stays as it was.
	 */
	class GNComparator implements Comparator<GNFlightListDTO> {

		private int orderFg = 1;
		private int orderType;// 排序类型：1-起飞时间，2-价格

		public GNComparator(int orderType, int orderFg) {
			this.orderFg = orderFg;
			this.orderType = orderType;
		}

		@Override
		public int compare(GNFlightListDTO lhs, GNFlightListDTO rhs) {
			int comInt = 0;
			if (orderType == 1) { // 起飞时间
				// The start times are compared as epoch milliseconds, so the date counts as well
				// as the time of day.
				Long valA = lhs.getStartTime().getTime();
				Long valB = rhs.getStartTime().getTime();
				comInt = valB.compareTo(valA) * orderFg;
			} else if (orderType == 2) {
				Integer valA = Integer.valueOf(lhs.getIbePrice());
				Integer valB = Integer.valueOf(rhs.getIbePrice());
				comInt = valB.compareTo(valA) * orderFg;
			}
			return comInt;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first back press returns from the filter menu to the list, and the next one
			// closes the screen.
			if (!slidingLayout.isLeftLayoutVisible()) {
				slidingLayout.scrollToLeftLayout();
			} else {
				finish();
			}
		}
		return false;
	}

	/**
	 * Rows the adapter shows; it is either the same object as list or a separate list built by
	 * filtering or by submit.
	 */
	private List<GNFlightListDTO> needList = new ArrayList<GNFlightListDTO>();
	/**
	 * On press the button turns bold with an offset shadow, moves change nothing, and every other
	 * action restores normal weight and a zero-colour shadow. Returning true marks every touch
	 * event as handled by this listener.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Button btn = (Button) v;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				btn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				btn.setShadowLayer(1, 5f, -5f,getResources().getColor(R.color.dark_blue_20));
				break;

			case MotionEvent.ACTION_MOVE:
				break;
			default:
				btn.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				btn.setShadowLayer(1, 2f, -2f, 0);

				break;
			}
			return true;
		}

	};

}
