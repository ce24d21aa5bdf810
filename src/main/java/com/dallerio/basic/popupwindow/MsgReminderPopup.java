/*
 * Shows an unread-count badge in a PopupWindow that ignores input, tied to a MainActivity and
 * cached in a static field for as long as that activity is the one asking. The constructor creates
 * the handler, then inflates the layout and finds the count TextView. setTextNumber keeps the
 * string and sends message 10004, and the handler copies it into the TextView, leaving it empty
 * for "00".
 */
package com.dallerio.basic.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallerio.basic.activity.MainActivity;
import com.dallerio.jzUserPhone.R;

public class MsgReminderPopup extends PopupWindow {

	private MainActivity mContext;

	private int width;
	private int height;

	private TextView textView;

	private String textNumber;
	
	private static MsgReminderPopup popup = null;
	
	private Handler handler;

	public TextView getTextView() {
		return textView;
	}

	public String getTextNumber() {
		return textNumber;
	}

	public void setTextNumber(String textNumber) {
		this.textNumber = textNumber;
		handler.sendEmptyMessage(10004);
	}
	
	/**
	 * The first call for a MainActivity fixes the context and size. Every later call with that
	 * activity returns the same popup and ignores the size; another activity gets a new popup.
	 */
	public static MsgReminderPopup getInstance(MainActivity mContext, int width, int height){
		// Reference comparison: a different MainActivity object, even a recreated one, gets a
		// freshly built popup.
		if(popup == null || popup.mContext != mContext){
			popup = new MsgReminderPopup(mContext, width, height);
		}
		return popup;
	}
	
	private MsgReminderPopup(MainActivity mContext, int width, int height) {
		Log.e("new了一个popup", "new了一个popup");
		this.mContext = mContext;
		this.width = width;
		this.height = height;
		initHandler();
		init();
	}
	
	private void initHandler(){
		// Tied to the looper of the constructing thread, so the handler applies text there no
		// matter which thread set it.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what == 10004){
					// "21" displays as "21", while "00" displays nothing.
					textView.setText(MsgReminderPopup.this.getTextNumber().equalsIgnoreCase("00") ? "" : MsgReminderPopup.this.getTextNumber());
				}else{
					super.handleMessage(msg);
				}
			}
		};
	}

	private void init() {
		// 通过LayoutInflater加载进去一个View对象作为PopupWindow的View
		View v = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.basic_chat_msgreminder_layout, null);
		initView(v);

		// 设置popupwindow相关属性
		this.setContentView(v);
		this.setWidth(width);
		this.setHeight(height);
		// With focus and touch disabled, the popup only displays and never intercepts taps.
		this.setFocusable(false);
		this.setAnimationStyle(R.style.AnimBottom1);
		ColorDrawable dw = new ColorDrawable(0);
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(false);

		this.setTouchable(false);

	}

	private void initView(final View view) {
		textView = (TextView) view.findViewById(R.id.main_msg_count);
	}
}
