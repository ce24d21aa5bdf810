/*
 * Lets the user attach photos to a medical record folder, grouped by document type code, with one
 * on-screen row per type. createAddView builds each row: a caption, a four-column grid ending in
 * an add placeholder, and a red delete strip reached by scrolling sideways. Photos live in the
 * static Bimp.mapList keyed by type code, and codeList records which types have rows. Camera and
 * album results come back through onActivityResult, which redraws the grid last chosen via
 * noScrollgridview and currentCode. updatePhoto starts one MedicalRecordImageThread per non-empty
 * list and leaves the screen once every thread reports finish.
 */
package com.dallerio.medicalrecords.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.basic.bean.json.ReJson;
import com.dallerio.common.Constant;
import com.dallerio.jzUserPhone.R;
import com.dallerio.medicalrecords.adapter.PhotoAddGridAdapter;
import com.dallerio.medicalrecords.adapter.XdsClassificationValueDictAdapter;
import com.dallerio.medicalrecords.bean.SMDListBean;
import com.dallerio.medicalrecords.bean.SelfMedicalDocumentVo;
import com.dallerio.medicalrecords.bean.SelfMedicalFolder;
import com.dallerio.medicalrecords.bean.XdsClassificationValueDict;
import com.dallerio.medicalrecords.component.ResourceUtils;
import com.dallerio.updatephoto.activity.AlbumActivity;
import com.dallerio.updatephoto.activity.GalleryActivity;
import com.dallerio.updatephoto.bean.ImageItem;
import com.dallerio.updatephoto.bean.PublicWay;
import com.dallerio.updatephoto.util.Bimp;
import com.dallerio.updatephoto.util.Res;
import com.dallerio.util.HttpGetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.StringUtil;
import com.dallerio.view.GridViewForScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 病历自维护--图片管理主界面
 * 
 * */
public class MedicalRecordUploadPhotoActivity1 extends ActivitySupport {
	// 拍照
	private static final int TAKE_PICTURE = 1;
	// 相册
	private static final int ALBUM_PICTURE = 2;
	private View parentView;
	/**
	 * Grid of the row whose add placeholder last opened the camera/album chooser. The chooser's
	 * buttons set it, and initPhoto redraws into it after onActivityResult; until then it is null
	 * and initPhoto does nothing.
	 */
	public GridViewForScrollView noScrollgridview;
	public static Bitmap bimap;
	/**
	 * Reassigned for every row createAddView builds, and again by initPhoto, so it only refers to
	 * the most recently created grid's adapter.
	 */
	private PhotoAddGridAdapter photoAdapter;
	private ListView xdsListView;
	private XdsClassificationValueDictAdapter xdsAdapter;
	/**
	 * Type dictionary fetched by getPhotoType; once filled it is reused by every later opening of
	 * the type picker instead of fetching again.
	 */
	private List<XdsClassificationValueDict> Xdslist;

	private LinearLayout ll_popup;
	private LinearLayout addPhotoLayout, conterLayout, upLayout;

	private ImageButton back;
	private TextView title, doctTypeName;
	private RelativeLayout selectPhotoType;
	private Button updatePhotoBtn;
	// 图片流
	private Bitmap bitmap;
	// 是否编辑状态
	private boolean isUpdate = false;

	/**
	 * Types that currently have a row, in display order. The type picker uses it to reject
	 * duplicates, updatePhoto looks up display names here, and reAddGridView redraws rows in this
	 * order. createAddView adds to it only when isAddCode is true; removeCode takes entries out.
	 */
	private List<XdsClassificationValueDict> codeList = new ArrayList<XdsClassificationValueDict>();

	/**
	 * smf must arrive in the intent extra "smf": loadCodeList, updatePhoto and the edit-mode
	 * delete all call smf.getId(). The storage folder and baseFilePath are prepared before
	 * initView, and photo() builds camera file paths from baseFilePath.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Res.init(this);
		parentView = getLayoutInflater().inflate(
				R.layout.medicalrecord_upload_photo_activity1, null);
		setContentView(parentView);
		isUpdate = getIntent().getBooleanExtra("isUpdate", false);
		smf = (SelfMedicalFolder) getIntent().getSerializableExtra("smf");
		baseFilePath = Environment.getExternalStorageDirectory() + "/jz";
		File baseFile = new File(baseFilePath);
		if (!baseFile.exists()) {
			baseFile.mkdirs();
		}
		initView();
	}

	/**
	 * Rebuilds the adapter of noScrollgridview from the currentCode list in Bimp.mapList.
	 * Placeholders are filtered out and one fresh placeholder is appended, so it always ends the
	 * grid; for example, a stored list [A, add, B] is shown as [A, B, add].
	 */
	private void initPhoto() {
		// 设置 GridView 按住未放开时的颜色,与当前activity的整体背景色一致
		if (noScrollgridview != null) {
			noScrollgridview.setSelector(new ColorDrawable(0));
			Map<String, List<ImageItem>> mapList = Bimp.mapList;

			List<ImageItem> photolist = new ArrayList<ImageItem>();
			// 处理一个界面有多个代录的状态
			if (mapList != null)
				photolist = mapList.get(currentCode);
			List<ImageItem> listPhoto = new ArrayList<ImageItem>();
			if (photolist != null && photolist.size() > 0) {
				for (int i = 0; i < photolist.size(); i++) {
					ImageItem im = photolist.get(i);
					if (!im.isAddPhoto)
						listPhoto.add(photolist.get(i));
				}
			}
			ImageItem im = new ImageItem();
			im.setResId(R.drawable.icon_addpic_unfocused);
			im.setAddPhoto(true);
			listPhoto.add(im);
			if (listPhoto != null && listPhoto.size() > 0) {
				photoAdapter = new PhotoAddGridAdapter(listPhoto,
						MedicalRecordUploadPhotoActivity1.this);
				noScrollgridview.setAdapter(photoAdapter);
			}
		}
	}

	/**
	 * Holds the camera output path between photo() launching the camera and onActivityResult
	 * reading the file back.
	 */
	private String fullFilePath = "";

	/**
	 * Only acts when external storage reports MEDIA_MOUNTED; otherwise nothing happens. The path
	 * uses the current millisecond time, so each shot gets a new file under baseFilePath. With no
	 * camera app installed, the catch leaves the screen unchanged.
	 */
	public void photo() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				fullFilePath = baseFilePath + "/" + System.currentTimeMillis()
						+ ".jpg";
				File f = new File(fullFilePath);
				Uri u = Uri.fromFile(f);
				intent.putExtra("orientation", 0);
				// EXTRA_OUTPUT makes the camera write the full image to this file, which is why
				// onActivityResult decodes from fullFilePath and ignores the returned intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, TAKE_PICTURE);

			} catch (ActivityNotFoundException e) {
			}
		}
	}

	private String baseFilePath = "";

	// 初始化布局及控件
	private void initView() {
		doctTypeName = (TextView) findViewById(R.id.doctTypeName);
		selectPhotoType = (RelativeLayout) findViewById(R.id.selectPhotoType);
		addPhotoLayout = (LinearLayout) findViewById(R.id.addPhotoLayout);
		conterLayout = (LinearLayout) findViewById(R.id.conterLayout);
		upLayout = (LinearLayout) findViewById(R.id.upLayout);
		title = (TextView) findViewById(R.id.title);
		if (!isUpdate) {
			title.setText("上传病历图片");
		} else {
			title.setText("病历图片");
		}
		back = (ImageButton) findViewById(R.id.backImg);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Emptying the static map keeps these photos from appearing on the next screen
				// that reads Bimp.mapList.
				Bimp.mapList.clear();
				finish();
			}
		});
		selectPhotoType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				typePopup(v);
			}
		});
		updatePhotoBtn = (Button) findViewById(R.id.updatePhotoBtn);
		updatePhotoBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				updatePhoto();
			}
		});

		if (isUpdate) {

			loadCodeList();
		} else {
			doctTypeName.setText("检查报告");
			createAddView("EMRB06", "检查报告", null, true);
		}
	}

	/**
	 * 加载已上传图片列表
	 * */
	private void loadCodeList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("folderId", smf.getId());
		map.put("verbId", "findSMDListBySmdId");
		map.put("deviceType", "android");
		String httpUrl = Constant.HTTP_SERVER + "/medicalRecord.do";
		new HttpGetDataTask(httpUrl, map) {

			@Override
			protected void onPreExecute() {
				startProgressDialog("图片加载中，请稍后...");
			}

			@Override
			protected void onPostExecute(String result) {
				stopProgressDialog();
				if (StringUtil.isEmpty(result)) {
					Toast.makeText(MedicalRecordUploadPhotoActivity1.this, "加载图片失败！", Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject jo = new JSONObject(result);
						String flag = jo.getString("flag");
						// Flag "0" means success. Each element of data becomes one row holding
						// that type's documents by smdId only. They are also kept in Bimp.mapList,
						// from which delete mode redraws the rows; uploads skip them (no local path).
						if ("0".equals(flag)) {
							JSONArray array = jo.getJSONArray("data");
							if (array != null && array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									List<ImageItem> smdList = new ArrayList<ImageItem>();
									SMDListBean bean = JsonUtils.fromJson(array.getString(i), SMDListBean.class);
									List<SelfMedicalDocumentVo> sdvList = bean.getSmdList();
									if (sdvList != null && sdvList.size() > 0) {
										for (SelfMedicalDocumentVo smdv : sdvList) {
											ImageItem im = new ImageItem();
											im.setAddPhoto(false);
											im.setCodedisplayname(bean.getCodeName());
											im.setCodevalue(bean.getCodeValue());
											im.setSmdId(smdv.getId());
											smdList.add(im);
										}
									}
									// The map gets a copy because createAddView appends the add
									// placeholder to smdList itself; sharing the list would put
									// the placeholder into Bimp.mapList too.
									Bimp.mapList.put(bean.getCodeValue(), new ArrayList<ImageItem>(smdList));
									createAddView(bean.getCodeValue(), bean.getCodeName(), smdList, true);
								}
							} else {
								createAddView("EMRB06", "检查报告", null, true);
							}
						} else {
							Toast.makeText(MedicalRecordUploadPhotoActivity1.this, jo.getString("err"), Toast.LENGTH_LONG).show();
						}

					} catch (Exception e) {
						Toast.makeText(MedicalRecordUploadPhotoActivity1.this, "获取已上传图片异常", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			}
		}.execute();
	}

	/**
	 * 按类型加载已上传图片
	 * */
	private void loadPhoto(final String codeValue, final String codeName) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("smfId", smf.getId());
		map.put("doctypeCode", codeValue);
		map.put("verbId", "findSMDImgIdBySmfid");
		map.put("deviceType", "android");
		String httpUrl = Constant.HTTP_SERVER + "/medicalRecord.do";
		new HttpGetDataTask(httpUrl, map) {

			@Override
			protected void onPreExecute() {
				startProgressDialog("图片加载中，请稍后...");
			}

			@Override
			protected void onPostExecute(String result) {
				stopProgressDialog();
				if (StringUtil.isEmpty(result)) {
					Toast.makeText(MedicalRecordUploadPhotoActivity1.this, "加载图片失败！", Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject reJson = new JSONObject(result);
						if (reJson != null && !reJson.getString("flag").equals("1")) {
							if (reJson != null && reJson.getString("flag").equals("0")) {
								JSONArray data = new JSONArray(reJson.getString("data"));
								if (data != null && data.length() > 0) {
									List<ImageItem> smdList = new ArrayList<ImageItem>();
									for (int i = 0; i < data.length(); i++) {
										ImageItem im = new ImageItem();
										im.setImageId(data.getString(i));
										im.setCodevalue(codeValue);
										im.setCodedisplayname(codeName);
										List<ImageItem> codeValueList = Bimp.mapList.get(codeValue);
										if (codeValueList == null) {
											codeValueList = new ArrayList<ImageItem>();
											codeValueList.add(im);
											Bimp.mapList.put(codeValue, codeValueList);
										} else {
											Bimp.mapList.get(codeValue).add(im);
										}
										smdList.add(im);
									}
									createAddView(codeValue, codeName, smdList, true);
								}
							} else {
								stopProgressDialog();
								Toast.makeText(MedicalRecordUploadPhotoActivity1.this, "你还没上传图片！", Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(MedicalRecordUploadPhotoActivity1.this, "加载图片失败！", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						Toast.makeText(MedicalRecordUploadPhotoActivity1.this, "获取图片异常！", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			}
		}.execute();
	}

	/**
	 * updatePhoto points this at the Bimp.mapList object itself, not a copy, so clearing the map
	 * after upload also empties this view of it.
	 */
	private Map<String, List<ImageItem>> saveOrupdateMap = new HashMap<String, List<ImageItem>>();
	/**
	 * Number of upload threads started by the current updatePhoto call; uploadImageFinish compares
	 * its counter against it.
	 */
	private int toUpload = 0;

	/**
	 * 更新/上传图片集合，进行上传图片列表循环
	 * 
	 * */
	private void updatePhoto() {
		toUpload = 0;
		uploaded = 0;
		uploadFlag = false;
		saveOrupdateMap = Bimp.mapList;
		if (saveOrupdateMap != null && saveOrupdateMap.size() > 0) {

			startProgressDialog("图片上传中，请稍后...");
			// toUpload counts the keys with a non-empty list, one thread each. uploadImageFinish
			// closes the screen once uploaded reaches toUpload. With none, uploadFlag stays false.
			for (List<ImageItem> imageItems : saveOrupdateMap.values()) {
				if (imageItems != null && imageItems.size() > 0) {
					toUpload++;
					uploadFlag = true;
				}
			}
			for (Entry<String, List<ImageItem>> entry : saveOrupdateMap.entrySet()) {
				List<ImageItem> imageItems = entry.getValue();
				if (imageItems != null && imageItems.size() > 0) {
					String code = entry.getKey();
					String name = "";
					if (codeList != null && codeList.size() > 0) {
						for (XdsClassificationValueDict bean : codeList) {
							if (code.equals(bean.getCodevalue())) {
								name = bean.getCodedisplayname();
								break;
							}
						}
					}
					MedicalRecordImageThread uploadThread = new MedicalRecordImageThread(imageItems, smf.getId(), code,
							name);
					myUpLoadImageListener myUpLoadImageListener = new myUpLoadImageListener();
					uploadThread.setUploadComplaintImageListener(myUpLoadImageListener);
					uploadThread.start();
				}
			}
		}
		if (!uploadFlag) {
			stopProgressDialog();
			Toast.makeText(MedicalRecordUploadPhotoActivity1.this, "你还没有选择上传的图片！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 图片类型popupWindows
	 * 
	 * @param v
	 * 
	 * */
	protected void typePopup(View v) {
		View popupView = LayoutInflater.from(MedicalRecordUploadPhotoActivity1.this)
				.inflate(R.layout.medicalrecord_photo_type_popu, null);
		int winth = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		int height1 = conterLayout.getHeight();
		int height2 = upLayout.getHeight();
		PopupWindow orderPopupwindow = new PopupWindow(popupView, winth, height1 + height2, true);
		orderPopupwindow.setOutsideTouchable(true);
		// A background drawable must be set on the PopupWindow for the outside-touch setting to
		// close it.
		orderPopupwindow.setBackgroundDrawable(new BitmapDrawable(this.getResources(), (Bitmap) null));
		orderPopupwindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

		xdsListView = (ListView) popupView.findViewById(R.id.photoTypeListview);

		if (Xdslist != null && Xdslist.size() > 0) {
			xdsAdapter = new XdsClassificationValueDictAdapter(Xdslist, MedicalRecordUploadPhotoActivity1.this);
			xdsListView.setAdapter(xdsAdapter);
		} else {
			getPhotoType();
		}

		xdsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// xdsAdapter is whichever adapter filled this list, set either just above or by
				// getPhotoType, so a click only happens after one exists.
				XdsClassificationValueDict xdsc = (XdsClassificationValueDict) xdsAdapter.getItem(position);
				// The header label changes even when the chosen type is rejected as a duplicate
				// below.
				doctTypeName.setText(xdsc.getCodedisplayname());
				// 是否重复代码
				String codevalue = xdsc.getCodevalue();
				String codedisplayname = xdsc.getCodedisplayname();
				String str = "";
				if (codeList != null && codeList.size() > 0) {
					for (XdsClassificationValueDict xds : codeList) {
						if (xds.getCodevalue().equals(codevalue)) {
							str = codevalue;
							break;
						}
					}
				}
				// A type already in codeList only produces a toast; otherwise a new empty row is
				// added and registered.
				if (str != null && !str.equals("")) {
					Toast.makeText(MedicalRecordUploadPhotoActivity1.this, "已选择" + codedisplayname, Toast.LENGTH_LONG).show();
				} else {
					createAddView(codevalue, codedisplayname, null, true);
				}
				orderPopupwindow.dismiss();
			}
		});
	}

	/**
	 * Builds one type row and appends it to addPhotoLayout. isAddCode registers the type in
	 * codeList; reAddGridView passes false because the entry already exists. The given list is
	 * modified when a placeholder is added, so callers pass a copy when the list is shared.
	 */
	private void createAddView(final String codevalue, final String codedisplayname, List<ImageItem> list,
			boolean isAddCode) {
		if (isAddCode) {
			XdsClassificationValueDict xds = new XdsClassificationValueDict();
			xds.setCodevalue(codevalue);
			xds.setCodedisplayname(codedisplayname);
			codeList.add(xds);
		}
		// The left column is exactly one screen wide, which pushes the delete strip past the right
		// edge; it only comes into view by scrolling the row sideways.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		final HorizontalScrollView scrollView = new HorizontalScrollView(
				MedicalRecordUploadPhotoActivity1.this);
		LayoutParams scrollParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		scrollParams.setMargins(10, 0, 10, 10);
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setBackgroundColor(getResources().getColor(R.color.white));
		scrollView.setLayoutParams(scrollParams);
		final LinearLayout layout = new LinearLayout(
				MedicalRecordUploadPhotoActivity1.this);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setBackgroundColor(getResources().getColor(R.color.white));
		layout.setLayoutParams(layoutParams);

		LinearLayout leftlayout = new LinearLayout(
				MedicalRecordUploadPhotoActivity1.this);
		LayoutParams leftlayoutParams = new LayoutParams(width,
				LayoutParams.WRAP_CONTENT);
		leftlayout.setOrientation(LinearLayout.VERTICAL);
		leftlayout.setBackgroundColor(getResources().getColor(R.color.white));
		leftlayout.setLayoutParams(leftlayoutParams);
		TextView textView = new TextView(
				MedicalRecordUploadPhotoActivity1.this);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		textView.setText(codedisplayname);
		textView.setTextSize(ResourceUtils.getXmlDef(this, R.dimen.textsize));
		textView.setLayoutParams(layoutParams);
		textView.setPadding(10, 10, 10, 10);
		textView.setVisibility(View.VISIBLE);
		textView.setTextColor(getResources().getColor(R.color.black));
		leftlayout.addView(textView);

		final GridViewForScrollView gridView = new GridViewForScrollView(
				MedicalRecordUploadPhotoActivity1.this);
		LayoutParams gridParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		gridView.setLayoutParams(gridParams);
		gridView.setHorizontalSpacing(3);
		gridView.setPadding(10, 10, 10, 10);
		// Four thumbnails per grid line.
		gridView.setNumColumns(4);
		gridView.setVerticalSpacing(5);
		leftlayout.addView(gridView);

		TextView rtextView = new TextView(MedicalRecordUploadPhotoActivity1.this);
		LayoutParams rtextParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		rtextView.setText("删除");
		rtextView.setTextSize(ResourceUtils.getXmlDef(this, R.dimen.textsize));
		rtextView.setLayoutParams(rtextParams);
		rtextView.setPadding(10, 10, 10, 10);
		rtextView.setVisibility(View.VISIBLE);
		rtextView.setGravity(Gravity.CENTER_VERTICAL);
		rtextView.setTextColor(getResources().getColor(R.color.black));
		rtextView.setBackgroundColor(getResources().getColor(R.color.red));

		layout.addView(leftlayout);
		layout.addView(rtextView);

		scrollView.addView(layout);
		addPhotoLayout.addView(scrollView);
		if (list == null) {
			list = new ArrayList<ImageItem>();
		}
		// In delete mode no placeholder is added and the adapter is told to draw delete marks, so
		// the grid shows only real photos.
		if (!isShowDelete) {
			ImageItem im = new ImageItem();
			im.setResId(R.drawable.icon_addpic_unfocused);
			im.setAddPhoto(true);
			list.add(im);
		}
		photoAdapter = new PhotoAddGridAdapter(list,
				MedicalRecordUploadPhotoActivity1.this);
		photoAdapter.setShowDelecte(isShowDelete);
		gridView.setAdapter(photoAdapter);
		// Removes the whole type, not a single photo. In edit mode the server is asked to delete
		// the folder's documents of this type first, and local state changes only after a reply
		// whose flag is not "1". In new-record mode the row is dropped locally at once.
		rtextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isUpdate) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("doctypeCode", codevalue);
					map.put("folderId", smf.getId());
					map.put("verbId", "deleteSMD");
					map.put("deviceType", "android");
					String httpUrl = Constant.HTTP_SERVER + "/medicalRecord.do";
					new HttpGetDataTask(httpUrl, map) {

						@Override
						protected void onPreExecute() {
							startProgressDialog("正在删除图片，请稍后");
						}

						@Override
						protected void onPostExecute(String result) {
							stopProgressDialog();
							if (StringUtil.isEmpty(result)) {
								Toast.makeText(MedicalRecordUploadPhotoActivity1.this, "删除失败！", Toast.LENGTH_LONG).show();
							} else {
								ReJson reJson = JsonUtils.fromJson(result, ReJson.class);
								// A reply that cannot be parsed gives a null reJson and counts as
								// a failure, so the row stays.
								if (reJson != null && !reJson.getFlag().equals("1")) {
									Toast.makeText(MedicalRecordUploadPhotoActivity1.this, "删除成功！", Toast.LENGTH_LONG).show();
									List<ImageItem> imList = Bimp.mapList.get(codevalue);
									if (imList != null && imList.size() > 0) {
										// Walks backwards so a removal does not shift items not
										// yet checked; only items tagged with this row's code are
										// removed.
										for (int i = (imList.size() - 1); i > -1; i--) {
											ImageItem im = imList.get(i);
											if (im.getCodevalue().equals(codevalue)) {
												Bimp.mapList.get(codevalue).remove(im);
											}
										}
									}
									// Removing the row and its codeList entry lets the same type
									// be picked again from the picker.
									addPhotoLayout.removeView(scrollView);
									removeCode(codevalue);
								} else {
									Toast.makeText(MedicalRecordUploadPhotoActivity1.this, "删除失败！", Toast.LENGTH_LONG).show();
								}
							}
						}
					}.execute();

				} else {
					List<ImageItem> imList = Bimp.mapList.get(codevalue);
					if (imList != null && imList.size() > 0) {
						for (int i = (imList.size() - 1); i > -1; i--) {
							ImageItem im = imList.get(i);
							if (im.getCodevalue().equals(codevalue)) {
								Bimp.mapList.get(codevalue).remove(im);
							}
						}
					}
					addPhotoLayout.removeView(scrollView);
					removeCode(codevalue);
				}
			}
		});
		// The placeholder opens the camera/album chooser for this row. A photo opens
		// GalleryActivity with its path, type and smdId, except in delete mode, where tapping a
		// photo does nothing here.
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = (ImageItem) parent.getItemAtPosition(position);
				if (item.isAddPhoto) {
					addPopWin(codevalue, codedisplayname, gridView);
				} else {
					if (!isShowDelete) {
						Intent intent = new Intent(MedicalRecordUploadPhotoActivity1.this, GalleryActivity.class);
						intent.putExtra("imagePath", item.getImagePath());
						intent.putExtra("codevalue", codevalue);
						intent.putExtra("smdId", item.getSmdId());
						startActivity(intent);
					}
				}
			}
		});

		// Long-pressing a photo enters delete mode: every row is removed and rebuilt from codeList
		// without placeholders. Returning true consumes the gesture, so the normal click handler
		// does not also run.
		gridView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				ImageItem item = (ImageItem) parent.getItemAtPosition(position);
				if (item.isAddPhoto) {
					addPopWin(codevalue, codedisplayname, gridView);
				} else {
					isShowDelete = true;
					addPhotoLayout.removeAllViews();
					reAddGridView();
				}
				return true;
			}
		});
	}

	/**
	 * Drops a deleted row's type from codeList, so it can be chosen again and is not redrawn.
	 */
	private void removeCode(String codevalue) {
		for (int i = codeList.size() - 1; i > -1; i--) {
			if (codevalue.equals(codeList.get(i).getCodevalue())) {
				codeList.remove(i);
			}
		}
	}

	/**
	 * 重画全部listview
	 * 
	 * */
	private void reAddGridView() {
		if (codeList != null && codeList.size() > 0) {
			for (int i = 0; i < codeList.size(); i++) {
				XdsClassificationValueDict xds = codeList.get(i);
				List<ImageItem> list = Bimp.mapList.get(xds.getCodevalue());
				if (list != null && list.size() > 0) {
					for (int j = (list.size() - 1); j > -1; j--) {
						ImageItem im = list.get(j);
						// createAddView appends the add placeholder to the very list it is given,
						// so it gets a copy of the one held in Bimp.mapList. Placeholders found in
						// the shared map are stripped before each redraw. Walking
						// backwards keeps a removal from shifting indices not yet visited.
						if (im.isAddPhoto) {
							Bimp.mapList.get(xds.getCodevalue()).remove(im);
							list.remove(im);
						}
					}
				}
				createAddView(xds.getCodevalue(), xds.getCodedisplayname(),
						list == null ? null : new ArrayList<ImageItem>(list), false);
			}
		}
	}

	/**
	 * Only the finish callback acts; the success and fail callbacks are empty, so a failed upload
	 * still counts toward closing the screen.
	 */
	class myUpLoadImageListener implements MedicalRecordImageThread.UploadComplaintImageListener {

		@Override
		public void uploadImageSuccess() {
		}

		@Override
		public void uploadImageFail() {
		}

		@Override
		public void uploadImageFinish() {
			uploaded++;
			// With toUpload = 2, the first finish leaves uploaded at 1 and does nothing; the
			// second reaches 2, opens the self-maintenance list and closes this screen.
			if (uploaded >= toUpload) {
				Intent intent = new Intent(MedicalRecordUploadPhotoActivity1.this,
						MedicalRecordsSelfMaintenanceActivity.class);
				startActivity(intent);
				Bimp.mapList.clear();
				stopProgressDialog();
				finish();
			}
		}
	}

	/**
	 * Folder from the launching intent; its id is sent with the load, delete and upload calls.
	 */
	private SelfMedicalFolder smf;
	private int uploaded = 0;
	private boolean uploadFlag = false;

	/**
	 * Delete mode: set by a long press on a photo and cleared by Back. It controls whether
	 * createAddView adds placeholders and whether tapping a photo opens the gallery.
	 */
	private boolean isShowDelete = false;

	/**
	 * Type of the row whose chooser was last used; onActivityResult files camera shots under
	 * currentCode and initPhoto redraws that type's list.
	 */
	private String currentCode, currentName;

	/**
	 * 拍照/相册选择图片popuWindows
	 * 
	 * **/
	private void addPopWin(final String codevalue, final String codedisplayname, final GridViewForScrollView gridView) {
		final PopupWindow popup = new PopupWindow(MedicalRecordUploadPhotoActivity1.this);
		View view = LayoutInflater.from(this).inflate(R.layout.item_popupwindows, null);
		popup.setContentView(view);
		popup.setWidth(LayoutParams.MATCH_PARENT);
		popup.setHeight(LayoutParams.MATCH_PARENT);
		popup.setFocusable(true);
		popup.setAnimationStyle(R.style.AnimBottom1);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popup.setBackgroundDrawable(dw);
		popup.setOutsideTouchable(false);
		popup.setTouchable(true);

		popup.showAtLocation((View) findViewById(R.id.hintLayout),
				Gravity.CENTER, 0, 0);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		popup.setWidth(LayoutParams.MATCH_PARENT);
		popup.setHeight(LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		parent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currentCode = codevalue;
				currentName = codedisplayname;
				noScrollgridview = gridView;
				Log.e(">>>", gridView.getChildCount() + "");
				// The placeholder is counted as a child, so 7 photos plus the placeholder give 8
				// children and the camera is refused; at most 7 photos reach a grid this way.
				if (gridView.getChildCount() > 7) {
					Toast.makeText(MedicalRecordUploadPhotoActivity1.this,
							"已超过最大数，不能拍照上传！", Toast.LENGTH_LONG).show();
				} else {
					photo();
				}

				popup.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MedicalRecordUploadPhotoActivity1.this,
						AlbumActivity.class);
				currentCode = codevalue;
				currentName = codedisplayname;
				noScrollgridview = gridView;
				// For ALBUM_PICTURE, onActivityResult does not read the returned intent; it only
				// redraws the row from Bimp.mapList.
				intent.putExtra("codevalue", codevalue);
				intent.putExtra("codedisplayname", codedisplayname);
				intent.putExtra("isUpdate", isUpdate);
				List<ImageItem> list = Bimp.mapList.get(codevalue);
				startActivityForResult(intent, ALBUM_PICTURE);
				overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
				popup.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}

	/**
	 * Loads the type dictionary for codes matching the pattern "EMRB%" and puts it into the picker
	 * list of the popup that is currently open. A blank response, an unparsable one, or an empty
	 * data list leaves Xdslist unset, so the next picker opening asks again.
	 */
	private void getPhotoType() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("codevalue", "EMRB%");
		map.put("verbId", "queryXCVD");
		map.put("deviceType", "android");
		String httpUrl = Constant.HTTP_SERVER + "/dict.do";
		new HttpGetDataTask(httpUrl, map) {

			@Override
			protected void onPreExecute() {
				startProgressDialog("数据加载中，请稍后...");
			}

			@Override
			protected void onPostExecute(String result) {
				stopProgressDialog();
				if (result != null && !"".equals(result.trim())) {
					ReJson reJson = JsonUtils.fromJson(result, ReJson.class);
					if (reJson != null) {
						// The data field is read as a list of key/value maps, one per dictionary
						// entry; each listed key is copied as a string into a new
						// XdsClassificationValueDict.
						List<Map<String, Object>> listMap = (List<Map<String, Object>>) reJson.getData();
						if (listMap != null && listMap.size() != 0) {
							Xdslist = new ArrayList<XdsClassificationValueDict>();
							for (Map<String, Object> map : listMap) {
								XdsClassificationValueDict xd = new XdsClassificationValueDict();
								xd.setClassificationcode((String) map.get("classificationcode"));
								xd.setCodedisplayname((String) map.get("codedisplayname"));
								xd.setCodevalue((String) map.get("codevalue"));
								xd.setCodingscheme((String) map.get("codingscheme"));
								xd.setInputcode((String) map.get("inputcode"));
								xd.setComments((String) map.get("comments"));
								Xdslist.add(xd);
							}
							xdsAdapter = new XdsClassificationValueDictAdapter(Xdslist,
									MedicalRecordUploadPhotoActivity1.this);
							xdsListView.setAdapter(xdsAdapter);
						}
					}
				}
			}
		}.execute();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Bimp.mapList.clear();
		finish();
	}

	/**
	 * Clearing here too means the static map is emptied however the activity ends; the progress
	 * dialog is closed so it is not left open past the activity.
	 */
	protected void onDestroy() {
		super.onDestroy();
		Bimp.mapList.clear();
		stopProgressDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			if (resultCode == -1) {
				// 通过路径显示图片流
				bitmap = getBitmap(fullFilePath);
				ImageItem takePhoto = new ImageItem();
				takePhoto.setBitmap(bitmap);
				takePhoto.setImagePath(fullFilePath);
				takePhoto.setCodevalue(currentCode);
				takePhoto.setCodedisplayname(currentName);
				List<ImageItem> currentList = Bimp.mapList.get(currentCode);
				// A missing or empty list for the type is replaced by a new one holding just this
				// photo.
				if (currentList != null && currentList.size() != 0) {
					Bimp.mapList.get(currentCode).add(takePhoto);
				} else {
					currentList = new ArrayList<ImageItem>();
					currentList.add(takePhoto);
					Bimp.mapList.put(currentCode, currentList);
				}
				initPhoto();
			}
			break;
		case ALBUM_PICTURE:
			initPhoto();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isShowDelete) {// 退出应用程序
				Bimp.mapList.clear();
				for (int i = 0; i < PublicWay.activityList.size(); i++) {
					if (null != PublicWay.activityList.get(i)) {
						PublicWay.activityList.get(i).finish();
					}
				}
				System.exit(0);
			} else {// 退出删除状态
				isShowDelete = false;
				addPhotoLayout.removeAllViews();
				reAddGridView();
			}
		}
		// Back is consumed here; other keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public String getString(String s) {
		String path = null;
		if (s == null)
			return "";
		for (int i = s.length() - 1; i > 0; i--) {
			s.charAt(i);
		}
		return path;
	}

	/**
	 * Decodes in two passes: the first only reads the image size, the second decodes with a sample
	 * size chosen so the relatively larger side comes out near 80 pixels. Example: 4000x3000 gives
	 * 3000/80 = 37.5 against 4000/80 = 50, so width decides and inSampleSize becomes 50.
	 */
	private Bitmap getBitmap(String path) {
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inJustDecodeBounds = true;
		Bitmap bm = BitmapFactory.decodeFile(path, ops);
		int ow = 80;
		int oh = 80;
		ops.inSampleSize = 1;
		int oHeight = ops.outHeight;
		int oWidth = ops.outWidth;
		if (((float) oHeight / oh) < ((float) oWidth / ow)) {
			ops.inSampleSize = (int) Math.ceil((float) oWidth / ow);
		} else {
			ops.inSampleSize = (int) Math.ceil((float) oHeight / oh);
		}
		ops.inJustDecodeBounds = false;
		bm = BitmapFactory.decodeFile(path, ops);
		return bm;
	}

	private String getImagePath(Uri uri) {
		String[] imgs = { MediaStore.Video.Media.DATA };
		Cursor cursor = managedQuery(uri, imgs, null, null, null);
		int index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(index);
	}
}
