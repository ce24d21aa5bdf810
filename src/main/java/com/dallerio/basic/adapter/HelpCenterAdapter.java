package com.dallerio.basic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallerio.basic.bean.PhoneHelpCenterMaster;
import com.dallerio.jzUserPhone.R;

import java.util.List;

/**
 * 帮助中心：每行显示一个问题类型
 */
public class HelpCenterAdapter extends BaseAdapter {
	private List<PhoneHelpCenterMaster> listData;
	private Context mContext;

	public HelpCenterAdapter(List<PhoneHelpCenterMaster> listData, Context mContext) {
		super();
		this.listData = listData;
		this.mContext = mContext;
	}

	public List<PhoneHelpCenterMaster> getListData() {
		return listData;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.basic_helpcenterlistview_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.help_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(listData.get(position).getPhoneHelpCenterTypeName());
		return convertView;
	}

	static class ViewHolder {
		TextView title;
	}
}
