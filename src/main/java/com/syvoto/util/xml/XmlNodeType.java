package com.syvoto.util.xml;

/**
 * The kinds of XML nodes.
 */
public enum XmlNodeType {
  /**
   * An element.
   */
  ELEMENT,
  /**
   * A text node.
   */
  TEXT,
  /**
   * A CDATA section.
   */
  CDATA
}
