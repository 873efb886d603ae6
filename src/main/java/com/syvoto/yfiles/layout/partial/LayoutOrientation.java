/*
 * Enumerates layout orientations; each constant carries an integer code that value returns and
 * fromOrdinal maps back to the constant.
 */
package com.syvoto.yfiles.layout.partial;

/**
 * Specifies the layout orientation.
 *
 */
public enum LayoutOrientation
{
  /**
   * Specifies a layout from the top to the bottom.
   */
  TOP_TO_BOTTOM( 0 ),
  /**
   * Specifies a layout from the bottom to the top.
   */
  BOTTOM_TO_TOP( 2 ),
  /**
   * Specifies a layout from the left to the right.
   */
  LEFT_TO_RIGHT( 1 ),
  /**
   * Specifies a layout from the right to the left.
   */
  RIGHT_TO_LEFT( 3 ),
  /**
   * Specifies that the layout orientation should be determined automatically.
   */
  AUTO_DETECT( 5 ),

  /**
   * Specifies no layout orientation.
   */
  NONE( -1 );
  /**
   * @return plain old integer value
   */
  public int value( )
  {
    return code;
  }

  private final int code;

  private LayoutOrientation( final int i )
  {
    code = i;
  }

  /**
   * Matches the stored code, not the ordinal; they differ here, as BOTTOM_TO_TOP has code 2 but
   * ordinal 1, and 4 throws IllegalArgumentException since no constant uses it.
   */
  public static final LayoutOrientation fromOrdinal( final int i )
  {
    for( final LayoutOrientation e : values() )
    {
      if( i == e.code )
      { 
        return e;
      }
    }

    throw new IllegalArgumentException( "Enum has no value " + i );
  }
}
