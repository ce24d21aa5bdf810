/*
 * Shows images from URLs through the Universal Image Loader singleton, setting it up with default
 * settings on first use, and decodes raw image bytes into Bitmaps.
 */
package com.dallerio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.dallerio.jzUserPhone.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Loads images by URL with universal-image-loader, as BaseFragment.loadImage does.
 */
public class ImageUtil {

	public static void loadImage(String url, ImageView imageView, Context context) {
		// Uses separate drawables for loading, an empty URL and failure.
		display(url, imageView, context, R.drawable.ic_stub, R.drawable.ic_empty, R.drawable.ic_error);
	}

	public static void loadImage(ImageView imageView, String url, Context context) {
		// Same as the overload above, with the first two arguments swapped.
		loadImage(url, imageView, context);
	}

	/**
	 * The given drawable is shown while loading, for an empty url and on failure.
	 */
	public static void loadImage(String url, ImageView imageView, Context context, int defaultImage) {
		display(url, imageView, context, defaultImage, defaultImage, defaultImage);
	}

	private static void display(String url, ImageView imageView, Context context, int loading, int empty, int fail) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// displayImage throws if the loader was never configured, so it is set up once here; the
		// application context keeps any Activity out of the singleton.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		// Memory and disk caching avoid fetching again, EXIF orientation is applied, and RGB_565
		// uses two bytes per pixel instead of four, halving bitmap memory but giving up
		// transparency.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(loading)
				.showImageForEmptyUri(empty)
				.showImageOnFail(fail).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.displayImage(url, imageView, options);
	}

	/**
	 * Decodes image bytes; null or undecodable bytes give null.
	 */
	public static Bitmap getBitmapFromByte(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		// decodeByteArray returns null when the bytes are not in an image format Android can
		// decode.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
