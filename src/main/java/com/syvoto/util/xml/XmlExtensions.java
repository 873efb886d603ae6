package com.syvoto.util.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helpers for DOM nodes.
 */
public final class XmlExtensions {
  private XmlExtensions() {
  }

  /**
   * Returns the kind of the node, or <code>null</code> for a kind that {@link XmlNodeType} does not
   * name.
   */
  public static XmlNodeType getNodeType(Node node) {
    switch (node.getNodeType()) {
      case Node.ELEMENT_NODE:
        return XmlNodeType.ELEMENT;
      case Node.TEXT_NODE:
        return XmlNodeType.TEXT;
      case Node.CDATA_SECTION_NODE:
        return XmlNodeType.CDATA;
      default:
        return null;
    }
  }

  /**
   * Returns the name of the element; an element created without namespace support has its whole name as
   * local name and no namespace.
   */
  public static XmlName getXmlName(Element element) {
    String localName = element.getLocalName();
    String namespace = element.getNamespaceURI();
    return new XmlName(localName != null ? localName : element.getTagName(), namespace != null ? namespace : "");
  }
}
