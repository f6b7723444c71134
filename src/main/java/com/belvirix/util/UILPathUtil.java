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
}
