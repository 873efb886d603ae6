package com.syvoto.yfiles.graphml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Access to the child elements and the names of XML elements; a <code>null</code> element has no
 * children and no name. Text between elements, such as the indentation of a document, is no child
 * here.
 */
final class XmlSupport {
  private XmlSupport() {
  }

  /**
   * Gets the child elements of the element.
   */
  static Iterable<Node> childNodes(Element element) {
    List<Node> children = new ArrayList<Node>();
    if (element != null) {
      for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (child instanceof Element) {
          children.add(child);
        }
      }
    }
    return children;
  }

  /**
   * Gets the number of child elements of the element.
   */
  static int childCount(Element element) {
    int count = 0;
    for (Node child : childNodes(element)) {
      count++;
    }
    return count;
  }

  /**
   * Gets the first child element of the element, or <code>null</code>.
   */
  static Node firstChild(Element element) {
    for (Node child : childNodes(element)) {
      return child;
    }
    return null;
  }

  /**
   * Gets the local name of the element, or <code>null</code>.
   */
  static String localName(Element element) {
    return element == null ? null : element.getLocalName() != null ? element.getLocalName() : element.getTagName();
  }

  /**
   * Gets the namespace of the element, or <code>null</code>.
   */
  static String namespaceUri(Element element) {
    return element == null ? null : element.getNamespaceURI();
  }

  /**
   * Gets the attribute of the given local name in the given namespace, or <code>null</code>.
   */
  static Attr getAttributeNode(Element element, String localName, String namespace) {
    return XmlExtensions.getAttribute(element, localName, namespace);
  }
}
