/*
 * Shows a single photo. When the intent's imagePath passes NaNN.isNotNull, the local file is
 * loaded with Picasso; otherwise the image is fetched from the server by smdId through
 * ImageUtil.loadImage, which is also given tj_default_photos. The screen adds itself to
 * PublicWay.activityList on creation.
 */
package com.dallerio.updatephoto.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.dallerio.jzUserPhone.R;
import com.dallerio.updatephoto.bean.PublicWay;
import com.dallerio.updatephoto.util.Res;
import com.dallerio.util.ImageUtil;
import com.dallerio.util.NaNN;
import com.dallerio.util.PropertiesUtil;

import java.io.File;

public class GalleryActivity extends Activity{
	
	private ImageView photoImg;
	
	private String codevalue;
	
	private Bitmap bitmap;
	
	private String smdId;
	
	private String imagePath;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.getLayoutID("plugin_camera_gallery1"));
		PublicWay.activityList.add(GalleryActivity.this);
		
		codevalue = getIntent().getStringExtra("codevalue");
		smdId =  getIntent().getStringExtra("smdId");
		imagePath= getIntent().getStringExtra("imagePath");
		
		photoImg = (ImageView)findViewById(R.id.PhotoImg);
		if(NaNN.isNotNull(imagePath)){
			Picasso.with(this).load(new File(imagePath)).into(photoImg);
		}else{
			// 从服务器加载图片
			ImageUtil.loadImage(PropertiesUtil.getProperty("SERVER_ROOT")
					+ "/medicalRecord.do?verbId=findImgByID&id=" + smdId
					+ "&deviceType=" + "android" + "&contentType=image/png", photoImg,
					getApplicationContext(),R.drawable.tj_default_photos);
			
		}
	}
	

	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
		}
		// Back is consumed here; other keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	  
}
