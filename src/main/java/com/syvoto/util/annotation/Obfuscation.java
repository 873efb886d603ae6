package com.syvoto.util.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Tells an obfuscator how to treat the annotated type or member.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Obfuscation {
  /**
   * Whether the annotated element is excluded from obfuscation.
   */
  boolean exclude() default true;

  /**
   * Whether this annotation is removed once the obfuscator has processed the element.
   */
  boolean stripAfterObfuscation() default true;

  /**
   * Whether the setting also applies to the members of the annotated type.
   */
  boolean applyToMembers() default true;
}
