// Stand-in for handmark's PullToRefresh library, 2.1.x (not served by Maven Central as a jar): a layout
// around a scrolling view. Dragging down while that view is at its start, or up while it is at its end
// (Mode BOTH), and letting go starts a refresh and calls the OnRefreshListener2; onRefreshComplete ends it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public static enum Mode {
        PULL_FROM_START, BOTH
    }

    public static interface OnRefreshListener2<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Loading rows shown at the start / end of the refreshable view while pulling or refreshing. */
    final FrameLayout mHeaderLayout;
    final FrameLayout mFooterLayout;
    private final T mRefreshableView;
    private final int mTouchSlop;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mOnRefreshListener;
    private CharSequence mLastUpdatedLabel;
    private boolean mRefreshing;
    private float mInitialY;
    /** 1 while pulling down at the start, -1 while pulling up at the end, 0 otherwise. */
    private int mPull;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderLayout = loadingLayout(context);
        mFooterLayout = loadingLayout(context);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        mLastUpdatedLabel = label;
        if (mRefreshing && mPull == 0) {
            showState(mHeaderLayout, "正在刷新...");
        }
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        showState(mHeaderLayout, null);
        showState(mFooterLayout, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return track(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        return true;
    }

    private boolean track(MotionEvent event) {
        float dy = event.getY() - mInitialY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mPull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPull == 0 && !mRefreshing) {
                    if (dy > mTouchSlop && isReadyForPullStart()) {
                        mPull = 1;
                        showState(mHeaderLayout, "松开刷新");
                    } else if (-dy > mTouchSlop && mMode == Mode.BOTH && isReadyForPullEnd()) {
                        mPull = -1;
                        showState(mFooterLayout, "松开加载更多");
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int pull = mPull;
                mPull = 0;
                if (pull != 0 && event.getAction() == MotionEvent.ACTION_UP && dy * pull > mTouchSlop) {
                    mRefreshing = true;
                    if (pull > 0) {
                        showState(mHeaderLayout, "正在刷新...");
                    } else {
                        showState(mFooterLayout, "正在加载...");
                    }
                    if (mOnRefreshListener != null) {
                        if (pull > 0) {
                            mOnRefreshListener.onPullDownToRefresh(this);
                        } else {
                            mOnRefreshListener.onPullUpToRefresh(this);
                        }
                    }
                } else if (pull != 0) {
                    onRefreshComplete();
                }
                return pull != 0;
        }
        return mPull != 0;
    }

    private static FrameLayout loadingLayout(Context context) {
        // The text is GONE when idle, so the wrapping row collapses to no height.
        FrameLayout layout = new FrameLayout(context);
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, 20, 0, 20);
        text.setVisibility(View.GONE);
        layout.addView(text, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private void showState(FrameLayout layout, CharSequence state) {
        TextView text = (TextView) layout.getChildAt(0);
        text.setText(layout == mHeaderLayout && state != null && mLastUpdatedLabel != null ? state + "\n" + mLastUpdatedLabel : state);
        text.setVisibility(state == null ? View.GONE : View.VISIBLE);
    }
}
