package com.syvoto.yfiles.graphml;

import org.w3c.dom.Document;

/**
 * Writes an XML document element by element, keeping track of the namespace mappings in scope.
 */
public interface IXmlWriter {
  /**
   * Starts the document.
   * @return this writer
   */
  IXmlWriter writeStartDocument();

  /**
   * Ends the document.
   */
  void writeEndDocument();

  /**
   * Writes the document to its output.
   */
  void flushDocument();

  /**
   * Gets the namespace manager of this writer.
   * @return the namespace manager
   */
  IXmlNamespaceManager getNamespaceManager();

  /**
   * Starts an element with the given prefix in the given namespace.
   * @return this writer
   */
  IXmlWriter writeStartElement(String prefix, String localName, String namespace);

  /**
   * Starts an element in the given namespace.
   * @return this writer
   */
  IXmlWriter writeStartElement(String localName, String namespace);

  /**
   * Writes an attribute of the element that is open.
   * @return this writer
   */
  IXmlWriter writeAttribute(String prefix, String localName, String namespace, String value);

  /**
   * Ends the element that is open.
   * @return this writer
   */
  IXmlWriter writeEndElement();

  /**
   * Writes text content.
   * @return this writer
   */
  IXmlWriter writeString(String text);

  /**
   * Writes a comment.
   * @return this writer
   */
  IXmlWriter writeComment(String text);

  /**
   * Writes a CDATA section.
   * @return this writer
   */
  IXmlWriter writeCData(String text);

  /**
   * Writes a processing instruction.
   * @return this writer
   */
  IXmlWriter writeProcessingInstruction(String target, String value);

  /**
   * Writes the content of the given document at the current position.
   * @return this writer
   */
  IXmlWriter writeDocumentFragment(Document value);
}
