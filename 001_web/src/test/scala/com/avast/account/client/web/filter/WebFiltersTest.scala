/*
 * Builds filter chains from the example objects, sends Cookie headers through them and compares
 * the answer and Set-Cookie lines with expected strings. Three subclasses of the example
 * validation factory change the outcome: one lets requests through, one refuses to make a session,
 * and one gives sessions without versions. Each chain has its own factory instances, so session
 * versions start at 1 for each chain. The ID server logs in two sessions when the test class is
 * constructed.
 */
package com.avast.account.client.web.filter

import com.avast.account.client.IdProvider
import com.avast.account.client.web.AvastIdClientWeb
import com.avast.account.client.web.example.{ExampleSession, ExampleValidationFilterFactory}
import com.avast.account.client.web.example.WebFiltersExample._
import com.avast.account.client.web.util.ClientParamsUtils
import com.avast.cloud.{Connection, ResponseListener, Signal, Transport, TransportContext}
import com.avast.idserver.IdServer
import com.avast.mycommon.proto.IdAvastServerProto
import org.junit.Assert.assertEquals
import org.junit.Test

import java.util

/**
 * Every handler returns true, so the request reaches the last transport with no session.
 */
class LettingThroughValidationFilterFactory extends ExampleValidationFilterFactory {
  override def handleUnloggedUser(c: Connection, l: ResponseListener, a: util.Map[String, AnyRef]) = true
  override def handleLoggedOutUser(c: Connection, l: ResponseListener, a: util.Map[String, AnyRef]) = true
  override def handleIDServerError(c: Connection, l: ResponseListener, a: util.Map[String, AnyRef]) = true
}

class RefusingValidationFilterFactory extends ExampleValidationFilterFactory {
  override def createSession(account: IdAvastServerProto.Account, idSessionId: String, connection: Connection,
      responseListener: ResponseListener, attributes: util.Map[String, AnyRef]) = {
    // Signals and returns null; the test expects that signal as the whole answer.
    responseListener.onSignal(new Signal("no session made"))
    null
  }
}

class VersionlessValidationFilterFactory extends ExampleValidationFilterFactory {
  override def createSession(account: IdAvastServerProto.Account, idSessionId: String, connection: Connection,
      responseListener: ResponseListener, attributes: util.Map[String, AnyRef]) =
    // The super call only advances the version counter; the subclass then reports a null version,
    // so the local cookie is written as "S1:null".
    new ExampleSession(idSessionId, super.createSession(account, idSessionId, connection, responseListener, attributes).getVersion,
      account.getUuid) { override def getVersion: java.lang.Long = null }
}

class WebFiltersTest {
  /**
   * Well-formed UUIDs, because the ID server rejects session ids that are not.
   */
  private val S1 = "11111111-1111-1111-1111-111111111111"
  private val S2 = "22222222-2222-2222-2222-222222222222"
  private val idServer = new IdServer
  idServer.login(S1, "account-1")
  idServer.login(S2, "account-2")

  /**
   * The erasing Set-Cookie forms as they read after sendTo cuts them.
   */
  private val erasedParams = "params=; Max-Age=0"
  private val erasedLocal = "localsession=; Max-Age=0"

  private def session(id: String, version: Int, account: String) =
    s"response: session $id version $version of account $account"

  /** The answer and the Set-Cookie headers, each cut before its Expires. */
  private def sendTo(transport: Transport, cookieHeader: String): (String, Seq[String]) = {
    val (answer, setCookies) = send(transport, cookieHeader)
    (answer, setCookies.map(_.replaceAll("; Expires=.*", "")))
  }

  private def paramsChain(cookieNames: Seq[String], last: Transport): Transport =
    // Adds one cookie configuration per name to the same filter builder.
    cookieNames.foldLeft(new AvastIdClientWeb {}.newClientParamsFilterFactory)(_ addToCookieConfigurations cookie(_))
      .wrappedTransport(factory(last)).build().createTransport(new TransportContext {})

  @Test
  def clientParamsAreDecodedReadAndRemovedAndTheCookieErasedOnResponseOnly(): Unit = {
    // Reads "a" and then removes it, so the listed params lack it. "x%20y" arrives decoded as "x
    // y", and a bare "c" shows as an empty value.
    val reading: Transport = (_, _, attributes, listener) => {
      val a = ClientParamsUtils.getParamValue(attributes, "a")
      ClientParamsUtils.removeParam(attributes, "a")
      listener.onResponse(s"$a ${new util.TreeMap(ClientParamsUtils.getAllParams(attributes))}")
    }
    assertEquals(("response: 1 {b=x y, c=}", Seq(erasedParams)), sendTo(paramsChain(Seq(ParamsCookie), reading),
      "params=a=1&b=x%20y&c"))

    val signalling: Transport = (_, _, _, listener) => listener.onSignal(new Signal("redirect"))
    // On a signal no Set-Cookie is sent: the params cookie is erased only when a response passes.
    assertEquals(("signal: redirect", Nil), sendTo(paramsChain(Seq(ParamsCookie), signalling), "params=a=1"))
  }

  @Test
  def moduleBuildsParamsFilterReadingEveryConfiguredCookie(): Unit = {
    val transport = paramsChain(Seq("first", "second"), SessionEcho)
    // Params from both cookies are merged, and both cookies are erased.
    assertEquals(("response: no session, params {a=1, b=2}", Seq("first=; Max-Age=0", "second=; Max-Age=0")),
      sendTo(transport, "first=a=1; second=b=2"))
  }

  @Test
  def storedSessionIsPublishedAndTheLocalCookieKeptInStep(): Unit = {
    val transport = chain(idServer, SessionEcho)
    def local(version: Int) = s"localsession=$S1:$version; Path=/"

    // First visit: the session is fetched with version 1, and a local cookie naming it is set.
    assertEquals((session(S1, 1, "account-1") + ", params {}", Seq(local(1), erasedParams)),
      sendTo(transport, s"idsession=$S1"))
    // from the store: no new version
    assertEquals((session(S1, 1, "account-1") + ", params {}", Seq(local(1), erasedParams)),
      sendTo(transport, s"idsession=$S1; localsession=$S1:1"))
    // another version in the local cookie: fetched anew
    assertEquals((session(S1, 2, "account-1") + ", params {}", Seq(local(2), erasedParams)),
      sendTo(transport, s"idsession=$S1; localsession=$S1:7"))
    // refresh asked: fetched anew, the param used up
    assertEquals((session(S1, 3, "account-1") + ", params {x=y}", Seq(local(3), erasedParams)),
      sendTo(transport, s"idsession=$S1; localsession=$S1:2; params=refreshIdSession=1&x=y"))
    // a local cookie that does not parse counts as none: only the id is published and fetched anew
    assertEquals((session(S1, 4, "account-1") + ", params {}", Seq(local(4), erasedParams)),
      sendTo(transport, s"idsession=$S1; localsession=$S1:x"))
  }

  @Test
  def storedSessionWithoutVersionIsPublishedAgain(): Unit = {
    val transport = chain(idServer, SessionEcho, classOf[VersionlessValidationFilterFactory])
    assertEquals((session(S1, 1, "account-1") + ", params {}", Seq(s"localsession=$S1:null; Path=/", erasedParams)),
      sendTo(transport, s"idsession=$S1"))
    // The stored session is echoed with its same version 1, so no second fetch happened for the
    // "null" cookie.
    assertEquals(session(S1, 1, "account-1") + ", params {}", sendTo(transport, s"idsession=$S1; localsession=$S1:null")._1)
  }

  @Test
  def changedOrMissingIdSessionLogsOutLocally(): Unit = {
    val transport = chain(idServer, SessionEcho)
    sendTo(transport, s"idsession=$S1")

    // The id cookie now names S2 while the local one names S1: the old local cookie is erased and
    // a new one written. S2 gets version 2 from the counter S1 already used.
    assertEquals((session(S2, 2, "account-2") + ", params {}", Seq(erasedLocal, s"localsession=$S2:2; Path=/", erasedParams)),
      sendTo(transport, s"idsession=$S2; localsession=$S1:1"))
    // With no id cookie, the local cookie is erased and the not-logged-in handler answers.
    assertEquals(("signal: not logged in: redirect to the login page", Seq(erasedLocal)),
      sendTo(transport, s"localsession=$S2:2"))
    // both local sessions were dropped from the store: fetched anew
    assertEquals(session(S2, 3, "account-2") + ", params {}", sendTo(transport, s"idsession=$S2; localsession=$S2:2")._1)
  }

  @Test
  def sessionIsStoredOnSignalAndErrorAndAnInvalidOneErased(): Unit = {
    // A var, so the last step can change between requests over one chain without losing stored
    // sessions.
    var end: (ResponseListener, util.Map[String, AnyRef]) => Unit = (listener, _) => listener.onSignal(new Signal("redirect"))
    val transport = chain(idServer, (_, _, attributes, listener) => end(listener, attributes))

    // A signal still writes the local cookie, but it does not erase the params cookie.
    assertEquals(("signal: redirect", Seq(s"localsession=$S1:1; Path=/")), sendTo(transport, s"idsession=$S1"))
    end = (listener, _) => listener.onError(new IllegalStateException("failed"))
    assertEquals(("error: java.lang.IllegalStateException: failed", Seq(s"localsession=$S1:1; Path=/")),
      sendTo(transport, s"idsession=$S1; localsession=$S1:1"))
    end = (listener, attributes) => {
      attributes.get(AbstractIdSessionFilterFactory.PROP_ID_SESSION).asInstanceOf[com.avast.account.client.web.Session].invalidate()
      listener.onResponse("logged out")
    }
    // The session invalidated in the last step gets its local cookie erased.
    assertEquals(("response: logged out", Seq(erasedLocal, erasedParams)), sendTo(transport, s"idsession=$S1; localsession=$S1:1"))
    end = (listener, attributes) => listener.onResponse(attributes.get(AbstractIdSessionFilterFactory.PROP_ID_SESSION))
    // Version 2 shows the invalidated session had left the store and was fetched again.
    assertEquals(session(S1, 2, "account-1"), sendTo(transport, s"idsession=$S1; localsession=$S1:1")._1)
  }

  @Test
  def bareIdIsResolvedAsynchronouslyWithTheServiceId(): Unit = {
    var asked: (String, Int) = null
    val recording: IdProvider = (idSessionId, serviceId) => {
      // Records the thread and service id of the lookup; the assertion shows it ran on a thread
      // named "request-worker".
      asked = (Thread.currentThread.getName, serviceId)
      idServer.getAccountBySessionId(idSessionId, serviceId)
    }
    assertEquals(session(S1, 1, "account-1") + ", params {}", sendTo(chain(recording, SessionEcho), s"idsession=$S1")._1)
    assertEquals(("request-worker", ServiceId), asked)
  }

  @Test
  def loggedOutUnloggedAndServerErrorGoToTheirHandlers(): Unit = {
    val transport = chain(idServer, SessionEcho)
    val loggedOut = "signal: logged out: redirect to the login page"
    // An unknown UUID and a malformed id both reach the logged-out handler.
    assertEquals(loggedOut, sendTo(transport, "idsession=33333333-3333-3333-3333-333333333333")._1)
    assertEquals(loggedOut, sendTo(transport, "idsession=not-a-uuid")._1)
    assertEquals("signal: not logged in: redirect to the login page", sendTo(transport, "other=1")._1)

    // A static counter that other tests can also raise, so only the increase is checked.
    val errors = AbstractValidationFilterFactory.idCommunicationException.get
    idServer.down = true
    assertEquals("signal: ID server error: try again later", sendTo(transport, s"idsession=$S1")._1)
    assertEquals(errors + 1, AbstractValidationFilterFactory.idCommunicationException.get)
  }

  @Test
  def handlerReturningTrueGoesOnWithoutSessionAndNoSessionMadeStops(): Unit = {
    val lettingThrough = chain(idServer, SessionEcho, classOf[LettingThroughValidationFilterFactory])
    assertEquals("response: no session, params {}", sendTo(lettingThrough, "idsession=not-a-uuid")._1)
    assertEquals("response: no session, params {}", sendTo(lettingThrough, "other=1")._1)
    idServer.down = true
    // The server error is let through too.
    assertEquals("response: no session, params {}", sendTo(lettingThrough, s"idsession=$S1")._1)
    idServer.down = false

    // A null session from createSession stops the request with the factory's own signal.
    assertEquals("signal: no session made", sendTo(chain(idServer, SessionEcho, classOf[RefusingValidationFilterFactory]),
      s"idsession=$S1")._1)
  }
}
