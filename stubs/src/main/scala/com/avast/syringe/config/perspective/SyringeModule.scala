// Stand-in for the DI container's module base (stubs/, see README).
package com.avast.syringe.config.perspective

trait SyringeModule {
  def __sm__[B](builder: B): B = builder
}
