package com.syvoto.yfiles.graphml;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a type that supports the reading and writing of XAML markup.
 */
@Retention(RetentionPolicy.CLASS)
public @interface XamlHelper {
}
