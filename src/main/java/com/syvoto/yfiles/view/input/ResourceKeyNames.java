package com.syvoto.yfiles.view.input;

/**
 * Names of resource keys of this package.
 */
final class ResourceKeyNames {
  static final String EDGE_SEGMENT = new String();

  private ResourceKeyNames() {
  }
}
