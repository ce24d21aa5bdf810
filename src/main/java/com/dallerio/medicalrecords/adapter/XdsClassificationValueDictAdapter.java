package com.dallerio.medicalrecords.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallerio.jzUserPhone.R;
import com.dallerio.medicalrecords.bean.XdsClassificationValueDict;

import java.util.List;

/**
 * 病历图片类型列表
 */
public class XdsClassificationValueDictAdapter extends BaseAdapter {

	private List<XdsClassificationValueDict> listData;
	private Context mContext;

	public XdsClassificationValueDictAdapter(List<XdsClassificationValueDict> listData, Context mContext) {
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
		View view = LayoutInflater.from(mContext).inflate(R.layout.medicalrecord_xcvd_list_item, null);
		TextView name = (TextView) view.findViewById(R.id.doctTypeNameText);
		name.setText(listData.get(position).getCodedisplayname());
		return view;
	}

}
