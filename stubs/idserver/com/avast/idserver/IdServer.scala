// Stand-in for the ID server, a sign-in service (stubs/, see README), answering the project's IdProvider: it holds
// the logged-in session ids with their account uuid, and while it is switched down every call fails.
package com.avast.idserver

import com.avast.account.client.IdProvider
import com.avast.account.client.exception.{IdInternalServerErrorException, IdInvalidUUIDException, IdTicketExpiredException}
import com.avast.mycommon.proto.IdAvastServerProto

import java.util.concurrent.ConcurrentHashMap

class IdServer extends IdProvider {

  private val accountUuidBySessionId = new ConcurrentHashMap[String, String]()

  @volatile var down = false

  def login(sessionId: String, accountUuid: String): Unit = accountUuidBySessionId.put(sessionId, accountUuid)

  override def getAccountBySessionId(idSessionId: String, serviceId: Int): IdAvastServerProto.Account = {
    if (down) throw new IdInternalServerErrorException("The ID server is down.")
    if (!idSessionId.matches("(?i)[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"))
      throw new IdInvalidUUIDException(s"Session id $idSessionId is not a UUID.")
    Option(accountUuidBySessionId.get(idSessionId)).map(new IdAvastServerProto.Account(_))
      .getOrElse(throw new IdTicketExpiredException(s"Session $idSessionId is not logged in."))
  }
}
