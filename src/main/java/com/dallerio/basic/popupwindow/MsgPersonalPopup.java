/*
 * Displays a count in a popup that cannot be touched, kept as one static instance for the whole
 * process. Construction builds the handler, inflates the reminder layout and finds its count view.
 * Calling setTextNumber stores the new string and sends message 10004, and the handler places it
 * in the TextView, hiding the value "00".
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

public class MsgPersonalPopup extends PopupWindow {

	private Context mContext;

	private int width;
	private int height;

	private TextView textView;

	private String textNumber;
	
	private static MsgPersonalPopup popup = null;
	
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
	
	public static MsgPersonalPopup getInstance(Context mContext, int width, int height){
		// The instance is created only on the first call. Every later call returns it as is,
		// ignoring the Context, width and height passed in.
		if(popup == null){
			popup = new MsgPersonalPopup(mContext, width, height);
		}
		return popup;
	}
	
	private MsgPersonalPopup(Context mContext, int width, int height) {
		Log.e("new了一个personalPopup", "new了一个personalPopup");
		this.mContext = mContext;
		this.width = width;
		this.height = height;
		initHandler();
		init();
	}
	
	private void initHandler(){
		// Bound to the looper of the thread that ran the constructor, which is where the TextView
		// is updated.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what == 10004){
					// For example, "3" is shown as "3", but "00" clears the text.
					textView.setText(MsgPersonalPopup.this.getTextNumber().equalsIgnoreCase("00") ? "" : MsgPersonalPopup.this.getTextNumber());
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
		// The popup gets neither focus nor touches, so the content beneath it stays usable.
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
