package com.babyfunlib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures by URL into ImageViews off the UI thread, cached in memory and on disk.
 */
public class BitmapManager {

    private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    private static final ExecutorService pool = Executors.newFixedThreadPool(3);

    private static final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private Bitmap defaultBmp;

    public BitmapManager() {
    }

    public BitmapManager(Bitmap defaultBmp) {
        this.defaultBmp = defaultBmp;
    }

    public void loadBitmap(Context context, final String url, final ImageView imageView) {
        if (url == null || url.length() == 0) {
            showDefault(imageView);
            return;
        }
        imageViews.put(imageView, url);
        Bitmap bitmap = cache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        showDefault(imageView);
        final File file = cacheFile(context, url);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap loaded = load(url, file);
                if (loaded != null) {
                    cache.put(url, loaded);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded != null && url.equals(imageViews.get(imageView))) {
                            imageView.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

    public void clearBitmap(Context context, String url) {
        if (url == null) {
            return;
        }
        cache.remove(url);
        cacheFile(context, url).delete();
    }

    private void showDefault(ImageView imageView) {
        if (defaultBmp != null) {
            imageView.setImageBitmap(defaultBmp);
        }
    }

    private static File cacheFile(Context context, String url) {
        File dir = new File(context.getCacheDir(), "bitmaps");
        dir.mkdirs();
        return new File(dir, String.valueOf(url.hashCode()));
    }

    private static Bitmap load(String url, File file) {
        try {
            if (!file.exists()) {
                if (url.startsWith("http")) {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                } else {
                    return BitmapFactory.decodeFile(url.startsWith("file://") ? url.substring(7) : url);
                }
            }
            return BitmapFactory.decodeFile(file.getPath());
        } catch (Exception e) {
            file.delete();
            return null;
        }
    }
}
