package com.syvoto.yfiles.graphml;

/**
 * A class loader that finds classes and resources through its parent class loader.
 */
public class DelegatingClassLoader extends ClassLoader {
  /**
   * Creates a class loader that delegates to the given parent.
   * @param parent the class loader to delegate to
   */
  public DelegatingClassLoader(ClassLoader parent) {
    super(parent);
  }
}
