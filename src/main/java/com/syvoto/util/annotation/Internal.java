package com.syvoto.util.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a type or member as internal to the library: it is public for technical reasons only and not
 * part of the API.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Internal {
}
