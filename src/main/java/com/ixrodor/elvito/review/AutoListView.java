/*
 * The list is its own scroll listener: onScroll records the first visible row, and onTouchEvent
 * uses it to start tracking a pull only at the top. Touch moves switch a state among NONE, PULL,
 * RELEASE and REFRESHING and shift the header through its top padding, and
 * refreshHeaderViewByState redraws the header from that state. The owner must call
 * onRefreshComplete after each refresh, and both setResultSize and onLoadComplete after each load;
 * otherwise the header stays open, or no further page loads.
 */
package com.ixrodor.elvito.review;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.elvito.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView with a pull-to-refresh header at position 0 and a load-more footer after the rows.
 * Dragging down from the top past the header's height and releasing refreshes; scrolling to the
 * end loads the next page while the last result filled a page.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

	/** The drag distance is divided by this, so the header follows the finger at half speed. */
	private static final int RATIO = 2;

	/**
	 * NONE keeps the header hidden, PULL and RELEASE follow the finger below and past the header's
	 * height, and REFRESHING holds it fully shown until onRefreshComplete.
	 */
	private static final int NONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private View header;
	private TextView tip;
	private TextView lastUpdate;
	private ImageView arrow;
	private ProgressBar refreshing;
	/**
	 * Measured once at construction; a top padding of minus this value hides the header exactly,
	 * and 0 shows it whole.
	 */
	private int headerContentHeight;

	private View footer;
	private TextView loadFull;
	private TextView noData;
	private TextView more;
	private ProgressBar loading;

	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	/**
	 * Kept from onScroll; 0 means the header row is at the top of the list.
	 */
	private int firstVisibleItem;
	/**
	 * Set once startY holds the y where a pull began at the top; cleared on every up or cancel.
	 */
	private boolean isRecorded;
	private int startY;
	private int state = NONE;

	/**
	 * Cleared by setLoadEnable(false), which then blocks every later onLoad.
	 */
	private boolean loadEnable = true;
	/**
	 * True from the start of a load until onLoadComplete; it blocks a second onLoad meanwhile.
	 */
	private boolean isLoading;
	// Nothing more is loaded until a result has filled a page.
	private boolean isLoadFull = true;
	/**
	 * A result of this many rows or more counts as a full page, so further pages may follow.
	 */
	private int pageSize = 10;

	public AutoListView(Context context) {
		super(context);
		initView(context);
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AutoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Header and footer are inflated with this list as parent but not attached, so their layout
	 * params come from the XML; every footer text starts hidden until setResultSize picks one.
	 */
	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		tip = (TextView) header.findViewById(R.id.tip);
		lastUpdate = (TextView) header.findViewById(R.id.lastUpdate);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		refreshing = (ProgressBar) header.findViewById(R.id.refreshing);

		footer = inflater.inflate(R.layout.listview_footer, this, false);
		loadFull = (TextView) footer.findViewById(R.id.loadFull);
		noData = (TextView) footer.findViewById(R.id.noData);
		more = (TextView) footer.findViewById(R.id.more);
		loading = (ProgressBar) footer.findViewById(R.id.loading);
		loadFull.setVisibility(View.GONE);
		noData.setVisibility(View.GONE);
		more.setVisibility(View.GONE);
		loading.setVisibility(View.GONE);

		// Measured before any layout so its height is known at once, then hidden by a negative top
		// padding of that height.
		measureView(header);
		headerContentHeight = header.getMeasuredHeight();
		topPadding(-headerContentHeight);
		refreshHeaderViewByState();

		// Neither is selectable, so item clicks report data rows only (at position 1 and on).
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		// A listener set later through setOnScrollListener replaces this one, and both
		// firstVisibleItem tracking and load-more then stop.
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/** Without loading more, the footer is taken off the list. */
	public void setLoadEnable(boolean loadEnable) {
		// Passing true later only sets the flag; the removed footer is not added back, so loads
		// can still run with no footer shown.
		this.loadEnable = loadEnable;
		if (!loadEnable) {
			removeFooterView(footer);
		}
	}

	/**
	 * Call before the first setResultSize with the page size the loader asks for; with the default
	 * 10, a load of 8 rows counts as the last page.
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/** Shows the header refreshing and starts the refresh. */
	public void showRefresh() {
		// REFRESHING also stops touch moves and load-more from acting until onRefreshComplete, and
		// setSelection(0) scrolls the open header into view.
		state = REFRESHING;
		refreshHeaderViewByState();
		setSelection(0);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		// The header shows the local time of this call, to the minute, as the last update.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
				.format(new Date());
		lastUpdate.setText(getContext().getString(R.string.lastUpdateTime) + time);
		state = NONE;
		// Back at NONE, the header slides up out of view again.
		refreshHeaderViewByState();
	}

	public void onLoadComplete() {
		// Only clears the busy flag; the footer spinner is hidden by setResultSize, so both calls
		// are needed after each load.
		isLoading = false;
	}

	/**
	 * The number of rows the last load returned: none, fewer than a page (all loaded) or a full
	 * page (more may follow).
	 */
	public void setResultSize(int resultSize) {
		// With pageSize 10: 0 rows shows noData, 7 rows shows loadFull, 10 rows shows more and
		// allows the next load. Each branch leaves exactly one text visible.
		loading.setVisibility(View.GONE);
		if (resultSize == 0) {
			isLoadFull = true;
			loadFull.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
			more.setVisibility(View.GONE);
		} else if (resultSize < pageSize) {
			isLoadFull = true;
			loadFull.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
		} else {
			isLoadFull = false;
			loadFull.setVisibility(View.GONE);
			noData.setVisibility(View.GONE);
			more.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only the first visible position is kept; the other counts are not used.
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load starts only when scrolling stops with the last position visible, loading enabled,
		// no load or refresh under way and the last result a full page. isLoading is set before
		// onLoad, so another idle event before onLoadComplete starts no second load.
		if (scrollState == SCROLL_STATE_IDLE && loadEnable && !isLoading
				&& !isLoadFull && state != REFRESHING
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			isLoading = true;
			more.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
			if (onLoadListener != null) {
				onLoadListener.onLoad();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Every event is passed on to ListView afterwards, so normal scrolling goes on while the
		// header is pulled.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Records a start point only if the list is already at its top.
			if (firstVisibleItem == 0) {
				isRecorded = true;
				startY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A list scrolled back to the top during the same gesture starts its pull from the
			// current point.
			if (!isRecorded && firstVisibleItem == 0) {
				isRecorded = true;
				startY = (int) ev.getY();
			}
			if (isRecorded && state != REFRESHING) {
				// With headerContentHeight 100: a finger 150 px below startY gives space 75, state
				// PULL and top padding -25; at 260 px, space 130 gives RELEASE and a padding of
				// +30, pushing the header past its full height.
				int space = ((int) ev.getY() - startY) / RATIO;
				if (space <= 0) {
					state = NONE;
				} else if (space < headerContentHeight) {
					state = PULL;
				} else {
					state = RELEASE;
				}
				refreshHeaderViewByState();
				// For NONE, refreshHeaderViewByState has already reset the padding to hidden, so
				// it is not set again.
				if (state != NONE) {
					topPadding(space - headerContentHeight);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Letting go in RELEASE starts the refresh and keeps the header open; letting go in
			// PULL snaps it shut without refreshing.
			if (state == RELEASE) {
				state = REFRESHING;
				refreshHeaderViewByState();
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else if (state == PULL) {
				state = NONE;
				refreshHeaderViewByState();
			}
			// Cleared on every release so the next gesture records a fresh start.
			isRecorded = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void refreshHeaderViewByState() {
		// Only NONE and REFRESHING set the padding; PULL and RELEASE leave it to onTouchEvent,
		// which sets it from the drag distance. RELEASE turns the arrow 180 degrees.
		switch (state) {
		case NONE:
			topPadding(-headerContentHeight);
			break;
		case PULL:
			arrow.setVisibility(View.VISIBLE);
			arrow.setRotation(0);
			refreshing.setVisibility(View.GONE);
			tip.setText(R.string.pull_to_refresh);
			break;
		case RELEASE:
			arrow.setVisibility(View.VISIBLE);
			arrow.setRotation(180);
			refreshing.setVisibility(View.GONE);
			tip.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			topPadding(0);
			arrow.setVisibility(View.GONE);
			refreshing.setVisibility(View.VISIBLE);
			// Unlike the other tips, this text is a literal in code rather than a string resource,
			// so it does not follow the app's localisation.
			tip.setText("正在刷新...");
			break;
		}
	}

	/**
	 * Keeps the other three paddings; a negative value slides the header up out of view.
	 */
	private void topPadding(int topPadding) {
		header.setPadding(header.getPaddingLeft(), topPadding,
				header.getPaddingRight(), header.getPaddingBottom());
		header.invalidate();
	}

	/**
	 * Measures a view before it has a parent layout. Without layout params it assumes match-parent
	 * width and wrap-content height; the height is exact only for a fixed positive height,
	 * otherwise unbounded, so the header takes its content height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Called when a pull is released past the header's height or showRefresh runs; the owner
	 * reloads and then calls onRefreshComplete.
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Called when the next page is due; the owner must answer with setResultSize and
	 * onLoadComplete.
	 */
	public interface OnLoadListener {
		void onLoad();
	}
}
