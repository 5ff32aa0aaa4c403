package com.valrizo.common.util;

import java.util.regex.Pattern;

public class RegexUtils {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** Whether the text is exactly a mainland mobile number: 11 digits starting 13 to 19. */
    public static boolean isMobileExact(CharSequence input) {
        return input != null && MOBILE.matcher(input).matches();
    }
}
