/*
 * Collects key=value pairs from each configured cookie into one map, stored in the attributes
 * under PARAMS_PARAM_NAME before the request moves on. It then erases those same cookies when the
 * response passes back.
 */
package com.avast.account.client.web.filter;

import com.avast.cloud.Connection;
import com.avast.cloud.Transport;
import com.avast.cloud.TransportContext;
import com.avast.cloud.TransportFilterFactory;
import com.avast.syringe.config.ConfigProperty;
import com.avast.web.configuration.CookieConfiguration;
import com.avast.web.filter.WebTransportFilter;
import com.avast.web.util.CookieUtils;
import com.avast.web.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientParamsFilterFactory extends TransportFilterFactory {

    /**
     * Attribute key of the merged HashMap of cookie params.
     */
    public static final String PARAMS_PARAM_NAME = "_params_filter_";

    @ConfigProperty
    private List<CookieConfiguration> cookieConfigurations;

    private static final Logger logger = LoggerFactory.getLogger(ClientParamsFilterFactory.class);

    @Override
    protected Transport createTransportFilter(final TransportContext transportContext, final Transport transport) throws Exception {
        return new WebTransportFilter(transport) {

            @Override
            protected Object filterRequest(final Object request, final Connection connection, final Map<String, Object> attributes,
                    Map<String, Object> requestLocalProps) throws Exception {

                // A new map is built for each request and is stored even when it stays empty.
                HashMap<String, String> cookieParams = new HashMap<>();

                for (CookieConfiguration cookieConfiguration : cookieConfigurations) {
                    // Cookies are merged in list order, so a key in a later cookie replaces the
                    // same key from an earlier one.
                    cookieParams.putAll(parseParamsFromCookie(attributes, cookieConfiguration.getCookieName()));
                }

                attributes.put(PARAMS_PARAM_NAME, cookieParams);

                return super.filterRequest(request, connection, attributes, requestLocalProps);
            }

            private Map<String, String> parseParamsFromCookie(final Map<String, Object> attributes, final String cookieName) {

                Map<String, String> parsedParams = new HashMap<>();

                String params = CookieUtils.getValueOfCookieWithName(attributes, cookieName);

                if (StringUtils.hasText(params)) {

                    logger.debug("Received cookie params: {}", params);

                    // Example: "a=1&b=x&c" gives a=1, b with decodeString applied to "x", and
                    // c="". In "a=b=c" only "b" is kept as the value, and a repeated key keeps its
                    // last value.
                    String[] pairs = params.split("&");
                    for (String pair : pairs) {
                        String[] parts = pair.split("=");

                        // A pair without a value ("key=" or "key") gets an empty value.
                        parsedParams.put(parts[0], parts.length > 1 ? StringUtils.decodeString(parts[1]) : "");
                    }
                }

                logger.debug("Decoded cookie params: {}", parsedParams);

                return parsedParams;
            }

            @Override
            protected Object filterResponse(final Object response, final Connection connection, final Map<String, Object> requestLocalProps,
                    final Map<String, Object> attributes) throws Exception {

                // Erases every configured cookie; this class overrides only filterResponse, not
                // filterSignal or filterError.
                for (CookieConfiguration cookieConfiguration : cookieConfigurations) {
                    CookieUtils.eraseCookie(attributes, cookieConfiguration);
                }

                return super.filterResponse(response, connection, requestLocalProps, attributes);
            }

        };
    }

}
