package com.dallerio.basic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallerio.basic.bean.HspBean;
import com.dallerio.jzUserPhone.R;

import java.util.List;

/**
 * 医院列表
 */
public class HspAdapter extends BaseAdapter {
	/**
	 * The caller's list, kept by reference: the caller fills it and then notifies.
	 */
	private List<HspBean> listData;
	private Context mContext;

	public HspAdapter(List<HspBean> listData, Context mContext) {
		super();
		this.listData = listData;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return listData.size();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.basic_hsp_item, null);
			holder = new ViewHolder();
			holder.hspName = (TextView) convertView.findViewById(R.id.hspName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.hspName.setText(listData.get(position).getHspName());
		return convertView;
	}

	static class ViewHolder {
		TextView hspName;
	}
}
