package com.syvoto.yfiles.graphml;

/**
 * The qualified name of an XML element or attribute: a local name and a namespace.
 */
public final class XmlName {
  private final String localName;
  private final String namespaceName;

  /**
   * Creates a name.
   * @param localName the local name
   * @param namespaceName the namespace, or the empty string for none
   */
  public XmlName(String localName, String namespaceName) {
    this.localName = localName;
    this.namespaceName = namespaceName == null ? "" : namespaceName;
  }

  /**
   * Makes a name from its expanded form: <code>{namespace}localName</code>, or just
   * <code>localName</code> for a name without namespace.
   * @param expandedName the expanded name
   * @return the name
   */
  public static XmlName convertFrom(String expandedName) {
    if (expandedName.startsWith("{")) {
      int end = expandedName.indexOf('}');
      if (end < 0) {
        throw new IllegalArgumentException("Invalid expanded name: " + expandedName);
      }
      return new XmlName(expandedName.substring(end + 1), expandedName.substring(1, end));
    }
    return new XmlName(expandedName, "");
  }

  public String getLocalName() {
    return localName;
  }

  public String getNamespaceName() {
    return namespaceName;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof XmlName)) {
      return false;
    }
    XmlName other = (XmlName) obj;
    return localName.equals(other.localName) && namespaceName.equals(other.namespaceName);
  }

  @Override
  public int hashCode() {
    return localName.hashCode() * 31 + namespaceName.hashCode();
  }

  @Override
  public String toString() {
    return namespaceName.isEmpty() ? localName : "{" + namespaceName + "}" + localName;
  }
}
