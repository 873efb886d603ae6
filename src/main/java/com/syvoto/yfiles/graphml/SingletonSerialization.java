package com.syvoto.yfiles.graphml;

import com.syvoto.util.annotation.Obfuscation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type for singleton serialization.
 */
@Target(ElementType.TYPE)
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Obfuscation(stripAfterObfuscation = false, applyToMembers = true, exclude = true)
public @interface SingletonSerialization {

  /**
   * Gets the classes associated with this annotation.
   * @return the associated classes; empty by default
   */
  Class[] value() default {};

  final class Extensions {
  }

}
