/*
 * A dialog that shows a spinning image above one line of text. createDialog applies the theme and
 * layout and centres the window. The animation starts whenever the window gains focus, and
 * setMessage can be chained once the layout is set.
 */
package com.dallerio.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallerio.jzUserPhone.R;

/**
 * 加载框：转动的图标加一行提示文字
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		if (hasFocus && imageView != null) {
			// The animation is loaded again on every focus gain, so the spin restarts after the
			// dialog is covered and shown again.
			imageView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.progress_round));
		}
	}

	/**
	 * 设置提示文字
	 */
	public CustomProgressDialog setMessage(String strMessage) {
		// The label exists only after setContentView, so on a dialog not built through
		// createDialog this call changes nothing.
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		return this;
	}
}
