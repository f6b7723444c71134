/*
 * Holds the picker's process-wide state in static fields: the current action code, the camera,
 * album and crop paths and URIs, the output directories, and lists of selected paths, compressed
 * paths and bitmaps. PhotoPickerHandler writes paths here before it starts the camera or crop
 * screen. handleResult takes the activity result's request code and either chains into cropping or
 * adds the finished path through addImgUrlList. resetImgData puts every field back to its starting
 * value.
 */
package com.belvirix.util.photopicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

public class ImageBoss {
    public final static String CameraImgDir = Environment.getExternalStorageDirectory() + "/Babyfun/Photos/camera/";

    public static String Camera_Img_Path;
    public static Uri Camera_Img_Uri;
    public static String Album_Img_Path;
    public static Uri Album_Img_Uri;
    /**
     * Set by callers to one of the ACTION_ codes, with 0 meaning none. It also serves as the
     * request code for crop launches and for album launches without crop.
     */
    public static int PHOTO_ACTION = 0;
    public final static int ACTION_CAMERA = 1;
    public final static int ACTION_CAMERA_CROP = 2;
    public final static int ACTION_ALBUM_CROP = 3;
    public final static int ACTION_ALBUM = 4;
    public static boolean IS_NEED_CROP = false;

    public final static int CROP_WIDTH = 640;
    public final static int CROP_HEIGHT = 640;
    public static String Crop_Img_Path;
    public static Uri Crop_Img_Uri;
    public final static String CroppedImgDir = Environment.getExternalStorageDirectory() + "/Babyfun/Photos/cropped/";

    public final static String CompressedDir = Environment.getExternalStorageDirectory() + "/Babyfun/Photos/compressed/";
    
    public final static String RotatedImageDir = Environment.getExternalStorageDirectory() + "/Babyfun/Photos/rotated/";
    
    
    
    public static int max = 0 ;
    public static boolean act_bool = true ;
	
    /**
     * resetImgData recycles these bitmaps, so no entry may be used after a reset.
     */
    public static List<Bitmap> bitmapList = new ArrayList<Bitmap>() ;
    
    public static List<String> selectedImgUrlList = new ArrayList<String>() ;
	
    public static List<String> compressedImgUrlList = new ArrayList<String>() ;
    
    
    public static void resetImgData(){

    	PHOTO_ACTION = 0;
    	Camera_Img_Path = null ;
    	Camera_Img_Uri =  null ;
    	Album_Img_Path = null ; 
    	Album_Img_Uri = null;
    	IS_NEED_CROP = false  ;
    
    	Crop_Img_Path = null ;
    	Crop_Img_Uri = null;

    	max = 0;
    	
    	selectedImgUrlList.clear();
    
    	
    	compressedImgUrlList.clear();
    	
    	
    	// Each held bitmap is recycled before the list is cleared, freeing its pixel memory; null
    	// entries are skipped.
    	for (Bitmap bt :bitmapList){
    		if(bt!=null){
    			bt.recycle();
    		}
    	}
    	bitmapList.clear();
    	
    }
    
    public static void addImgUrlList(){
 	    // Caps the selection at 9 paths. ACTION_ALBUM or an unset action adds nothing.
 	    if(ImageBoss.selectedImgUrlList.size()<9){
             if (PHOTO_ACTION == ImageBoss.ACTION_CAMERA) {
                 ImageBoss.selectedImgUrlList.add(ImageBoss.Camera_Img_Path);            
             }else if (PHOTO_ACTION == ImageBoss.ACTION_CAMERA_CROP) {
                 ImageBoss.selectedImgUrlList.add(ImageBoss.Crop_Img_Path);   
             }else if (PHOTO_ACTION == ImageBoss.ACTION_ALBUM_CROP) {
                 ImageBoss.selectedImgUrlList.add(ImageBoss.Crop_Img_Path);   
             } 
    	}
    }
    
     
    public static void handleResult(Context mContext ,int requestCode){ 
    	
	    switch (requestCode) {
        
        case ACTION_CAMERA:

            // When cropping was requested, the crop screen starts only if openCamera stored both
            // path and URI. The crop result comes back later as ACTION_CAMERA_CROP.
            if (PHOTO_ACTION == ImageBoss.ACTION_CAMERA_CROP) {
                 if(ImageBoss.Camera_Img_Path!=null && ImageBoss.Camera_Img_Uri !=null){
                    PhotoPickerHandler.getInstance().initContext(mContext); 
                    PhotoPickerHandler.getInstance().openCrop();
                }
            }else{
            	
            	addImgUrlList();
            }
        	
            break;
            
            
        case ACTION_CAMERA_CROP:

        	addImgUrlList();
            
            break;
            
        case ACTION_ALBUM_CROP:

            addImgUrlList();
            
            break;
            
    	case ACTION_ALBUM:
    		// An album result leads anywhere only when cropping, and only if the album path and
    		// URI are already set.
    		if(PHOTO_ACTION == ImageBoss.ACTION_ALBUM_CROP){
    			if(ImageBoss.Album_Img_Path != null && ImageBoss.Album_Img_Uri != null){
	    			PhotoPickerHandler.getInstance().initContext(mContext); 
	    			PhotoPickerHandler.getInstance().openCrop();
    			}
    		}
    		
            break;

 	    }
    }
}
