/*
 * Shared base for adapters whose rows hold a single text view. Subclasses pass a layout id and a
 * text view id to the constructor and implement getText. getView inflates the layout once per row
 * view, looks the text view up again on each bind and fills it with getText for the item at that
 * position.
 */
package com.dallerio.basic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 每行一段文字的列表：子类给出行布局、文字控件和每项显示的文字。
 * 列表是调用者的：调用者填好后notifyDataSetChanged。
 */
public abstract class TextListAdapter<T> extends BaseAdapter {
	private List<T> listData;
	private Context mContext;
	private int layoutId;
	private int textId;

	public TextListAdapter(List<T> listData, Context mContext, int layoutId, int textId) {
		super();
		this.listData = listData;
		this.mContext = mContext;
		this.layoutId = layoutId;
		this.textId = textId;
	}

	/** 一项显示的文字 */
	protected abstract String getText(T item);

	public List<T> getListData() {
		return listData;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing here.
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(layoutId, null);
		}
		((TextView) convertView.findViewById(textId)).setText(getText(listData.get(position)));
		return convertView;
	}
}
