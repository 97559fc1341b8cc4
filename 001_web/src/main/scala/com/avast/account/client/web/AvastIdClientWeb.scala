/*
 * Provides a Syringe builder for ClientParamsFilterFactory. Each setter records a named property
 * through inject, with its value passed by name. The module offers a new builder on every call and
 * one lazily created builder that is kept.
 */
package com.avast.account.client.web
import com.avast.syringe.config.perspective._

trait AvastIdClientWeb
  extends com.avast.syringe.config.perspective.SyringeModule {

  class ClientParamsFilterFactoryBuilder(instanceClass: java.lang.Class[_]) extends SyringeBuilder[ClientParamsFilterFactoryBuilder.instanceType](instanceClass) with JMXRegistry[ClientParamsFilterFactoryBuilder.instanceType] {
    /**
     * The no-argument constructor takes the companion's instanceClass, so this builder targets
     * ClientParamsFilterFactory.
     */
    def this() = this(ClientParamsFilterFactoryBuilder.instanceClass)
    def set(propertyName: String, value: => Any): this.type = inject(propertyName, value)
    def wrappedTransport(value: => com.avast.syringe.config.perspective.Builder[_]): this.type = inject("wrappedTransport", value)
    /**
     * Injects into the property named cookieConfigurations, not one named after this method.
     */
    def addToCookieConfigurations(value: => com.avast.syringe.config.perspective.Builder[_]): this.type = inject("cookieConfigurations", value)
  }
  object ClientParamsFilterFactoryBuilder {
    type instanceType = com.avast.account.client.web.filter.ClientParamsFilterFactory
    val instanceClass: java.lang.Class[com.avast.account.client.web.filter.ClientParamsFilterFactory] = classOf[com.avast.account.client.web.filter.ClientParamsFilterFactory]
  }
  /**
   * Builds and initializes a separate builder on every call.
   */
  def newClientParamsFilterFactory: ClientParamsFilterFactoryBuilder = new ClientParamsFilterFactoryBuilder().initialize()
  /**
   * Evaluated once, on first access. Later reads return that same value.
   */
  lazy val clientParamsFilterFactory: ClientParamsFilterFactoryBuilder = __sm__(newClientParamsFilterFactory)
}
