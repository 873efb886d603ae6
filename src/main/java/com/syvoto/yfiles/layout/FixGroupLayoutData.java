/*
 * Gathers the group nodes to keep fixed and the per-edge source and target port constraints for
 * FixGroupLayoutStage. apply then registers them with the layout under their data-provider keys.
 * Each property is created empty on first read, so callers can fill it without assigning it first.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.INode;

/** 
 Configures the {@link com.syvoto.yfiles.layout.FixGroupLayoutStage}
 component.
*/
public class FixGroupLayoutData extends LayoutData
{
  /**
   * Stays null until its getter or setter assigns it; apply passes the field itself, so a property
   * never touched reaches addCollection as null.
   */
  private ItemCollection<INode> fixedGroupNodes;
  private ItemMapping<IEdge,PortConstraint> sourcePortConstraints;
  private ItemMapping<IEdge,PortConstraint> targetPortConstraints;

  public final ItemCollection<INode> getFixedGroupNodes()
  {
    // The first call creates an empty collection and caches it; later calls return the same
    // instance, so additions made through it accumulate.
    return fixedGroupNodes != null ? fixedGroupNodes : (fixedGroupNodes = new ItemCollection<INode>());
  }

  public final void setFixedGroupNodes(ItemCollection<INode> value)
  {
    // Replaces any collection the getter created; after setting null, the next get builds a fresh
    // empty one.
    fixedGroupNodes = value;
  }

  public final ItemMapping<IEdge,PortConstraint> getSourcePortConstraints()
  {
    return sourcePortConstraints != null ? sourcePortConstraints : (sourcePortConstraints = new ItemMapping<IEdge,PortConstraint>());
  }

  public final void setSourcePortConstraints(ItemMapping<IEdge,PortConstraint> value)
  {
    sourcePortConstraints = value;
  }

  public final ItemMapping<IEdge,PortConstraint> getTargetPortConstraints()
  {
    return targetPortConstraints != null ? targetPortConstraints : (targetPortConstraints = new ItemMapping<IEdge,PortConstraint>());
  }

  public final void setTargetPortConstraints(ItemMapping<IEdge,PortConstraint> value)
  {
    targetPortConstraints = value;
  }

  /** 
   Applies the fixed group nodes and the source and target port constraints
   of this data to the given layout algorithm.
   @param layoutGraphAdapter The {@link com.syvoto.yfiles.layout.LayoutGraphAdapter}
   the data is registered with.
   @param coreLayout The {@link com.syvoto.yfiles.layout.ILayoutAlgorithm}
   this data applies to.
   @param layoutGraphWrapper The copied layout graph.
  */
  @Override
  public void apply(LayoutGraphAdapter layoutGraphAdapter, ILayoutAlgorithm coreLayout, CopiedLayoutGraph layoutGraphWrapper)
  {
    // Uses the fields, not the getters, so applying does not create empty collections for unused
    // properties.
    addCollection(layoutGraphAdapter, coreLayout, FixGroupLayoutStage.FIXED_GROUP_NODES_DPKEY, fixedGroupNodes);
    // Source and target constraints go under separate keys, the same ones FixPortLocationStage
    // reads to find strongly constrained edge ends.
    addItemMapping(layoutGraphAdapter, coreLayout, PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY, sourcePortConstraints);
    addItemMapping(layoutGraphAdapter, coreLayout, PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY, targetPortConstraints);
  }
}
