/*
 * Fills a grid of home menu entries, each cell showing the entry's text and an icon. An empty icon
 * path shows the basic_home_add drawable. Any other path is loaded asynchronously by Universal
 * Image Loader from Constant.SERVER_ROOT plus the path, with memory and disk caching and loading,
 * empty and error placeholders. Cells are recycled through a ViewHolder kept in the view's tag.
 * The four-argument constructor also stores a flag and a RemoveItemCallBack, and the flag can be
 * changed later through setFlag.
 */
package com.dallerio.basic.adapter;

import android.annotation.SuppressLint;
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
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dallerio.basic.bean.json.MenuHomeDetail;
import com.dallerio.common.Constant;
import com.dallerio.jzUserPhone.R;
import com.dallerio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单管理
 */
public class MyGridViewAdapter extends BaseAdapter {
	private Context mContext;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();//异步图片加载器

	protected DisplayImageOptions options;//配置类
	
	/**
	 * The empty list set here is overwritten by both constructors with the caller's list, and
	 * getListData returns that same list.
	 */
	private List<MenuHomeDetail> listData = new ArrayList<MenuHomeDetail>();
	
	private boolean flag;
	
	private RemoveItemCallBack removeCallBack;
	
	public interface RemoveItemCallBack{
		public void removeCallBack(int position);
	}
	
	public MyGridViewAdapter(List<MenuHomeDetail> listData, Context mContext) {
		this.listData = listData;
		this.mContext = mContext;
	}
	
	public MyGridViewAdapter(List<MenuHomeDetail> listData, Context mContext,boolean flag,RemoveItemCallBack removeCallBack) {
		this.listData = listData;
		this.mContext = mContext;
		this.flag = flag;
		this.removeCallBack = removeCallBack;
	}
	
	public void setFlag(boolean flag){
		this.flag = flag;
	}

	public List<MenuHomeDetail> getListData() {
		return listData;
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

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final int location = position;
		ViewHolder holder;
		// Inflates and looks up views only when no recycled cell is supplied. A reused cell gets
		// its holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.basic_dictgridviewadapter_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.headimage);
			holder.textView = (TextView) convertView.findViewById(R.id.gridview_textview);
			// Holds the position the cell was first built for. It is not updated when the cell is
			// reused for another position.
			holder.position = location;
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Visibility is reset on every bind, so a recycled cell is shown whatever state it was
		// left in.
		convertView.setVisibility(View.VISIBLE);
		
		MenuHomeDetail mb = listData.get(position);
		
		if(StringUtil.isEmpty(mb.getMenuIcon())){
			holder.imageView.setImageResource(R.drawable.basic_home_add);
		}else{
			loadImage(mb.getMenuIcon(), holder.imageView);
		}
		
		holder.textView.setText(mb.getMenuDetail());
		 
		return convertView;
	}

	private void loadImage(String url, final ImageView imageView) {
		// Re-runs the loader's init and rebuilds the display options on every icon load.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_stub)//设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.ic_empty)//设置图片Uri为空或是错误的的时候显示的图片
		.showImageOnFail(R.drawable.ic_error)//设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)//设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)//是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
		.build();//构建完成
		// The icon path is appended directly to SERVER_ROOT with no separator, so the path must
		// carry any leading slash it needs.
		String s = Constant.SERVER_ROOT+url;
		imageLoader.displayImage(s, imageView, options);
	}
	
	static class ViewHolder{
		ImageView imageView;
		TextView textView;
		int position;
	}
	
}
