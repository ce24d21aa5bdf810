package com.dallerio.basic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallerio.basic.bean.PhoneFeedbackMaster;
import com.dallerio.jzUserPhone.R;

import java.util.List;

/**
 * 反馈类型下拉列表
 */
public class FeedBackAdapter extends BaseAdapter {
	private List<PhoneFeedbackMaster> listData;
	private Context mContext;

	public FeedBackAdapter(List<PhoneFeedbackMaster> listData, Context mContext) {
		super();
		this.listData = listData;
		this.mContext = mContext;
	}

	public List<PhoneFeedbackMaster> getListData() {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.basic_feedbackadapter_item, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.feedback_textView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(listData.get(position).getPhoneFeedbackType());
		return convertView;
	}

	static class ViewHolder {
		TextView textView;
	}
}
