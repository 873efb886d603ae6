package com.syvoto.util.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Tells how the annotated property is serialized.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SerializationVisibility {
  SerializationVisibilityType value();
}
