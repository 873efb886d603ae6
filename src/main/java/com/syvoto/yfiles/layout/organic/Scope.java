package com.syvoto.yfiles.layout.organic;

/**
 * 
 * Describes all possible scopes for the OrganicLayout. The Scope describes,
 * which nodes are treated as "normal" nodes while graph layouting, and which are not. In the
 * latter case the possible movement of the node is minimized, and thus its attachment to the
 * current location. The fixed layout of the node is therefore used as a part of the
 * preselected layout.
*/
public enum Scope {
  
  /** 
   * Classifies all nodes as to be laid out normally but with reduced noise.
  * Use this if the <i>whole</i> graph shall be layouted without respecting previous layout
  * features except the "main direction" of the graph.
  */
ALL(0),
  /** 
   * Classifies the selected
   * nodes to be laid out normally but with reduced noise and all other nodes to be placed as
   * groups, respecting the relative orientation of the groups of nodes to each other and to the
   * selected subset. Use this if the subset shall be layouted according to the topology only
   * but the shape of the whole graph shall be preserved.
   */
MAINLY_SUBSET(1),
  /** Classifies
   * the selected nodes to be laid out normally but with reduced noise and all other nodes to be
   * fixed,
   * i.e., all other nodes are treated as already placed and the selected subset is placed while
   * overlaps etc. are avoided w.r.t. the fixed nodes. 
   *   Use this if <i>only</i> the subset shall be
   * laid out.
  */
SUBSET(2);

  /**
   * A stable integer code separate from ordinal(), so codes do not depend on declaration order.
   */
  private final int value;


  private Scope(int value) {
    this.value = value;
  }

  /**
* Returns the integer value of this Scope.
*/

public int value() {
    return value;
  }


  /** Finds the Scope instance identified by the integer value <code>value</code>.
*/
  public static final Scope fromOrdinal(int value){

    // A linear search is adequate for three constants.
    for(final Scope enumType : values()) {
      if (value == enumType.value) {
        return enumType;
      }
    }
    // Codes other than 0, 1 or 2 are rejected rather than mapped to a default scope.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

}
