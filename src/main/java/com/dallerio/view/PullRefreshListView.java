/*
 * Adds pull-to-refresh at the top and load-more at the bottom of a list. dispatchTouchEvent tracks
 * a downward drag that starts at the top or reaches it, reveals the header by shrinking its
 * negative top padding, and moves the state from pull to release to refreshing; the owner ends a
 * refresh with onRefreshComplete. When scrolling stops after an upward gesture with the last data
 * row in view, load shows the footer spinner and calls the load listener. No further load starts
 * until onLoadComplete.
 */
package com.dallerio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallerio.jzUserPhone.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载更多的ListView。列表有一个头(下拉区)，所以行的position要减1
 */
public class PullRefreshListView extends ListView {

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与下拉距离之比 */
	private static final int RATIO = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	/**
	 * Measured once in the constructor; a top padding of -headHeight hides the header completely.
	 */
	private int headHeight;

	private ProgressBar footProgressBar;
	private TextView footTextView;

	private int state = DONE;
	/**
	 * Set while the current gesture counts as a pull from the top; startY is where that pull
	 * began, and downY is where the finger went down.
	 */
	private boolean isRecord;
	private int startY;
	private int downY;
	/** 最后一次手势是上拉 */
	private boolean isPullUp;
	/**
	 * Set by load and cleared only by onLoadComplete, so a listener that never reports completion
	 * blocks every later load.
	 */
	private boolean isLoading;

	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.pullrefreshlistview_layout, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured with UNSPECIFIED specs so its height is known before any layout pass.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		// The header is not selectable and takes position 0, which is why data rows start at
		// position 1.
		addHeaderView(headView, null, false);
		setState(DONE);

		View footView = inflater.inflate(R.layout.listview_footer, this, false);
		footProgressBar = (ProgressBar) footView.findViewById(R.id.loading);
		footTextView = (TextView) footView.findViewById(R.id.more);
		addFooterView(footView, null, false);
		setFooter();

		setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loading is checked only when scrolling comes to rest, not on every scroll step.
				if (scrollState == SCROLL_STATE_IDLE) {
					load();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setOnLoadListener(OnLoadListener loadListener) {
		this.loadListener = loadListener;
	}

	/**
	 * 上拉到最后一行时加载下一页
	 */
	private void load() {
		// Position of the last data row: with 1 header, 10 rows and 1 footer, getCount is 12 and
		// last is 12 - 1 - 1 = 10. With no rows last is 0, below the header count, so nothing
		// loads.
		int last = getCount() - getFooterViewsCount() - 1;
		if (loadListener == null || isLoading || !isPullUp || state == REFRESHING || last < getHeaderViewsCount()
				|| getLastVisiblePosition() < last) {
			return;
		}
		isLoading = true;
		setFooter();
		loadListener.onLoad();
	}

	/**
	 * 加载完成
	 */
	public void onLoadComplete() {
		isLoading = false;
		setFooter();
	}

	/**
	 * 刷新完成
	 */
	public void onRefreshComplete() {
		if (state == REFRESHING) {
			lastUpdatedTextView.setText("最近更新:" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		}
		setState(DONE);
	}

	private void setFooter() {
		footProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		footTextView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
	}

	private boolean isAtTop() {
		// True when the first item is in view and its top is not above the list's top edge, or
		// when there are no children.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = y;
			startY = y;
			// A gesture that starts at the top is tracked from the first touch.
			isRecord = isAtTop();
			break;
		case MotionEvent.ACTION_MOVE:
			isPullUp = y < downY;
			// If the list reaches the top during the gesture, the pull is measured from that point
			// rather than from the first touch.
			if (!isRecord && isAtTop()) {
				isRecord = true;
				startY = y;
			}
			if (isRecord && state != REFRESHING && refreshListener != null) {
				// Finger travel is divided by RATIO. With headHeight 60, moving 180 px gives dy 60
				// and RELEASE_TO_REFRESH with padding 0, so the header is fully shown; moving 90
				// px gives dy 30, PULL_TO_REFRESH and padding -30, so it is half shown.
				int dy = (y - startY) / RATIO;
				if (dy > 0) {
					setState(dy >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					headView.setPadding(0, dy - headHeight, 0, 0);
					// Keeps the list pinned to its top while the header grows.
					setSelection(0);
				} else if (state != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isPullUp = y < downY;
			// RELEASE_TO_REFRESH is only reached in the move branch, which requires a refresh
			// listener.
			if (state == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				refreshListener.onRefresh();
			} else if (state == PULL_TO_REFRESH) {
				setState(DONE);
			}
			isRecord = false;
			break;
		}
		// Events always go on to the ListView, so normal scrolling and clicks keep working during
		// a pull.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * REFRESHING pins the header fully open and DONE hides it; PULL_TO_REFRESH leaves the padding
	 * to the move handler.
	 */
	private void setState(int newState) {
		state = newState;
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(180);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("松开刷新");
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText("正在刷新...");
			break;
		default:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			if (state == DONE) {
				headView.setPadding(0, -headHeight, 0, 0);
			}
			break;
		}
	}
}
