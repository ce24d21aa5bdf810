/*
 * Holds one album's images, filled by AlbumHelper newest first.
 */
package com.dallerio.updatephoto.bean;

import java.util.List;

/**
 *类名: ImageBucket.java
 *功能描述:相册
 */
public class ImageBucket {

	public List<ImageItem> imageList;

}
