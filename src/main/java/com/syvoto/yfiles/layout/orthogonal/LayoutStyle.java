package com.syvoto.yfiles.layout.orthogonal;

/**
 * The style of the orthogonal layout.
 */
public enum LayoutStyle {

  NORMAL( 0 ),

  UNIFORM( 1 ),

  BOX( 2 ),

  MIXED(3 ),

  NORMAL_TREE(4 ),

  FIXED_MIXED(5 ),

  FIXED_BOX(6 );


  /** int representation of this enum constant */
  private final int code;

  LayoutStyle( int code ) {
    this.code = code;
  }

  /**
   * Returns the fixed code, which stays stable even if constants are reordered, unlike ordinal().
   */
  public int value() {
    return code;
  }

  /** return the enum constant associated with the given int, or throws IllegalArgumentException if none was found*/
  public static final LayoutStyle fromOrdinal( int code ) {
    // Linear scan over all constants; codes 0 to 6 match declaration order, so fromOrdinal(3)
    // returns MIXED, while 7 or -1 throws.
    for ( LayoutStyle value : values() ) {
      if ( code == value.code ) {
        return value;
      }
    }
    throw new IllegalArgumentException( "Enum has no value " + code );
  }
}
