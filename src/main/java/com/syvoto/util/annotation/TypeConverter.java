package com.syvoto.util.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Names the converter class that converts values of the annotated type or property from and to other
 * types, strings in particular.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface TypeConverter {
  Class<?> value();
}
