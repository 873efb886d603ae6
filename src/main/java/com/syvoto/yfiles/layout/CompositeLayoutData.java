/*
 * Groups several LayoutData objects so that one apply call applies each of them in the
 * collection's iteration order, all with the same adapter, algorithm and copied graph.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.utils.ArrayListHelper;

import java.util.ArrayList;
import java.util.Collection;

public class CompositeLayoutData extends LayoutData {

  private Collection<LayoutData> items;


  public CompositeLayoutData() {
  }

  /**
   * Stores the given collection itself, so later changes to it are seen by apply.
   */
  public CompositeLayoutData(Collection<LayoutData> collection) {
    this.items = collection;
  }

  public CompositeLayoutData(LayoutData... layoutDatas) {
    this.items = ArrayListHelper.createArrayList(layoutDatas);
  }


  public final Collection<LayoutData> getItems() {
    if (this.items != null) {
      return this.items;
    }
    return this.items = new ArrayList<LayoutData>();
  }


  public final void setItems(Collection<LayoutData> value) {
    this.items = value;
  }


  @Override
  public void apply(LayoutGraphAdapter layoutGraphAdapter,
                    ILayoutAlgorithm layoutAlgorithm, CopiedLayoutGraph copiedLayoutGraph) {
    final boolean earlyExit = LayoutGraph.earlyExit;
    // A null collection, as left by the no-argument constructor when getItems is never called,
    // applies nothing.
    if (items != null) {
      for (LayoutData data : items) {
        data.apply(layoutGraphAdapter, layoutAlgorithm, copiedLayoutGraph);
        if (earlyExit) {
          break;
        }
      }
    }
  }
}
