/*
 * Serializable record of one image: id, thumbnail path, image path and selection flag.
 */
package com.belvirix.util.photopicker;

import java.io.Serializable;

public class ImageItem implements Serializable {
	
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;

}
