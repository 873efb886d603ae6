/*
 * Selects which edges the router reroutes, each choice carrying an integer code that value returns
 * and fromOrdinal maps back by a linear search. The codes are 0, 1 and 4, so they differ from the
 * Java ordinals.
 */
package com.syvoto.yfiles.layout.router;

/**
 * Controls which edges will be routed.
 */

public enum Scope
{
  /**
   * All edges are re-routed.
   */
  ROUTE_ALL_EDGES(0),

  /**
   * Affected edges are re-routed.
   */
  ROUTE_AFFECTED_EDGES(1),


  /**
   * Edges incident on affected nodes will be re-routed.
   */
  ROUTE_EDGES_AT_AFFECTED_NODES(4);

  private final int code;

  public static int flowFlag;
  /**
   * Create a Scope with the given code value.
   * @param code the enum constant code value
   */
  private Scope(int code)
  {
    this.code = code;
  }

  /**
   * Return the enumeration constant code value this object represents.
   * @return the enumeration constant code value
   */
  public int value()
  {
    return code;
  }

  /**
   * Returns the enumeration constant of this type with the given code value.
   * The code value is defined by the enumeration constant definition and has no further
   * meaning. So usually programmer use the name of the literal to identify one.
   * But for serialization purposes it may be more efficient to use ordinals values as
   * identification values.
   * @param ordinal the code value of the literal to return
   * @return the enumeration field for the given code value
   * @throws IllegalArgumentException if there is no literal with the given code value in
   * this type
   */
  public static final Scope fromOrdinal(int ordinal)
  {    
    for (Scope member : values())
    {
      try
      {
        if (ordinal == member.code)
        {
          return member;
        }
      }
      catch (IllegalArgumentException e)
      {
        throw e;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + ordinal);  
  }
}
