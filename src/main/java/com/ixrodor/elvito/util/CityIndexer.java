/*
 * Implements SectionIndexer over a list of City objects. Each character of the sort string is one
 * section, and sectionMap links each first letter of a city's jianpin to one more than the index
 * of its first city.
 */
package com.ixrodor.elvito.util;

import android.widget.SectionIndexer;

import com.ixrodor.elvito.net.dto.City;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 真正的建立索引的类 
 */
public class CityIndexer implements SectionIndexer {
	List<City> list = null;
	String str = null;
	String[] sections;// 存放索引首字母的数组

	/** 存放存在的汉语拼音首字母和与之对应的列表位置 */
	Map<String, Integer> sectionMap = new HashMap<String, Integer>();

	public CityIndexer(String sort, List<City> list) {
		this.str = sort;
		this.list = list;
		this.sections = Utils.getArrayFromStr(sort);
		int listSize = list.size();
		
		//遍历list 若sessionMap中没有对应项的键对就加入 形成最终的sessionMap
		sectionMap.put("#", 0);
		
		for (int i = 0; i < listSize; i++) {
			City city= list.get(i);
			String name = Utils.getSortKey(city.getJianpin());
			if (!sectionMap.containsKey(name)) {
				// For cities keyed B, B, C at indexes 0, 1, 2 this stores B→1 and C→3. Cities
				// keyed "#" never replace the 0 put above.
				sectionMap.put(name, i + 1);
			}
		}

	}

	@Override
	public int getPositionForSection(int section) {
		int i = section;
		for (; i < sections.length; i++) {
			if (sectionMap.get(sections[i]) != null) {
				return sectionMap.get(sections[i]);
			}
		}
		// No section from the requested one to the end is in the map, so this returns
		// sections.length - 1.
		return i - 1;

	}

	@Override
	public int getSectionForPosition(int position) {
		if (list.size() > 0) {
			String sort = (Utils.getSortKey(list.get(position).getJianpin()));
			for (int j = 0; j < sections.length; j++) {
				if (sections[j].endsWith(sort)) {
					return j;

				}
			}
		}
		return 1;

	}

	@Override
	public Object[] getSections() {
		return sections;
	}

}
