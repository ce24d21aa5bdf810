/*
 * Shows the resident health card menu with three entries, and each one opens HttpsWebViewActivity
 * on a server page. The page address is the SERVER_ROOT property plus a page path and
 * deviceType=android, passed in the "urlAddress" extra.
 */
package com.dallerio.basic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dallerio.jzUserPhone.R;
import com.dallerio.util.PropertiesUtil;

/**
 * 健康卡界面
 */
public class HealthCardActivity extends ActivitySupport implements
		View.OnClickListener {

	/**
	 * 申请挂失*/
	private View health_card_loss;
	/**
	 * 申请冻结*/
	private View health_card_freeze;
	/**
	 * 申请补换卡*/
	private View health_card_making_up;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_card);
		((TextView) findViewById(R.id.title)).setText("居民健康卡");
		// The back button closes this screen; it has its own listener rather than going through
		// onClick.
		ImageButton ib_back = (ImageButton) findViewById(R.id.backImg);
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		initViews();
	}
	/**
	 * 初始化控件与实例化监听
	 */
	private void initViews() {
		// All three entries share this activity as their listener, and onClick routes them by view
		// id.
		health_card_loss = findViewById(R.id.health_card_loss);
		health_card_loss.setOnClickListener(this);
		health_card_freeze = findViewById(R.id.health_card_freeze);
		health_card_freeze.setOnClickListener(this);
		health_card_making_up = findViewById(R.id.health_card_making_up);
		health_card_making_up.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// One Intent is built before the switch and started only inside a matching case, so a
		// click from any other view does nothing.
		Intent in= new Intent();
		in.setClass(this, HttpsWebViewActivity.class);
		switch (v.getId()) {
		case R.id.health_card_loss:
			in.putExtra("urlAddress", PropertiesUtil.getProperty("SERVER_ROOT")+ "/healthCard/shenQingGuaShi.html?deviceType=android");
			startActivity(in);
			break;
		case R.id.health_card_freeze:
			in.putExtra("urlAddress", PropertiesUtil.getProperty("SERVER_ROOT")+ "/healthCard/shenQingDongJie.html?deviceType=android");
			startActivity(in);
			break;
		case R.id.health_card_making_up:
			in.putExtra("urlAddress", PropertiesUtil.getProperty("SERVER_ROOT")+ "/healthCard/shenQingBuHuan.html?deviceType=android");
			startActivity(in);
			break;
		default:
			break;
		}
	}
}
