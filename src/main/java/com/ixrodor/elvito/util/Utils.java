/*
 * Helpers for formatting dates, telling how far a date is from today, building A–Z index keys,
 * checking the network, looking up city names in the LitePal database and gzip-compressing
 * strings. getSortKey and getArrayFromStr supply the keys and sections CityIndexer uses. Both
 * getDayOfWeek overloads return today, tomorrow, t_d_a_t or a weekday name from dayOfWeek.
 */
package com.ixrodor.elvito.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.elvito.R;

import com.ixrodor.elvito.net.dto.City;
import com.ixrodor.elvito.review.calendar.CalendarUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.litepal.crud.DataSupport;

public class Utils {

	/**
	 * 获取系统当前时间
	 */
	public static String getCurrentTime(String format) {
		Date d = new Date();
		SimpleDateFormat sf = new SimpleDateFormat(format, Locale.getDefault());
		return sf.format(d);
	}
	
	/**
	 * 获取日期字符串
	 * 
	 * */
	public static String getTime(Date date, String format){
		// A null date formats the current time instead of failing.
		if(date == null){
			date = new Date();
		}
		SimpleDateFormat sf = new SimpleDateFormat(format, Locale.getDefault());
		return sf.format(date);
	}

	/**
	 * 获取系统当前时间
	 */
	public static String getCurrentTime() {
		return getCurrentTime("yyyy-MM-dd  HH:mm"); 
	}

	/**
	 * 判断字符串是不是大写英文字母 如果不是返回#号
	 */
	public static String getSortKey(String sortKeyString) {
		// The input must be non-empty, or substring throws. "bj" gives "B", while "3x" or a
		// Chinese character gives "#".
		String key = sortKeyString.substring(0, 1).toUpperCase();
		if (key.matches("[A-Z]")) {
			return key;
		}

		return "#";
	}

	/**
	 * 根据字符串获取索引 返回一个字符串数组 比如abc 就会返回{a,b,c}
	 */
	public static String[] getArrayFromStr(String str) {
		int length = str.length();
		// For "#AB" this yields {"#", "A", "B"}; an empty string yields an empty array.
		String[] temp = new String[length];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = str.substring(i, i + 1);
		}
		return temp;
	}

	public static String getDayOfWeek(Context context, String dateStr) {
		// The string must be year-month-day with numeric parts. A dash with fewer than three parts
		// throws ArrayIndexOutOfBoundsException, and a string with no dash returns null.
		if ((dateStr != null) && (dateStr.indexOf("-") != -1)) {
			String[] date = dateStr.split("-");
			long today = Calendar.getInstance().getTimeInMillis();
			// Only year, month and day are set, so the selected calendar keeps the current time of
			// day and a future day is normally a whole multiple of 24 hours away.
			Calendar selectedCalendar = Calendar.getInstance();
			selectedCalendar.set(Calendar.YEAR, Integer.parseInt(date[0]));
			selectedCalendar.set(Calendar.MONTH,
					Integer.parseInt(date[1]) - 1);
			selectedCalendar.set(Calendar.DAY_OF_MONTH,
					Integer.parseInt(date[2]));

			// Hours are truncated first, then divided as a float and cast toward zero. 24 h gives
			// 1 (tomorrow), 48 h gives 2, and a past day gives -1, which falls through to the
			// weekday name.
			long gap = (long) ((selectedCalendar.getTimeInMillis() - today) / 1000L / 60L / 60L / 24.0F);
			String ret;
			if (gap == 0L)
				ret = context.getString(R.string.today);
			else if (gap == 1L)
				ret = context.getString(R.string.tomorrow);
			else if (gap == 2L)
				ret = context.getString(R.string.t_d_a_t);
			else {
				String[] week = context.getResources().getStringArray(
						R.array.dayOfWeek);
				// Calendar.DAY_OF_WEEK gives 1 for Sunday to 7 for Saturday. The
				// dayOfWeek array therefore needs at least eight entries, with index 0 unused.
				int index = selectedCalendar.get(Calendar.DAY_OF_WEEK);
				ret = week[index];
			}
			return ret;
		}
		return null;
	}

	public static String getDayOfWeek(Context context, Date endDate) {
		Calendar today = Calendar.getInstance();
		Calendar selectedCalendar = Calendar.getInstance();
		selectedCalendar.setTime(endDate);
		int gap = -1;
		// Counts days from calendar fields. The same month subtracts days of month, the next month
		// adds the day count CalendarUtils gives for today's month, and December to January adds
		// 31. Any other date keeps -1 and shows a weekday.
		if (today.get(Calendar.YEAR) == selectedCalendar.get(Calendar.YEAR)) {
			if (today.get(Calendar.MONTH) == selectedCalendar.get(Calendar.MONTH))
				gap = selectedCalendar.get(Calendar.DAY_OF_MONTH)
						- today.get(Calendar.DAY_OF_MONTH);
			else if (selectedCalendar.get(Calendar.MONTH) - today.get(Calendar.MONTH)==1)
				gap = selectedCalendar.get(Calendar.DAY_OF_MONTH)
						+ CalendarUtils.getDaysInMonth(today.get(Calendar.MONTH), today.get(Calendar.YEAR))
						- today.get(Calendar.DAY_OF_MONTH);
		} else if ((selectedCalendar.get(Calendar.YEAR) - today.get(Calendar.YEAR) == 1)
				&& (selectedCalendar.get(Calendar.MONTH) == Calendar.JANUARY)
				&& (today.get(Calendar.MONTH) == Calendar.DECEMBER))
			gap = selectedCalendar.get(Calendar.DAY_OF_MONTH) + 31
					- today.get(Calendar.DAY_OF_MONTH);

		String ret;
		if (gap == 0)
			ret = context.getString(R.string.today);
		else if (gap == 1)
			ret = context.getString(R.string.tomorrow);
		else if (gap == 2)
			ret = context.getString(R.string.t_d_a_t);
		else {
			String[] week = context.getResources().getStringArray(
					R.array.dayOfWeek);
			int index = selectedCalendar.get(Calendar.DAY_OF_WEEK);
			ret = week[index];
		}
		return ret;
	}

	public static boolean isNullStr(String nullStr) {
		// Whitespace-only text and the word null, even with surrounding spaces, also count as
		// empty.
		return (nullStr == null)
		|| (nullStr.trim().equals(""))
				|| (nullStr.trim().equals("null"));
	}
	
	public static String getCityName(String cityCode) {
		// Reads only the cityName column of the first matching City row; with no match, the code
		// itself is returned.
		List<City> list = DataSupport.select(new String[] { "cityName" }).where(new String[] { "cityCode = ?", cityCode }).find(City.class);
		if ((list != null) && (list.size() > 0))
			return list.get(0).getCityName();
		return cityCode;
	}
	
	public static boolean hasNetwork(Context context) {
		boolean isAvailable = false;
		if (context != null) {
			ConnectivityManager systemService = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null context or no active network leaves the result false.
			NetworkInfo active = systemService.getActiveNetworkInfo();
			if (active != null)
				isAvailable = active.isAvailable();
		}
		return isAvailable;
	}
	
	/** 
     * 使用gzip进行压缩 
     */  
    public static String compress(String primStr) throws IOException {  
        if(primStr == null || primStr.length() == 0){  
            return primStr;  
        }  
          
        ByteArrayOutputStream out = new ByteArrayOutputStream();  
        GZIPOutputStream gzip = new GZIPOutputStream(out);  
        // getBytes uses the platform default charset, as does uncompress's final toString, so text
        // round-trips only when both run under the same default.
        gzip.write(primStr.getBytes());  
        gzip.close();  
          
        // ISO-8859-1 maps each byte to one char, so the binary gzip data survives the String.
        return out.toString("ISO-8859-1");  
    }  
      
      
    /** 
     * 使用gzip进行解压缩 
     */  
    public static String uncompress(String compressedStr) throws IOException {  
        if(compressedStr == null || compressedStr.length() == 0){  
            return compressedStr;  
        }  
          
        ByteArrayOutputStream out = new ByteArrayOutputStream();   
        ByteArrayInputStream in = null;  
        GZIPInputStream ginzip = null;  
        byte[] compressed = null;  
          
        compressed = compressedStr.getBytes("ISO-8859-1");  
        in = new ByteArrayInputStream(compressed);  
        ginzip = new GZIPInputStream(in);  
          
        // Copies the inflated bytes in 256-byte chunks until read returns -1 at the end of the
        // gzip stream.
        byte[] buffer = new byte[256];  
        int offset = -1;     
        while((offset = ginzip.read(buffer)) != -1){  
            out.write(buffer, 0, offset);  
        }  
        return out.toString();  
    } 
	

}
