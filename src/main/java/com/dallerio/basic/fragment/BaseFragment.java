/*
 * Gives fragments shared helpers: image loading through Universal Image Loader, a typed accessor
 * for the host MainActivity, saving and restoring a UserInfo in the private SharedPreferences file
 * "userInfo", and one reusable progress dialog. loadHeadPhoto joins two of these, reading the
 * stored user fields and either fetching the user's photo from the server or showing a default
 * drawable chosen by sex id. Every helper that calls getActivity() needs the fragment to be
 * attached, since getActivity() returns null while it is detached.
 */
package com.dallerio.basic.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dallerio.basic.activity.MainActivity;
import com.dallerio.basic.bean.json.UserInfo;
import com.dallerio.jzUserPhone.R;
import com.dallerio.util.ImageUtil;
import com.dallerio.util.PropertiesUtil;
import com.dallerio.view.CustomProgressDialog;

public class BaseFragment extends Fragment {
	
	/**
	 * The process-wide ImageLoader singleton, so all fragments share one loader and its caches.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;
	protected CustomProgressDialog progressDialog = null;

	/**
	 * 初始话图片加载设置
	 * 
	 * @param imageView
	 * @param url
	 * @return void
	 */
	protected void loadImage(ImageView imageView, String url) {
		// Runs on every call, before displayImage, so the loader has a configuration even when
		// this is the first image the app shows.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		// Options are rebuilt per call: stub drawable while loading, empty drawable for an empty
		// URI, error drawable on failure, memory and disk caching, and RGB_565 at 2 bytes per
		// pixel instead of 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.displayImage(url, imageView, options);
	}
	
	/**
	 * 返回MainActivity
	 * 
	 * @return MainActivity
	 */
	public MainActivity getMainActivity(){
		// The cast throws ClassCastException if the host activity is not a MainActivity.
		return (MainActivity)getActivity();
	}
	
	public void saveUserInfo(UserInfo userInfo){
		// Keys must stay identical to those read in getUserInfo; the sex name is stored under
		// "connConfigSexName" in both places, so renaming it in one place alone loses the value on
		// read.
		SharedPreferences share = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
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
		editor.putString("photoFlag", userInfo.getPhotoFlag());
		editor.putString("securityUserBaseinfoId", userInfo.getSecurityUserBaseinfoId());
		// commit writes synchronously before returning.
		editor.commit();
	}
	
	public UserInfo getUserInfo(){
		// Every key defaults to null, so before any saveUserInfo this returns a UserInfo whose
		// fields are all null.
		SharedPreferences share = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		UserInfo userInfo = new UserInfo();
		userInfo.setName(share.getString("name", null));
		userInfo.setCommConfigSexId(share.getString("commConfigSexId", null));
		userInfo.setCommConfigSexName(share.getString("connConfigSexName", null));
		userInfo.setIdNo(share.getString("idNo", null));
		userInfo.setEmail(share.getString("email", null));
		userInfo.setMobileTel(share.getString("mobileTel", null));
		userInfo.setPhoto(share.getString("photo", null));
		userInfo.setUserId(share.getString("userId", null));
		userInfo.setBirthday(share.getString("birthday", null));
		userInfo.setPhotoFlag(share.getString("photoFlag", null));
		userInfo.setSecurityUserBaseinfoId(share.getString("securityUserBaseinfoId", null));
		return userInfo;
	}
	
	/**
	 * fragment弹出进度条
	 * 
	 * @param
	 * @return void
	 */
	public void startProgressDialog(Context context) {
		// The dialog is created once and reused; the message is set only at creation, so a second
		// start before stop keeps the first dialog and its text.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(context);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	/**
	 * fragment关掉进度条
	 * 
	 * @param
	 * @return void
	 */
	public void stopProgressDialog() {
		// Nulling the field makes the next start build a fresh dialog with the new context and
		// message.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Same create-once rule as the one-argument overload, but with a caller-supplied message.
	 */
	public void startProgressDialog(Context context, String msg) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(context);
			progressDialog.setMessage(msg);
		}
		progressDialog.show();
	}
	
	/**
	 * 载入头像
	 *@return  
	 * @param personal_head_imge
	 */
	public void  loadHeadPhoto(ImageView personal_head_imge){
	// Each getUserInfo() call rereads the preferences file; all four values come from the same
	// stored record.
	String photo=	getUserInfo().getPhoto();
	String photoFlag= getUserInfo().getPhotoFlag();
	String sex=getUserInfo().getCommConfigSexId();
	String userId=getUserInfo().getUserId();
	//是否显示个人图像
	if("1".equals(photoFlag)){
		int flag;
		if("1".equals(sex)){
		  flag = R.drawable.sex_man_default;
		}else if("2".equals(sex)){
			 flag = R.drawable.sex_woman_default;
		}else{
			 flag = R.drawable.sex_man_default;
		}
		// With userId "42" the request ends in
		// "/login.do?verbId=getUserPhoto&userId=42&contentType=image/png"; a null userId becomes
		// the text "null".
		ImageUtil.loadImage(PropertiesUtil.getProperty("SERVER_ROOT") + "/login.do?verbId=getUserPhoto&userId=" + userId+"&contentType=image/png",personal_head_imge,getActivity(),flag);
	}else {
		// No server photo: same sex mapping, set directly without a network call.
		if("1".equals(sex)){
			  personal_head_imge.setImageResource(R.drawable.sex_man_default);
			}else if("2".equals(sex)){
				 personal_head_imge.setImageResource( R.drawable.sex_woman_default);
			}else{
				personal_head_imge.setImageResource(R.drawable.sex_man_default);
			}
	}

	}

}
