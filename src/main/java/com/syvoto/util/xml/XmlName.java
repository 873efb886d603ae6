package com.syvoto.util.xml;

/**
 * The name of an XML element or attribute: its local name within its namespace.
 */
public final class XmlName {
  private final String localName;
  private final String namespaceName;

  public XmlName(String localName, String namespaceName) {
    this.localName = localName;
    this.namespaceName = namespaceName;
  }

  public String getLocalName() {
    return localName;
  }

  /**
   * Gets the URI of the namespace, the empty string for none.
   */
  public String getNamespaceName() {
    return namespaceName;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof XmlName && localName.equals(((XmlName) obj).localName) && namespaceName.equals(((XmlName) obj).namespaceName);
  }

  @Override
  public int hashCode() {
    return localName.hashCode() * 31 + namespaceName.hashCode();
  }

  @Override
  public String toString() {
    return namespaceName.length() == 0 ? localName : "{" + namespaceName + "}" + localName;
  }
}
