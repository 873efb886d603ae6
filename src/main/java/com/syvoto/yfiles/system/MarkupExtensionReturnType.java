package com.syvoto.yfiles.system;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Names the type of the values that the annotated {@link MarkupExtension} provides.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface MarkupExtensionReturnType {
  Class<?> value();
}
