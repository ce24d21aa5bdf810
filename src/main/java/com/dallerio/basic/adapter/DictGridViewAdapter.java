/*
 * Supplies grid cells for menu dictionary entries, each with an icon and the menu name. The
 * constructor initialises the shared ImageLoader singleton and builds one set of display options
 * that every cell's load reuses. getView then either shows the empty-icon drawable or starts an
 * asynchronous load of the icon from the server.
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
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dallerio.basic.bean.json.MenuDictDetail;
import com.dallerio.common.Constant;
import com.dallerio.jzUserPhone.R;
import com.dallerio.util.StringUtil;

import java.util.List;

/**
 * 分类菜单
 */
public class DictGridViewAdapter extends BaseAdapter {
	private Context mContext;

	protected ImageLoader imageLoader = ImageLoader.getInstance();//异步图片加载器

	protected DisplayImageOptions options;//配置类

	private List<MenuDictDetail> listData;

	public DictGridViewAdapter(List<MenuDictDetail> listData, Context mContext) {
		this.listData = listData;
		this.mContext = mContext;
		// Initialises the process-wide ImageLoader with a default configuration, which has to
		// happen before displayImage is called in getView.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		// Loaded icons are cached in memory and on disk, rotated by their EXIF data, and decoded
		// as RGB_565, which uses two bytes per pixel and has no alpha.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_stub)//设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.ic_empty)//设置图片Uri为空或是错误的的时候显示的图片
		.showImageOnFail(R.drawable.ic_error)//设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.basic_dictgridviewadapter_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.headimage);
			holder.textView = (TextView) convertView.findViewById(R.id.gridview_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MenuDictDetail md = listData.get(position);
		// 图标是相对SERVER_ROOT的路径，为空时显示默认图
		if (StringUtil.isEmpty(md.getMenuIcon())) {
			holder.imageView.setImageResource(R.drawable.ic_empty);
		} else {
			// The path is appended to SERVER_ROOT as it is, with no separator added, so a root
			// that ends without a slash needs an icon path that starts with one.
			imageLoader.displayImage(Constant.SERVER_ROOT + md.getMenuIcon(), holder.imageView, options);
		}
		holder.textView.setText(md.getMenuDetail());
		return convertView;
	}

	static class ViewHolder {
		ImageView imageView;
		TextView textView;
	}
}
