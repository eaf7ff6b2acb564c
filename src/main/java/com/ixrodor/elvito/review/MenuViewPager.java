/*
 * A ViewPager subclass that only forwards its two constructors, so it behaves as the support
 * library ViewPager does.
 */
package com.ixrodor.elvito.review;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager holding the home tabs.
 */
public class MenuViewPager extends ViewPager {

	public MenuViewPager(Context context) {
		super(context);
	}

	public MenuViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
