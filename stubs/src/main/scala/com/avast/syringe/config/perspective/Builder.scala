// Stand-in for the DI container's builder (stubs/, see README): something that builds an instance.
package com.avast.syringe.config.perspective

trait Builder[T] {
  def build(): T
}
