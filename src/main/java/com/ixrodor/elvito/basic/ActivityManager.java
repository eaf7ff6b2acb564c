/*
 * Lazily created singleton list of open activities in opening order, filled and emptied by the
 * base activity and used to finish all of them or all but the newest.
 */
package com.ixrodor.elvito.basic;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的Activity, 用于清除历史界面和退出程序
 */
public class ActivityManager {

	private static ActivityManager instance;

	private final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activities.add(activity);
	}

	public void popActivity(Activity activity) {
		activities.remove(activity);
	}

	/** 关闭除最新一个以外的所有Activity */
	public void clearHisActivity() {
		// Removes from the front, so index 0 is always the oldest; the one left at the end is the
		// newest.
		while (activities.size() > 1) {
			activities.remove(0).finish();
		}
	}

	/** 关闭所有Activity */
	public void close() {
		while (!activities.isEmpty()) {
			activities.remove(activities.size() - 1).finish();
		}
	}
}
