package com.belvirix.util.camerapicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belvirix.util.photopicker.Bimp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Copies of photos.
 */
public class PhotoUtils {

    /**
     * Saves the photo upright (turned as its EXIF says) as a new JPEG in destDir.
     *
     * @return the new file's path
     */
    public static String newImagePath(Context context, String srcPath, String destDir) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        if (bitmap == null) {
            throw new IOException("not a picture: " + srcPath);
        }
        int degree = Bimp.readPictureDegree(srcPath);
        if (degree != 0) {
            bitmap = Bimp.rotateBitmap(degree, bitmap);
        }
        File out = new File(destDir, System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } finally {
            fos.close();
        }
        return out.getPath();
    }
}
