/*
 * Holds the options for a component layout (affected components, per-node component ids, node
 * halos and an abort handler) and registers them on the layout graph when applied. Each getter
 * creates an empty container on first access, so callers can fill it without calling a setter.
 * apply then passes the fields to the LayoutData helpers under the matching data provider keys.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.graph.INode;

public class ComponentLayoutData extends LayoutData {

  private ItemCollection<INode> affectedComponents;
  private ItemMapping<INode, Comparable> componentIds;
  private ItemMapping<INode, NodeHalo> nodeHalos;
  private AbortHandler abortHandler;


  /**
   * Creates an empty collection once and keeps it, so repeated calls return the same instance.
   */
  public final ItemCollection<INode> getAffectedComponents() {
    if (this.affectedComponents != null) {
      return this.affectedComponents;
    }
    return this.affectedComponents = new ItemCollection<INode>();
  }


  public final void setAffectedComponents(ItemCollection<INode> value) {
    this.affectedComponents = value;
  }


  public final ItemMapping<INode, Comparable> getComponentIds() {
    if (this.componentIds != null) {
      return this.componentIds;
    }
    return this.componentIds = new ItemMapping<INode, Comparable>();
  }


  public final void setComponentIds(ItemMapping<INode, Comparable> value) {
    this.componentIds = value;
  }


  public final ItemMapping<INode, NodeHalo> getNodeHalos() {
    if (this.nodeHalos != null) {
      return this.nodeHalos;
    }
    return this.nodeHalos = new ItemMapping<INode, NodeHalo>();
  }


  public final void setNodeHalos(ItemMapping<INode, NodeHalo> value) {
    this.nodeHalos = value;
  }


  public final AbortHandler getAbortHandler() {
    if (this.abortHandler != null) {
      return this.abortHandler;
    }
    return this.abortHandler = new AbortHandler();
  }


  public final void setAbortHandler(AbortHandler value) {
    this.abortHandler = value;
  }


  /**
   * Reads the fields directly rather than through the getters, so a property that was never read
   * or set reaches the helpers as null, and no empty container is created here. The abort handler
   * is added as one constant instead of a per-item mapping.
   */
  @Override
  public void apply(LayoutGraphAdapter layoutGraphAdapter,
                    ILayoutAlgorithm layoutAlgorithm, CopiedLayoutGraph copiedLayoutGraph) {
    addCollection(layoutGraphAdapter, layoutAlgorithm,
                  ComponentLayout.AFFECTED_COMPONENTS_DPKEY,
                  affectedComponents);
    addItemMapping(layoutGraphAdapter, layoutAlgorithm,
                   ComponentLayout.COMPONENT_ID_DPKEY, componentIds);
    addItemMapping(layoutGraphAdapter, layoutAlgorithm,
                   NodeHalo.NODE_HALO_DPKEY, nodeHalos);


    addConstant(layoutGraphAdapter, AbortHandler.ABORT_HANDLER_DPKEY, abortHandler);
  }
}
