/*
 * Re-exposes HierarchicLayout's layer constraints memento key within the package; the private
 * constructor prevents instances.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.GraphDpKey;

final class LayerConstraintsKeys {

  final static public GraphDpKey<Object> layerConstraintsMementoKey = HierarchicLayout.LAYER_CONSTRAINTS_MEMENTO_DPKEY;

  private LayerConstraintsKeys() {
  }
}
