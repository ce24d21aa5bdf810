/*
 * Right-hand list of sub-departments on the department picker, rendered by TextListAdapter. This
 * class gives the row layout, the text view id and each department's name.
 */
package com.dallerio.medicalrecords.adapter;

import android.content.Context;

import com.dallerio.basic.adapter.TextListAdapter;
import com.dallerio.jzUserPhone.R;
import com.dallerio.medicalrecords.bean.HspDeptBaseinfo;

import java.util.List;

/**
 * 选择科室：右侧小科室列表
 */
public class HspSmallDeptListAdapter extends TextListAdapter<HspDeptBaseinfo> {

	public HspSmallDeptListAdapter(List<HspDeptBaseinfo> listData, Context mContext) {
		super(listData, mContext, R.layout.basic_hsp_small_dept_item, R.id.smallDeptName);
	}

	@Override
	protected String getText(HspDeptBaseinfo item) {
		return item.getDeptName();
	}
}
