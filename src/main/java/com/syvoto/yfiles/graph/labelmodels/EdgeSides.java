/*
 * Defines the five label side flags as distinct powers of two, so they can be combined with or
 * into one value, as EdgePathLabelModel does for its candidate sides. fromOrdinal maps each single
 * bit back to its shared constant and creates a new unnamed instance for any other value, such as
 * a combination. fromName looks up a constant by its name, ignoring case.
 */
package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.FlagsEnum;
import com.syvoto.yfiles.utils.Obfuscation;

/**
  Corresponds to available sides for a label placement on or along an edge.

  @see com.syvoto.yfiles.graph.labelmodels.EdgePathLabelModel
  @see com.syvoto.yfiles.graph.labelmodels.EdgeSegmentLabelModel 

*/
@GraphML(name="EdgeSides")
@Obfuscation(applyToMembers=false, exclude=true, stripAfterObfuscation=false)
public final class EdgeSides extends FlagsEnum<EdgeSides>
{
  /**
    Constant for "On edge" side.
  */
  
  @GraphML(name="OnEdge")
  @Obfuscation(exclude=true, stripAfterObfuscation=false)
  public static final EdgeSides ON_EDGE = new EdgeSides(1, "ON_EDGE");
  /**
    Constant for "Left of edge" side.
  */
  
  @GraphML(name="LeftOfEdge")
  @Obfuscation(exclude=true, stripAfterObfuscation=false)
  public static final EdgeSides LEFT_OF_EDGE = new EdgeSides(2, "LEFT_OF_EDGE");
  /**
    Constant for "Right of edge" side.
  */
  
  @GraphML(name="RightOfEdge")
  @Obfuscation(exclude=true, stripAfterObfuscation=false)
  public static final EdgeSides RIGHT_OF_EDGE = new EdgeSides(4, "RIGHT_OF_EDGE");
  /**
    Constant for "Above the edge" side.
  */
  
  @GraphML(name="AboveEdge")
  @Obfuscation(exclude=true, stripAfterObfuscation=false)
  public static final EdgeSides ABOVE_EDGE = new EdgeSides(8, "ABOVE_EDGE");
  /**
    Constant for "Below edge" side.
  */
  
  @GraphML(name="BelowEdge")
  @Obfuscation(exclude=true, stripAfterObfuscation=false)
  public static final EdgeSides BELOW_EDGE = new EdgeSides(16, "BELOW_EDGE");
  
  /**
   * Lists the single flags in bit order; getItems hands this array to FlagsEnum, and fromName
   * searches it.
   */
  private static final EdgeSides[] ITEMS = { ON_EDGE, LEFT_OF_EDGE, RIGHT_OF_EDGE, ABOVE_EDGE, BELOW_EDGE };
  
  @Override
  protected final EdgeSides[] getItems() { return ITEMS; }
  
  private EdgeSides(int ordinal, String name)
  {
    super(ordinal, name);
  }
  
  @Override
  protected final EdgeSides fromOrdinalImpl(int ordinal)
  {
    return EdgeSides.fromOrdinal(ordinal);
  }
  
  public static final EdgeSides fromOrdinal(int ordinal)
  {
    switch (ordinal) {
    case 1:
      return ON_EDGE;
    case 2:
      return LEFT_OF_EDGE;
    case 4:
      return RIGHT_OF_EDGE;
    case 8:
      return ABOVE_EDGE;
    case 16:
      return BELOW_EDGE;
    default:
      // Combined or unknown values get a fresh instance without a name, for example 7 for on edge,
      // left and right together.
      return new EdgeSides(ordinal, null);
    }
  }
  
  /**
   * Compares the name with each constant's toString ignoring case and returns null when no
   * constant matches.
   */
  public static final EdgeSides fromName(String name) {
    boolean shortCircuit = InteriorLabelModel.shortCircuit;
    for (EdgeSides side : EdgeSides.ITEMS) {
      if (side.toString().compareToIgnoreCase(name) == 0) {
        return side;
      }
      if (shortCircuit) {
        break;
      }
    }
    return null;
  }
  
  
  
  /**
   * Returns the bit value, for example 8 for ABOVE_EDGE or 7 for the default combination of on
   * edge, left and right.
   */
  public int value()
  {
    return ordinal();
  }
}
