/*
 * Decodes image files into memory-bounded Bitmaps for the photo picker. Each entry point picks a
 * size limit and goes one of two ways. compressImg subsamples with reckonThumbnail, rotates by the
 * EXIF angle from readPictureDegree through rotateBitmap, and can also save an 80-quality JPEG
 * copy. resizeBitmap first copies the image into ImageBoss.RotatedImageDir and decodes that copy.
 * Saved JPEG copies go to ImageBoss.CompressedDir, and their paths are added to the shared
 * ImageBoss.compressedImgUrlList, which ImageBoss.resetImgData clears.
 */
package com.belvirix.util.photopicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.format.Time;

import com.belvirix.util.camerapicker.FileUtil;
import com.belvirix.util.camerapicker.OutOfMemoryHandler;
import com.belvirix.util.camerapicker.PhotoUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Bimp {
	
	
	public static Bitmap getCompressBmpSmaller800(Context context,String path) throws IOException {
		return resizeBitmap(context,path, 800, 800);
		
	}

	
	
	public static Bitmap getCompressedGridBmp(Context context,String path) throws IOException {
		return resizeBitmap(context,path, 256, 200);
 	}
	
	public static Bitmap getCompressedSmallBmp(Context context,String path) throws IOException {
		return compressImg(path, null , 140, 140);

	}
	
	
	public static Bitmap getCompressedBigBmp(Context context,String path) throws IOException {
		// getFile can return null, and compressImg then skips saving and returns only the rotated
		// bitmap.
		return compressImg(path, getFile(), 480, 800);//存到另外的文件

	}

	
	public static Bitmap getCompressedHeadBmp(Context context,String path) throws IOException {
		return compressImg(path, null , 640, 640);

	}
	
	 /**
     * 根据路径获得图片，并按照给定宽高进行压缩；aFile 不为空时另存为 JPEG
     *
     * @param filePath
     * @param aFile
     * @return bitmap
     */
	public static Bitmap compressImg(String filePath,File aFile,int widthLimit , int heightLimit)
            throws FileNotFoundException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // This first pass decodes bounds only: it fills outWidth and outHeight without allocating
        // pixels, so myBitmap is null here.
        opts.inJustDecodeBounds = true;
        Bitmap myBitmap = BitmapFactory.decodeFile(filePath, opts);
        opts.inJustDecodeBounds = false;
        int ratio = reckonThumbnail(opts.outWidth, opts.outHeight, widthLimit, heightLimit);
        
        opts.inSampleSize = ratio;
        // A missing file throws FileNotFoundException out of the method here, before either try
        // block.
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(filePath))); //read data
        try {
            myBitmap = BitmapFactory.decodeStream(bis, null, opts);
            myBitmap = rotateBitmap(readPictureDegree(filePath), myBitmap);
            bis.close();
            // Without a target file the method ends here. A null result here comes from a failed
            // decode or a failed rotation.
            if (aFile == null) {
                return myBitmap;
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        try {
        	ByteArrayOutputStream baos = new ByteArrayOutputStream();
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            byte[] bytes = baos.toByteArray();
            FileOutputStream fos = new FileOutputStream(aFile);
            fos.write(bytes);
            
            // The path is recorded as soon as the bytes are written. If flush or close then
            // throws, the entry stays in the list but the method returns null.
            ImageBoss.compressedImgUrlList.add(aFile.getAbsolutePath());
            
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            myBitmap = null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return myBitmap;
    }
    
    /**
     * The first condition reduces to oldWidth > newWidth, so width wins. For example, 3000x2000
     * against 480x800 gives 3000/480 = 6.25, truncated to 6, even though height alone would give
     * 2. Height is used only when the width already fits, and the ratio is never below 1.
     */
    public static int reckonThumbnail(int oldWidth, int oldHeight, int newWidth, int newHeight) {
        if ((oldHeight > newHeight && oldWidth > newWidth) || (oldHeight <= newHeight && oldWidth > newWidth)) {
            int be = (int) (oldWidth / (float) newWidth);
            if (be <= 1)
                be = 1;
            return be;
        } else if (oldHeight > newHeight && oldWidth <= newWidth) {
            int be = (int) (oldHeight / (float) newHeight);
            if (be <= 1)
                be = 1;
            return be;
        }
        return 1;
    }

    /**
     * Maps the EXIF orientation tag to a rotation angle. Mirrored orientations, a missing tag or
     * an unreadable file all give 0.
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Angle 0 returns source itself. Otherwise a rotated copy is made and source is recycled, so
     * callers must stop using it. If the copy fails the result is null and source is not recycled.
     */
    public static Bitmap rotateBitmap(int angle ,Bitmap source) {
        Bitmap bitmap = source;
        if (angle != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            bitmap = null;
            try {
                bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
                source.recycle();
            }catch (Exception e){
                e.printStackTrace();
            }catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
    
    private static File getFile(){
    	
    	Time localTime = new Time();
		localTime.setToNow() ;
		
		// A random suffix from 0 to 9999 keeps names apart when several files are made within the
		// same second.
		int suffix = (int) (Math.random() * 10000);
		
		String fileName = localTime.format("%Y%m%d%H%M%S") + "_"+suffix+".jpg";
		
		File file = null;
		
		try {
			file = new File(ImageBoss.CompressedDir , fileName);
			// Creates ImageBoss.CompressedDir on first use so the later FileOutputStream can open
			// the file.
			if (!file.getParentFile().exists()) {
		        file.getParentFile().mkdirs();
		    }
 		} catch ( Exception e) {
 			e.printStackTrace();
 			file = null;
 		} 
		
 		return file;
    }
    
	 
    /**
     * 将图片转存到旋转目录后，按目标宽高解码
     */
	public static Bitmap resizeBitmap(Context context ,String path, int targetWidth, int targetHeight) throws IOException {
 
		 // Makes sure RotatedImageDir exists before it is passed to PhotoUtils.newImagePath.
		 FileUtil.createFileDir(ImageBoss.RotatedImageDir) ;
		 
		 String mRealAlbumImagePath = PhotoUtils.newImagePath(context, path, ImageBoss.RotatedImageDir);
		 
		 BufferedInputStream bis = new BufferedInputStream(new FileInputStream(
				 new File(mRealAlbumImagePath)));
		 
		 BitmapFactory.Options opts = new BitmapFactory.Options();
		 opts.inJustDecodeBounds = true;
		 try {
		     BitmapFactory.decodeStream(bis, null, opts);
		 }catch (Exception e){
		     e.printStackTrace();
		 }
		 
		 bis.close();
		 
		 int i = 0;
		 Bitmap bitmap = null;
		 int maxWidth = 1000;
		 int maxHeight = 1000;
		 
		 // Finds the smallest shift i that brings both sides to 1000 or below. For example,
		 // 4000x3000 needs i = 2 (1000x750), which gives inSampleSize 4.
		 for (; opts.outWidth >> i > maxWidth || opts.outHeight >> i > maxHeight; i++) {
			 ;
		 }
		 
		 BufferedInputStream bis2 = new BufferedInputStream(new FileInputStream(
		             new File(path))); //read data
		 
		 opts.inSampleSize = (int) Math.pow(2.0D, i);
		 opts.inJustDecodeBounds = false;
		 
		 try{
			
			// The result is decoded from the bytes OutOfMemoryHandler.decodeBitmap returns for the
			// copied path at the target size. Any exception or OutOfMemoryError leaves it null.
			byte[] bitmapByte = OutOfMemoryHandler.decodeBitmap(mRealAlbumImagePath, targetWidth,
                 targetHeight);
			bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0,bitmapByte.length);
			 
		 }catch(OutOfMemoryError e){
			 e.printStackTrace();
		 }catch(Exception e){
			 e.printStackTrace();
		 }
		 
		 return bitmap ;
		 
 	}
 	
	
	/**
	 * Decodes at full resolution and returns null when the file is missing or memory runs out.
	 */
	public static Bitmap getBitmap(Context context ,String path){
		Bitmap bitmap = null;
		FileInputStream fis = null;
		BitmapFactory.Options ops = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, which halves memory but drops
		// alpha.
		ops.inPreferredConfig = Bitmap.Config.RGB_565;
		try {
		 	fis = new FileInputStream(path);
		 	bitmap = BitmapFactory.decodeStream(fis, null, ops);
		      
		  } catch (FileNotFoundException e) {
 			  e.printStackTrace();
		  } catch(OutOfMemoryError e){
			   e.printStackTrace();
		  }finally{
 			  try {
				fis.close();
			  } catch (Exception e) {
			  }
		  }
		 
		 return bitmap;
 	 }

 	

  	
}
