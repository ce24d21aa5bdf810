package com.dallerio.medicalrecords.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallerio.jzUserPhone.R;
import com.dallerio.medicalrecords.bean.HspDeptBaseinfo;

import java.util.List;

/**
 * 选择科室：右侧小科室列表
 */
public class HspSmallDeptListAdapter extends BaseAdapter {

	private List<HspDeptBaseinfo> listData;
	private Context mContext;

	public HspSmallDeptListAdapter(List<HspDeptBaseinfo> listData, Context mContext) {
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
		View view = LayoutInflater.from(mContext).inflate(R.layout.basic_hsp_small_dept_item, null);
		TextView name = (TextView) view.findViewById(R.id.smallDeptName);
		name.setText(listData.get(position).getDeptName());
		return view;
	}

}
