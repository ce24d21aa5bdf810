/*
 * Shows a medical folder's photos grouped by document category. onCreate reads the folder id, and
 * loadCodeList asks the server for the folder's categories with their document ids. For each
 * category, addView appends a white card to photoLayout that holds the category name and a
 * four-column grid backed by PhotoDetailGridAdapter. Tapping a grid cell opens GalleryActivity
 * with the category code and document id. loadPhoto fetches one category's photos as hex-encoded
 * images, caches them in the shared Bimp.mapList keyed by category code and adds a card; the map
 * is cleared when the screen is left by its back button or the system back key.
 */
package com.dallerio.medicalrecords.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.basic.bean.json.ReJson;
import com.dallerio.common.Constant;
import com.dallerio.jzUserPhone.R;
import com.dallerio.medicalrecords.adapter.PhotoDetailGridAdapter;
import com.dallerio.medicalrecords.bean.SMDListBean;
import com.dallerio.medicalrecords.bean.SelfMedicalDocumentVo;
import com.dallerio.medicalrecords.component.ResourceUtils;
import com.dallerio.updatephoto.activity.GalleryActivity;
import com.dallerio.updatephoto.bean.ImageItem;
import com.dallerio.updatephoto.util.Bimp;
import com.dallerio.updatephoto.util.Res;
import com.dallerio.util.HttpGetDataTask;
import com.dallerio.util.ImageUtil;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.NaNN;
import com.dallerio.util.StringUtil;
import com.dallerio.util.Utils;
import com.dallerio.view.GridViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述 : 查看病历图片
 */
public class MedicalRecordPhotoDetailActivity extends ActivitySupport {
	
	private ImageButton back;
	private TextView title;											// 标题

	/**
	 * Read from the "smfId" extra; loadCodeList sends it as "folderId" and loadPhoto sends it as
	 * "smfId".
	 */
	private String smfId;						// 文件夹id
	private PhotoDetailGridAdapter photoAdapter;
	private LinearLayout photoLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Res.init(this);
		setContentView(R.layout.medicalrecord_photo_detail_activity);
		
		smfId = getIntent().getStringExtra("smfId");
		
		initView();
	}
	
	private void initView() {
		
		title = (TextView)findViewById(R.id.title);
		title.setText("查看病历图片");
		back = (ImageButton)findViewById(R.id.backImg);
		photoLayout = (LinearLayout)findViewById(R.id.photoLayout);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Bimp.mapList is static shared state that loadPhoto fills; clearing it here drops
				// the images cached for this folder.
				Bimp.mapList.clear();
				finish();
			}
		});
		
		loadCodeList();
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity; the map is cleared just as the back
		// button does.
		super.onBackPressed();
		Bimp.mapList.clear();
		finish();
	}
	
	/**
	 * 加载病历图片的类别列表
	 */
	private void loadCodeList(){
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("folderId", smfId);
		map.put("verbId", "findSMDListBySmdId");
		map.put("deviceType", "android");
		String httpUrl = Constant.HTTP_SERVER + "/medicalRecord.do";
		HttpGetDataTask task = new HttpGetDataTask(httpUrl,map){				
			
			@Override
			protected void onPreExecute() {
				startProgressDialog("数据加载中，请稍后...");
			}
			
			@Override
			protected void onPostExecute(String result) {
				stopProgressDialog();
				if(StringUtil.isEmpty(result)){
					Toast.makeText(MedicalRecordPhotoDetailActivity.this, "加载数据出错！", Toast.LENGTH_LONG).show();
				}else{
					try {
						JSONObject jo = new JSONObject(result);
						String flag = jo.getString("flag");
						if("0".equals(flag)){
							JSONArray array = jo.getJSONArray("data");
							// The data array has one element per category, and each becomes its
							// own card in the order received.
							if(array != null && array.length()>0){
								SMDListBean bean = null;
								for(int i=0;i<array.length();i++){
									// A fresh list for each category, so cards never share items.
									ArrayList<ImageItem> smdList = new ArrayList<ImageItem>();
									bean = JsonUtils.fromJson(array.getString(i), SMDListBean.class);
									
									List<SelfMedicalDocumentVo> sdvList = bean.getSmdList();
									if(sdvList != null && sdvList.size() > 0){
										ImageItem im;
										for(SelfMedicalDocumentVo smdv : sdvList){
											im = new ImageItem();
											// These items carry only the document id and category,
											// with no bitmap; the grid adapter gets these id-only
											// items.
											im.setAddPhoto(Boolean.FALSE);
											im.setCodedisplayname(bean.getCodeName());
											im.setCodevalue(bean.getCodeValue());
											im.setSmdId(smdv.getId());
											smdList.add(im);
										}
									}
									// Called even when a category has no documents, which gives a
									// card with an empty grid.
									addView(bean.getCodeValue(), bean.getCodeName(), smdList);
								}
							}else{
								Toast.makeText(MedicalRecordPhotoDetailActivity.this, "没有上传图片！", Toast.LENGTH_LONG).show();
							}
						}else{
							Toast.makeText(MedicalRecordPhotoDetailActivity.this, jo.getString("err"), Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						Toast.makeText(MedicalRecordPhotoDetailActivity.this,"查询图片异常", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			}
		};
		task.execute();
	}
	
	/**
	 * 获取对应门诊类别中的图片
	 * @param codeValue
	 * @param codeName
	 */
	private void loadPhoto(final String codeValue,final String codeName){
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("smfId", smfId);
		map.put("doctypeCode", codeValue);
		map.put("verbId", "findSMDListById");
		map.put("deviceType", "android");
		String httpUrl = Constant.HTTP_SERVER + "/medicalRecord.do";
	
		HttpGetDataTask task = new HttpGetDataTask(httpUrl, map) {
			
			@Override
			protected void onPreExecute() {
				startProgressDialog("图片加载中，请稍后...");
			}
			
			@Override
			protected void onPostExecute(String result) {
				if(StringUtil.isEmpty(result)){
					stopProgressDialog();
					Toast.makeText(MedicalRecordPhotoDetailActivity.this, "加载图片失败！", Toast.LENGTH_LONG).show();
				}else{
				ReJson reJson = JsonUtils.fromJson(result,ReJson.class);
					
					// A null parse result or flag "1" is a failure, and of the remaining flags
					// only "0" counts as success; every other flag also shows the failure toast.
					if(reJson!=null && !reJson.getFlag().equals("1")){
						if(reJson!=null && reJson.getFlag().equals("0")){
							// Each map in the data list should hold "id" and "photoPath" as
							// strings, since both values are cast to String below.
							List<Map<String, Object>> listMap = (List<Map<String, Object>>)reJson.getData();
							
							if(listMap != null && listMap.size() > 0){
								ArrayList<ImageItem> smdList = new ArrayList<ImageItem>();
								
								Map<String,Object> map ;
								for(int i=0; i<listMap.size(); i++){
									// Keeps only the first seven records: with ten records,
									// indexes 0 to 6 are added and 7 to 9 are skipped, though the
									// loop still visits them.
									if(i<7){
										map = listMap.get(i);
										ImageItem im = new ImageItem();
										
										im.setSmdId((String)map.get("id"));
										String photo = (String)map.get("photoPath");
										if(NaNN.isNotNull(photo)){
												// photoPath holds the image bytes as a hex string,
												// which is turned into bytes and then into a Bitmap;
												// a record with no photo keeps a null bitmap.
												byte[] photoByte = Utils.hex2byte(photo);
												//图片在byte数组转bitmap
												Bitmap bitMap = ImageUtil
														.getBitmapFromByte(photoByte);
												im.setBitmap(bitMap);
										}
										im.setCodevalue(codeValue);
										im.setCodedisplayname(codeName);
										smdList.add(im);
									}
								}
								// Replaces any earlier list for this category in the shared map,
								// which both back handlers clear.
								Bimp.mapList.put(codeValue, smdList);
								addView(codeValue, codeName, smdList);
								// Each branch of onPostExecute stops the progress dialog on its
								// own, after its other work.
								stopProgressDialog();
							}else{
								addView(codeValue, codeName, null);
								stopProgressDialog();
							}
						}else{
							stopProgressDialog();
							Toast.makeText(MedicalRecordPhotoDetailActivity.this, "加载图片失败！", Toast.LENGTH_LONG).show();
						}
					}else{
						stopProgressDialog();
						Toast.makeText(MedicalRecordPhotoDetailActivity.this, "加载图片失败！", Toast.LENGTH_LONG).show();
					}
				}
			}
		};
		task.execute();
	}
	
	/**
	 * 为一个类别添加标题和图片网格
	 * @param codeValue
	 * @param codeName
	 * @param smdList
	 */
	private void addView(final String codeValue,String codeName,ArrayList<ImageItem> smdList){
		
		getWindowManager().getDefaultDisplay().getWidth();
		// A null list, as passed by loadPhoto when it finds no records, becomes empty so the
		// adapter always gets a list.
		if(smdList == null){
			smdList = new ArrayList<ImageItem>();
		}
	//创建新的LinearLayout
		LinearLayout layout = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParams = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(getResources().getColor(R.color.white));
		// Layout margins are in pixels, as are the padding values below.
		layoutParams.setMargins (10, 10, 10, 10);
		layout.setLayoutParams(layoutParams);
		
		TextView tv = new TextView(this);
		final LinearLayout.LayoutParams lltv = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		tv.setText(codeName);
		tv.setTextSize(ResourceUtils.getXmlDef(this, R.dimen.textsize));
		tv.setLayoutParams(lltv);
		tv.setPadding(10, 10, 10, 10);
		tv.setVisibility(View.VISIBLE);
		tv.setTextColor(getResources().getColor(R.color.black));
		layout.addView(tv);
		
		//添加GridView
		GridViewForScrollView gridView = new GridViewForScrollView(this);
		final LinearLayout.LayoutParams llgv = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		gridView.setLayoutParams(llgv);
		gridView.setHorizontalSpacing(3);
		gridView.setPadding(10, 10, 10, 10);
		gridView.setNumColumns(4);
		gridView.setVerticalSpacing(5);
		layout.addView(gridView);
		
		photoLayout.addView(layout);
		
		// The field is overwritten on every call, so it keeps only the newest card's adapter,
		// while each grid keeps its own.
		photoAdapter = new PhotoDetailGridAdapter(smdList, this);
		gridView.setAdapter(photoAdapter);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageItem im = (ImageItem)parent.getItemAtPosition(position);

				Intent intent = new Intent(MedicalRecordPhotoDetailActivity.this,GalleryActivity.class);
				// No local path is passed; the gallery gets only the category code and document id
				// of the tapped item.
				intent.putExtra("imagePath", "");
				intent.putExtra("codevalue", codeValue);
				intent.putExtra("smdId", im.getSmdId());
				startActivity(intent);
			}
		});
	}
}
