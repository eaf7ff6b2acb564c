/*
 * Maps a fixed set of two-character codes to drawable resource IDs. The static block fills the map
 * once when the class loads, and it is only read after that.
 */
package com.ixrodor.elvito.util;

import cn.com.elvito.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 此工具类用于获取资源图片 以资源ID为值key 
 * */
public class AirCompImg {
	/**
	 * Keys are case-sensitive uppercase two-character strings. The map is private and only get is
	 * exposed, so no entries can be added from outside.
	 */
	private static Map<String, Integer> map = new HashMap<String, Integer>();

	static {
		map.put("3U", R.drawable.zz_3u);
		map.put("8L", R.drawable.zz_8l);
		map.put("BK", R.drawable.zz_bk);
		map.put("CA", R.drawable.zz_ca);
		map.put("CN", R.drawable.zz_cn);
		map.put("CZ", R.drawable.zz_cz);
		map.put("DR", R.drawable.zz_dr);
		map.put("DZ", R.drawable.zz_dz);
		map.put("EU", R.drawable.zz_eu);
		map.put("FM", R.drawable.zz_fm);
		map.put("FU", R.drawable.zz_fu);
		map.put("G5", R.drawable.zz_g5);
		map.put("GJ", R.drawable.zz_gj);
		map.put("GS", R.drawable.zz_gs);
		map.put("HO", R.drawable.zz_ho);
		map.put("HU", R.drawable.zz_hu);
		map.put("JD", R.drawable.zz_jd);
		map.put("JR", R.drawable.zz_jr);
		map.put("KN", R.drawable.zz_kn);
		map.put("KY", R.drawable.zz_ky);
		map.put("MF", R.drawable.zz_mf);
		map.put("MU", R.drawable.zz_mu);
		map.put("NS", R.drawable.zz_ns);
		map.put("OQ", R.drawable.zz_oq);
		map.put("PN", R.drawable.zz_pn);
		map.put("QW", R.drawable.zz_qw);
		map.put("SC", R.drawable.zz_sc);
		map.put("TV", R.drawable.zz_tv);
		map.put("UQ", R.drawable.zz_uq);
		map.put("YI", R.drawable.zz_yi);
		map.put("ZH", R.drawable.zz_zh);
	}

	/**
	 * 根据Map中存入的值取资源ID
	 * */
	public static Integer getAirComImg(String k) {
		// Returns null for any code not put above, such as a lowercase "ca" or an empty string, so
		// callers must check for null before unboxing to int.
		return map.get(k);
	}
}
