/*
 * Changes the logged-in user's password. Both new-password fields reject a typed space by
 * restoring the text captured just before the edit. On confirm, the input is checked in order
 * against the stored password in the "account" preferences and the confirmation field. Only then
 * is changePWAction.do called. On a "200" reply, the stored password is cleared and LoginActivity
 * is started.
 */
package com.dallerio.basic.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dallerio.basic.bean.json.ReJson;
import com.dallerio.common.Constant;
import com.dallerio.jzUserPhone.R;
import com.dallerio.util.HttpGetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class ChangePwdActivity extends ActivitySupport{
	private EditText oldPassword ;
	private EditText newPassword ;
	private EditText conferNewPassword ;
	private Button btnSure ;
	/**
	 * Captured once in onCreate, so subPwd always sends the id of the user who opened the screen.
	 */
	private String userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_changepwd_activity);
		TextView tv = (TextView) this.findViewById(R.id.title);
		tv.setText("修改密码");
		userId = getUserInfo().getUserId();
		ImageButton btn_back = (ImageButton) findViewById(R.id.backImg);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_back.setVisibility(View.VISIBLE);
		initViews();
	}
	private void initViews(){
		
		this.oldPassword = (EditText) this.findViewById(R.id.old_password);
		this.newPassword = (EditText) this.findViewById(R.id.new_password);
		newPassword.addTextChangedListener(new TextWatcher() {
			
			// Snapshot of the text and cursor taken in beforeTextChanged, used to undo an edit
			// that inserts a space.
			String passwd="";
			int location=0;
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s.toString();
				// The span from start to start+count is exactly what the edit inserted; deletions
				// give an empty string.
				String input = str.substring(start, start + count);
				// Only an insertion that is exactly one space is undone. For example, typing a
				// space into "abc" with the cursor at 3 restores "abc" and puts the cursor at 2. A
				// pasted " x" is not caught.
				if (input == null || input.equals(" ")) {
					// setText fires this watcher again. In that call the inserted span is the
					// whole restored text, not " ", so it does not loop.
					newPassword.setText(passwd);
					newPassword.setSelection(location<1?0:(location-1));
					Toast.makeText(ChangePwdActivity.this, "不能输入空格", Toast.LENGTH_SHORT).show();
					}
				}
			  
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// The cursor is snapshotted only for non-empty text; for empty text, location
				// keeps its earlier value.
				if(s.length()>0){
					passwd=s.toString();
					location=newPassword.getSelectionStart();
				}else{
					passwd="";
				}
				
			}
			  
			public void afterTextChanged(Editable s) {
				
			}
		});
		this.conferNewPassword = (EditText) this.findViewById(R.id.confer_new_password);
		// Same space-rejecting watcher as the new-password field, with its own snapshot state.
		conferNewPassword.addTextChangedListener(new TextWatcher() {
			
			String passwd="";
			int location=0;
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s.toString();
				String input = str.substring(start, start + count);
				if (input == null || input.equals(" ")) {
					conferNewPassword.setText(passwd);
					int i=location<1?0:(location-1);
					conferNewPassword.setSelection(i);
					Toast.makeText(ChangePwdActivity.this, "不能输入空格", Toast.LENGTH_SHORT).show();
					}
				}
			  
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if(s.length()>0){
					passwd=s.toString();
					location=conferNewPassword.getSelectionStart() ;
				}else{
					passwd="";
				}
				
			}
			  
			public void afterTextChanged(Editable s) {
				
			}
		});
		this.btnSure = (Button) this.findViewById(R.id.sure);
		this.btnSure.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Checks run in this order: length of at least 6 after trimming, differs from the
				// stored password, then old password and confirmation. Only the first failure is
				// shown.
				if(newPassword.getText().toString().trim().length()<6){
					Toast.makeText(
							ChangePwdActivity.this,
							"密码长度不能少于6位",
							Toast.LENGTH_SHORT).show();
				}else{
					if(newPassword.getText().toString().trim().equals(getSharedPreferences("account", MODE_PRIVATE).getString("password", ""))){
						Toast.makeText(
								ChangePwdActivity.this,
								"新密码与当前密码相同",
								Toast.LENGTH_SHORT).show();
					}else{
						// Both conditions must hold to submit. For example, with the old password
						// correct, new "abc123" and confirm "abc124", this fails and the else
						// branch reports the mismatch.
						if(newPassword.getText().toString().trim().equals(conferNewPassword.getText().toString().trim()) &&
								(oldPassword.getText().toString().trim().equals(getSharedPreferences("account", MODE_PRIVATE).getString("password", "")))){
							//修改密码
							subPwd();
						}else{
							// A wrong old password is reported in preference to a confirmation
							// mismatch when both are wrong.
							if(!oldPassword.getText().toString().trim().equals(getSharedPreferences("account", MODE_PRIVATE).getString("password", ""))){
								Toast.makeText(
										ChangePwdActivity.this,
										"旧密码错误",
										Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(
										ChangePwdActivity.this,
										"两次输入密码不相同",
										Toast.LENGTH_SHORT).show();
							}
								
						}
					}
				}
			}
		});
	}
	private void subPwd() {
		String url = Constant.HTTP_SERVER;
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("verbId", "modifyPW");
		postParams.put("userId", userId);
		// Sends the field text as typed, not trimmed, while the checks above compared trimmed
		// text.
		postParams.put("oldPassword", oldPassword.getText().toString());
		postParams.put("newPassword", newPassword.getText().toString());
		postParams.put("deviceType", "android");
		new HttpGetDataTask(url + "/changePWAction.do", postParams) {
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected void onPostExecute(String result) {
				// Failure is shown for an empty body, a body JsonUtils cannot map to ReJson, or
				// any flag other than "200".
				if (StringUtil.isEmpty(result)) {
					Toast.makeText(ChangePwdActivity.this, "修改密码失败！", Toast.LENGTH_LONG).show();
				}else if(!StringUtil.isEmpty(result)){
					Log.e("result", result);
					ReJson reJson =JsonUtils.fromJson(result, ReJson.class);
					if(null==reJson){
						Toast.makeText(ChangePwdActivity.this, "修改密码失败！", Toast.LENGTH_LONG).show();
					}
					else if("200".equals(reJson.getFlag())){
						
						Toast.makeText(ChangePwdActivity.this, "修改密码成功！", Toast.LENGTH_LONG).show();
						SharedPreferences mPreferences = getSharedPreferences("account", Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = mPreferences.edit();
						// Clearing the stored password means the "same as current" and
						// old-password checks compare against an empty string until it is stored
						// again.
						edit.putString("password", "");
						edit.commit();
						Intent in =new Intent();
						in.setClass(ChangePwdActivity.this, LoginActivity.class);
						startActivity(in);
					}else{
						Toast.makeText(ChangePwdActivity.this, "修改密码失败！", Toast.LENGTH_LONG).show();
					}
				}
			}
		}.execute();
	}

}
