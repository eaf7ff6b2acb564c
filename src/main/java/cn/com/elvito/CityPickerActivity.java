/*
 * Lets the user pick a city and returns its name, id and code with result code 1. Cities come from
 * the LitePal table, seeded from a raw resource on first use, and six fixed hot cities are built
 * in code. initView builds a CityAdapter and CityIndexer over the same city list. Typing in the
 * search box replaces both with ones built over the filtered cities. The scroll and alphabet-touch
 * listeners read the current indexer to pin the letter bar and jump by letter. List position 0 is
 * not a city, so item clicks and header lookups shift positions by one.
 */
package cn.com.elvito;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixrodor.elvito.adapter.CityAdapter;
import com.ixrodor.elvito.basic.BasicActivity;
import com.ixrodor.elvito.net.dto.City;
import com.ixrodor.elvito.util.CityIndexer;
import com.ixrodor.elvito.util.PinyinUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.litepal.crud.DataSupport;

public class CityPickerActivity extends BasicActivity implements View.OnClickListener {
	private ListView listView;
	private TextView title;
	private LinearLayout titleLayout;
	private RelativeLayout sectionToastLayout;
	private LinearLayout alphabetButton;
	private TextView sectionToastText;
	private List<City> hotList = new ArrayList<>();
	private List<City> list; //数据库数据
	/**
	 * Section letters in index order: '#' at 0, then 23 letters without O, U and V, 24 in all; a
	 * section number picks its letter with charAt.
	 */
	private String alphabet = "#ABCDEFGHIJKLMNPQRSTWXYZ";// 字母索引
	private int lastFirstVisibleItem = -1;//上次的第一个可见项
	private CityAdapter cityAdapter;
	private SectionIndexer indexer;
	/**
	 * Code of the city already chosen, read from the cityCode extra and handed to every adapter
	 * built here.
	 */
	private String selectedId;//选中的城市代码
	private TextView search_key;
	private ImageView clearImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_pick);
		// Loaded before initView, which hands this list to the adapter and the indexer.
		list = getData();
		hotList = getHotCity();
		selectedId = getIntent().getStringExtra("cityCode");
		Log.d("cityList", JSON.toJSONString(list));
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView()
	{
		listView = (ListView) findViewById(R.id.list_view);
		listView.setDividerHeight(0);// 设置分隔条高度为0
		cityAdapter = new CityAdapter(this, list, hotList, this,selectedId);
		listView.setAdapter(cityAdapter);
		// The indexer must be built over the same list as the adapter; the search rebuild replaces
		// both together.
		indexer = new CityIndexer(alphabet, list);
		cityAdapter.setIndexer(indexer);

		// 字母栏
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		title = (TextView) findViewById(R.id.title);
		sectionToastLayout = (RelativeLayout) findViewById(R.id.section_toast_layout);
		alphabetButton = (LinearLayout) findViewById(R.id.alphabetButton);
		sectionToastText = (TextView) findViewById(R.id.section_toast_text);
		//搜索关键字
		search_key=(TextView) findViewById(R.id.search_key);
		search_key.addTextChangedListener(new watcher());
		//清空搜索字符
		clearImg = (ImageView) findViewById(R.id.clear_img);
		clearImg.setOnClickListener(this);
		setViewListener();
	}

	/**
	 * Returning false means no options menu is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return false;
	}

	/**
	 * 获取全部城市
	 * @return
	 */
	public List<City> getData()
	{
		// Rows come back sorted by the jianpin column; an empty result means the table has not
		// been seeded yet.
		List<City> cityList=DataSupport.order("jianpin").find(City.class);
		//未加载进数据
		if(cityList==null||cityList.size()==0)
		{
			//从raw中获取文件流
					InputStream inputStream=getResources().openRawResource(R.raw.city);
					InputStreamReader reader=null;
					try {
						 reader=new InputStreamReader(inputStream,"utf-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
		
					BufferedReader bufferedReader=new BufferedReader(reader);
					String str=null;
					try {
						while((str=bufferedReader.readLine())!=null)
						{
							// Each line is split on "-" as code then name, so "PEK-北京" gives code
							// PEK and name 北京; the name also supplies the full pinyin and initials
							// that search matches.
							String[] s=str.split("-");
							City city=new City();
							city.setCityName(s[1]);
							city.setCityCode(s[0]);
							city.setQuanpin(PinyinUtil.hanyu2Pinyin(s[1]));
							city.setJianpin(PinyinUtil.hanyu2Jianpin(s[1]));
							cityList.add(city);
						}
					} 
					catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							bufferedReader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Saving the parsed rows means later launches take the database path and skip
					// the file.
					DataSupport.saveAll(cityList);
		}
		return cityList;
	}

	/**
	 * 热门城市
	 * @return
	 */
	public List<City> getHotCity()
	{
		// Each call appends these six cities to the hotList field and returns that same list, so a
		// second call would leave twelve entries.
		City acity = new City();
		acity.setCityName("北京");
		acity.setCityCode("PEK");

		City bcity = new City();
		bcity.setCityName("上海");
		bcity.setCityCode("SHA");

		City dcity = new City();
		dcity.setCityName("杭州");
		dcity.setCityCode("HGH");

		City ecity = new City();
		ecity.setCityName("广州");
		ecity.setCityCode("CAN");

		City fcity = new City();
		fcity.setCityName("深圳");
		fcity.setCityCode("SZX");

		City gcity = new City();
		gcity.setCityName("西安");
		gcity.setCityCode("XIY");

		hotList.add(acity);
		hotList.add(bcity);
		hotList.add(dcity);
		hotList.add(ecity);
		hotList.add(fcity);
		hotList.add(gcity);
		return hotList;
	}

	private void setViewListener() 
	{
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 第一项可见时隐藏字母栏
				if (firstVisibleItem == 0) {
					// Position 0 is not a city, so the letter bar is hidden while that row is at
					// the top.
					titleLayout.setVisibility(View.GONE);
				} else {
					titleLayout.setVisibility(View.VISIBLE);
					// Subtracting one maps the list position to the indexer's position, because
					// the indexer was built over the city list without the leading row.
					int section = indexer.getSectionForPosition(firstVisibleItem - 1);
					int nextSecPosition = indexer.getPositionForSection(section + 1);
					// When a new row reaches the top, the bar margin is reset before the letter
					// changes, clearing any earlier push.
					if (firstVisibleItem != lastFirstVisibleItem) {
						ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
						mlp.topMargin = 0;
						titleLayout.setLayoutParams(mlp);
						title.setText(String.valueOf(alphabet.charAt(section)));
					}
					// Only when the next section starts right after the first visible row is the
					// bar pushed by that row's remaining height.
					if (nextSecPosition == firstVisibleItem + 1) {
						View childView = view.getChildAt(0);
						if (childView != null) {
							int titleHeight = titleLayout.getHeight();
							int bottom = childView.getBottom();
							ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
							if (bottom < titleHeight) {
								// A bar height of 40 and a first-row bottom of 15 give a margin of
								// -25, moving the bar up by the 25 pixels the next letter has
								// covered.
								float pushedDistance = bottom - titleHeight;
								mlp.topMargin = (int) pushedDistance;
								titleLayout.setLayoutParams(mlp);
							} else {
								if (mlp.topMargin != 0) {
									mlp.topMargin = 0;
									titleLayout.setLayoutParams(mlp);
								}
							}
						}

					}
					// Recorded only while the bar is visible, not while position 0 is at the top.
					lastFirstVisibleItem = firstVisibleItem;
				}
			}
		});

		alphabetButton.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The touch height is mapped to a section as y divided by bar height, times 24; on
				// a 480-pixel bar, y = 110 gives 5, the letter E.
				float alphabetHeight = alphabetButton.getHeight();
				int alphabetLength = alphabet.length();
				float y = event.getY();
				int sectionPosition = (int) (y / alphabetHeight / (1f / alphabetLength));
				// Touches above or below the bar are clamped to the first or last letter, so
				// charAt and the indexer stay in range.
				if (sectionPosition < 0) {
					sectionPosition = 0;
				} else if (sectionPosition >= alphabetLength) {
					sectionPosition = alphabetLength - 1;
				}
				String sectionLetter = String.valueOf(alphabet.charAt(sectionPosition));
				int position = indexer.getPositionForSection(sectionPosition);
				// Down highlights the bar and shows the letter popup, move keeps updating it, and
				// any other action, such as up or cancel, hides the popup and clears the
				// background.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					alphabetButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.vertical_db_0_20));
					sectionToastLayout.setVisibility(View.VISIBLE);
					sectionToastText.setText(sectionLetter);
					listView.setSelection(position);
					break;

				case MotionEvent.ACTION_MOVE:
					sectionToastText.setText(sectionLetter);
					listView.setSelection(position);
					break;

				default:
					sectionToastLayout.setVisibility(View.GONE);
					alphabetButton.setBackgroundColor(getResources().getColor(R.color.transparent));
					break;
				}
				// Returning true keeps the move and up events of the gesture coming to this
				// listener.
				return true;
			}
		});
	}

	/**
	 * 城市搜索部分
	 */
	class watcher implements TextWatcher
	{
		@Override
		public void afterTextChanged(Editable s) 
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		{
		}

		/**
		 * 当输入框内容变化时运行
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			 List<City> result;
             // A non-empty trimmed query shows the clear button and gives the adapter an empty hot
             // list; an empty query hides the button and passes the six hot cities.
             String st = s.toString().trim();  
             /* 城市搜索 */  
             if(st.length()>0)
             {
            	//设置清空编辑内容出现
           		clearImg.setVisibility(View.VISIBLE);
				//显示关键字不为空的时候，热门搜索不显示
             	result=new ArrayList<>();
             }
             else
            {
            	result=hotList;
               	//隐藏清空按钮
           		clearImg.setVisibility(View.GONE);
            }
            Pattern pattern;
	        try {
	            // The query is used as a regular expression; text that does not compile, such as a
	            // lone "(", falls back to the empty pattern, which matches every city.
	            pattern = Pattern.compile(st.toLowerCase());
	        }catch (Exception e){
	            pattern = Pattern.compile("");
	        }

	        //筛选
	        List<City> newList =new ArrayList<>();

	        for(int i = 0, len = list.size(); i < len; i++){
	            City obj = list.get(i);

	            // Matches anywhere in the joined, lowercased code, name, full pinyin and initials,
	            // so "sha" finds the city whose code is SHA.
	            Matcher m = pattern.matcher((obj.getCityCode()+obj.getCityName()+obj.getQuanpin()+obj.getJianpin()).toLowerCase());

	            if(m.find()){
	            	newList.add(obj);
	            }
	        }
             //数据改变，重新加载
             cityAdapter = new CityAdapter(CityPickerActivity.this, newList, result,CityPickerActivity.this,selectedId);
 			 // Both adapter and indexer are rebuilt over newList, so later scroll, touch and click
 			 // lookups use the filtered positions; the click listener is set again after the swap.
 			 listView.setAdapter(cityAdapter);
 			 indexer = new CityIndexer(alphabet, newList);
 			 cityAdapter.setIndexer(indexer);
             //顶部显示A,B,C....Z
             int section = indexer.getSectionForPosition(0);
 			 // The bar letter comes from the first city's section right away, without waiting for
 			 // a scroll callback.
 			 title.setText(String.valueOf(alphabet.charAt(section)));       
 			 listView.setOnItemClickListener(onItemClickListener);
		}
	}
	
	/**
	 * 返回目标列表的城市
	 */
	private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			// The tapped row gets its check mark and green text before the result is returned.
			view.findViewById(R.id.img_checked).setVisibility(View.VISIBLE);
			TextView cityTv=(TextView) view.findViewById(R.id.city);
			cityTv.setTextColor(getResources().getColor(R.color.green_text));
			// Position 0 is not a city and is ignored here; hot-city taps come through onClick
			// with R.id.hot_city.
			if(position>0)
			{
				City city=cityAdapter.getItem(position-1);//第0项不是城市
				finishActivity(city);
			}
		}
	};
	
	/**
	 * 选择热门城市
	 */
	@Override
	public void onClick(View view) 
	{
		switch (view.getId()) 
		{
			case R.id.hot_city:
				// The hot-city view carries its index into the adapter's hot list as a tag under
				// R.id.index.
				int index=(int) view.getTag(R.id.index);
				City city=cityAdapter.getHotItem(index);
				finishActivity(city);
			break;
			// 清空输入框中的内容
			case R.id.clear_img:
				// Clearing the text fires onTextChanged with an empty query, which restores the
				// full list and hot cities and hides this button.
				search_key.setText("");
				break;
			default:
				break;
		}
	}
	
	/**
	 * 返回所选城市
	 */
	private void finishActivity(City city)
	{
		// Result code 1 is used instead of RESULT_OK, so callers must check for 1; cityId is the
		// value of the city's getId.
		Intent intent=new Intent();
		intent.putExtra("cityName", city.getCityName());
		intent.putExtra("cityId", city.getId());
		intent.putExtra("cityCode", city.getCityCode());
		setResult(1, intent);
		finish();
	}
}
