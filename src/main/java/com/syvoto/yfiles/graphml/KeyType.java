package com.syvoto.yfiles.graphml;

/**
 * The type of the values of a GraphML <code>key</code>, as its <code>attr.type</code> attribute
 * names it; values of any other type are {@link #COMPLEX}.
 */
public enum KeyType {
  INT,
  LONG,
  FLOAT,
  DOUBLE,
  BOOLEAN,
  STRING,

  /**
   * Values that are written as XML content, not as a simple type.
   */
  COMPLEX
}
