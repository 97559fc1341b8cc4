package com.avast.account.client;

import com.avast.account.client.exception.IdInternalServerErrorException;
import com.avast.account.client.exception.IdInvalidUUIDException;
import com.avast.account.client.exception.IdTicketExpiredException;
import com.avast.mycommon.proto.IdAvastServerProto;

/**
 * Asks the ID server for the account of a session. The application hands its implementation in.
 */
public interface IdProvider {

    /**
     * @param idSessionId The ID server session id.
     * @param serviceId The id of the asking service.
     * @return The account logged in with that session.
     * @throws IdInvalidUUIDException When the session id is not a UUID.
     * @throws IdTicketExpiredException When the session is unknown or logged out.
     * @throws IdInternalServerErrorException When the ID server fails.
     */
    IdAvastServerProto.Account getAccountBySessionId(String idSessionId, int serviceId)
            throws IdInvalidUUIDException, IdTicketExpiredException, IdInternalServerErrorException;
}
