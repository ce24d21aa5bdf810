/*
 * Lists health information entries, showing each one's creation date and title and loading its
 * image from the server by entry id. Callers can swap the backing list with setListData, and the
 * isDisease flag can be set and read. A private helper, getImg, can instead fetch the image as an
 * encoded string through HttpGetDataTask and decode it into a bitmap, using a fixed drawable when
 * the response fails.
 */
package com.dallerio.basic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dallerio.basic.bean.json.HealthInfo;
import com.dallerio.basic.bean.json.ReJson;
import com.dallerio.common.Constant;
import com.dallerio.jzUserPhone.R;
import com.dallerio.util.HttpGetDataTask;
import com.dallerio.util.ImageUtil;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.NaNN;
import com.dallerio.util.PropertiesUtil;
import com.dallerio.util.Utils;
import com.dallerio.view.ListViewForScrollView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 健康资讯
 */
public class HealthInfomationListAdapter extends BaseAdapter {
	/**
	 * Can be replaced through setListData. getCount and getView read whichever list is current, so
	 * the list must not be null.
	 */
	private List<HealthInfo> listData;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();//异步加载器

	protected DisplayImageOptions options;//配置类
	
	private Context mContext;//上下文
	
	private boolean isDisease;
	
	private ListViewForScrollView healthListview;//列表
	
	
	/**
	 * 健康资讯
	 * @param healthListview
	 * @param listData
	 * @param mContext
	 */
	public HealthInfomationListAdapter(ListViewForScrollView healthListview,List<HealthInfo> listData, Context mContext) {
		super();
		this.listData = listData;
		this.mContext = mContext;
		this.healthListview = healthListview;
	}

	public List<HealthInfo> getListData() {
		return listData;
	}

	public void setListData(List<HealthInfo> listData) {
		this.listData = listData;
	}

	public boolean isDisease() {
		return isDisease;
	}

	public void setDisease(boolean isDisease) {
		this.isDisease = isDisease;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call rather than reusing convertView.
		View view = LayoutInflater.from(mContext).inflate(R.layout.basic_healthinfo_listview_item, null);
		HealthInfo info = listData.get(position);
		TextView titleTV = (TextView)view.findViewById(R.id.TitleTextView);
		TextView dateTV = (TextView)view.findViewById(R.id.dateTextView);
		ImageView healthInfoImg = (ImageView) view.findViewById(R.id.healthInfoImg);
		
		// The image request below is a GET to SERVER_ROOT plus a fixed path. For entry id 42 it
		// ends "...?verbId=findImgByID&id=42&deviceType=android&contentType=image/png".
		dateTV.setText(info.getCreateDate());
		// 下载图片
		ImageUtil.loadImage(PropertiesUtil.getProperty("SERVER_ROOT")
				+ "/healthInformation.do?verbId=findImgByID&id="
						+ info.getId() + "&deviceType=" + "android"
						+ "&contentType=image/png", healthInfoImg, mContext);
		
		String title = info.getTitle();
		titleTV.setText(title);
		
		return view;
	}
	
	/**
	 * Posts verbId, id and deviceType to Constant.HTTP_SERVER + "/healthInformation.do" and sets
	 * the image from the parsed ReJson response.
	 */
	private void getImg(final ImageView healthInfoImg, String id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("verbId", "findImgByID");
		map.put("id", id);
		map.put("deviceType", "android");
		String httpUrl = Constant.HTTP_SERVER + "/healthInformation.do";
		// onPreExecute is overridden with an empty body, so no progress UI is shown while the
		// request runs.
		new HttpGetDataTask(httpUrl,map){
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected void onPostExecute(String result) {
				ReJson reJson = JsonUtils.fromJson(result, ReJson.class);
				// A response that is null or has flag "1" shows the u103 drawable instead of an
				// image.
				if (reJson == null || reJson.getFlag().equals("1")) {
					healthInfoImg.setImageResource(R.drawable.u103);
				} else {
					String photo = (String) reJson.getData();
					// When NaNN.isNotNull(photo) returns true the u103 drawable is shown.
					// Otherwise photo goes through Utils.hex2byte and ImageUtil.getBitmapFromByte
					// to build the bitmap.
					if(NaNN.isNotNull(photo)){
						healthInfoImg.setImageResource(R.drawable.u103);
					}else{
						byte[] photoByte = Utils.hex2byte(photo);
						Bitmap bitMap = ImageUtil.getBitmapFromByte(photoByte);
						healthInfoImg.setImageBitmap(bitMap);
					}
				}
			}
		}.execute();
	}
	
}
