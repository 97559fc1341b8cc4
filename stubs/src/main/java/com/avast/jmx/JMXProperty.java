// Stand-in for the JMX library's annotation (stubs/, see README): marks a field published over JMX.
package com.avast.jmx;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JMXProperty {
}
