/*
 * Launches the camera, the system crop screen and the in-app album picker for the Activity held by
 * a lazily created singleton, storing each target file in ImageBoss before starting. Callers must
 * give initContext an Activity first. Every launch goes through startActivityForResult, and its
 * request code decides which branch of ImageBoss.handleResult runs when the result arrives. Camera
 * shots and crops are written to timestamped files under external storage, and the crop intent
 * reads both its source URI and its output URI from ImageBoss.
 */
package com.belvirix.util.photopicker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.belvirix.helper.DialogHelper;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.UtilsTransActivity;

import java.io.File;
import java.util.List;

public class PhotoPickerHandler {

    /**
     * Set only through initContext. The launch methods use it for intents and toasts, so it must
     * be set before any of them run.
     */
    Activity activity;
    private PhotoPickerHandler() {
    }
    /**
     * Creates the instance on the first call and returns that same one afterwards, so the held
     * activity carries over between callers until it is replaced.
     */
    public static PhotoPickerHandler getInstance() {
        if (uniqueInstance == null)
            uniqueInstance = new PhotoPickerHandler();
        return uniqueInstance;
    }

    private static PhotoPickerHandler uniqueInstance = null;

    public void initContext(Context context) {
        if (activity != context) {
            // A Context that is not an Activity throws ClassCastException here.
            activity = (Activity) context;
        }
    }

    public void openCamera() {
        // Nothing is created or launched unless external storage is mounted; a toast says so
        // instead.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File Img_FileDir = new File(ImageBoss.CameraImgDir);

            if (!Img_FileDir.exists()) {
                Img_FileDir.mkdirs();
            }

            // The file is named by a millisecond timestamp. Any leftover file with that name is
            // deleted and an empty one created, so the camera has a target.
            File Img_File = new File(ImageBoss.CameraImgDir, String.valueOf(System.currentTimeMillis()) + ".jpg");

            if (Img_File.exists()) {
                Img_File.delete();
            }

            try {
                Img_File.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, "创建图片失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }

            // Path and URI are stored before launch because handleResult checks them when the
            // ACTION_CAMERA result returns, and initCropIntent uses the URI as the crop source.
            ImageBoss.Camera_Img_Path = Img_File.getPath();
            ImageBoss.Camera_Img_Uri = Uri.fromFile(Img_File);
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(Img_File));
            activity.startActivityForResult(getImageByCamera, ImageBoss.ACTION_CAMERA);
        } else {
            Toast.makeText(activity, "请检查您的SD卡设置", Toast.LENGTH_SHORT).show();
            Log.v("TestImageActivity", "创建文件下载目录失败，请检查您的SD卡设置");
        }
    }

    public void openCrop() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File Img_FileDir = new File(ImageBoss.CroppedImgDir);

            if (!Img_FileDir.exists()) {
                Img_FileDir.mkdirs();
            }

            File Img_File = new File(ImageBoss.CroppedImgDir, String.valueOf(System.currentTimeMillis()) + ".jpg");
            if (Img_File.exists()) {
                Img_File.delete();
            }
            try {
                Img_File.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, "保存图片失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }

            // The crop URI becomes the crop's EXTRA_OUTPUT. The path is what addImgUrlList records
            // once the crop returns.
            ImageBoss.Crop_Img_Path = Img_File.getPath();
            ImageBoss.Crop_Img_Uri = Uri.fromFile(Img_File);
            Intent cropIntent = initCropIntent();
            // When reached through handleResult, PHOTO_ACTION is ACTION_CAMERA_CROP or
            // ACTION_ALBUM_CROP, so the crop result lands in the matching case that calls
            // addImgUrlList.
            activity.startActivityForResult(cropIntent, ImageBoss.PHOTO_ACTION);

        } else {
            Toast.makeText(activity, "请检查您的SD卡设置", Toast.LENGTH_SHORT).show();
            Log.v("TestImageActivity", "创建文件下载目录失败，请检查您的SD卡设置");
        }
    }

	/**
	 * Looks up the MediaStore row whose DATA column equals path and builds its content URI from
	 * the _ID. If no row exists, it inserts one for the path and returns the URI the resolver
	 * gives back, which can be null.
	 */
	private Uri getImageContentUri(String path) {
        Cursor cursor = activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { path }, null);
        Uri uri;

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            uri = Uri.withAppendedPath(baseUri, "" + id);
        } else {
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.DATA, path);
            uri = activity.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        return uri;
    }

    public Intent initCropIntent() {
        Intent intent = new Intent("com.android.camera.action.CROP");
        
        Uri sourUri;
        
	    // A camera shot with crop requested crops the captured file; every other action crops the
	    // album image.
	    if (ImageBoss.PHOTO_ACTION == ImageBoss.ACTION_CAMERA_CROP) {
	    	sourUri = ImageBoss.Camera_Img_Uri ;
	    }else{
	    	sourUri = ImageBoss.Album_Img_Uri ;
	    }
 
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(sourUri, "image/*");
        // Asks for a square 1:1 crop scaled to CROP_WIDTH x CROP_HEIGHT (640x640), written to
        // Crop_Img_Uri rather than returned as data.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", ImageBoss.CROP_WIDTH);
        intent.putExtra("outputY", ImageBoss.CROP_HEIGHT);
        if(sourUri.toString().endsWith(".png")){
        	intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        }else{
        	intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        }
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageBoss.Crop_Img_Uri);
        return intent;
    }

    public void choosePhotoClick() {
        // request() returns before the user answers, so without the permission the album is
        // opened from onGranted, which calls this again once storage may be read.
        if (DeviceUtils.getSDKVersionCode() >= 23 && !PermissionUtils.isGranted("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE")) {
            PermissionUtils.permission("android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE").rationale(new PermissionUtils.OnRationaleListener() {
                @Override
                public void rationale(UtilsTransActivity activity, final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                    DialogHelper.showRationaleDialog(shouldRequest);
                }
            }).callback(new PermissionUtils.FullCallback() {
                @Override
                public void onGranted(List<String> permissionsGranted) {
                    LogUtils.d(permissionsGranted);
                    if (PermissionUtils.isGranted("android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        choosePhotoClick();
                    }
                }

                @Override
                public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                    // Only permanently denied permissions bring up the settings dialog; ordinary
                    // denials are just logged.
                    if (!permissionsDeniedForever.isEmpty()) {
                        DialogHelper.showOpenAppSettingDialog();
                    }
                    LogUtils.d(permissionsDeniedForever, permissionsDenied);
                }
            }).request();
            return;
        }

    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    		Intent albumIntent = new Intent(activity, ImagePickerActivity.class);
    		// When cropping is wanted, the album returns under ACTION_ALBUM so handleResult can
    		// start the crop; otherwise PHOTO_ACTION is used as the request code.
    		if(ImageBoss.IS_NEED_CROP){
    	    	activity.startActivityForResult(albumIntent, ImageBoss.ACTION_ALBUM);
    		}else{
        		activity.startActivityForResult(albumIntent, ImageBoss.PHOTO_ACTION);
    		}
    	} else {
    		 Toast.makeText(activity, "请检查您的SD卡设置", Toast.LENGTH_SHORT).show();
    	}

    }
}
