/*
 * Shows a message-count badge as a PopupWindow that takes no input, kept in a static field and
 * reused while the same MainActivity asks for it. The constructor builds the handler before
 * inflating the layout and locating the count TextView. setTextNumber stores the string and sends
 * message 10004, and the handler then copies that string into the TextView, where "00" shows as
 * empty.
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

public class MsgFocusPopup extends PopupWindow {

	private MainActivity mContext;

	private int width;
	private int height;

	private TextView textView;

	private String textNumber;
	
	private static MsgFocusPopup popup = null;
	
	/**
	 * Built without a Looper argument, so it is bound to the thread that constructed the popup,
	 * and text updates run on that thread whichever thread calls setTextNumber.
	 */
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
	 * Only the first call for a MainActivity builds the popup. Later calls with that activity
	 * return it unchanged and ignore the width and height; another activity gets a new popup.
	 */
	public static MsgFocusPopup getInstance(MainActivity mContext, int width, int height){
		// Activities are compared by reference, so only the same activity object reuses the popup.
		if(popup == null || popup.mContext != mContext){
			popup = new MsgFocusPopup(mContext, width, height);
		}
		return popup;
	}
	
	private MsgFocusPopup(MainActivity mContext, int width, int height) {
		Log.e("new了一个popup", "new了一个popup");
		this.mContext = mContext;
		this.width = width;
		this.height = height;
		initHandler();
		init();
	}
	
	private void initHandler(){
		handler = new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what == 10004){
					// Example: "05" is shown as "05", while "00" leaves the badge blank.
					textView.setText(MsgFocusPopup.this.getTextNumber().equalsIgnoreCase("00") ? "" : MsgFocusPopup.this.getTextNumber());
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
		// Not focusable and not touchable, so the popup never consumes input and touches reach the
		// window beneath it.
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
