/*
 * Runs requests through a chain of cookie filters and prints what comes out. The chain nests three
 * filters around a last transport: a client-params filter, then an ID-session filter, then a
 * validation filter. The ID-session filter's factory keeps sessions in a concurrent map keyed by
 * session id. The validation filter's factory numbers each new session from a shared counter, and
 * its handlers answer with a Signal. `send` puts the decoded request cookies into the attributes
 * map and blocks until a listener callback fires. It then encodes whatever cookies the filters
 * left under RESPONSE_COOKIES as Set-Cookie strings.
 */
package com.avast.account.client.web.example

import com.avast.account.client.IdProvider
import com.avast.account.client.web.filter.{AbstractIdSessionFilterFactory, AbstractValidationFilterFactory}
import com.avast.account.client.web.util.ClientParamsUtils
import com.avast.account.client.web.{AvastIdClientWeb, Session}
import com.avast.cloud._
import com.avast.idserver.IdServer
import com.avast.mycommon.proto.IdAvastServerProto
import com.avast.syringe.config.perspective.{Builder, SyringeBuilder}
import com.avast.web.configuration.CookieConfiguration
import com.avast.web.util.CookieUtils
import org.jboss.netty.handler.codec.http._

import java.util
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import scala.concurrent.duration._
import scala.concurrent.{Await, Promise}
import scala.jdk.CollectionConverters._

/** A session kept in memory, named by its ID server session id. */
class ExampleSession(sessionId: String, version: Long, val accountUuid: String) extends Session {
  /**
   * Volatile, so an invalidation made on one thread is seen when another thread reads isInvalid.
   */
  @volatile private var invalid = false
  override def isInvalid: Boolean = invalid
  override def invalidate(): Unit = invalid = true
  override def getSessionId: String = sessionId
  /**
   * Boxed to java.lang.Long because the interface returns one; a subclass in the tests returns
   * null here.
   */
  override def getVersion: java.lang.Long = version
  override def toString = s"session $sessionId version $version of account $accountUuid"
}

/** Keeps the sessions in memory; a local logout drops the session the local cookie names. */
class ExampleIdSessionFilterFactory extends AbstractIdSessionFilterFactory {
  /**
   * Only one filter factory instance holds this map, and it outlives single requests, so a session
   * stored by one request can be found by the next.
   */
  private val sessions = new ConcurrentHashMap[String, Session]()

  /**
   * The local cookie holds "id:version", as in "S1:7", and the part before the first colon names
   * the map key, "S1". If there is no local cookie, nothing is removed.
   */
  override def logoutUserLocally(attributes: util.Map[String, AnyRef], request: HttpRequest): Unit =
    Option(CookieUtils.getValueOfCookieWithName(attributes, WebFiltersExample.LocalCookie))
      .foreach(value => sessions.remove(value.split(":")(0)))
  override def retrieveIdSession(idSessionId: String, attributes: util.Map[String, AnyRef], request: HttpRequest): Session =
    // Gives null when the id was never stored or has been dropped.
    sessions.get(idSessionId)
  override def invalidateIdSession(session: Session, attributes: util.Map[String, AnyRef]): Unit = {
    // The session is invalidated before it leaves the map, so any code still holding it sees it as
    // invalid.
    session.invalidate()
    sessions.remove(session.getSessionId)
  }
  override def storeIdSession(session: Session): Unit = sessions.put(session.getSessionId, session)
}

/** Makes sessions of a new version each; the handlers answer with a Signal and stop the chain. */
class ExampleValidationFilterFactory extends AbstractValidationFilterFactory {
  /**
   * Shared by every session this factory makes: the first gets version 1, the next 2, and so on.
   */
  private val versions = new AtomicLong()

  override def getServiceId(requestLocalProps: util.Map[String, AnyRef], attributes: util.Map[String, AnyRef]): Int =
    WebFiltersExample.ServiceId
  override def createSession(account: IdAvastServerProto.Account, idSessionId: String, connection: Connection,
      responseListener: ResponseListener, attributes: util.Map[String, AnyRef]): Session =
    // Each call takes a new version, so a session fetched again for the same id carries a higher
    // number.
    new ExampleSession(idSessionId, versions.incrementAndGet(), account.getUuid)
  override def handleUnloggedUser(connection: Connection, responseListener: ResponseListener,
      attributes: util.Map[String, AnyRef]): Boolean = stop(responseListener, "not logged in: redirect to the login page")
  override def handleLoggedOutUser(connection: Connection, responseListener: ResponseListener,
      attributes: util.Map[String, AnyRef]): Boolean = stop(responseListener, "logged out: redirect to the login page")
  override def handleIDServerError(connection: Connection, responseListener: ResponseListener,
      attributes: util.Map[String, AnyRef]): Boolean = stop(responseListener, "ID server error: try again later")

  /**
   * Answers with the Signal and returns false, the result the tests pair with stopping before the
   * last transport.
   */
  private def stop(responseListener: ResponseListener, answer: String): Boolean = {
    responseListener.onSignal(new Signal(answer))
    false
  }
}

/**
 * Does the host's part: builds the filter chain and sends each Cookie header given as one request through it, then
 * prints the answer and the Set-Cookie headers. Options: --session=SESSION_ID=ACCOUNT_UUID logs a session in on the
 * ID server stand-in, --down switches it down.
 */
object WebFiltersExample {
  val IdCookie = "idsession"
  val LocalCookie = "localsession"
  val ParamsCookie = "params"
  /**
   * Returned by getServiceId; the tests check that the id provider is asked with it.
   */
  val ServiceId = 7

  /** The last transport: answers with the session and the client params it sees. */
  val SessionEcho: Transport = (_, _, attributes, listener) => listener.onResponse(
    s"${Option(attributes.get(AbstractIdSessionFilterFactory.PROP_ID_SESSION)).getOrElse("no session")}, " +
      s"params ${new util.TreeMap(ClientParamsUtils.getAllParams(attributes))}")

  def cookie(name: String): Builder[CookieConfiguration] =
    new SyringeBuilder[CookieConfiguration](classOf[CookieConfiguration]).initialize().inject("cookieName", name)

  /**
   * Hands back the same transport for any context.
   */
  def factory(transport: Transport): Builder[TransportFactory] = () => (_ => transport)

  /** Client params, ID session and validation filters before the last transport. */
  def chain(idProvider: IdProvider, last: Transport,
      validation: Class[_ <: AbstractValidationFilterFactory] = classOf[ExampleValidationFilterFactory]): Transport =
    // The outermost builder holds the inner ones as builders; building it builds them in turn.
    // `validation` lets tests swap in other handler behaviour.
    new AvastIdClientWeb {}.newClientParamsFilterFactory
      .addToCookieConfigurations(cookie(ParamsCookie))
      .wrappedTransport(new SyringeBuilder[ExampleIdSessionFilterFactory](classOf[ExampleIdSessionFilterFactory])
        .initialize()
        .inject("idSessionCookieConfiguration", cookie(IdCookie))
        .inject("localIdSessionCookieConfiguration", cookie(LocalCookie))
        .inject("wrappedTransport", new SyringeBuilder[AbstractValidationFilterFactory](validation).initialize()
          .inject("idProvider", idProvider)
          .inject("wrappedTransport", factory(last))))
      .build().createTransport(new TransportContext {})

  /** Sends one request with this Cookie header; gives the answer and the Set-Cookie headers. */
  def send(transport: Transport, cookieHeader: String): (String, Seq[String]) = {
    val request = new DefaultHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET, "/")
    request.headers().set(HttpHeaders.Names.COOKIE, cookieHeader)
    val attributes = new util.HashMap[String, AnyRef]()
    // Cookies are decoded into the attributes map as well as set on the request; logoutUserLocally
    // reads its cookie from the attributes.
    attributes.put(CookieUtils.REQUEST_COOKIES, new CookieDecoder().decode(cookieHeader))
    val answer = Promise[String]()
    transport.handle(request, new Connection {}, attributes, new ResponseListener {
      override def onResponse(response: AnyRef): Unit = answer.success(s"response: $response")
      override def onSignal(signal: Signal): Unit = answer.success(s"signal: ${signal.getMessage}")
      override def onError(error: Throwable): Unit = answer.success(s"error: $error")
    })
    // Throws a TimeoutException if no listener method is called within 10 seconds.
    val text = Await.result(answer.future, 10.seconds)
    // No RESPONSE_COOKIES attribute gives an empty list.
    val cookies = Option(attributes.get(CookieUtils.RESPONSE_COOKIES)).toSeq
      .flatMap(_.asInstanceOf[util.List[Cookie]].asScala)
      .map { cookie =>
        // A new encoder per cookie, so each Set-Cookie string holds exactly one cookie.
        val encoder = new CookieEncoder(true)
        encoder.addCookie(cookie)
        encoder.encode()
      }
    (text, cookies)
  }

  def main(args: Array[String]): Unit = {
    val idServer = new IdServer
    // Arguments starting with "--" are options; the rest are Cookie headers, sent in the order
    // given.
    val (options, cookieHeaders) = args.partition(_.startsWith("--"))
    options.foreach {
      case "--down" => idServer.down = true
      case option if option.startsWith("--session=") =>
        // The limit of 2 keeps any later "=" inside the account uuid; an option with no "=" throws
        // a MatchError.
        val Array(sessionId, accountUuid) = option.stripPrefix("--session=").split("=", 2)
        idServer.login(sessionId, accountUuid)
      case option => sys.error(s"unknown option $option")
    }
    // One chain serves all headers, so stored sessions and the version counter carry from one
    // request to the next.
    val transport = chain(idServer, SessionEcho)
    for (cookieHeader <- cookieHeaders) {
      val (answer, setCookies) = send(transport, cookieHeader)
      println(s"Cookie: $cookieHeader")
      println(answer)
      setCookies.foreach(setCookie => println(s"Set-Cookie: $setCookie"))
      println()
    }
  }
}
