/*
 * Enumerates how nodes are grouped into components for layout; each constant carries a fixed
 * integer code that value returns and fromOrdinal maps back to the constant.
 */
package com.syvoto.yfiles.layout.partial;

/**
 * Specifies the strategy for assigning nodes to the components to layout.
 *
 */
public enum ComponentAssignmentStrategy
{
  /**
   * Every node forms its own component
   */
  SINGLE( 0 ),
  /**
   * Nodes that are connected by edges form a component
   */
  CONNECTED( 1 ),
  /**
   * Components are assigned by clustering
   */
  CLUSTERING( 2 ),
  /**
   * Use user-defined component assignments
   */
  CUSTOMIZED( 3 );
  /**
   * @return plain old integer value
   */
  public int value( )
  {
    return code;
  }

  private final int code;

  private ComponentAssignmentStrategy( final int i )
  {
    code = i;
  }

  /**
   * Matches the stored code by a linear scan, not ordinal(); here codes 0 to 3 equal declaration
   * order, and any other value throws IllegalArgumentException.
   */
  public static final ComponentAssignmentStrategy fromOrdinal( final int i )
  {
    for( final ComponentAssignmentStrategy e : values() )
    {
      if( i == e.code )
      { 
        return e;
      }
    }

    throw new IllegalArgumentException( "Enum has no value " + i );
  }
}
