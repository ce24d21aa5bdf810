/*
 * A drag-sortable grid that measures to the full height of all its rows, so a surrounding
 * ScrollView scrolls it. Integer.MAX_VALUE >> 2 is the largest size that fits beside a
 * MeasureSpec's two mode bits.
 */
package com.dallerio.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dallerio.basic.view.DragGridView;

/**
 * 放在ScrollView里的GridView，显示全部行，可拖动排序
 */
public class GridViewForScrollView extends DragGridView {

	public GridViewForScrollView(Context context) {
		super(context);
	}

	public GridViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
