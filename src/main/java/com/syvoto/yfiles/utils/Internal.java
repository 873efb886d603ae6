package com.syvoto.yfiles.utils;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a type or member as internal to the library. It is not part of the public API and may
 * change without notice.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Internal {
}
