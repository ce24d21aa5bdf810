/*
 * Feeds a list of BindingBean rows to a list view, one row per bean showing the hospital name and
 * the visit number. The caller's list is held by reference, so it must be non-null, and changes to
 * it appear after notifyDataSetChanged. getItemId simply returns the position.
 */
package com.dallerio.basic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallerio.basic.bean.BindingBean;
import com.dallerio.jzUserPhone.R;

import java.util.List;

/**
 * 已绑定的就诊号：每行显示医院名称和就诊号
 */
public class BindingAdapter extends BaseAdapter {
	private List<BindingBean> listData;
	private Context mContext;

	public BindingAdapter(List<BindingBean> listData, Context mContext) {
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
		// A new row is inflated once and its two TextViews are cached in its tag. Recycled rows
		// reuse that holder and only have their texts replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.basic_binding_item, null);
			holder = new ViewHolder();
			holder.hspName = (TextView) convertView.findViewById(R.id.hspName);
			holder.pid = (TextView) convertView.findViewById(R.id.bindingPid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BindingBean bean = listData.get(position);
		holder.hspName.setText(bean.getHspName());
		holder.pid.setText(bean.getPid());
		return convertView;
	}

	static class ViewHolder {
		TextView hspName;
		TextView pid;
	}
}
