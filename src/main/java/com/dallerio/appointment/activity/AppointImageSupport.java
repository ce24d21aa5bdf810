/*
 * Shared base for the add and modify complaint-photo screens. Subclasses call initPatient and
 * initGridView from onCreate and supply addImage and showDelete. A photo comes either from the
 * camera, written to a file on external storage, or from AlbumActivity through Bimp.mapList; each
 * one is handed to addImage. submit first posts the diagnosis, complaint and delete ids, and only
 * if that succeeds does it start one upload thread per new photo. Counters updated on the UI
 * thread track the finished uploads, and the screen closes with a summary toast once every upload
 * has reported.
 */
package com.dallerio.appointment.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.common.Constant;
import com.dallerio.jzUserPhone.R;
import com.dallerio.updatephoto.activity.AlbumActivity;
import com.dallerio.updatephoto.bean.ImageItem;
import com.dallerio.updatephoto.util.Bimp;
import com.dallerio.updatephoto.util.Res;
import com.dallerio.util.HttpGetDataTask;
import com.dallerio.util.UploadComplaintImageThread;
import com.dallerio.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 预约主诉图片界面（新增、修改）的公共部分：拍照或从相册选图，提交时先保存诊断和主诉，
 * 再逐张上传新选的图片
 */
public abstract class AppointImageSupport extends ActivitySupport {
	// 拍照
	private static final int TAKE_PICTURE = 1;
	// 相册
	private static final int ALBUM_PICTURE = 2;
	/** 相册选中的图片在Bimp.mapList中的key */
	private static final String CODE = "appoint";
	/** 上传的是主诉图片 */
	private static final String MSG_TYPE = "complaint";

	/**
	 * Set by initPatient. Every request here sends it, so initPatient must run before any request.
	 */
	protected String appointId;
	/**
	 * Path handed to the camera in photo() and read back in onActivityResult. It must keep its
	 * value between those two calls.
	 */
	private String fullFilePath = "";
	/**
	 * Flipped by each long press on a photo cell. It starts false, so the delete buttons start
	 * hidden.
	 */
	private boolean isShowDelete = false;
	/**
	 * Number of photos in the current submit. uploaded counts finished attempts whether they
	 * succeeded or not, and failed counts only the failures. upload() resets all three.
	 */
	private int toUpload = 0;
	private int uploaded = 0;
	private int failed = 0;

	/** 加入一张新选的图片 */
	protected abstract void addImage(Bitmap bitmap, String imagePath);

	/** 显示/隐藏图片上的删除按钮 */
	protected abstract void showDelete(boolean show);

	/**
	 * 取预约id，显示就诊人的姓名、性别、年龄，返回键关闭界面
	 */
	protected void initPatient(Object age, int nameId, int sexId, int ageId, int backId) {
		Bundle bundle = getIntent().getExtras();
		appointId = bundle.getString("appointId");
		((TextView) findViewById(nameId)).setText(bundle.getString("name"));
		((TextView) findViewById(sexId)).setText(bundle.getString("sex"));
		((TextView) findViewById(ageId)).setText(age + "岁");
		findViewById(backId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 点最后一格（添加）选择拍照或相册，长按图片进入/退出删除状态
	 */
	protected void initGridView(GridView gridView) {
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The last cell is the add button, so only a tap there opens the chooser. For
				// example, with 3 photos the grid has 4 cells and only position 3 reacts.
				if (position == parent.getCount() - 1) {
					addPopWin(parent);
				}
			}
		});
		gridView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press on the add cell is ignored. Returning true in every case consumes
				// the press, so no click follows it.
				if (position < parent.getCount() - 1) {
					isShowDelete = !isShowDelete;
					showDelete(isShowDelete);
				}
				return true;
			}
		});
	}

	/**
	 * 拍照/相册选择图片popupWindow
	 */
	private void addPopWin(View parent) {
		View view = LayoutInflater.from(this).inflate(R.layout.item_popupwindows, null);
		// The popup fills the screen and is focusable. A touch outside its buttons lands on the
		// parent view, whose listener only dismisses it.
		final PopupWindow popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popup.setAnimationStyle(R.style.AnimBottom1);
		popup.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is dismissed first for every button. Cancel and the background need
				// nothing more.
				popup.dismiss();
				if (v.getId() == R.id.item_popupwindows_camera) {
					photo();
				} else if (v.getId() == R.id.item_popupwindows_Photo) {
					Res.init(AppointImageSupport.this);
					Intent intent = new Intent(AppointImageSupport.this, AlbumActivity.class);
					// Tells AlbumActivity which key to store its picks under in Bimp.mapList;
					// onActivityResult reads them back from that key.
					intent.putExtra("codevalue", CODE);
					startActivityForResult(intent, ALBUM_PICTURE);
				}
			}
		};
		view.findViewById(R.id.parent).setOnClickListener(listener);
		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(listener);
		view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(listener);
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(listener);
	}

	/**
	 * 拍照，照片存到外部存储的/jz下
	 */
	private void photo() {
		// Nothing happens when external storage is not mounted, because the photo file has to be
		// written there.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				File baseFile = new File(Environment.getExternalStorageDirectory() + "/jz");
				baseFile.mkdirs();
				// Each shot gets a new file in the jz folder, named by the current millisecond
				// time, so earlier shots are not overwritten.
				fullFilePath = baseFile + "/" + System.currentTimeMillis() + ".jpg";
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera write the image to this file. That is why the
				// result branch reads fullFilePath and ignores the data intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fullFilePath)));
				startActivityForResult(intent, TAKE_PICTURE);
			} catch (ActivityNotFoundException e) {
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The RESULT_OK check skips cancelled camera shots. The album branch has no such check and
		// relies on the map entry being absent instead.
		if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {
			addImage(Bimp.getBitmapByPath(fullFilePath), fullFilePath);
		} else if (requestCode == ALBUM_PICTURE) {
			// 相册把选中的图片放在Bimp.mapList中，取出后清掉
			List<ImageItem> picks = Bimp.mapList.remove(CODE);
			// picks is null when the album was left without choosing anything. Otherwise each path
			// is decoded and added in the order it was picked.
			if (picks != null) {
				for (ImageItem im : picks) {
					addImage(Bimp.getBitmapByPath(im.getImagePath()), im.getImagePath());
				}
			}
		}
	}

	/**
	 * 保存诊断和主诉（deleteIds为要删除的已上传图片，逗号分隔），成功后上传新选的图片
	 */
	protected void submit(String diagnosis, String complaint, String deleteIds, final List<String> imagePaths) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("verbId", "saveDiagnosis");
		map.put("appointId", appointId);
		map.put("diagnosis", diagnosis);
		map.put("complaint", complaint);
		// deleteIds is always empty on the add screen, so there no server photos are removed.
		map.put("deleteIds", deleteIds);
		map.put("deviceType", "android");
		new HttpGetDataTask(Constant.HTTP_SERVER + "/appoint.do", map) {
			@Override
			protected void onPreExecute() {
				startProgressDialog("正在提交，请稍后...");
			}

			@Override
			protected void onPostExecute(String result) {
				// On success the progress dialog is left open, because the early return skips
				// stopProgressDialog; uploadFinish closes it later. Every failure path closes it
				// below.
				try {
					JSONObject jo = new JSONObject(result);
					if ("0".equals(jo.getString("flag"))) {
						upload(imagePaths);
						return;
					}
					Utils.show(getApplicationContext(), jo.getString("err"));
				} catch (Exception e) {
					Utils.show(getApplicationContext(), "提交失败");
				}
				stopProgressDialog();
			}
		}.execute();
	}

	private void upload(List<String> imagePaths) {
		// The counters are reset for each submit. With no new photos the screen closes at once and
		// the loop below does nothing.
		toUpload = imagePaths.size();
		uploaded = 0;
		failed = 0;
		if (toUpload == 0) {
			uploadFinish();
		}
		for (String path : imagePaths) {
			// One thread is started per photo, all at the same time, so they can finish in any
			// order. Only the totals matter, not which photo reported.
			UploadComplaintImageThread thread = new UploadComplaintImageThread(new File(path), appointId, MSG_TYPE);
			thread.setUploadComplaintImageListener(new UploadComplaintImageThread.UploadComplaintImageListener() {

				@Override
				public void uploadImageFail() {
					uploadImageFinish(false);
				}

				@Override
				public void uploadImageSuccess() {
					uploadImageFinish(true);
				}
			});
			thread.start();
		}
	}

	/**
	 * 一张图片上传完成（在上传线程中回调）
	 */
	private void uploadImageFinish(final boolean success) {
		// Listener calls arrive on the upload threads. Changing the counters only inside this
		// UI-thread runnable keeps the increments from running concurrently.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				uploaded++;
				if (!success) {
					failed++;
				}
				// Example: 3 photos with one failure. After the third report uploaded is 3 and
				// failed is 1, and the toast reads "1张图片上传失败".
				if (uploaded >= toUpload) {
					uploadFinish();
				}
			}
		});
	}

	/**
	 * 全部上传完成后关闭界面
	 */
	private void uploadFinish() {
		stopProgressDialog();
		Utils.show(getApplicationContext(), failed == 0 ? "提交成功" : failed + "张图片上传失败");
		// The screen closes in every case, even when some photos failed.
		finish();
	}
}
