/*
 * Lists flight search results and lets one row expand to show its cabins. Each row is filled from
 * a GNFlightListDTO. When the row at selected_index is drawn, its detail area shows the cabins
 * stored in cabinMap under that position as a string, or a loading bar until addCabins supplies
 * them. Callers set the selection with setSelectedIndex, use containsKeyCabins to check whether a
 * position's cabins are loaded, and read a tapped cabin back through getCabinInfoDTO using the
 * tags placed on its book button. An empty flight list is shown as a single placeholder row of
 * view type 1.
 */
package com.ixrodor.elvito.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elvito.R;

import com.ixrodor.elvito.net.dto.GNCabinInfoDTO;
import com.ixrodor.elvito.net.dto.GNFlightListDTO;
import com.ixrodor.elvito.util.AirCompImg;
import com.ixrodor.elvito.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AirTicketAdapter extends BaseAdapter {

	private Context context;
	private List<GNFlightListDTO> list;
	private String from_city;
	private String to_city;
	/**
	 * -1 means no row is expanded; any other value is an adapter position.
	 */
	private int selected_index = -1;
	private ViewHolder holder;
	/**
	 * Keyed by the position as a string, e.g. "3", not by flight, so entries only match the
	 * current list order.
	 */
	private Map<String, List<GNCabinInfoDTO>> cabinMap = new HashMap<String, List<GNCabinInfoDTO>>();
	List<View> cabinViewCacheList = new ArrayList<View>();

	public AirTicketAdapter(Context context, List<GNFlightListDTO> list,
			String from_city, String to_city) {
		this.list = list;
		this.context = context;
		this.from_city = from_city;
		this.to_city = to_city;

	}

	/**
	 * The selection and the cabins keyed by the old positions are dropped because positions now
	 * refer to other flights.
	 */
	public void replaceData(List<GNFlightListDTO> list) {
		this.list = list;
		clearCabinCache();
		notifyDataSetChanged();
	}

	public void addCabins(String key, List<GNCabinInfoDTO> cabinList) {
		cabinMap.put(key, cabinList);
		notifyDataSetChanged();
	}

	public void clearCabinCache() {
		cabinMap = new HashMap<String, List<GNCabinInfoDTO>>();
		// Also drops the selection, but does not redraw; replaceData follows it with
		// notifyDataSetChanged.
		selected_index = -1;

	}

	public boolean containsKeyCabins(String key) {
		return cabinMap.containsKey(key);
	}

	@Override
	public int getCount() {
		// Reports one row when the list is empty so the placeholder view can be shown.
		return list.size() == 0 ? 1 : list.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Only the lone row of an empty list is type 1. getViewTypeCount is not overridden, so a
		// recycled view of either layout may be passed back to getView.
		if (position == 0 && list.size() == 0) {
			return 1;
		}
		return 0;// 正常情况
	}

	public void setSelectedIndex(int selected_index) {

		this.selected_index = selected_index;
		// Redrawing lets the previously expanded row collapse and the new one expand.
		notifyDataSetChanged();
	}

	public int getSelectedIndex() {
		return selected_index;
	}

	@Override
	public GNFlightListDTO getItem(int position) {
		// Returns null for the placeholder row, since no flight stands behind position 0 of an
		// empty list.
		return (list == null || list.size() == 0) ? null : list.get(position);

	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.e("getView:position", "" + position + ":" + getItemViewType(position)+":"+(convertView==null));
		switch (getItemViewType(position)) {
		case 0:
			// The placeholder view carries no tag, so a recycled placeholder is replaced by a
			// fresh item_air_ticket row rather than cast to a ViewHolder.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_air_ticket, null);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.detail_box);
				holder.lyt_deatil = (LinearLayout) convertView
						.findViewById(R.id.lyt_deatil);
				holder.start_time = (TextView) convertView
						.findViewById(R.id.start_time);
				holder.arrive_time = (TextView) convertView
						.findViewById(R.id.arrive_time);
				holder.pass_time = (TextView) convertView
						.findViewById(R.id.pass_time);
				holder.start_port = (TextView) convertView
						.findViewById(R.id.start_port);
				holder.arrive_port = (TextView) convertView
						.findViewById(R.id.arrive_port);
				holder.cabin_discount = (TextView) convertView
						.findViewById(R.id.cabin_discount);
				holder.air_comp = (TextView) convertView
						.findViewById(R.id.air_comp);
				holder.airCompImg=(ImageView)convertView.findViewById(R.id.air_prot_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			GNFlightListDTO dto = list.get(position);

			holder.price.setText(dto.getIbePrice());
			holder.start_time.setText(Utils.getTime(dto.getStartTime(),
					"HH:mm"));
			holder.arrive_time.setText(Utils.getTime(dto.getEndTime(), "HH:mm"));
			holder.pass_time
					.setText(getPassTime(dto.getStartTime(), dto.getEndTime()));

			// Falls back to the city name given to the constructor when the airport name is null
			// or empty; the arrival airport below does the same.
			holder.start_port
					.setText((dto.getDepartAirport() != null
							&& dto.getDepartAirport().length() != 0) ? dto
							.getDepartAirport() : from_city);

			holder.arrive_port
					.setText((dto.getArrivalAirport() != null && dto
							.getArrivalAirport().length() != 0) ? dto
							.getArrivalAirport() : to_city);
			holder.air_comp.setText(dto.getAirCompanyName() + dto.getFlightNO()
					+ "机型"+dto.getPlaneType());
			// Stores the row position on the checkbox so its click handler can tell which flight
			// was toggled.
			holder.checkBox.setTag(R.id.index, position);
			
			int resource=AirCompImg.getAirComImg(dto.getAirComp());
			// The tag holds the last drawable id as a string, so a recycled row already showing
			// this airline's logo skips reloading the drawable.
			if(holder.airCompImg.getTag()==null||!holder.airCompImg.getTag().toString().equals(resource+"")){
				Drawable drawable= context.getResources().getDrawable(resource);
				holder.airCompImg.setImageDrawable(drawable);
				holder.airCompImg.setTag(resource+"");
			}
			
			if (selected_index == position) {
				// The detail area is emptied first because a recycled row may still hold another
				// flight's cabins or loading bar.
				holder.lyt_deatil.removeAllViews();
				holder.lyt_deatil.setVisibility(View.VISIBLE);
				holder.checkBox.setChecked(true);
				if (cabinMap.containsKey("" + position)) {
					showCabinView(holder.lyt_deatil, position);
				} else {
					holder.lyt_deatil.addView(LayoutInflater.from(context)
							.inflate(R.layout.item_loading_bar, null));
				}
			} else {
				holder.lyt_deatil.setVisibility(View.GONE);
				holder.checkBox.setChecked(false);
			}
			break;
		case 1:
			// Inflated anew on every call; this view has no tag and is never bound to a holder.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_air_ticket_empty, null);
			break;

		default:
			break;
		}

		return convertView;
	}

	/**
	 * Below 1.0 the discount is scaled by 10 with one decimal, e.g. 0.85 gives "8.5折". 1.0 or
	 * above gives "全价". The cabin name is then appended. A non-numeric value makes Double.parseDouble
	 * throw NumberFormatException.
	 */
	private String getDiscount(String cabinDis, String cabinName) {
		StringBuilder str = new StringBuilder();
		double dis = Double.parseDouble(cabinDis);
		// The pattern keeps exactly one decimal, so 0.5 becomes "5.0" and 0.85 becomes "8.5".
		DecimalFormat df = new DecimalFormat("#.0");
		if (dis < 1.0) {
			str.append(df.format(10 * dis));
			str.append("折");
		} else if (dis >= 1.0) {
			str.append("全价");
		}
		str.append(cabinName);

		return str.toString();
	}

	private String getPassTime(Date start, Date end) {
		// The duration is cut to whole minutes. For example, 08:00 to 10:35 is 155 minutes: 2
		// hours and 35 minutes, giving "2h35m". Exactly 120 minutes gives "2h", and zero minutes
		// gives an empty string.
		int minuAll = (int) ((end.getTime() - start.getTime()) / 1000 / 60);
		int hour = minuAll / 60;
		int mins = minuAll % 60;
		StringBuffer sbf = new StringBuffer();
		if (hour > 0) {
			sbf.append(hour + "h");
		}
		if (mins != 0) {
			sbf.append(mins + "m");
		}
		return sbf.toString();
	}

	/**
	 * Adds a 2-pixel divider and then one item_cabin view per cabin. The caller must have emptied
	 * lyt_deatil first, because the child indexes used at the end assume the divider is child 0.
	 */
	private void showCabinView(LinearLayout lyt_deatil, int position) {
		List<GNCabinInfoDTO> cabinList = cabinMap.get("" + position);

		if (cabinList != null && cabinList.size() > 0) {
			int cabinLength = cabinList.size();
			TextView line = new TextView(context);
			ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 2);
			line.setLayoutParams(params);
			line.setBackgroundColor(context.getResources().getColor(
					R.color.dark_blue_50));
			lyt_deatil.addView(line);

			for (int i = 0; i < cabinLength; i++) {
				GNCabinInfoDTO dto = cabinList.get(i);
				View view = getCabinView(i);
				TextView cabin_discount = (TextView) view
						.findViewById(R.id.cabin_discount);
				cabin_discount.setText(getDiscount(dto.getCabinDiscount(),
						dto.getCabinName()) + " " + dto.getCabinCode());
				TextView price = (TextView) view.findViewById(R.id.tv_price);
				price.setText(dto.getIbePrice());

				TextView price_label = (TextView) view
						.findViewById(R.id.tv_price_label);
				price_label.setText(getLeftCabin(dto));

				lyt_deatil.addView(view);

				Button bookButton = (Button) view.findViewById(R.id.btn_book);
				// The position and index tags let a click handler fetch this cabin through
				// getCabinInfoDTO.
				bookButton.setTag(R.id.position, position);
				bookButton.setTag(R.id.index, i);

			}

			// Child 0 is the divider, so child cabinLength is the last cabin; with three cabins it
			// is child 3, and its bottom line is hidden.
			lyt_deatil.getChildAt(cabinLength).findViewById(R.id.line_bottom)
					.setVisibility(View.GONE);
		}
	}

	public GNCabinInfoDTO getCabinInfoDTO(int position, int index) {
		List<GNCabinInfoDTO> cabinList = cabinMap.get("" + position);
		// Returns null when the position has no loaded cabins or the index is past the end of its
		// list.
		if (cabinList != null && cabinList.size() > index) {
			return cabinList.get(index);
		} else {
			return null;
		}
	}

	private String getLeftCabin(GNCabinInfoDTO dto) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("(");

		// "A" means seats are plentiful and gives "(充足)". Any other value is shown as a count,
		// e.g. "5" gives "(5张)".
		if (dto.getCabinSales().equals("A")) {
			stringBuilder.append("充足");
		} else {

			stringBuilder.append(dto.getCabinSales() + "张");
		}
		stringBuilder.append(")");
		return stringBuilder.toString();
	}

	private View getCabinView(int index) {
		View view;
		if (index + 1 <= cabinViewCacheList.size()) {
			view = getCabinView(index);
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			// Inflated without a parent so it can be added to lyt_deatil afterwards.
			view = LayoutInflater.from(context).inflate(R.layout.item_cabin,
					null);

		}
		return view;

	}

	/**
	 * type 1 sorts by start time and type 2 by the getIbePrice number. order 1 is ascending,
	 * anything else descending. Any other type compares every pair as equal.
	 */
	class ComparatorFlight implements Comparator {
		// type 为1以时间排序，为2以价格排序
		int type;
		// order 为1正序，否则反序

		int order;

		public ComparatorFlight(int type, int order) {
			this.type = type;
			this.order = order;

		}

		@Override
		public int compare(Object lhs, Object rhs) {

			GNFlightListDTO flightA = (GNFlightListDTO) lhs;
			GNFlightListDTO flightB = (GNFlightListDTO) rhs;
			int i = 0;
			if (type == 1) {
				// Start times are compared as epoch milliseconds, so the date counts as well as
				// the time of day.
				Long dateA = flightA.getStartTime().getTime();
				Long dateB = flightB.getStartTime().getTime();

				if (order == 1) {
					i = dateA.compareTo(dateB);
				} else {
					i = dateB.compareTo(dateA);
				}

			} else if (type == 2) {
				// Prices are parsed as integers, so a price such as "1280" compares numerically,
				// while a non-integer string throws NumberFormatException.
				Integer priceA = Integer.valueOf(flightA.getIbePrice());
				Integer priceB = Integer.valueOf(flightB.getIbePrice());
				if (order == 1) {
					i = priceA.compareTo(priceB);
				} else {
					i = priceB.compareTo(priceA);
				}
			}

			return i;
		}
	}

	private class ViewHolder {
		TextView price;
		TextView start_time;
		TextView arrive_time;
		TextView pass_time;
		TextView start_port;
		TextView arrive_port;
		TextView cabin_discount;

		TextView air_comp;
		CheckBox checkBox;
		LinearLayout lyt_deatil;
		ImageView airCompImg;
	}
}
