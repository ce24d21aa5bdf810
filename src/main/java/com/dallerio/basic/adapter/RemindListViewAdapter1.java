/*
 * Renders message-reminder rows with a checkbox per row for selecting deletions and an image
 * marking read state. setShowDeleteCheckBox switches every checkbox on or off and redraws; while
 * shown, each checkbox is set from its message's isChecked value. Each bind formats the message
 * time as a short date and an hour/minute, and splits the title at hyphens into title and
 * subtitle. setListData replaces the list without redrawing, so the caller must call
 * notifyDataSetChanged.
 */
package com.dallerio.basic.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallerio.basic.bean.json.MessgeCenterList;
import com.dallerio.jzUserPhone.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RemindListViewAdapter1 extends BaseAdapter {
	/**	提醒数据*/
	private List<MessgeCenterList> listData;
	private Context mContext;

	/** checkbox 控制显示隐藏**/
	private Boolean showDeleteCheckBox = false;
	
	
	public RemindListViewAdapter1(List<MessgeCenterList> listData, Context mContext) {
		this.listData = listData;
		this.mContext = mContext;
	}
	
	public Boolean getShowDeleteCheckBox() {
		return showDeleteCheckBox;
	}

	public void setShowDeleteCheckBox(Boolean showDeleteCheckBox) {
		this.showDeleteCheckBox = showDeleteCheckBox;
		// Redraws at once so all rows pick up the new checkbox visibility.
		notifyDataSetChanged();
	}

	public List<MessgeCenterList> getListData() {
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
	@SuppressLint({ "UseSparseArrays", "SimpleDateFormat" })
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.basic_remind_listview_item2, null);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.title = (TextView) convertView.findViewById(R.id.remind_title);
			holder.ib = (CheckBox) convertView.findViewById(R.id.checkBox_delete);
			holder.new_msg = (ImageView) convertView.findViewById(R.id.new_mark);
			holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
			holder.hours = (TextView) convertView.findViewById(R.id.hours);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		
		// Read once and reused for every field of this row.
		MessgeCenterList msg=listData.get(position);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		try {
			Date date1 = sdf.parse(msg.getMessageTime());
			// Same year as now shows "MM/dd", any other year "yyyy/MM/dd"; an unparsable time
			// leaves a recycled row's old date and hours.
			if((new SimpleDateFormat("yyyy")).format(new Date()).equals((new SimpleDateFormat("yyyy")).format(date1))){
				holder.date.setText((new SimpleDateFormat("MM/dd")).format(date1));
			}else{
				holder.date.setText((new SimpleDateFormat("yyyy/MM/dd")).format(date1));
			}
			holder.hours.setText((new SimpleDateFormat("HH:mm")).format(date1));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		String title = msg.getMessageTitle();
		// "Notice-Bill due" gives title "Notice" and subtitle "Bill due"; only the first two
		// hyphen-separated parts are shown.
		if(title.indexOf("-")>=0){
			holder.title.setText(title.split("-", -1)[0]);
			holder.subtitle.setVisibility(View.VISIBLE);
			holder.subtitle.setText(title.split("-", -1)[1]);
		}else{
			holder.title.setText(title);
			holder.subtitle.setVisibility(View.GONE);
		}
		// "2", compared ignoring case, means unread; all other values get the read image.
		if(msg.getIsRead().equalsIgnoreCase("2")){
			holder.new_msg.setImageResource(R.drawable.msg_unread);
		}else{
			holder.new_msg.setImageResource(R.drawable.msg_readed);
		}
		// The checkbox's state comes only from msg.isChecked(); this class sets no listener, so
		// ticking a box does not write back to the message here.
		if(showDeleteCheckBox){
			holder.ib.setVisibility(View.VISIBLE);
			if(listData!=null&&listData.size()!=0){
				holder.ib.setChecked(msg.isChecked());	
			}
		}else{
			holder.ib.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView date;
		TextView title;
		CheckBox ib;
		ImageView new_msg;
		TextView subtitle;
		TextView hours;
	}


	/**
	 * Does not redraw; the new list appears only after notifyDataSetChanged.
	 */
	public void setListData(List<MessgeCenterList> listData) {
		this.listData = listData;
	}
}
