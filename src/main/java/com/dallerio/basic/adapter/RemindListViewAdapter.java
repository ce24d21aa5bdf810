/*
 * Backs a message-reminder ListView in which each row shows a message's date, time, title with
 * optional subtitle and a coloured read/unread label. imageButtonVisible and imageButtonGone flip
 * reflushFlag and redraw, so every row shows or hides its delete icon on the next bind. Tapping an
 * icon sets deleteFlag and sends a delMessage request through HttpGetDataTask. When the reply
 * parses with flag "0", the message is removed from listData and the list redraws; any parsed
 * reply's err text is shown as a toast. update swaps listData without redrawing, so the caller
 * must call notifyDataSetChanged afterwards.
 */
package com.dallerio.basic.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallerio.basic.bean.json.MessgeCenterList;
import com.dallerio.basic.bean.json.ReJson;
import com.dallerio.common.Constant;
import com.dallerio.jzUserPhone.R;
import com.dallerio.util.HttpGetDataTask;
import com.dallerio.util.JsonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemindListViewAdapter extends BaseAdapter {
	/**	提醒数据*/
	private List<MessgeCenterList> listData;
	private Context mContext;
	/** 记录每个item中删除按钮的切换的键值，根据键值获取视图中对应的Button **/
	private Map<Integer, ImageView> map = null;
	/**
	 * True from a delete tap until that request's reply arrives in onPostExecute; readable through
	 * isDeleteFlag.
	 */
	private boolean deleteFlag = false;
	/**
	 * True (the initial state) hides every row's delete icon; false shows them. Changed only
	 * through imageButtonGone and imageButtonVisible.
	 */
	private boolean reflushFlag = true;

	public RemindListViewAdapter(List<MessgeCenterList> listData, Context mContext) {
		this.listData = listData;
		this.mContext = mContext;
	}
	
	public boolean isReflushFlag() {
		return reflushFlag;
	}


	public boolean isDeleteFlag() {
		return deleteFlag;
	}


	public List<MessgeCenterList> getListData() {
		return listData;
	}

	@Override
	public int getCount() {
		// listData must not be null; the count follows whatever list was last passed to the
		// constructor or update.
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
		// A recycled row keeps its ViewHolder in the tag, so the findViewById lookups run only
		// once per inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.basic_remind_listview_item, null);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.title = (TextView) convertView.findViewById(R.id.remind_title);
			holder.ib = (ImageView) convertView.findViewById(R.id.delete);
			holder.new_msg = (TextView) convertView.findViewById(R.id.new_mark);
			holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
			holder.hours = (TextView) convertView.findViewById(R.id.hours);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// messageTime must match "yyyy/MM/dd HH:mm"; anything else throws ParseException and is
		// only logged.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		try {
			Date date1 = sdf.parse(listData.get(position).getMessageTime());
			// Year strings are compared: a message from the current year shows "MM/dd", an older
			// or future one shows the full "yyyy/MM/dd".
			if((new SimpleDateFormat("yyyy")).format(new Date()).equals((new SimpleDateFormat("yyyy")).format(date1))){
				holder.date.setText((new SimpleDateFormat("MM/dd")).format(date1));
			}else{
				holder.date.setText((new SimpleDateFormat("yyyy/MM/dd")).format(date1));
			}
			holder.hours.setText((new SimpleDateFormat("HH:mm")).format(date1));
		} catch (ParseException e) {
			// On a parse failure date and hours are not set, so a recycled row keeps the text of
			// the message it showed before.
			e.printStackTrace();
		}
		
		if (map == null)
			map = new HashMap<Integer, ImageView>();
		// Visibility is reapplied on every bind because a recycled row would otherwise keep the
		// previous mode.
		holder.ib.setVisibility(reflushFlag?View.GONE:View.VISIBLE);
		
		String title = listData.get(position).getMessageTitle();
		// Text before the first hyphen becomes the title and text up to the second hyphen the
		// subtitle: "Notice-Bill due" gives "Notice" and "Bill due", "A-B-C" gives "A" and "B". A
		// null title throws here.
		if(title.indexOf("-")>=0){
			holder.title.setText(title.split("-", -1)[0]);
			holder.subtitle.setVisibility(View.VISIBLE);
			holder.subtitle.setText(title.split("-", -1)[1]);
		}else{
			holder.title.setText(title);
			holder.subtitle.setVisibility(View.GONE);
		}

		map.put(position, holder.ib);

		// 为删除按钮设置单击监听事件
		holder.ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Log.e("listData.get(position)", listData.get(position).getMessgaeId());
				deleteFlag = true;
				// position is the value captured when this row was bound, not re-read at tap time.
				delete(listData.get(position).getMessgaeId(), position);
			}
		});
		// isRead "2" (compared ignoring case) shows the unread label in red; every other value
		// shows the read label in green.
		holder.new_msg.setText("["+(listData.get(position).getIsRead().equalsIgnoreCase("2")?"未读":"已读")+"]");
		holder.new_msg.setTextColor(listData.get(position).getIsRead().equalsIgnoreCase("2")?Color.parseColor("#FF3030"):Color.parseColor("#008000"));

		return convertView;
	}

	static class ViewHolder {
		TextView date;
		TextView title;
		ImageView ib;
		TextView new_msg;
		TextView subtitle;
		TextView hours;
	}

	/** 隐藏列表中所有的delete按钮 */
	public void imageButtonGone() {
		// Only the flag changes; the redraw makes getView hide each visible row's icon.
		reflushFlag = true;
		notifyDataSetChanged();
	}

	/** 显示列表中所有的delete按钮 */
	public void imageButtonVisible() {
		reflushFlag = false;
		notifyDataSetChanged();
	}
	
	/**
	 * 更新当前ListView
	 * 
	 * @param listData
	 */
	public void update(List<MessgeCenterList> listData) {
		// No redraw happens here.
		this.listData = listData;
	}

	/**	删除消息*/
	private void delete(String id,final int pos){
		// Removed by identity: an earlier delete's answer may have moved the row from pos.
		final MessgeCenterList msg = listData.get(pos);
		// The request carries the message id and the verb delMessage to messageCenter.do on
		// Constant.HTTP_SERVER.
		Map<String, String> map = new HashMap<String, String>();
		map.put("messageId", id);
		map.put("verbId", "delMessage");
		String httpUrl = Constant.HTTP_SERVER+"/messageCenter.do";
		HttpGetDataTask dataTask = new HttpGetDataTask(httpUrl,map) {
			@Override
			protected void onPreExecute() {

			}
			
			@Override
			protected void onPostExecute(String result) {
				// Cleared before the reply is parsed, so a failed or unparsable reply also ends
				// the pending state.
				deleteFlag = false;
				Log.e("删除result", result);
				
				 ReJson reJson = JsonUtils.fromJson(result, ReJson.class);
	        	 if(reJson != null){
	        		 // Only flag "0" removes the message; it is removed by object rather than
	        		 // index and the list redraws. Other flags leave the list unchanged.
	        		 if(reJson.getFlag().equals("0")){
	        			 listData.remove(msg);
	        			 notifyDataSetChanged();
	        		 }
	        		 Toast.makeText(mContext, reJson.getErr(), Toast.LENGTH_LONG).show();
	        	 }
			}
		};
		dataTask.execute();
	}
}
