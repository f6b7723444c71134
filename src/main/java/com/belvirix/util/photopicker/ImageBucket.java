/*
 * Groups image items under one bucket name with a count.
 */
package com.belvirix.util.photopicker;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
