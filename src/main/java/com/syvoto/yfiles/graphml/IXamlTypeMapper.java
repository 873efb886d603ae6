package com.syvoto.yfiles.graphml;

/**
 * Maps the names of XML elements to the types they stand for.
 */
public interface IXamlTypeMapper {
  /**
   * Gets the type an element names.
   * @param xmlNamespace the namespace of the element
   * @param localName the local name of the element
   * @return the type, or <code>null</code> if the name stands for no known type
   */
  Class getType(String xmlNamespace, String localName);
}
