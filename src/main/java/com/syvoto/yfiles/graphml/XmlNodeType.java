package com.syvoto.yfiles.graphml;

/**
 * The kinds of XML nodes that the GraphML reader tells apart, as
 * {@link com.syvoto.util.xml.XmlExtensions#getNodeType} gives them.
 */
final class XmlNodeType {
  private XmlNodeType() {
  }

  static final com.syvoto.util.xml.XmlNodeType ELEMENT = com.syvoto.util.xml.XmlNodeType.ELEMENT;
}
