package com.syvoto.yfiles.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Tells the obfuscation tool how to treat the annotated element.
 */
@Retention(RetentionPolicy.CLASS)
public @interface Obfuscation {
  /**
   * Whether the annotation is removed after obfuscation.
   * @return <code>true</code> if the annotation is removed
   */
  boolean stripAfterObfuscation() default true;

  /**
   * Whether the annotated element is excluded from obfuscation.
   * @return <code>true</code> if the element keeps its name
   */
  boolean exclude() default true;

  /**
   * Whether the setting applies to the members of the annotated type as well.
   * @return <code>true</code> if the members are treated the same
   */
  boolean applyToMembers() default true;
}
