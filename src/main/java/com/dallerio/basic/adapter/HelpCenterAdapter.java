/*
 * One text row per help-centre entry. TextListAdapter does the inflating and row binding, and this
 * class picks the layout, the text view and each entry's title.
 */
package com.dallerio.basic.adapter;

import android.content.Context;

import com.dallerio.basic.bean.PhoneHelpCenterMaster;
import com.dallerio.jzUserPhone.R;

import java.util.List;

/**
 * 帮助中心：每行显示一个问题类型
 */
public class HelpCenterAdapter extends TextListAdapter<PhoneHelpCenterMaster> {

	public HelpCenterAdapter(List<PhoneHelpCenterMaster> listData, Context mContext) {
		super(listData, mContext, R.layout.basic_helpcenterlistview_item, R.id.help_title);
	}

	@Override
	protected String getText(PhoneHelpCenterMaster item) {
		return item.getPhoneHelpCenterTypeName();
	}
}
