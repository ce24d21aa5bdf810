package com.dallerio.medicalrecords.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallerio.jzUserPhone.R;
import com.dallerio.medicalrecords.bean.DeptListBean;

import java.util.List;

/**
 * 选择科室：左侧大科室列表
 */
public class HspBigDeptListAdapter extends BaseAdapter {

	private List<DeptListBean> listData;
	private Context mContext;

	public HspBigDeptListAdapter(List<DeptListBean> listData, Context mContext) {
		super();
		this.listData = listData;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return listData == null ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.basic_hsp_big_dept_item, null);
		TextView name = (TextView) view.findViewById(R.id.bigDeptName);
		name.setText(listData.get(position).getDeptName());
		return view;
	}

}
