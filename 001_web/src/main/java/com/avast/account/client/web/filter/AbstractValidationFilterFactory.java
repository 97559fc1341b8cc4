package com.avast.account.client.web.filter;

import com.avast.account.client.IdProvider;
import com.avast.account.client.exception.IdInternalServerErrorException;
import com.avast.account.client.exception.IdInvalidUUIDException;
import com.avast.account.client.exception.IdTicketExpiredException;
import com.avast.account.client.web.Session;
import com.avast.cloud.Connection;
import com.avast.cloud.RequestWorker;
import com.avast.cloud.ResponseListener;
import com.avast.cloud.Transport;
import com.avast.cloud.TransportContext;
import com.avast.cloud.TransportFilterFactory;
import com.avast.jmx.JMXProperty;
import com.avast.mycommon.proto.IdAvastServerProto;
import com.avast.syringe.config.ConfigProperty;
import com.avast.web.filter.WebTransportFilter;
import com.avast.web.util.StringUtils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches an account from the ID server when the session filter left only a session id, and turns
 * it into a Session that later filters can use. Requests with such an id are reported as
 * asynchronous, and the lookup happens in doRun. Lookup failures and missing sessions go to
 * subclass handlers, and their boolean result decides whether the request goes on down the chain.
 * Returning false, or a null Session from createSession, ends doRun without calling super.doRun.
 */
public abstract class AbstractValidationFilterFactory extends TransportFilterFactory {

    /**
     * Client used by getAccountBySessionId for the remote lookup.
     */
    @ConfigProperty
    protected IdProvider idProvider;

    /**
     * Counts IdInternalServerErrorException failures; static, so the count is shared by every
     * filter built by any factory of this type.
     */
    @JMXProperty
    public static final AtomicLong idCommunicationException = new AtomicLong(0);

    private static final Logger logger = LoggerFactory.getLogger(AbstractValidationFilterFactory.class);

    @Override
    protected Transport createTransportFilter(final TransportContext transportContext, final Transport wrappedTransport) throws Exception {
        return new WebTransportFilter(wrappedTransport) {

            @Override
            protected Object filterRequest(final Object request, final Connection connection, final Map<String, Object> attributes,
                    Map<String, Object> requestLocalProps) throws Exception {
                return super.filterRequest(request, connection, attributes, requestLocalProps);
            }

            @Override
            protected boolean getIsAsynchronous(RequestWorker worker, Map<String, Object> requestLocalProps, Map<String, Object> attributes) {
                // AbstractIdSessionFilterFactory sets this key only when it resolved no Session,
                // so a non-null value marks a request that needs the ID-server call.
                if (attributes.get(AbstractIdSessionFilterFactory.PROP_ID_SESSION_ID) != null) {
                    return true;
                }

                return super.getIsAsynchronous(worker, requestLocalProps, attributes);
            }

            @Override
            protected void doRun(RequestWorker worker, Map<String, Object> requestLocalProps, Map<String, Object> attributes,
                    Connection connection, ResponseListener responseListener) throws Exception {

                // Already resolved by the session filter, in which case no remote lookup is made.
                Session idSession = (Session) attributes.get(AbstractIdSessionFilterFactory.PROP_ID_SESSION);

                if (idSession == null) {

                    String idSessionId = (String) attributes.get(AbstractIdSessionFilterFactory.PROP_ID_SESSION_ID);

                    // A null or blank id means the user is not logged in on the ID server.
                    if (StringUtils.hasText(idSessionId)) {

                        logger.debug("IdSessionId: {} found in attributes. Asking idServer.", idSessionId);

                        IdAvastServerProto.Account account = null;

                        try {
                            // Each of the three exceptions goes to a handler; when that handler
                            // returns true, execution continues with account still null, so no
                            // session is created.
                            account = getAccountBySessionId(idSessionId, requestLocalProps, attributes);

                        } catch (IdInternalServerErrorException ex) {
                            logger.error("IdCommunication exception: {}", ex.getMessage());
                            logger.debug("ST: ", ex);
                            // Incremented before the handler runs, so the count includes failures
                            // the handler lets through.
                            idCommunicationException.incrementAndGet();
                            if (!handleIDServerError(connection, responseListener, attributes)) {
                                return;
                            }

                        } catch (IdTicketExpiredException ex) {
                            logger.info("Id server responded with TicketExpired for sessionId: {}", idSessionId);

                            if (!handleLoggedOutUser(connection, responseListener, attributes)) {
                                return;
                            }

                        } catch (IdInvalidUUIDException ex) {
                            logger.info("Id server responded with InvalidUuidException for sessionId: {}", idSessionId);

                            if (!handleLoggedOutUser(connection, responseListener, attributes)) {
                                return;
                            }

                        }

                        // An account with a blank uuid counts as no account, and the request
                        // continues without PROP_ID_SESSION.
                        if (account != null && StringUtils.hasText(account.getUuid())) {
                            logger.debug("For idSessionId: {}, found account: {}", idSessionId, account);

                            // The subclass signals that the filter should stop by returning null.
                            idSession = createSession(account, idSessionId, connection, responseListener, attributes);

                            if (idSession == null) {
                                // Session has not been created, cancel filter.
                                return;
                            }
                            // Stored so that AbstractIdSessionFilterFactory.handleReturnOfRequest
                            // persists the session and writes the local cookie when the request
                            // returns.
                            attributes.put(AbstractIdSessionFilterFactory.PROP_ID_SESSION, idSession);

                        }

                    } else {
                        if (!handleUnloggedUser(connection, responseListener, attributes)) {
                            // Cancel filter.
                            return;
                        }
                    }

                } else {
                    logger.debug("Session contains idSession: {}", idSession.getSessionId());

                }

                // Reached when a session already existed, was created here, or a handler returned
                // true.
                super.doRun(worker, requestLocalProps, attributes, connection, responseListener);
            }

        };
    }

    /**
     * Service id sent to the ID server together with the session id.
     */
    public abstract int getServiceId(Map<String, Object> requestLocalProps, Map<String, Object> attributes);

    /**
     * Declares the three exceptions that doRun maps to handlers; subclasses may override it to
     * change how the account is looked up.
     */
    public IdAvastServerProto.Account getAccountBySessionId(final String idSessionId, Map<String, Object> requestLocalProps,
            Map<String, Object> attributes) throws IdInvalidUUIDException, IdTicketExpiredException, IdInternalServerErrorException {

        return idProvider.getAccountBySessionId(idSessionId, getServiceId(requestLocalProps, attributes));
    }

    public abstract Session createSession(IdAvastServerProto.Account account, String idSessionId, Connection connection,
            ResponseListener responseListener, Map<String, Object> attributes);

    /**
     * Returning false ends doRun without passing the request on.
     */
    public abstract boolean handleUnloggedUser(Connection connection, ResponseListener responseListener, Map<String, Object> attributes);

    /**
     * Used for both TicketExpired and InvalidUUID answers; returning false stops the request.
     */
    public abstract boolean handleLoggedOutUser(Connection connection, ResponseListener responseListener, Map<String, Object> attributes);

    /**
     * Returning false stops the request; returning true continues without a session.
     */
    public abstract boolean handleIDServerError(Connection connection, ResponseListener responseListener, Map<String, Object> attributes);
}
