package com.syvoto.util.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the mappings of prefixes to namespaces in nested scopes. A mapping added in a scope hides the
 * mappings of the same prefix in the enclosing scopes until the scope is popped. The prefixes
 * <code>xml</code> and <code>xmlns</code> and the empty default namespace are always mapped.
 */
public class NamespaceManager {
  private static final String XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";
  private static final String XMLNS_NAMESPACE = "http://www.w3.org/2000/xmlns/";

  private final NameTable nameTable;
  /**
   * The mappings in the order they were added, each a prefix and a namespace.
   */
  private final List<String[]> mappings = new ArrayList<String[]>();
  /**
   * The number of mappings at the start of each open scope.
   */
  private final List<Integer> scopes = new ArrayList<Integer>();

  public NamespaceManager(NameTable nameTable) {
    this.nameTable = nameTable;
    mappings.add(new String[]{nameTable.add("xml"), nameTable.add(XML_NAMESPACE)});
    mappings.add(new String[]{nameTable.add("xmlns"), nameTable.add(XMLNS_NAMESPACE)});
    mappings.add(new String[]{nameTable.add(""), nameTable.add("")});
  }

  /**
   * Maps the prefix to the namespace in the current scope; the empty prefix stands for the default
   * namespace.
   * @throws IllegalArgumentException for the reserved prefixes and namespaces.
   */
  public void addNamespace(String prefix, String namespace) {
    if (prefix == null || namespace == null) {
      throw new NullPointerException(prefix == null ? "prefix" : "namespace");
    }
    if ("xml".equals(prefix) || "xmlns".equals(prefix) || XML_NAMESPACE.equals(namespace) || XMLNS_NAMESPACE.equals(namespace)) {
      throw new IllegalArgumentException("Reserved prefix or namespace: " + prefix + ", " + namespace);
    }
    mappings.add(new String[]{nameTable.add(prefix), nameTable.add(namespace)});
  }

  /**
   * Returns the namespace the prefix stands for in the current scope, or <code>null</code>.
   */
  public String lookupNamespace(String prefix) {
    for (int i = mappings.size() - 1; i >= 0; i--) {
      if (mappings.get(i)[0].equals(prefix)) {
        return mappings.get(i)[1];
      }
    }
    return null;
  }

  /**
   * Returns a prefix that stands for the namespace in the current scope, or <code>null</code>. A prefix
   * whose mapping a nested scope hides does not count.
   */
  public String lookupPrefix(String namespace) {
    for (int i = mappings.size() - 1; i >= 0; i--) {
      String[] mapping = mappings.get(i);
      if (mapping[1].equals(namespace) && namespace.equals(lookupNamespace(mapping[0]))) {
        return mapping[0];
      }
    }
    return null;
  }

  /**
   * Opens a scope.
   */
  public void pushScope() {
    scopes.add(mappings.size());
  }

  /**
   * Closes the current scope and drops its mappings.
   * @return <code>false</code> if no scope was open.
   */
  public boolean popScope() {
    if (scopes.isEmpty()) {
      return false;
    }
    int start = scopes.remove(scopes.size() - 1);
    mappings.subList(start, mappings.size()).clear();
    return true;
  }
}
