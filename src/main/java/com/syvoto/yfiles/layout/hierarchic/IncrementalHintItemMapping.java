package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.layout.ContextItemMapping;

/**
 * Maps nodes and edges to their incremental hints, which a delegate may create with the hints
 * factory of the layout.
 */
public class IncrementalHintItemMapping extends ContextItemMapping<Object, Object, IIncrementalHintsFactory> {
  public IncrementalHintItemMapping() {
  }
}
