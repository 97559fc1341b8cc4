// Stand-in for the web framework's string helpers (stubs/, see README).
package com.avast.web.util;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True when the value is not null and holds some non-whitespace character.
     */
    public static boolean hasText(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /**
     * URL-decodes the value as UTF-8.
     */
    public static String decodeString(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }
}
