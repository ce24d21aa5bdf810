/*
 * Collects a new user's name, resident ID number and password, checks them locally, and posts them
 * with the mobile number from the previous screen's extras to the registration endpoint. The ID
 * number also supplies the birth date and the sex code sent to the server. On a success flag the
 * activity stores a UserInfo and the login credentials, then opens the main screen, or first
 * offers a popup to bind a visit number when the server returned no security id. The date-picker
 * fields and handler messages are plumbing kept next to this flow; nothing in the submit path uses
 * them.
 */
package com.dallerio.basic.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dallerio.basic.bean.json.UserInfo;
import com.dallerio.common.Constant;
import com.dallerio.jzUserPhone.R;
import com.dallerio.util.HttpGetDataTask;
import com.dallerio.util.NaNN;
import com.dallerio.util.StringUtil;
import com.dallerio.util.Utils;
import com.dallerio.util.VerifyIdCard;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标题：注册-密码输入和其他部分输入Activity
 */
public class AddPasswordActivity extends ActivitySupport implements Handler.Callback, View.OnClickListener
{
	
	/**
	 * Extras of the launching intent; onClick and handleMessage read "mobileTel" from it, so the
	 * previous screen must supply that key.
	 */
	private Bundle bundle;//用于取得前个page的信息
	
	private Handler handler;	
	private EditText re_ed_name;//姓名
	private EditText re_ed_passwd;//密码
	private EditText re_ed_sure_passwd;//验证密码
	private EditText re_ed_idNo;//身份证号
	/**
	 * SHOW_DATAPICK_IN is a Handler message code and DATE_DIALOG_IN is a managed-dialog id; both
	 * are 0 and 1 but live in separate namespaces.
	 */
	private static final int SHOW_DATAPICK_IN = 0;
    private static final int DATE_DIALOG_IN = 1;
    
    /**
     * Filled from the ID number on each submit and reused by the response callback to build the
     * UserInfo, so they hold the last submitted values.
     */
    private String birthDate = "";
    private String commConfigSexId = "";
    private String commConfigSexName = "";
	
	private Button re_submit;//注册
	private ImageButton back_to_login;//返回登录界面
	private UserInfo userInfo;//用于存储用户信息
	
	/**
	 * Date shown by the date picker, with a zero-based month as Calendar returns it.
	 */
	private int mYear;
    private int mMonth;
    private int mDay;
    
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_registration_pwd);		
		bundle = getIntent().getExtras();
		initViews();	
		// 获取当前的年、月、日
        final Calendar c = Calendar.getInstance();
        // Seeds the picker with today's date so the first dialog opens on it.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
		
		// Created on the UI thread, so its callbacks run in handleMessage on that thread.
		handler=new Handler(this);
	}
	
	/**
	 * Submit runs the checks in order (name, ID presence and format, password length, password
	 * match) and stops at the first failure with a short message; only then is the request built.
	 */
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.re_submit://注册
				// Whitespace-only names count as empty because of the trim.
				if(!(re_ed_name.getText() !=null && re_ed_name.getText().toString().trim().length()!=0 ))
				{
					Utils.show(getApplicationContext(), "姓名不能为空");
					return;
				}
				if(re_ed_idNo.getText()==null || re_ed_idNo.getText().toString().length()<=0)
				{
					Utils.show(getApplicationContext(), "身份证号不能为空");
					return;
				}else {
					if (!VerifyIdCard.verify(re_ed_idNo.getText().toString())) {
					Utils.show(getApplicationContext(), "身份证号码格式不正确");
					return;
					}
				}
				// Derived only after VerifyIdCard.verify has accepted the number.
				birthDate=VerifyIdCard.getBirthDateFromCard(re_ed_idNo.getText().toString());
				// Takes the second-to-last character; for "11010519491231002X" that is '2'.
				String sex = re_ed_idNo.getText().toString().substring(re_ed_idNo.getText().toString().length()-2,re_ed_idNo.getText().toString().length()-1);
				// Even digits give sex id "2" (女), odd give "1" (男); '2' from the example is even.
				if(Integer.parseInt(sex) % 2 == 0){
					commConfigSexId = "2";
					commConfigSexName = "女";
				}else {
					commConfigSexId = "1";
					commConfigSexName = "男";
				}
				String password=re_ed_passwd.getText().toString();
				// The trimmed length must be at least 6: "  ab12 " trims to 4 and is rejected.
				if (password == null || password.trim().length() <=5) {
					Utils.show(getApplicationContext(), "密码不能少于六位");
					return;
				}
				if(password == null || password.trim().length() <=0){
					Utils.show(getApplicationContext(), "密码不能为空");
					return;
				}else {
					// Compares the raw, untrimmed strings, so a trailing-space difference would
					// count as a mismatch if one could be typed.
					if (!password.equals(re_ed_sure_passwd.getText().toString())) {
						Utils.show(getApplicationContext(), "两次输入的密码不同");
						return;
					}
				}
				
				// Request parameters; verbId selects the server operation and the keys must match
				// what registerAction.do reads.
				Map<String, String> map = new HashMap<String, String>();
				map.put("verbId", "regisgerApp");
				map.put("password", re_ed_passwd.getText().toString());
				// Returns null if the previous screen did not pass "mobileTel".
				map.put("mobileTel", bundle.getString("mobileTel"));
				map.put("name", re_ed_name.getText().toString());
				map.put("idNo", re_ed_idNo.getText().toString());
				map.put("birthday", birthDate);	
				map.put("commConfigSexId", commConfigSexId);
				map.put("commConfigSexName", commConfigSexName);
				
				map.put("deviceType", "android");
				String httpUrl = Constant.HTTP_SERVER	+ "/registerAction.do";
				// The anonymous subclass shows a progress dialog before the request and handles
				// the response string afterwards in onPostExecute.
				new HttpGetDataTask(httpUrl, map) {
					@Override
					protected void onPreExecute() {
						startProgressDialog("正在注册，请稍后~");
					}

					@Override
					protected void onPostExecute(String result) {
						stopProgressDialog();
						Log.e("注册密码", result);
						if(StringUtil.notEmpty(result)){
							JSONObject jo;
							try {
								jo = new JSONObject(result);
								String flag = jo.getString("flag");
								// "0" means success; any other flag shows the server's "err" text.
								if("0".equals(flag)){
									userInfo = new UserInfo();
									userInfo.setName(re_ed_name.getText().toString());
									userInfo.setMobileTel(bundle.getString("mobileTel"));
									userInfo.setIdNo(re_ed_idNo.getText().toString());
									userInfo.setCommConfigSexId(commConfigSexId);
									userInfo.setCommConfigSexName(commConfigSexName);
									// getJSONObject/getString throw JSONException when "data" or a
									// key is missing, which lands in the catch below and shows the
									// generic failure.
									userInfo.setUserId(jo.getJSONObject("data").getString("id"));
									userInfo.setBirthday(birthDate);
									String securityUserBaseinfoId = jo.getJSONObject("data").getString("securityUserBaseinfoId");
									userInfo.setSecurityUserBaseinfoId(securityUserBaseinfoId);
									saveUserInfo(userInfo);
									// Stored under the "account" preferences for later automatic
									// login; commit writes synchronously.
									getSharedPreferences("account", MODE_PRIVATE).edit().putString("account", bundle.getString("mobileTel"))
											.putString("password", re_ed_passwd.getText().toString()).commit();
									
									Toast.makeText(AddPasswordActivity.this, "注册成功", Toast.LENGTH_LONG).show();
									// A non-null security id means an account already linked to
									// visit numbers, so the user goes straight to the main screen;
									// otherwise the binding popup decides.
									if(NaNN.isNotNull(securityUserBaseinfoId)){
										Intent intent = new Intent(AddPasswordActivity.this, MainActivity.class);
										startActivity(intent);
										
										finish();
									}else {
										alertBindingPop();
									}
								}else {
									Utils.show(getApplicationContext(),jo.getString("err"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Utils.show(getApplicationContext(),"注册失败!");
							}
						}else{
							Utils.show(getApplicationContext(),"注册失败!");
						}
					}
				}.execute();
				break;
			case R.id.back_to_login://返回登录界面
				finish();
				break;
			default:
				break;
		}
		
	}
	
	/**
	 * 处理消息
	 */
	public boolean handleMessage(Message msg)
	{
		// Returns false in every case, so the Handler treats none of them as consumed.
		switch (msg.what)
		{
			case SHOW_DATAPICK_IN:
			{
				// The first showDialog call triggers onCreateDialog; every call triggers
				// onPrepareDialog.
				showDialog(DATE_DIALOG_IN);
				break;
			}
			// Saves the mobile number and the current password field under the "chartroon"
			// preferences.
			case 3:
				Log.i("AddPasswordActivity", "openfire登陆成功");
				SharedPreferences share =getApplicationContext().getSharedPreferences("chartroon", MODE_PRIVATE);
				SharedPreferences.Editor editor=share.edit();
				editor.putString("userName", bundle.getString("mobileTel"));
				editor.putString("passWorld", re_ed_passwd.getText().toString());
				editor.commit();
				break;
			case 4:
				Log.i("AddPasswordActivity", "openfire登陆失败");
				break;
			case 5:
				Log.i("AddPasswordActivity", "openfire注册失败");
				break;
			default:
				break;
		}		
		return false;
	}
	
	/**
	 * 控件绑定监听事件
	 */
	private void initViews()
	{
		// Both password fields receive watchers that reject a typed space by restoring the text
		// captured just before the edit.
		re_ed_passwd=(EditText) findViewById(R.id.re_ed_passwd);
		re_ed_sure_passwd=(EditText) findViewById(R.id.re_ed_sure_passwd);
		re_ed_passwd.addTextChangedListener(new TextWatcher() {
			String passwd = "";
			int location = 0;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = s.toString();
				String input = str.substring(start, start + count);
				// Only an insertion equal to exactly one space is reverted.
				if (input == null||input.equals(" ")) {
					re_ed_passwd.setText(passwd);
					// Puts the cursor one before where it was before the edit, clamped at 0:
					// cursor 4 becomes 3.
					re_ed_passwd.setSelection(location < 1 ? 0 : location - 1);
					Toast.makeText(AddPasswordActivity.this, "不能输入空格", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Snapshot of the text and cursor, used by onTextChanged to roll back.
				if (s.length() > 0) {
					passwd = s.toString();
					location = re_ed_passwd.getSelectionStart();
				} else
					passwd = "";
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		re_ed_sure_passwd.addTextChangedListener(new TextWatcher() {
			String passwd = "";
			int location = 0;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = s.toString();
				String input = str.substring(start, start + count);
				if (input == null||input.equals(" ")) {
					re_ed_sure_passwd.setText(passwd);
					re_ed_sure_passwd.setSelection(location < 1 ? 0 : location - 1);
					Toast.makeText(AddPasswordActivity.this, "不能输入空格", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (s.length() > 0) {
					passwd = s.toString();
					location = re_ed_sure_passwd.getSelectionStart();
				} else
					passwd = "";
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		re_submit=(Button) findViewById(R.id.re_submit);
		re_submit.setOnClickListener(this);
		back_to_login=(ImageButton) findViewById(R.id.back_to_login);
		back_to_login.setOnClickListener(this);
		re_ed_name=(EditText)findViewById(R.id.re_ed_name);
		re_ed_idNo = (EditText)findViewById(R.id.re_ed_idNo);
	}
	
	/**
	 * Stores the chosen date so the next onPrepareDialog reopens on it.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListenerOutpStart = new DatePickerDialog.OnDateSetListener()
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
		}
	};	
	
	/**
	 * Any id other than DATE_DIALOG_IN returns null, which showDialog treats as no dialog.
	 */
	protected Dialog onCreateDialog(final int id)
	{
		Dialog dialog = null;
		switch (id)
		{
			case DATE_DIALOG_IN:
			{
				dialog = new DatePickerDialog(this, mDateSetListenerOutpStart, mYear, mMonth, mDay);
				break;
			}
		}
		return dialog;
	}
	
	/**
	 * Casts without a check, which holds because onCreateDialog only builds a DatePickerDialog.
	 */
	protected void onPrepareDialog(final int id, final Dialog dialog)
	{
		((DatePickerDialog)dialog).updateDate(mYear, mMonth, mDay);
	}
	//更新时间显示
	private void updateDateDisplay(EditText tv)
	{
		// Formats as year-MM-dd, turning the zero-based month into a padded one: mMonth 2 and mDay
		// 7 give "-03-07".
		tv.setText( new StringBuilder()
		.append(mYear).append("-")
		.append((mMonth + 1) < 10 ? ( "0" + (mMonth + 1) ) : (mMonth + 1)).append("-")
		.append((mDay < 10) ? ("0" + mDay) : mDay));
	}
	

	
	private void alertBindingPop(){
		// Both buttons dismiss the popup, open the next screen and finish this activity, so
		// registration cannot be resubmitted from it.
		final PopupWindow popup = new PopupWindow(this);
		
		View view = LayoutInflater.from(this).inflate(R.layout.delete_popup, null);
		TextView sure = (TextView) view.findViewById(R.id.sure);
		sure.setText("确定");
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				Intent intent = new Intent(AddPasswordActivity.this, BindingListActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		TextView cancle = (TextView) view.findViewById(R.id.cancle);
		cancle.setText("以后再说");
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				Intent intent = new Intent(AddPasswordActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		TextView contentText = (TextView) view.findViewById(R.id.content_text);
		contentText.setText("您已注册成功，暂未绑定就诊号，是否绑定？");
		
		popup.setContentView(view);
		popup.setWidth(LayoutParams.FILL_PARENT);
		popup.setHeight(LayoutParams.FILL_PARENT);
		popup.setFocusable(true);
		popup.setAnimationStyle(R.style.AnimBottom1);
		// ARGB with alpha 0xb0 gives a translucent black that dims the screen behind the full-size
		// popup.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popup.setBackgroundDrawable(dw);
		// Touches outside are ignored, so the user must pick one of the two buttons.
		popup.setOutsideTouchable(false);
		popup.setTouchable(true);
		// Requires R.id.addperson_all to exist in the inflated layout as the anchor view.
		popup.showAtLocation((View) findViewById(R.id.addperson_all), Gravity.CENTER, 0, 0);
	}
}
