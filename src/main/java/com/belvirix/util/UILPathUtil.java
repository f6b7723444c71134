package com.belvirix.util;

public class UILPathUtil {
    public static String localPathConvert(String uri) {
        if (uri.startsWith("/storage/emulated/0/")) {
            String replaceMent = "file:///mnt/sdcard/";
            String toReplace = "/storage/emulated/0/";
            uri = uri.replace(toReplace, replaceMent);
        }
        return uri;
    }

    /** The image loader's URI of a network URL or a local path. */
    public static String imageUri(String path) {
        String url = localPathConvert(path);
        return url.startsWith("/") ? "file://" + url : url;
    }
}
