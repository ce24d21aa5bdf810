/*
 * Hospital list built on TextListAdapter, which handles the rows. This subclass sets the row
 * layout and text view and shows each hospital's name.
 */
package com.dallerio.basic.adapter;

import android.content.Context;

import com.dallerio.basic.bean.HspBean;
import com.dallerio.jzUserPhone.R;

import java.util.List;

/**
 * 医院列表
 */
public class HspAdapter extends TextListAdapter<HspBean> {

	public HspAdapter(List<HspBean> listData, Context mContext) {
		super(listData, mContext, R.layout.basic_hsp_item, R.id.hspName);
	}

	@Override
	protected String getText(HspBean item) {
		return item.getHspName();
	}
}
