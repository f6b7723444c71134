/*
 * Starts the camera, crop and album-picker activities for the host Activity and records each
 * output file's path and Uri in static fields of ImageBoss, where the result handling and
 * initCropIntent read them. openCamera and openCrop follow the same steps: check that external
 * storage is mounted, create the target folder if needed, create a new empty .jpg file named by
 * timestamp, store its path and Uri, then call startActivityForResult. openCrop depends on
 * initCropIntent. That method reads ImageBoss.PHOTO_ACTION to pick the source Uri, and it writes
 * the crop to Crop_Img_Uri, so that field must be set first. choosePhotoClick opens
 * ImagePickerActivity, and the request code depends on ImageBoss.IS_NEED_CROP.
 */
package com.belvirix.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.belvirix.util.photopicker.ImageBoss;
import com.belvirix.util.photopicker.ImagePickerActivity;

import java.io.File;

public class NewPopupWindow extends PopupWindow {
    private Activity activity;

    public NewPopupWindow(Context context, View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);//构造方法
        // The context must be an Activity because startActivityForResult is called on it; any
        // other Context makes this cast throw ClassCastException.
        this.activity = (Activity) context;
    }

    public void openCamera() {
        // If external storage is not mounted, the method shows a toast, logs and returns before
        // any folder or file is created.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(activity, "请检查您的SD卡设置", Toast.LENGTH_SHORT)
                    .show();
            Log.v("TestImageActivity", "创建文件下载目录失败，请检查您的SD卡设置");
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 创建file文件夹
        File file = new File(ImageBoss.CameraImgDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // 创建输出结果图片
        File imageFile = new File(ImageBoss.CameraImgDir, System.currentTimeMillis() + ".jpg");

        // The file name is the current time in milliseconds plus ".jpg". Any file already at that
        // name is deleted and an empty one is created, so the camera writes into a fresh file.
        if (imageFile.exists()) {
            imageFile.delete();
        }
        // If the file cannot be created, a toast shows the exception message and the camera is not
        // started, so the ImageBoss path and Uri keep their previous values.
        try {
            imageFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "保存图片失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        // These are stored before the camera launches so the result handling can find the captured
        // image and initCropIntent can use Camera_Img_Uri as a crop source.
        ImageBoss.Camera_Img_Path = imageFile.getPath();
        ImageBoss.Camera_Img_Uri = Uri.fromFile(imageFile);


        // EXTRA_OUTPUT tells the camera app to save the full image into this file; the result
        // comes back under request code ImageBoss.ACTION_CAMERA.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
        activity.startActivityForResult(intent, ImageBoss.ACTION_CAMERA);
    }

    public void openCrop() {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(activity, "请检查您的SD卡设置", Toast.LENGTH_SHORT)
                    .show();
            Log.v("TestImageActivity", "创建文件下载目录失败，请检查您的SD卡设置");
            return;
        }
        // 创建file文件夹
        File file = new File(ImageBoss.CroppedImgDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // 创建输出结果图片
        File imageFile = new File(ImageBoss.CroppedImgDir, System.currentTimeMillis() + ".jpg");

        if (imageFile.exists()) {
            imageFile.delete();
        }
        try {
            imageFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "保存图片失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        // Crop_Img_Uri must be set before initCropIntent runs, because that method passes it as
        // the crop output.
        ImageBoss.Crop_Img_Path = imageFile.getPath();
        ImageBoss.Crop_Img_Uri = Uri.fromFile(imageFile);

        // The request code is whatever ImageBoss.PHOTO_ACTION holds at launch time.
        activity.startActivityForResult(initCropIntent(), ImageBoss.PHOTO_ACTION);
    }

    public Intent initCropIntent() {
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri sourUri;
        // The camera image is the crop source only when PHOTO_ACTION equals ACTION_CAMERA_CROP;
        // every other value crops Album_Img_Uri.
        if (ImageBoss.PHOTO_ACTION == ImageBoss.ACTION_CAMERA_CROP) {
            sourUri = ImageBoss.Camera_Img_Uri;
        } else {
            sourUri = ImageBoss.Album_Img_Uri;
        }
        intent.setDataAndType(sourUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", ImageBoss.CROP_WIDTH); // 输出图片大小
        intent.putExtra("outputY", ImageBoss.CROP_HEIGHT);
        intent.putExtra("return-data", false); // 不直接返回图片数据
        // 设置图片的输出格式
        if (sourUri.toString().endsWith(".png")) {
            intent.putExtra("outputFormat", "PNG");
        } else {
            intent.putExtra("outputFormat", "JPEG");
        }
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("scale", true);

        intent.putExtra("noFaceDetection", true); // 关闭人脸识别
        // With return-data false, the cropped image is read back from this file, which openCrop
        // creates just before building the intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageBoss.Crop_Img_Uri);

        return intent;
    }

    public void choosePhotoClick() {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(activity, "请检查您的SD卡设置", Toast.LENGTH_SHORT)
                    .show();
        } else {
            Intent choosePhotoIntent = new Intent(activity, ImagePickerActivity.class);
            // When cropping is enabled, the picker result comes back under ACTION_ALBUM; otherwise
            // it uses the current PHOTO_ACTION.
            if (ImageBoss.IS_NEED_CROP) {
                activity.startActivityForResult(choosePhotoIntent, ImageBoss.ACTION_ALBUM);
            } else {
                activity.startActivityForResult(choosePhotoIntent, ImageBoss.PHOTO_ACTION);
            }
        }
    }
}
