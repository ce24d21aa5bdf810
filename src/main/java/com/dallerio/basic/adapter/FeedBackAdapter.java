/*
 * Drop-down list of feedback types. TextListAdapter inflates each row, and this class supplies
 * only the layout, the text view and the type name shown.
 */
package com.dallerio.basic.adapter;

import android.content.Context;

import com.dallerio.basic.bean.PhoneFeedbackMaster;
import com.dallerio.jzUserPhone.R;

import java.util.List;

/**
 * 反馈类型下拉列表
 */
public class FeedBackAdapter extends TextListAdapter<PhoneFeedbackMaster> {

	public FeedBackAdapter(List<PhoneFeedbackMaster> listData, Context mContext) {
		super(listData, mContext, R.layout.basic_feedbackadapter_item, R.id.feedback_textView);
	}

	@Override
	protected String getText(PhoneFeedbackMaster item) {
		return item.getPhoneFeedbackType();
	}
}
