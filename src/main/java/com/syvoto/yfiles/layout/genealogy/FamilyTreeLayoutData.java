/*
 * Carries a per-node family type mapping into a layout run: callers fill the mapping, and apply
 * registers it with the adapter under FamilyTreeLayout.FAMILY_TYPE_DPKEY so that the layout
 * algorithm can read each node's FamilyType.
 */
package com.syvoto.yfiles.layout.genealogy;

import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.layout.CopiedLayoutGraph;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.ItemMapping;
import com.syvoto.yfiles.layout.LayoutData;
import com.syvoto.yfiles.layout.LayoutGraphAdapter;

/**
 * Holds the family types of the nodes for {@link com.syvoto.yfiles.layout.genealogy.FamilyTreeLayout}.
 */
public class FamilyTreeLayoutData extends LayoutData
{
  private ItemMapping<INode, FamilyType> familyTypes;

  /**
   * Specifies the node's family type.
   * The mapping is created on first access.
   */
  public final ItemMapping<INode, FamilyType> getFamilyTypes()
  {
    // The same instance is returned on every later call, so entries added through one call are
    // seen by the next.
    if (familyTypes != null) {
    	return familyTypes;
    }
    else {
    	return familyTypes = new ItemMapping<>();
    }
  }
  
  
  /**
   * Specifies the node's family type.
   */
  public final void setFamilyTypes(ItemMapping<INode, FamilyType> value)
  {
  	familyTypes = value;
  }
  
  
  @Override
  public void apply(
    LayoutGraphAdapter adapter,
    ILayoutAlgorithm layout,
    CopiedLayoutGraph graphCopy
  )
  {
    // Reads the field directly, so whatever mapping was set or filled before the layout runs is
    // the one the algorithm sees.
    addItemMapping(adapter, layout, FamilyTreeLayout.FAMILY_TYPE_DPKEY, familyTypes);
  }
}
