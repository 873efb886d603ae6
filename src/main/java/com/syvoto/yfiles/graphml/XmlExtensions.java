package com.syvoto.yfiles.graphml;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Access to the nodes and attributes of the XML elements that the GraphML reader reads.
 */
final class XmlExtensions {
  private XmlExtensions() {
  }

  /**
   * Gets the kind of the node.
   */
  static com.syvoto.util.xml.XmlNodeType getNodeType(Node node) {
    return com.syvoto.util.xml.XmlExtensions.getNodeType(node);
  }

  /**
   * Gets the attribute of the given name of the element, or <code>null</code> (also for a
   * <code>null</code> element).
   */
  static Attr attribute(Element element, XmlName name) {
    return element == null ? null : getAttribute(element, name.getLocalName(), name.getNamespaceName());
  }

  /**
   * Gets the attribute of the given local name in the given namespace (none for an empty one), or
   * <code>null</code>.
   */
  static Attr getAttribute(Element element, String localName, String namespace) {
    return namespace == null || namespace.isEmpty()
        ? element.getAttributeNode(localName) : element.getAttributeNodeNS(namespace, localName);
  }
}
