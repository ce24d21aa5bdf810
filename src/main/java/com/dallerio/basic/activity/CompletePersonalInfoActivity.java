/*
 * Shows a form for completing personal details: name, ID, sex, phone, mail and location. initViews
 * binds the fields once after the layout is set. The back image, the title bar's function text and
 * the complete button all register this activity as their listener, so every tap goes to one
 * onClick keyed on the view id.
 */
package com.dallerio.basic.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dallerio.jzUserPhone.R;

public class CompletePersonalInfoActivity extends ActivitySupport implements View.OnClickListener {

	private EditText username ;
	private EditText user_ID ;
	private TextView  sex ;
	private EditText cellPhone_number ;
	private EditText mail ;
	private EditText location ;
	private Button btn_finish ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_comletepsersonalinfo_activity);
		TextView title = (TextView) findViewById(R.id.title) ;
		title.setText("完善个人信息");
		ImageButton ib = (ImageButton) findViewById(R.id.backImg);
		ib.setOnClickListener(this);
		TextView next = (TextView) findViewById(R.id.function_textview);
		next.setOnClickListener(this);
		initViews();
	}
	/**
	 * Must run after setContentView, since each lookup searches the inflated layout.
	 */
	private void initViews(){
		username = (EditText) this.findViewById(R.id.username);
		user_ID = (EditText) this.findViewById(R.id.user_ID);
		sex = (TextView) this.findViewById(R.id.sex);
		cellPhone_number = (EditText) this.findViewById(R.id.cellPhone_number);
		mail = (EditText) this.findViewById(R.id.mail);
		location = (EditText) this.findViewById(R.id.location);
		btn_finish = (Button) this.findViewById(R.id.complete);
		btn_finish.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Dispatch is by the clicked view's id, so a new action needs a case matching its R.id
		// here.
		switch(v.getId()){
		}
	}

}
