package com.syvoto.yfiles.system;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Names the property of the annotated class that takes the content of its markup element.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentProperty {
  String value();
}
