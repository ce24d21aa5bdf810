/*
 * Reorders grid cells by dragging. A long press, routed through the wrapped long-click listener
 * while stateTouch is on, snapshots the pressed cell. dispatchTouchEvent then tracks the finger
 * and reports each cell it enters through onChange, and dispatchDraw paints the snapshot under the
 * finger. The grid never moves any data itself, so the listener has to do that.
 */
package com.dallerio.basic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * 可拖动排序的GridView：编辑状态(stateTouch)下长按拿起一格，手指移到别的格子上时通过
 * OnChanageListener.onChange(from, to)通知交换
 */
public class DragGridView extends GridView {

	private OnChanageListener onChanageListener;
	/** 编辑状态，由调用方设置 */
	private boolean stateTouch;
	/** 正在拖动的格子位置 */
	private int dragPosition = INVALID_POSITION;
	/** 拖动中的格子图像及手指在格子里的偏移 */
	private Bitmap dragBitmap;
	private int offsetX;
	private int offsetY;
	private int moveX;
	private int moveY;

	public DragGridView(Context context) {
		super(context);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnChanageListener {
		void onChange(int from, int to);
	}

	public void setOnChangeListener(OnChanageListener onChanageListener) {
		this.onChanageListener = onChanageListener;
	}

	public boolean isStateTouch() {
		return stateTouch;
	}

	public void setStateTouch(boolean stateTouch) {
		this.stateTouch = stateTouch;
	}

	/**
	 * 长按先交给调用方的监听，之后若处于编辑状态就拿起该格
	 */
	@Override
	public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
		// A null listener counts as false. Dragging starts whenever stateTouch is on, whatever the
		// caller's listener returned.
		super.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				boolean result = listener != null && listener.onItemLongClick(parent, view, position, id);
				if (stateTouch && view != null) {
					startDrag(view, position);
				}
				return result;
			}
		});
	}

	private void startDrag(View view, int position) {
		removeDragImage();
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return;
		}
		dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(dragBitmap));
		dragPosition = position;
		// moveX and moveY still hold the last touch point. A finger at (130, 80) on a cell whose
		// top-left corner is (100, 50) gives an offset of (30, 30).
		offsetX = moveX - view.getLeft();
		offsetY = moveY - view.getTop();
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		invalidate();
	}

	/**
	 * 放下拖动中的格子
	 */
	public void removeDragImage() {
		dragPosition = INVALID_POSITION;
		if (dragBitmap != null) {
			dragBitmap = null;
			invalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The pointer is recorded on every event, whether or not a drag is active, because
		// startDrag and dispatchDraw both read it.
		moveX = (int) ev.getX();
		moveY = (int) ev.getY();
		if (dragPosition == INVALID_POSITION) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int position = pointToPosition(moveX, moveY);
			// One swap is reported per cell entered. Moving from cell 2 over cell 5 gives
			// onChange(2, 5), and moving on over cell 4 gives onChange(5, 4).
			if (position != INVALID_POSITION && position != dragPosition) {
				int from = dragPosition;
				dragPosition = position;
				if (onChanageListener != null) {
					onChanageListener.onChange(from, position);
				}
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeDragImage();
			// GridView receives the release as ACTION_CANCEL rather than ACTION_UP, which ends its
			// own gesture handling without a normal lift.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			// The snapshot is drawn after the children, so it stays on top. An offset of (30, 30)
			// with the finger at (200, 150) puts its top-left corner at (170, 120).
			canvas.drawBitmap(dragBitmap, moveX - offsetX, moveY - offsetY, null);
		}
	}
}
