package com.syvoto.yfiles.graphml;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Declares the default value of the annotated property. {@link #valueType()} tells which of the value
 * members holds it.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface DefaultValue {
  /**
   * The kinds of default values.
   */
  enum ValueType {
    /**
     * The default is <code>null</code>.
     */
    NULL,
    /**
     * The default is {@link #booleanValue()}.
     */
    BOOLEAN_TYPE,
    /**
     * The default is {@link #intValue()}.
     */
    INT_TYPE,
    /**
     * The default is {@link #doubleValue()}.
     */
    DOUBLE_TYPE,
    /**
     * The default is {@link #stringValue()}.
     */
    STRING_TYPE,
    /**
     * The default is the constant of the enum {@link #classValue()} named by {@link #stringValue()}.
     */
    ENUM_TYPE,
    /**
     * The default is {@link #stringValue()} converted to an instance of {@link #classValue()}.
     */
    STRING_CONVERTED_TYPE
  }

  ValueType valueType() default ValueType.STRING_CONVERTED_TYPE;

  boolean booleanValue() default false;

  int intValue() default 0;

  double doubleValue() default 0;

  String stringValue() default "";

  Class<?> classValue() default Object.class;
}
