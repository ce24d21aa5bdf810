/*
 * Base activity that other screens extend to share setup and helpers. onCreate registers the
 * activity with the SystemApplcation instance, so subclasses must call super.onCreate. The user
 * profile is written to and read from the private "userInfo" SharedPreferences file. loadHeadPhoto
 * builds on getUserInfo to show either a server photo or a default picked by sex. The start and
 * stop methods share one progress dialog, created only when first needed.
 */
package com.dallerio.basic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallerio.application.SystemApplcation;
import com.dallerio.basic.bean.json.UserInfo;
import com.dallerio.jzUserPhone.R;
import com.dallerio.util.ImageUtil;
import com.dallerio.util.PropertiesUtil;
import com.dallerio.view.CustomProgressDialog;

public class ActivitySupport extends Activity{
	protected CustomProgressDialog progressDialog = null;
	protected Class<?> toActivity;
	protected TextView title;
	protected ImageButton backImg;
	
	protected SystemApplcation systemApplcation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the application object to be a SystemApplcation; any other type throws
		// ClassCastException here.
		systemApplcation = (SystemApplcation) getApplication();	
		systemApplcation.addActivity(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * 保存用户信息
	 * @param userInfo
	 */
	public void saveUserInfo(UserInfo userInfo){
		SharedPreferences share = getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString("name", userInfo.getName());
		editor.putString("commConfigSexId", userInfo.getCommConfigSexId());
		// The key is "connConfigSexName", which does not match the getter name. getUserInfo and
		// saveUpdateInfo use the same key, so all three must change together.
		editor.putString("connConfigSexName", userInfo.getCommConfigSexName());
		editor.putString("idNo", userInfo.getIdNo());
		editor.putString("email", userInfo.getEmail());
		editor.putString("mobileTel", userInfo.getMobileTel());
		editor.putString("birthday", userInfo.getBirthday());
		editor.putString("photo", userInfo.getPhoto());
		editor.putString("photoFlag", userInfo.getPhotoFlag());
		editor.putString("userId", userInfo.getUserId());
		editor.putString("securityUserBaseinfoId", userInfo.getSecurityUserBaseinfoId());
		// commit writes synchronously and returns only after the values are stored.
		editor.commit();
	}
	/**
	 * 获取用户信息
	 * @return
	 */
	public UserInfo getUserInfo(){
		// Missing keys come back as null, so before any save every field of the returned UserInfo
		// is null.
		SharedPreferences share = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		UserInfo userInfo = new UserInfo();
		userInfo.setName(share.getString("name", null));
		userInfo.setCommConfigSexId(share.getString("commConfigSexId", null));
		userInfo.setCommConfigSexName(share.getString("connConfigSexName", null));
		userInfo.setIdNo(share.getString("idNo", null));
		userInfo.setEmail(share.getString("email", null));
		userInfo.setMobileTel(share.getString("mobileTel", null));
		userInfo.setBirthday(share.getString("birthday", null));
		userInfo.setPhoto(share.getString("photo", null));
		userInfo.setPhotoFlag(share.getString("photoFlag", null));
		userInfo.setUserId(share.getString("userId", null));
		userInfo.setSecurityUserBaseinfoId(share.getString("securityUserBaseinfoId", null));
		return userInfo;
	}
	
	/**
	 * 当修改用户信息时，不覆盖头像标记
	 * @param userInfo
	 */
	public void saveUpdateInfo(UserInfo userInfo){
		// Only the keys put below are overwritten; photoFlag and securityUserBaseinfoId keep
		// whatever was stored before.
		SharedPreferences share = getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString("name", userInfo.getName());
		editor.putString("commConfigSexId", userInfo.getCommConfigSexId());
		editor.putString("connConfigSexName", userInfo.getCommConfigSexName());
		editor.putString("idNo", userInfo.getIdNo());
		editor.putString("email", userInfo.getEmail());
		editor.putString("mobileTel", userInfo.getMobileTel());
		editor.putString("birthday", userInfo.getBirthday());
		editor.putString("photo", userInfo.getPhoto());
		editor.putString("userId", userInfo.getUserId());
		editor.commit();
	}
	public void setActivity(Class<?> toActivity) {
		this.toActivity = toActivity;
	}
	public Class<?> getActivity() {
		return toActivity;
	}
	/**
	 * 弹出加载框
	 */
	public void startProgressDialog() {
		// The dialog is created once and reused until stopProgressDialog clears it. Its message is
		// set only when it is created.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}
	/**
	 * 弹出加载框
	 */
	public void startProgressDialog(String msg) {
		// If a dialog already exists, msg is ignored and the earlier message stays until
		// stopProgressDialog resets the field.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(msg);
		}
		progressDialog.show();
	}
	/**
	 * 关闭加载框
	 */
	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Nulling the field makes the next start call build a fresh dialog with its own
			// message.
			progressDialog = null;
		}
	}
	/**
	 * 加载用户头像
	 * @param personal_head_imge
	 */
	public void loadHeadPhoto(ImageView personal_head_imge){
		String url = "";
		// Each getUserInfo call rereads every key from SharedPreferences.
		String photo = getUserInfo().getPhoto();
		String photoFlag = getUserInfo().getPhotoFlag();
		String sex = getUserInfo().getCommConfigSexId();
		String userId = getUserInfo().getUserId();
		int imageSource;
		// Only photoFlag "1" fetches a server photo; any other value, including null, shows the
		// default drawable directly. Sex "2" selects the woman image, and every other value
		// selects the man image.
		if("1".equals(photoFlag)){
			if("1".equals(sex)){
				imageSource = R.drawable.sex_man_default;
			}else if("2".equals(sex)){
				imageSource = R.drawable.sex_woman_default;
			}else{
				imageSource = R.drawable.sex_man_default;
			}
			// For userId "42" this gives SERVER_ROOT +
			// "/login.do?verbId=getUserPhoto&userId=42&contentType=image/png", with SERVER_ROOT
			// read from properties. The default image chosen above is passed to loadImage along
			// with the URL.
			url = PropertiesUtil.getProperty("SERVER_ROOT")+"/login.do?verbId=getUserPhoto&userId="+userId+"&contentType=image/png";
			ImageUtil.loadImage(url, personal_head_imge, ActivitySupport.this,imageSource);
		}else{
			if("1".equals(sex)){
				personal_head_imge.setImageResource(R.drawable.sex_man_default);
			}else if("2".equals(sex)){
				personal_head_imge.setImageResource(R.drawable.sex_woman_default);
			}else{
				personal_head_imge.setImageResource(R.drawable.sex_man_default);
			}
		}		
	}
}
