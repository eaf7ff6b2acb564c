package com.ixrodor.elvito.review;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Two children side by side: the left one (the content) as wide as this layout, the right one
 * (the menu) just beyond its right edge. Showing the menu scrolls this layout left by the menu's
 * width. The menu is as wide as its layout_width, or, for match_parent, as wide as this layout
 * less its layout_marginLeft, so that a strip of the content stays visible.
 */
public class SlidingLayout extends LinearLayout implements View.OnTouchListener {

	private static final int DURATION = 300;

	private View leftLayout;
	private View rightLayout;
	private int rightWidth;
	private boolean leftLayoutVisible = true;
	private View markedView;
	private Scroller scroller;
	private int touchSlop;
	private float downX;
	private int downScrollX;
	private boolean dragging;

	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		leftLayout = getChildAt(0);
		rightLayout = getChildAt(1);
		LayoutParams lp = (LayoutParams) rightLayout.getLayoutParams();
		rightWidth = lp.width > 0 ? lp.width : width - lp.leftMargin;
		leftLayout.measure(
				MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				heightMeasureSpec);
		rightLayout.measure(
				MeasureSpec.makeMeasureSpec(rightWidth, MeasureSpec.EXACTLY),
				heightMeasureSpec);
		int height = Math.max(leftLayout.getMeasuredHeight(),
				rightLayout.getMeasuredHeight());
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		leftLayout.layout(0, 0, width, height);
		rightLayout.layout(width, 0, width + rightWidth, height);
		if (!scroller.isFinished()) {
			return;
		}
		// Keeps the shown side in place after a new measure.
		scrollTo(leftLayoutVisible ? 0 : rightWidth, 0);
	}

	/**
	 * Dragging on this view slides the menu; a tap on it while the menu shows hides the menu.
	 */
	public void setScrollEvent(View view) {
		view.setOnTouchListener(this);
	}

	/**
	 * This view is shown over the content while the menu shows, and hidden with the menu.
	 */
	public void setMarkedView(View view) {
		markedView = view;
		markedView.setVisibility(leftLayoutVisible ? View.GONE : View.VISIBLE);
	}

	public boolean isLeftLayoutVisible() {
		return leftLayoutVisible;
	}

	/** Shows the content and hides the menu. */
	public void scrollToLeftLayout() {
		leftLayoutVisible = true;
		if (markedView != null) {
			markedView.setVisibility(View.GONE);
		}
		smoothScrollTo(0);
	}

	/** Shows the menu. */
	public void scrollToRightLayout() {
		leftLayoutVisible = false;
		if (markedView != null) {
			markedView.setVisibility(View.VISIBLE);
		}
		smoothScrollTo(rightWidth);
	}

	private void smoothScrollTo(int x) {
		scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.abortAnimation();
			downX = event.getRawX();
			downScrollX = getScrollX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) (event.getRawX() - downX);
			if (Math.abs(dx) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				int x = Math.max(0, Math.min(rightWidth, downScrollX - dx));
				scrollTo(x, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Past half of the menu's width the menu opens, otherwise it closes.
			if (dragging && getScrollX() > rightWidth / 2) {
				scrollToRightLayout();
			} else {
				scrollToLeftLayout();
			}
			break;
		}
		return true;
	}
}
