/*
 * Compares the ID server's session cookie with a local cookie holding "sessionId:version" on each
 * request, and decides whether to reuse a stored Session, drop it, or log the user out locally.
 * The outcome goes into the attributes map: the Session under PROP_ID_SESSION, or only the raw id
 * under PROP_ID_SESSION_ID, which AbstractValidationFilterFactory then uses to fetch the account.
 * On the response, signal and error paths, a Session found in the attributes is either invalidated
 * with the local cookie erased, or stored and written back into the local cookie with its current
 * version. Subclasses supply lookup, storage, invalidation and local logout.
 */
package com.avast.account.client.web.filter;

import com.avast.account.client.web.Session;
import com.avast.account.client.web.util.ClientParamsUtils;
import com.avast.cloud.Connection;
import com.avast.cloud.Signal;
import com.avast.cloud.Transport;
import com.avast.cloud.TransportContext;
import com.avast.cloud.TransportFilterFactory;
import com.avast.syringe.config.ConfigProperty;
import com.avast.web.configuration.CookieConfiguration;
import com.avast.web.filter.WebTransportFilter;
import com.avast.web.util.CookieUtils;
import com.avast.web.util.StringUtils;

import java.util.Map;

import org.jboss.netty.handler.codec.http.Cookie;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractIdSessionFilterFactory extends TransportFilterFactory {

    /**
     * Cookie whose value is taken as the user's current session id on the ID server.
     */
    @ConfigProperty
    private CookieConfiguration idSessionCookieConfiguration;

    /**
     * Cookie this filter writes itself, with the value built by createCookieValue and read back by
     * parseCookieValue.
     */
    @ConfigProperty
    private CookieConfiguration localIdSessionCookieConfiguration;

    /**
     * Set only when no Session object was resolved here; the value may be null or blank when the
     * user is not logged in on the ID server.
     */
    public static final String PROP_ID_SESSION_ID = "ID_SESSION_ID";

    /**
     * Read back by handleReturnOfRequest at the end of the request and by the validation filter,
     * which may also put a newly created Session here.
     */
    public static final String PROP_ID_SESSION = "ID_SESSION";

    /**
     * Any non-blank value for this param discards the stored session, so it is rebuilt from the ID
     * server downstream.
     */
    private static final String REFRESH_ID_SESSION_PARAM = "refreshIdSession";

    private static final String LOCAL_ID_SESSION_COOKIE_DELIMITER = ":";

    /**
     * Text that createCookieValue writes for a null version, since string concatenation turns null
     * into "null".
     */
    private static final String NO_VERSION = "null";

    private static final Logger logger = LoggerFactory.getLogger(AbstractIdSessionFilterFactory.class);

    @Override
    protected Transport createTransportFilter(final TransportContext transportContext, final Transport wrappedTransport) throws Exception {
        return new WebTransportFilter(wrappedTransport) {

            @Override
            protected Object filterRequest(final Object request, final Connection connection, final Map<String, Object> attributes,
                    Map<String, Object> requestLocalProps) throws Exception {

                // A missing or blank cookie is treated by the hasText check below as not logged in
                // on the ID server.
                String actualIdSessionId = CookieUtils.getValueOfCookieWithName(attributes, idSessionCookieConfiguration
                        .getCookieName());

                String localIdSessionValue = CookieUtils.getValueOfCookieWithName(attributes, localIdSessionCookieConfiguration
                        .getCookieName());
                // Null when the local cookie is missing, has no single ':' or has a version that is
                // neither numeric nor "null".
                IdSessionCookie idSessionCookie = parseCookieValue(localIdSessionValue);

                // Stays null on every path except a matching session id with a successful
                // retrieval and no refresh or version mismatch.
                Session idSession = null;

                if (StringUtils.hasText(actualIdSessionId)) {
                    logger.debug("User is logged in on ID server with sessionId: {}", actualIdSessionId);

                    if (idSessionCookie != null) {
                        if (actualIdSessionId.equals(idSessionCookie.getSessionId())) {
                            logger.debug("User session is same as id session.");

                            // Retrieved only when both cookies name the same session; the subclass
                            // may return null, and then only the id is stored below.
                            idSession = retrieveIdSession(actualIdSessionId, attributes, (HttpRequest) request);
                            // Read before removal, and removed even when retrieval gave null, so
                            // filters further down the chain never see the param.
                            String refreshSession = ClientParamsUtils.getParamValue(attributes, REFRESH_ID_SESSION_PARAM);

                            ClientParamsUtils.removeParam(attributes, REFRESH_ID_SESSION_PARAM);

                            if (idSession != null) {

                                if (StringUtils.hasText(refreshSession)) {
                                    logger.debug("Param for refreshId session is set. We erase idSession.");

                                    invalidateIdSession(idSession, attributes);
                                    idSession = null;

                                } else if (idSessionCookie.getUserEntityVersion() != null) {
                                    // Skipped when the local cookie held "null" as its version,
                                    // because parseCookieValue then gives a null version.
                                    logger.debug("We test version of session.");

                                    Long version = idSession.getVersion();

                                    // Example: local cookie "abc:7" and a stored session with
                                    // version 8 leads to invalidation, so the id alone goes on and
                                    // the session is rebuilt; a stored session with a null version
                                    // is kept.
                                    if (version != null && !version.equals(idSessionCookie.getUserEntityVersion())) {
                                        invalidateIdSession(idSession, attributes);
                                        idSession = null;

                                    }

                                }
                            }

                        } else {
                            logger.debug("Actual sessionId is different from local sessionId. Logging user out localy.");

                            // idSession stays null here, so the new id from the ID server is what
                            // gets stored below.
                            _logoutUserLocally(attributes, (HttpRequest) request);

                        }
                    }

                } else {
                    logger.debug("User is not logged on id server.");

                    // A local cookie without an ID-server cookie means the ID-server session has
                    // ended.
                    if (idSessionCookie != null) {
                        logger.debug("User is logged in localy. Logging user out.");

                        _logoutUserLocally(attributes, (HttpRequest) request);

                    } else {
                        logger.debug("User is not logged in.");
                    }
                }

                // Store the idSession, or only its id when there is none, in the attributes.
                if (idSession == null) {
                    logger.info("IdSession not found, inserting actualIdSessionId: {}", actualIdSessionId);
                    // When the user is not logged in this stores a null or blank id, which the
                    // validation filter sends to handleUnloggedUser.
                    attributes.put(PROP_ID_SESSION_ID, actualIdSessionId);

                } else {

                    logger.info("Found idSession with id: {}", actualIdSessionId);
                    attributes.put(PROP_ID_SESSION, idSession);
                }

                return super.filterRequest(request, connection, attributes, requestLocalProps);
            }

            @Override
            protected Object filterResponse(final Object response, final Connection connection, final Map<String, Object> requestLocalProps,
                    final Map<String, Object> attributes) throws Exception {

                // The same cleanup is called from the response, signal and error paths, so the
                // local cookie is updated however the chain ends.
                handleReturnOfRequest(attributes, requestLocalProps);

                return super.filterResponse(response, connection, requestLocalProps, attributes);
            }

            @Override
            protected Object filterSignal(final Signal signal, final Connection connection, final Map<String, Object> requestLocalProps,
                    final Map<String, Object> attributes) throws Signal {

                handleReturnOfRequest(attributes, requestLocalProps);

                return super.filterSignal(signal, connection, requestLocalProps, attributes);
            }

            @Override
            protected Object filterError(final Throwable error, final Connection connection, final Map<String, Object> requestLocalProps,
                    final Map<String, Object> attributes) throws Throwable {

                handleReturnOfRequest(attributes, requestLocalProps);

                return super.filterError(error, connection, requestLocalProps, attributes);
            }

        };
    }

    /**
     * Does nothing when PROP_ID_SESSION is absent, which leaves the local cookie as it is. An
     * invalid session is invalidated and its cookie erased. Otherwise the session is persisted,
     * and the cookie is rewritten so the next request compares against the version held at this
     * point.
     */
    private void handleReturnOfRequest(final Map<String, Object> attributes, final Map<String, Object> requestLocalProps) {

        Session idSession = (Session) attributes.get(PROP_ID_SESSION);
        
        if (idSession != null) {

            if (idSession.isInvalid()) {
                logger.debug("Invalidating idSession: {}", idSession.getSessionId());
                invalidateIdSession(idSession, attributes);
                CookieUtils.eraseCookie(attributes, localIdSessionCookieConfiguration);

            } else {
                // Stored before the cookie value is built, and the version for the cookie is read
                // from the same session object.
                storeIdSession(idSession);
                // Put into cookie sessId and version
                String cookieValue = createCookieValue(idSession);

                Cookie localIdSessionCookie = CookieUtils.createCookie(cookieValue, localIdSessionCookieConfiguration);
                CookieUtils.insertNewCookieToAttributes(attributes, localIdSessionCookie);
            }
        }
    }

    /**
     * Erases the local cookie before calling the subclass hook, so the erase happens even if the
     * hook throws a Signal.
     */
    private void _logoutUserLocally(final Map<String, Object> attributes, HttpRequest request) throws Signal {
        logger.debug("Removing localId cookie.");
        CookieUtils.eraseCookie(attributes, localIdSessionCookieConfiguration);
        logoutUserLocally(attributes, request);

    }

    /**
     * Subclass hook for clearing its own login state; a Signal thrown here propagates out of
     * filterRequest.
     */
    public abstract void logoutUserLocally(final Map<String, Object> attributesForChain, HttpRequest request) throws Signal;

    /**
     * A null return means nothing is stored for this id, and the filter then passes on only the
     * id.
     */
    public abstract Session retrieveIdSession(final String idSessionId, final Map<String, Object> attributes, HttpRequest request)
            throws Signal;

    /**
     * Called on refresh, on a version mismatch, and at request end for a session marked invalid.
     */
    public abstract void invalidateIdSession(final Session session, final Map<String, Object> attributesForChain);

    /**
     * Called at the end of each request whose attributes hold a session that is not invalid.
     */
    public abstract void storeIdSession(final Session session);

    /**
     * For example, id "abc" with version 7 gives "abc:7". A null version gives "abc:null", which
     * parseCookieValue reads back as a cookie without a version.
     */
    private String createCookieValue(Session idSession) {
        return idSession.getSessionId() + LOCAL_ID_SESSION_COOKIE_DELIMITER + idSession.getVersion();
    }

    /**
     * Splits on ':'. "abc:7" gives id abc with version 7, and "abc:null" gives id abc with no
     * version. "abc:x", "abc", "abc:" and "a:b:c" all give null, because the split does not yield
     * exactly two parts or the version is neither numeric nor "null".
     */
    private IdSessionCookie parseCookieValue(String cookieValue) {
        if (StringUtils.hasText(cookieValue)) {

            String[] pair = cookieValue.split(LOCAL_ID_SESSION_COOKIE_DELIMITER);

            if (pair.length == 2) {
                String sessionId = pair[0];
                String version = pair[1];

                Long versionNumber = null;

                try {
                    // On a NumberFormatException versionNumber stays null, and the check below
                    // then rejects the cookie because the text is not "null".
                    versionNumber = NO_VERSION.equals(version) ? null : Long.valueOf(version);

                } catch (NumberFormatException ex) {
                    logger.error("Cannot parse version number: {}", version);

                }

                // Also rejects an empty id, as in ":7", which splits into an empty string and "7".
                if (StringUtils.hasText(sessionId) && (versionNumber != null || NO_VERSION.equals(version))) {
                    return new IdSessionCookie(versionNumber, sessionId);
                }
            }
        }

        return null;
    }

    /**
     * Parsed local cookie. When built by parseCookieValue, the session id is non-null, and the
     * version is null only for a session that had none.
     */
    private class IdSessionCookie {

        private final Long userEntityVersion;
        private final String sessionId;

        private IdSessionCookie(Long userEntityVersion, String sessionId) {
            super();
            this.userEntityVersion = userEntityVersion;
            this.sessionId = sessionId;
        }

        public Long getUserEntityVersion() {
            return userEntityVersion;
        }

        public String getSessionId() {
            return sessionId;
        }

    }

}
