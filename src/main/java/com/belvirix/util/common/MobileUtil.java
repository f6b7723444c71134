/*
 * Accepts exactly eleven digits: a 1, then 3 to 9, then nine more. null is rejected before it
 * reaches the matcher.
 */
package com.belvirix.util.common;

import java.util.regex.Pattern;

/**
 * Mobile numbers of mainland China.
 */
public class MobileUtil {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
