// Stand-in for the web framework's cookie helpers (stubs/, see README). The host puts the request's cookies in the
// attributes under REQUEST_COOKIES and sends back those under RESPONSE_COOKIES.
package com.avast.web.util;

import com.avast.web.configuration.CookieConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jboss.netty.handler.codec.http.Cookie;
import org.jboss.netty.handler.codec.http.DefaultCookie;

public final class CookieUtils {

    /**
     * The attributes key of the request's cookies, a Collection of Cookie.
     */
    public static final String REQUEST_COOKIES = "_request_cookies_";

    /**
     * The attributes key of the cookies to send back, a List of Cookie in the order they were added.
     */
    public static final String RESPONSE_COOKIES = "_response_cookies_";

    private CookieUtils() {
    }

    /**
     * The value of the request's cookie of that name, or null.
     */
    @SuppressWarnings("unchecked")
    public static String getValueOfCookieWithName(Map<String, Object> attributes, String name) {
        Collection<Cookie> cookies = (Collection<Cookie>) attributes.get(REQUEST_COOKIES);
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (cookie.getName().equals(name)) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }

    public static Cookie createCookie(String value, CookieConfiguration configuration) {
        Cookie cookie = new DefaultCookie(configuration.getCookieName(), value);
        cookie.setPath("/");
        return cookie;
    }

    @SuppressWarnings("unchecked")
    public static void insertNewCookieToAttributes(Map<String, Object> attributes, Cookie cookie) {
        ((List<Cookie>) attributes.computeIfAbsent(RESPONSE_COOKIES, key -> new ArrayList<Cookie>())).add(cookie);
    }

    /**
     * Sends back an empty cookie of the configured name that expires at once.
     */
    public static void eraseCookie(Map<String, Object> attributes, CookieConfiguration configuration) {
        Cookie cookie = createCookie("", configuration);
        cookie.setMaxAge(0);
        insertNewCookieToAttributes(attributes, cookie);
    }
}
