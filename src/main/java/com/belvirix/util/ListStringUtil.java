package com.belvirix.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list of strings (picture paths or URLs) kept in one string, joined with commas as the server sends them.
 */
public class ListStringUtil {

    private static final String SEPARATOR = ",";

    public static String List2String(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            if (sb.length() > 0) {
                sb.append(SEPARATOR);
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * @return the parts, an empty list for null or ""
     */
    public static List<String> String2List(String string) {
        if (string == null || string.length() == 0) {
            return new ArrayList<String>();
        }
        return new ArrayList<String>(Arrays.asList(string.split(SEPARATOR)));
    }
}
