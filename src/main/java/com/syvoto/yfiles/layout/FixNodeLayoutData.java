/*
 * Holds the single node that FixNodeLayoutStage should keep in place, and registers it with the
 * layout under that stage's data-provider key when apply runs.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.graph.INode;

/** 
 Configures the {@link com.syvoto.yfiles.layout.FixNodeLayoutStage}
 component.
*/
public class FixNodeLayoutData extends LayoutData
{
  /**
   * Null until read or assigned; apply hands the raw field over, so an unused property arrives as
   * null.
   */
  private SingleItemCollection<INode> fixedNode;

  public final SingleItemCollection<INode> getFixedNode()
  {
    // Created empty on first access and cached, so the caller can configure the returned instance
    // directly.
    return fixedNode != null ? fixedNode : (fixedNode = new SingleItemCollection<INode>());
  }

  public final void setFixedNode(SingleItemCollection<INode> value)
  {
    fixedNode = value;
  }

  /** 
   Applies the fixed node of this data to the given layout algorithm.
   @param layoutGraphAdapter The {@link com.syvoto.yfiles.layout.LayoutGraphAdapter}
   the data is registered with.
   @param coreLayout The {@link com.syvoto.yfiles.layout.ILayoutAlgorithm}
   this data applies to.
   @param layoutGraphWrapper The copied layout graph.
  */
  @Override
  public void apply(LayoutGraphAdapter layoutGraphAdapter, ILayoutAlgorithm coreLayout, CopiedLayoutGraph layoutGraphWrapper)
  {
    // Reads the field rather than the getter, so no empty collection is created just for applying.
    addCollection(layoutGraphAdapter, coreLayout, FixNodeLayoutStage.FIXED_NODE_DPKEY, fixedNode);
  }
}
