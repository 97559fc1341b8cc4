// Stand-in for the DI container's JMX registration marker (stubs/, see README).
package com.avast.syringe.config.perspective

trait JMXRegistry[T]
