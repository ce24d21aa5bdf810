/*
 * Reads every image row from MediaStore and groups the rows by album bucket id, caching the
 * grouping in a single shared instance. init must run before the first getImagesBucketList,
 * because the query uses the ContentResolver it stores. Later calls reuse the cache unless refresh
 * is true.
 */
package com.dallerio.updatephoto.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.dallerio.updatephoto.bean.ImageBucket;
import com.dallerio.updatephoto.bean.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从MediaStore读取手机里的图片，按相册分组
 */
public class AlbumHelper {

	private static AlbumHelper instance;

	private ContentResolver cr;

	/** 相册缓存，key为相册id */
	private Map<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();

	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		cr = context.getContentResolver();
	}

	/**
	 * 读取图片，最新的在前
	 */
	private void buildImagesBucketList() {
		// Clearing first makes a refresh replace the cache instead of adding duplicate images.
		bucketList.clear();
		String[] columns = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID };
		// Sorted by newest change first; the LinkedHashMap keeps buckets in the order their first
		// image appears, so the album holding the most recent image comes first.
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cur != null) {
			while (cur.moveToNext()) {
				String path = cur.getString(1);
				// Rows without a file path are skipped, since the grid loads thumbnails by path.
				if (path == null) {
					continue;
				}
				String bucketId = cur.getString(2);
				// LinkedHashMap accepts a null key, so images without a bucket id share one
				// bucket.
				ImageBucket bucket = bucketList.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.imageList = new ArrayList<ImageItem>();
					bucketList.put(bucketId, bucket);
				}
				ImageItem imageItem = new ImageItem();
				imageItem.setImageId(cur.getString(0));
				imageItem.setImagePath(path);
				bucket.imageList.add(imageItem);
			}
			cur.close();
		}
		// Set even when the query returned null, so an empty result stays cached until a refresh.
		hasBuildImagesBucketList = true;
	}

	/**
	 * 取相册列表
	 * @param refresh true:重新读取
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// The list is new on each call, but the buckets and their image lists are the cached
		// objects themselves.
		return new ArrayList<ImageBucket>(bucketList.values());
	}
}
