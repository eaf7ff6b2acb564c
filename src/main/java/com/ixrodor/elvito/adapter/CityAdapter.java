/*
 * Backs a city picker list. Its first row is a grid of hot cities and its remaining rows are the
 * full city list, shifted by one so that adapter position p shows list item p - 1. Both parts mark
 * the city whose code equals selectedId. Each hot-city button gets the id R.id.hot_city, the
 * caller's click listener and its hotList index in the R.id.index tag, which getHotItem resolves.
 * Letter headers on city rows come from the SectionIndexer, so setIndexer must be called before
 * any city row is drawn.
 */
package com.ixrodor.elvito.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.com.elvito.R;

import com.ixrodor.elvito.net.dto.City;

import java.util.List;

public class CityAdapter extends BaseAdapter {
	private Context context;
	private List<City> list;
	private List<City> hotList;
	private View.OnClickListener onClickListener;
	private SectionIndexer mIndexer;
	private String selectedId;

	public CityAdapter(Context context, List<City> list, List<City> hotList,
			View.OnClickListener onClickListener, String selectedId) {
		this.context = context;
		this.list = list;
		this.hotList = hotList;
		this.onClickListener = onClickListener;
		this.selectedId = selectedId;

	}

	public void setData(List<City> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;

	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		switch (getItemViewType(position)) {
		case 0:

			// The header is inflated anew on every call, so the hot-city grid is rebuilt rather
			// than recycled.
			if (hotList.size() == 0) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.empty, null);
			} else {

				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_city_hot, null);
				TableLayout tableLayout = (TableLayout) convertView
						.findViewById(R.id.lty_hot);
				int length = hotList.size();

				for (int i = 0; i < length; i++) {
					TableRow ta;
					// Three cities go in each row. A new TableRow is added at every third city,
					// and the current city goes into the last row; e.g. i = 4 lands in the second
					// row in the slot tagged "two".
					if (i % 3 == 0) {
						ta = (TableRow) LayoutInflater.from(context).inflate(
								R.layout.item_city_hot_item, null);
						tableLayout.addView(ta);
					}
					TableRow tabRow = (TableRow) tableLayout.getChildAt(tableLayout
									.getChildCount() - 1);
					RadioButton radioButton = null;
					switch (i % 3) {
					case 0:
						radioButton = (RadioButton) tabRow
								.findViewWithTag("one");
						radioButton.setVisibility(View.VISIBLE);
						break;
					case 1:
						radioButton = (RadioButton) tabRow
								.findViewWithTag("two");
						radioButton.setVisibility(View.VISIBLE);
						break;
					case 2:
						radioButton = (RadioButton) tabRow
								.findViewWithTag("three");
						radioButton.setVisibility(View.VISIBLE);
						break;

					default:
						break;
					}
					City city = hotList.get(i);

					radioButton.setId(R.id.hot_city);
					radioButton.setText(city.getCityName());
					radioButton.setTag(R.id.index, i);
					radioButton.setOnClickListener(onClickListener);
					// Only the matching button is checked; the others keep the unchecked state of
					// the freshly inflated layout.
					if (city.getCityCode().equals(selectedId)) {
						radioButton.setChecked(true);
					}

				}
			}
			break;

		case 1:
			// Position 0 is the header, so list items are read at position - 1.
			final City city = getItem(position - 1);
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_city, null);
				holder = new ViewHolder();
				holder.city = (TextView) convertView.findViewById(R.id.city);
				holder.checked_img = (ImageView) convertView
						.findViewById(R.id.img_checked);
				holder.sortKeyLayout = (RelativeLayout) convertView
						.findViewById(R.id.index_);
				holder.sortKey = (TextView) convertView
						.findViewById(R.id.sort_key);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.city.setText(city.getCityName());
			
			int section  = mIndexer.getSectionForPosition(position - 1);
			// The header is shown only when this position equals the position the indexer reports
			// for the section. It shows the upper-cased first letter of getJianpin.
			if(position == mIndexer.getPositionForSection(section)) {
				holder.sortKey.setText(city.getJianpin().substring(0, 1).toUpperCase());
				holder.sortKeyLayout.setVisibility(View.VISIBLE);
		    } else {
		    	holder.sortKeyLayout.setVisibility(View.GONE);
		    }	
			
			
			// Both branches set the check mark and the text colour, so a recycled row does not
			// keep another city's selection.
			if (city.getCityCode().equals(selectedId)) {
				holder.checked_img.setVisibility(View.VISIBLE);
				holder.city.setTextColor(context.getResources().getColor(
						R.color.green_text));
			} else {
				holder.checked_img.setVisibility(View.GONE);
				holder.city.setTextColor(context.getResources().getColor(
						R.color.gray_6));
			}

			break;
		default:
			break;
		}

		return convertView;
	}

	public void setIndexer(SectionIndexer indexer) {

		mIndexer = indexer;

	}

	@Override
	public int getCount() {
		// The extra row is the hot-city header, which remains even when the list is null.
		return list == null ? 1 : list.size() + 1;
	}

	@Override
	public City getItem(int position) {
		return list.get(position);
	}

	public City getHotItem(int index) {
		return hotList.get(index);
	}

	@Override
	public long getItemId(int position) {
		City city = null;
		// Position 0, the header, has id 0; other rows use the id of their city.
		if (position > 0) {
			city = getItem(position - 1);
		}
		return city == null ? 0 : city.getId();
	}

	private class ViewHolder {
		TextView city;
		ImageView checked_img;
		RelativeLayout sortKeyLayout;
		TextView sortKey;
	}
}
