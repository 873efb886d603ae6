package com.syvoto.yfiles.graphml;

/**
 * Helper methods for {@link IXmlWriter}.
 */
public final class XmlWriterExtensions {
  private XmlWriterExtensions() {
  }

  /**
   * Writes an attribute without prefix and namespace.
   * @param writer the writer
   * @param localName the name of the attribute
   * @param value the value of the attribute
   * @return the writer
   */
  public static IXmlWriter writeAttribute(IXmlWriter writer, String localName, String value) {
    return writer.writeAttribute(null, localName, null, value);
  }
}
