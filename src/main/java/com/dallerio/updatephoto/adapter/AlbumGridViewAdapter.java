/*
 * Feeds a photo grid: each cell loads the image at an ImageItem path with Picasso as a 100x100
 * center-cropped thumbnail, and shows a toggle and a marker button that reflect whether that path
 * is in the selected list. The adapter only reads both lists; selecting is up to the
 * OnItemClickListener, which gets the toggle, the position, the new checked state and the marker
 * button. Changes to the lists appear when cells are rebound.
 */
package com.dallerio.updatephoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.squareup.picasso.Picasso;
import com.dallerio.updatephoto.bean.ImageItem;
import com.dallerio.updatephoto.util.Res;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册图片网格：每格一张缩略图和一个选择开关，已选的图片显示选中标记
 */
public class AlbumGridViewAdapter extends BaseAdapter {

	private Context mContext;
	/** 全部图片 */
	private ArrayList<ImageItem> dataList;
	/** 已选择的图片 */
	private List<ImageItem> selectedDataList;

	private OnItemClickListener mOnItemClickListener;

	public AlbumGridViewAdapter(Context c, ArrayList<ImageItem> dataList, List<ImageItem> selectedDataList) {
		mContext = c;
		// Keeps the caller's own lists rather than copies, so later changes to them are seen at
		// the next getView.
		this.dataList = dataList;
		this.selectedDataList = selectedDataList;
	}

	public interface OnItemClickListener {
		/**
		 * isChecked is the toggle state after the click has already flipped it.
		 */
		void onItemClick(ToggleButton toggleButton, int position, boolean isChecked, Button chooseBt);
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		ImageView imageView;
		ToggleButton toggleButton;
		Button choosetoggle;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// The grid reuses cells, so the holder and its click listener are made once per inflated
		// cell; the listener reads the position from the toggle's tag at click time, because the
		// same cell later shows other positions.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(Res.getLayoutID("plugin_camera_select_imageview"), parent, false);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(Res.getWidgetID("image_view"));
			viewHolder.toggleButton = (ToggleButton) convertView.findViewById(Res.getWidgetID("toggle_button"));
			viewHolder.choosetoggle = (Button) convertView.findViewById(Res.getWidgetID("choosedbt"));
			viewHolder.toggleButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(viewHolder.toggleButton, index,
								viewHolder.toggleButton.isChecked(), viewHolder.choosetoggle);
					}
				}
			});
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String path = dataList.get(position).getImagePath();
		// Picasso cancels any earlier request pending on this reused ImageView, and the same
		// drawable shows while loading and when loading fails, e.g. for a deleted file.
		Picasso.with(mContext).load(new File(path)).resize(100, 100).centerCrop()
				.placeholder(Res.getDrawableID("plugin_camera_no_pictures"))
				.error(Res.getDrawableID("plugin_camera_no_pictures"))
				.into(viewHolder.imageView);
		// Must be refreshed on every bind, since the click listener takes the position from this
		// tag.
		viewHolder.toggleButton.setTag(position);
		boolean isSelected = isSelected(path);
		// Both views are reset on every bind so a reused cell does not keep the previous image's
		// state; setChecked does not fire the OnClickListener, so this never reports a click.
		viewHolder.toggleButton.setChecked(isSelected);
		viewHolder.choosetoggle.setVisibility(isSelected ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/**
	 * 按路径判断是否已选
	 */
	private boolean isSelected(String path) {
		// Matches by path, not by object identity, so items built elsewhere with the same path
		// count as selected; a null path never matches. Each cell does a linear scan, so the cost
		// grows with the size of the selection.
		for (ImageItem im : selectedDataList) {
			if (path != null && path.equals(im.getImagePath())) {
				return true;
			}
		}
		return false;
	}
}
