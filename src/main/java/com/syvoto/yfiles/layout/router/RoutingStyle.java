/*
 * Lists the orthogonal router's routing styles, each paired with a fixed integer code. value
 * exposes the code, and fromOrdinal maps a code back to its constant by a linear search over
 * values, throwing IllegalArgumentException for any unknown code.
 */
package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.utils.Internal;

/**
 * Routing styles of the orthogonal edge router.
 * @deprecated
 */
@Deprecated
@Internal
public enum RoutingStyle
{
  /**
   * Ad hoc routing style.
   */
  ADHOC(0),


  /**
   * Short path routing style.
   */
  SHORTPATH(1),


  /**
   * Routing style that prefers the middle.
   */
  PREFERMIDDLE(2),

  /**
   * Balanced routing style.
   */
  BALANCED( 3 );

  private final int code;

  private RoutingStyle( int code )
  {
    this.code = code;
  }

  public int value()
  {
    return code;
  }

  /**
   * Looks up by code, not by Java ordinal; here the two coincide because the codes run 0 to 3 in
   * declaration order.
   */
  public static final RoutingStyle fromOrdinal( final int ordinal )
  {
    for( final RoutingStyle member : values() )
    {
      try
      {
        if( ordinal == member.code )
        {
          return member;
        }
      }
      catch( final IllegalArgumentException e )
      {
        throw e;
      }
    }

    throw new IllegalArgumentException( "Enum has no value " + ordinal );
  }
}
