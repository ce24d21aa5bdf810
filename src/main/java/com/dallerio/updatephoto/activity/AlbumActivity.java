/*
 * Lets the user pick up to PublicWay.num photos from the device's image buckets for one key,
 * codevalue, and keeps the picks in the shared Bimp.mapList under that key. onCreate restores
 * earlier picks for the key into codeList. init loads every bucket's images into dataList and
 * wires the grid and buttons. initListener reacts to each grid toggle by adding or removing an
 * ImageItem in both codeList and the map list. getListCount reads the map list, not codeList, so
 * the "finish(n/max)" label follows what the map holds; both buttons only finish the screen, since
 * each pick is already stored in Bimp.mapList when it is made.
 */
package com.dallerio.updatephoto.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dallerio.jzUserPhone.R;
import com.dallerio.updatephoto.adapter.AlbumGridViewAdapter;
import com.dallerio.updatephoto.bean.ImageBucket;
import com.dallerio.updatephoto.bean.ImageItem;
import com.dallerio.updatephoto.bean.PublicWay;
import com.dallerio.updatephoto.util.AlbumHelper;
import com.dallerio.updatephoto.util.Bimp;
import com.dallerio.updatephoto.util.Res;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 这个是用于进行图片浏览时的界面
 *
 */
public class AlbumActivity extends Activity{
	//显示手机里的所有图片的列表控件
	private GridView gridView;
	//当手机里没有图片时，提示用户没有图片的控件
	private TextView tv;
	//返回按钮
	private Button cancel;
	//完成按钮
	private Button okButton;

	private Intent intent;
	//上下文
	private Context mContext;

	//展示适配器
	private AlbumGridViewAdapter gridImageAdapter;
	 
	private AlbumHelper helper;
	/**
	 * Set by init to the buckets AlbumHelper returns; being static, it outlives this activity
	 * instance.
	 */
	public static List<ImageBucket> contentList;
	
	/**
	 * All images of all buckets, flattened in bucket order; a grid position is an index into this
	 * list.
	 */
	private ArrayList<ImageItem> dataList;
	//标记当前图片保存在内存中的key
	private String codevalue;
	
	/**
	 * Copied, together with codevalue, onto every ImageItem created when a grid cell is checked.
	 */
	private String codedisplayname;

	public List<ImageItem> updateList = new ArrayList<ImageItem>();
	
	//已选择的图片列表
	private List<ImageItem> codeList = new ArrayList<ImageItem>();

	private boolean isUpdate;
	
	/**
	 * Decoded in onCreate; static, so the instance created last replaces it, and onDestroy of any
	 * instance recycles the one currently held.
	 */
	public static Bitmap bitmap;

	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.getLayoutID("plugin_camera_album1"));
		PublicWay.activityList.add(this);
		// codevalue keys this screen's selection in Bimp.mapList; every read and write of the map
		// uses it.
		codevalue = getIntent().getStringExtra("codevalue");
		codedisplayname = getIntent().getStringExtra("codedisplayname");
		isUpdate = getIntent().getBooleanExtra("isUpdate", false);
		mContext = this;
		//没有图片资源时默认图标
		bitmap = BitmapFactory.decodeResource(getResources(), Res.getDrawableID("plugin_camera_no_pictures"));
		// Restores an earlier selection: each item under codevalue gets a bitmap decoded from its
		// path if it lacks one, and all items except isAddPhoto entries are copied into codeList.
		// codeList is then a different list from the one stored in the map, which is why the click
		// handler may have to add to both.
		Map<String,List<ImageItem>> mp = Bimp.mapList;
		
		List<ImageItem> list = null;
		if(mp != null){
			list = mp.get(codevalue);
			if(list != null && list.size()>0){
				for(ImageItem im : list){
					if(im.getBitmap() == null){
						im.setBitmap(Bimp.getBitmapByPath(im.getImagePath()));
					}
					
					if(!im.isAddPhoto){
						codeList.add(im);
					}
				}
			}
		}
		
		
		// init must run before initListener and isShowOkBt, because both use gridImageAdapter and
		// okButton, which init assigns.
		init();
		initListener();
		 
		isShowOkBt();
	}

	private void init() {
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		contentList = helper.getImagesBucketList(false);
		dataList = new ArrayList<ImageItem>();
		for(int i = 0;i<contentList.size();i++){
			dataList.addAll( contentList.get(i).imageList );
		}
		cancel = (Button) findViewById(Res.getWidgetID("cancel"));
		cancel.setOnClickListener(new CancelListener());
		intent = getIntent();
		intent.getExtras();
		gridView = (GridView) findViewById(Res.getWidgetID("myGrid"));
		// The adapter receives the same codeList object this activity later adds to and removes
		// from.
		gridImageAdapter = new AlbumGridViewAdapter(this,dataList,codeList);
		gridView.setAdapter(gridImageAdapter);
		tv = (TextView) findViewById(Res.getWidgetID("myText"));
		gridView.setEmptyView(tv);
		okButton = (Button) findViewById(Res.getWidgetID("ok_button"));
		int num = getListCount();
		okButton.setText(Res.getString("finish") + "(" + num + "/"+ PublicWay.num+")");
	}

	private void initListener() {
		gridImageAdapter.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {
			
			public void onItemClick(ToggleButton toggleButton, int position, boolean isChecked,
					Button chooseBt) {
				// A fresh ImageItem is built on every click, so removal matches selected items by
				// image path rather than by identity.
				ImageItem imgItem = new ImageItem();
				String imgPath = dataList.get(position).getImagePath();
				imgItem.setImagePath(imgPath);
				imgItem.setCodevalue(codevalue);
				imgItem.setCodedisplayname(codedisplayname);
				int num = getListCount();
				//添加
				if( isChecked ){
					//已经选择的图片不能超过允许数目
					if(num >= PublicWay.num){
						toggleButton.setChecked(false);
						chooseBt.setVisibility(View.GONE);
						removeCodeList(imgItem);
						Toast.makeText(AlbumActivity.this, Res.getString("only_choose_num"), 200).show();
						return;
					}
					
					chooseBt.setVisibility(View.VISIBLE);
					// 将图片加入到缓存Map中
					codeList.add(imgItem);
					// If no list exists for the key, codeList itself becomes the map's list, so
					// later adds to codeList already appear there. If a different list is stored,
					// as after onCreate restored one, the item is added to that list as well.
					if( Bimp.mapList.get(codevalue) == null ){
						Bimp.mapList.put(codevalue, codeList);
					}else if( Bimp.mapList.get(codevalue) != codeList ){
						Bimp.mapList.get(codevalue).add(imgItem);
					}
					num = getListCount();
					okButton.setText( Res.getString("finish") + "(" + num + "/"+ PublicWay.num+")");
				}else{
					removeCodeList(imgItem);
					chooseBt.setVisibility(View.GONE);
					num = getListCount();
					okButton.setText( Res.getString("finish") + "(" + num + "/"+ PublicWay.num+")");
				}
				isShowOkBt();
			}
		});
		okButton.setOnClickListener( new AlbumSendListener() );
	}

 
	
	/**
	 * Counts entries under codevalue in Bimp.mapList that are not isAddPhoto. For example, 3
	 * photos plus an add-photo entry give 3, and no list gives 0.
	 */
	private int getListCount(){
		int num = 0;
		 
		List<ImageItem> list = Bimp.mapList.get(codevalue);
		
		if(list != null && list.size()>0){
			for(ImageItem im : list){
				if( im.isAddPhoto == false){
					num++;
				}
			}
		}
		return num;
	}
	
	
	private void removeCodeList(ImageItem imgItem){
		if( codeList != null && codeList.size()>0 ){
			// Walks backwards so that removing an element does not shift one not yet visited;
			// every entry with the same path is removed from both codeList and the map list.
			for(int i = codeList.size() - 1;i>-1;i--){
				ImageItem im = codeList.get(i);
				if( im.getImagePath() != null  &&  im.getImagePath().equals(imgItem.getImagePath()) ){
					codeList.remove(im);
					Bimp.mapList.get(codevalue).remove(im);
				}
			}
		}
		int num = getListCount();
		okButton.setText( Res.getString("finish") + "(" + num + "/"+ PublicWay.num+")");
	}
	
	 
	

	/**
	 * 
	 * @param imageItem 要删除的图片
	 * @return 始终返回false
	 */
	private boolean removeOneData(ImageItem imageItem){
		
		if(codeList!=null&&codeList.size()>0){
			for(ImageItem im : codeList){
				if( im.getImagePath().equals(imageItem.getImagePath()) ){
					codeList.remove(im);
					Bimp.mapList.get(codevalue).remove(im);
				}
				
			}
			return false;
		}
		
		return false;
	}
	
	/**
	 * The button is clickable and white only while codeList has items; otherwise it is unclickable
	 * and grey. The label is refreshed in both cases.
	 */
	public void isShowOkBt() {
		if (codeList.size() > 0) {
			int num = getListCount();
			okButton.setText( Res.getString("finish") + "(" + num + "/"+ PublicWay.num+")");
			okButton.setPressed(true);
			okButton.setClickable(true);
			okButton.setTextColor(Color.WHITE);
		} else {
			int num = getListCount();
			okButton.setText( Res.getString("finish") + "(" + num + "/"+ PublicWay.num+")");
			okButton.setPressed(false);
			okButton.setClickable(false);
			okButton.setTextColor(Color.parseColor("#E1E0DE"));
		}
	}


	 

	private class CancelListener implements View.OnClickListener {//取消按钮的监听
		public void onClick(View v) {
			overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
			finish();
		}

	}

	private class AlbumSendListener implements View.OnClickListener {
		public void onClick(View v) {
			overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
			finish();
		}

	}

	 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		public void onReceive(Context context, Intent intent) {
			gridImageAdapter.notifyDataSetChanged();
		}
	};
	

	/**
	 * Re-reads Bimp.mapList for the label and button state on returning to this screen.
	 */
	@Override
	protected void onRestart() {
		isShowOkBt();
		super.onRestart();
	}

	/**
	 * Recycles the static bitmap decoded in onCreate before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		if( bitmap != null && !bitmap.isRecycled() ){
			bitmap.recycle();
		}
		super.onDestroy();
	}
	
}
