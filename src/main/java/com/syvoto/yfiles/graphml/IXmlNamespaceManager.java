package com.syvoto.yfiles.graphml;

import java.util.Map;

/**
 * Keeps the namespace mappings of an {@link IXmlWriter} in nested scopes.
 */
public interface IXmlNamespaceManager {
  /**
   * Gets the prefix the namespace is mapped to in the current scope.
   * @return the prefix, or <code>null</code> if the namespace is not mapped
   */
  String getPrefixOfNamespace(String namespace);

  /**
   * Gets the namespace the prefix is mapped to in the current scope.
   * @return the namespace, or <code>null</code> if the prefix is not mapped
   */
  String getNamespaceOfPrefix(String prefix);

  /**
   * Gets the prefix of the namespace, or a prefix that is not yet in use.
   * @return the prefix
   */
  String getOrCreateUniqueMapping(String namespace);

  /**
   * Maps the prefix to the namespace on the element that is open, declaring it if needed.
   */
  void registerLocalMapping(String namespace, String prefix);

  /**
   * Maps the prefix to the namespace in the current scope without declaring it.
   */
  void addTemporaryMapping(String namespace, String prefix);

  /**
   * Opens a new scope.
   */
  void pushScope();

  /**
   * Closes the current scope and drops its mappings.
   */
  void popScope();

  /**
   * Gets the namespaces used across the document, mapped to their prefixes.
   * @return the live map of global namespaces
   */
  Map<String, String> getGlobalNamespaces();
}
