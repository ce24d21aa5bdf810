/*
 * Keeps one count-badge popup per process in a static field, with focus and touch turned off. The
 * constructor prepares the handler before inflating the layout, so both the handler and the
 * TextView exist before the first setTextNumber call. That call saves the string and sends message
 * 10004, and the handler then shows the value, or nothing when it equals "00".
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

import com.dallerio.jzUserPhone.R;

public class MsgPersonalRelativePopup extends PopupWindow {

	private Context mContext;

	private int width;
	private int height;

	private TextView textView;

	private String textNumber;
	
	private static MsgPersonalRelativePopup popup = null;
	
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
	
	public static MsgPersonalRelativePopup getInstance(Context mContext, int width, int height){
		// Created on the first call only. Any later Context or size is ignored, and the first
		// Context stays referenced by the static popup.
		if(popup == null){
			popup = new MsgPersonalRelativePopup(mContext, width, height);
		}
		return popup;
	}
	
	private MsgPersonalRelativePopup(Context mContext, int width, int height) {
		Log.e("new了一个personal-relativePopup", "new了一个personal-relativePopup");
		this.mContext = mContext;
		this.width = width;
		this.height = height;
		initHandler();
		init();
	}
	
	private void initHandler(){
		// No Looper is passed, so messages are handled on the thread that created the popup.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what == 10004){
					// Example: "7" appears as "7", and "00" appears as blank.
					textView.setText(MsgPersonalRelativePopup.this.getTextNumber().equalsIgnoreCase("00") ? "" : MsgPersonalRelativePopup.this.getTextNumber());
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
		// Because it cannot take focus or touches, all input falls through to the activity.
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
