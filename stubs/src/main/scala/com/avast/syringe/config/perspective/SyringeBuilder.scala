// Stand-in for the DI container's builder of a class (stubs/, see README): makes the instance with its no-argument
// constructor and sets the @ConfigProperty fields, of the class or a superclass, named by the injected properties.
package com.avast.syringe.config.perspective

import com.avast.syringe.config.ConfigProperty

import java.lang.reflect.Field
import scala.jdk.CollectionConverters._

class SyringeBuilder[T](instanceClass: Class[_]) extends Builder[T] {

  private var properties = Vector.empty[(String, () => Any)]

  def initialize(): this.type = this

  def inject(propertyName: String, value: => Any): this.type = {
    properties :+= (propertyName -> (() => value))
    this
  }

  /**
   * A Builder value is built first. A java.util.List field gets every value injected under its name, any other
   * field the last one.
   */
  def build(): T = {
    val instance = instanceClass.getDeclaredConstructor().newInstance()
    for ((name, injected) <- properties.groupMap(_._1)(_._2)) {
      val field = configField(name)
      val values = injected.map(_() match {
        case builder: Builder[_] => builder.build()
        case value => value
      })
      field.setAccessible(true)
      field.set(instance, if (classOf[java.util.List[_]].isAssignableFrom(field.getType)) values.asJava else values.last)
    }
    instance.asInstanceOf[T]
  }

  private def configField(name: String): Field =
    Iterator.iterate[Class[_]](instanceClass)(_.getSuperclass).takeWhile(_ != null)
      .flatMap(_.getDeclaredFields)
      .find(field => field.getName == name && field.isAnnotationPresent(classOf[ConfigProperty]))
      .getOrElse(throw new IllegalArgumentException(s"${instanceClass.getName} has no @ConfigProperty field $name"))
}
