/*
 * Left-hand list of major departments on the department picker. TextListAdapter builds the rows,
 * and this class supplies the layout, the text view and the department name.
 */
package com.dallerio.medicalrecords.adapter;

import android.content.Context;

import com.dallerio.basic.adapter.TextListAdapter;
import com.dallerio.jzUserPhone.R;
import com.dallerio.medicalrecords.bean.DeptListBean;

import java.util.List;

/**
 * 选择科室：左侧大科室列表
 */
public class HspBigDeptListAdapter extends TextListAdapter<DeptListBean> {

	public HspBigDeptListAdapter(List<DeptListBean> listData, Context mContext) {
		super(listData, mContext, R.layout.basic_hsp_big_dept_item, R.id.bigDeptName);
	}

	@Override
	protected String getText(DeptListBean item) {
		return item.getDeptName();
	}
}
