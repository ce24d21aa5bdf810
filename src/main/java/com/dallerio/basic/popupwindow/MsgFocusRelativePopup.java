/*
 * Shows a message-count badge in a PopupWindow created once per process and shared through a
 * static field. The constructor sets up the handler and then inflates the layout and finds the
 * count TextView. setTextNumber saves the string and sends message 10004, after which the handler
 * writes it to the TextView and blanks it when the value is "00".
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

public class MsgFocusRelativePopup extends PopupWindow {

	private Context mContext;

	private int width;
	private int height;

	private TextView textView;

	private String textNumber;
	
	private static MsgFocusRelativePopup popup = null;
	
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
	
	public static MsgFocusRelativePopup getInstance(Context mContext, int width, int height){
		// Only the first call's Context and size take effect. Later calls, even from another
		// Context, receive that first popup, which keeps holding its original Context.
		if(popup == null){
			popup = new MsgFocusRelativePopup(mContext, width, height);
		}
		return popup;
	}
	
	private MsgFocusRelativePopup(Context mContext, int width, int height) {
		Log.e("new了一个relativePopup", "new了一个relativePopup");
		this.mContext = mContext;
		this.width = width;
		this.height = height;
		initHandler();
		init();
	}
	
	private void initHandler(){
		// With no Looper given, the handler uses the constructing thread's looper, so text changes
		// are applied there.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what == 10004){
					// "12" is displayed unchanged, while "00" shows as empty text.
					textView.setText(MsgFocusRelativePopup.this.getTextNumber().equalsIgnoreCase("00") ? "" : MsgFocusRelativePopup.this.getTextNumber());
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
		// Focus and touch are both off, so input passes through to whatever lies below.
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
