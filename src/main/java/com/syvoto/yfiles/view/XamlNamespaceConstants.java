/*
 * Holds namespace URI strings, their matching prefixes and one schema location as compile-time
 * constants. The class carries no state and cannot be instantiated; code that reads or writes
 * markup refers to these fields directly.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.Internal;

/**
 * This container class provides URI and prefix definitions for the supported xml and xaml markup namespaces.
 */
public final class XamlNamespaceConstants {

  /**
   * The private constructor keeps the class from being instantiated, since it only groups
   * constants.
   */
  private XamlNamespaceConstants() {
  }

  /**
   * yFiles namespace for the yFiles for Java FX package.
   */
  public static final String YFILES_JAVA_FX_NS = "http://www.vendor.example/xml/yfiles-for-java-fx/3.1";
  /**
   * Prefix for yFiles namespace.
   */
  public static final String YFILES_JAVA_FX_PREFIX = "yfx";
  /**
   * URI for the yFiles common namespace.
   */
  public static final String YFILES_COMMON_NS = "http://www.vendor.example/xml/yfiles-common/3.0";
  /**
   * URI for the yFiles common namespace 2.0.
   */
  @Deprecated
  @Internal
  public static final String YFILES_COMMON_2_0_NS = "http://www.vendor.example/xml/yfiles-common/2.0";
  /**
   * Prefix for yFiles namespace.
   */
  public static final String YFILES_COMMON_PREFIX = "y";
  /**
   * URI for the primitives defined in the yFiles common namespace.
   */
  public static final String YFILES_PRIMITIVES_MARKUP_NS = "http://www.vendor.example/xml/yfiles-common/markup/primitives/2.0";

  /**
   * Prefix for the primitives defined in the yFiles common namespace.
   */
  public static final String YFILES_PRIMITIVES_MARKUP_PREFIX = "sys";

  /**
   * URI for the yFiles common markup namespace.
   */
  public static final String YFILES_COMMON_MARKUP_NS = "http://www.vendor.example/xml/yfiles-common/markup/3.0";

  /**
   * URI for the yFiles common markup namespace 2.0.
   */
  @Deprecated
  @Internal
  public static final String YFILES_COMMON_MARKUP_2_0_NS = "http://www.vendor.example/xml/yfiles-common/markup/2.0";

  /**
   * Prefix for the yFiles common markup namespace.
   */
  public static final String YFILES_COMMON_MARKUP_PREFIX = "x";

  /**
   * URI of the XAML language namespace; no prefix constant accompanies it in this class.
   */
  public static final String MS_XAML_NS = "http://schemas.microsoft.com/winfx/2006/xaml";

  /**
   * Core GraphML namespace URI, likewise declared without a prefix constant.
   */
  public static final String GRAPHML_CORE_NS = "http://graphml.graphdrawing.org/xmlns";

  /**
   * URI of the presentation options namespace, also without a prefix constant.
   */
  public static final String PRESENTATION_OPTIONS_NS = "http://schemas.microsoft.com/winfx/2006/xaml/presentation/options";

  /**
   * Location of an XML schema document rather than a namespace URI.
   */
  public static final String YFILES_SCHEMA_LOCATION = "http://www.vendor.example/xml/schema/graphml.java.fx/3.0/ygraphml.xsd";

  /**
   * URI for the java namespace.
   */
  public static final String JAVA_NS = "http://www.vendor.example/xml/yfiles-common/1.0/java";

  /**
   * Prefix for the java namespace.
   */
  public static final String JAVA_PREFIX = "java";

}
