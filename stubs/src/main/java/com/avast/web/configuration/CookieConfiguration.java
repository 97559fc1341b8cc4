// Stand-in for the web framework's cookie configuration (stubs/, see README): the name of a cookie.
package com.avast.web.configuration;

import com.avast.syringe.config.ConfigProperty;

public class CookieConfiguration {

    @ConfigProperty
    private String cookieName;

    public String getCookieName() {
        return cookieName;
    }
}
