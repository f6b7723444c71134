package com.babyfunlib.utils.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks the version file at the given URL against the installed versionCode, offers a newer APK,
 * downloads and installs it. The state callback hears what happened.
 */
public class UpdateManager {

    /** the installed version is the newest */
    public static final int UPDATE_NO_NEED = 0;
    /** no update: the check failed or the user declined */
    public static final int UPDATE_CANCELED = 1;
    /** the download failed */
    public static final int UPDATE_ERROR = 2;
    /** a newer version is offered */
    public static final int UPDATE_OFFERED = 3;
    /** the download started */
    public static final int UPDATE_DOWNLOADING = 4;
    /** the download finished and the installer was opened */
    public static final int UPDATE_DOWNLOADED = 5;

    public interface StateChangeCallback {
        void change(int state);
    }

    private static UpdateManager updateManager;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private String versionUrl;

    private String appName = "app";

    private StateChangeCallback stateChangeCallback;

    private UpdateManager() {
    }

    public static synchronized UpdateManager getUpdateManager() {
        if (updateManager == null) {
            updateManager = new UpdateManager();
        }
        return updateManager;
    }

    public void SetVersionUrl(String versionUrl) {
        this.versionUrl = versionUrl;
    }

    public void SetAppName(String appName) {
        this.appName = appName;
    }

    public void setStateChangeCallback(StateChangeCallback callback) {
        this.stateChangeCallback = callback;
    }

    public void resetStateCallback() {
        this.stateChangeCallback = null;
    }

    private void notifyState(int state) {
        StateChangeCallback callback = stateChangeCallback;
        if (callback != null) {
            callback.change(state);
        }
    }

    /**
     * @param isShowMsg true when the user asked: show the progress and say when there is nothing new
     */
    public void checkAppUpdate(final Context context, final boolean isShowMsg) {
        final ProgressDialog dialog = isShowMsg ? ProgressDialog.show(context, null, "正在检测，请稍后...", true, true) : null;
        final String url = versionUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String xml = null;
                try {
                    xml = new String(get(url), "UTF-8");
                } catch (Exception e) {
                    // handled below: no version information
                }
                final String versionXml = xml;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        onVersion(context, isShowMsg, versionXml);
                    }
                });
            }
        }).start();
    }

    private void onVersion(Context context, boolean isShowMsg, String xml) {
        String code = xml == null ? null : tag(xml, "versionCode");
        if (code == null) {
            if (isShowMsg) {
                Toast.makeText(context, "无法获取版本更新信息", Toast.LENGTH_SHORT).show();
            }
            notifyState(UPDATE_CANCELED);
            return;
        }
        int installed = 0;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // unknown: anything is newer
        }
        if (Integer.parseInt(code.trim()) <= installed) {
            if (isShowMsg) {
                Toast.makeText(context, "您当前已经是最新版本", Toast.LENGTH_SHORT).show();
            }
            notifyState(UPDATE_NO_NEED);
            return;
        }
        showNoticeDialog(context, tag(xml, "versionName"), tag(xml, "updateLog"), tag(xml, "downloadUrl"));
    }

    private void showNoticeDialog(final Context context, String versionName, String updateLog, final String apkUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("软件版本更新");
        builder.setMessage("发现新版本 " + (versionName == null ? "" : versionName)
                + (updateLog == null ? "" : "\n" + updateLog));
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                download(context, apkUrl);
            }
        });
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                notifyState(UPDATE_CANCELED);
            }
        });
        builder.setCancelable(false);
        builder.create().show();
        notifyState(UPDATE_OFFERED);
    }

    private void download(final Context context, final String apkUrl) {
        final ProgressDialog progress = new ProgressDialog(context);
        progress.setTitle("正在下载新版本");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMax(100);
        progress.setCancelable(false);
        progress.show();
        notifyState(UPDATE_DOWNLOADING);
        final File apk = new File(Environment.getExternalStorageDirectory(), "Babyfun/update/" + appName + ".apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    apk.getParentFile().mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
                    int length = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(apk);
                    byte[] buffer = new byte[8192];
                    long count = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        count += n;
                        if (length > 0) {
                            final int percent = (int) (count * 100 / length);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progress.setProgress(percent);
                                }
                            });
                        }
                    }
                    out.close();
                    in.close();
                    ok = true;
                } catch (Exception e) {
                    apk.delete();
                }
                final boolean downloaded = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress.isShowing()) {
                            progress.dismiss();
                        }
                        if (!downloaded) {
                            Toast.makeText(context, "新版本下载失败", Toast.LENGTH_SHORT).show();
                            notifyState(UPDATE_ERROR);
                            return;
                        }
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(install);
                        notifyState(UPDATE_DOWNLOADED);
                    }
                });
            }
        }).start();
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }

    private static byte[] get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
