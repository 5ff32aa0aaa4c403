package com.valrizo.common.util;

public class ArithUtil {
    /** Hides the middle four digits of an 11-digit phone number: 138****0001. */
    public static String hintPhone(String phone) {
        if (phone == null || phone.length() != 11) return phone;
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
