package com.syvoto.yfiles.geometry;

/** 
 Specifies whether a {@link Matrix2D} is prepended or appended to combine transformations.
 @see {@link Matrix2D#translate(PointD,MatrixOrder)}
 @see {@link Matrix2D#rotate(double,PointD,MatrixOrder)}
 @see {@link Matrix2D#rotate(double,MatrixOrder)}
 @see {@link Matrix2D#multiply(Matrix2D,MatrixOrder)}
 */
public enum  MatrixOrder
{
  /** 
   Prepend a {@link Matrix2D}.
   */
  PREPEND(0),
  /** 
   Appends a {@link Matrix2D}.
   */
  APPEND(1);

  /**
   * A stable number for each constant, independent of declaration order. Both value and
   * fromOrdinal use it rather than ordinal().
   */
  private final int code;

  private MatrixOrder(int code)
  {
    this.code = code;
  }

  /** 
   Returns the int value of the enum element.
   @return The int value or number of the element.
   */
  public int value()
  {
    return code;
  }

  /** 
   Returns the enum element that has the given int value
   or throws an exception if none exists.
   @param value The number of the enum element that shall be returned.
   @return The MatrixOrder with the given number.
   */
  public static MatrixOrder fromOrdinal(int value)
  {
    for (MatrixOrder matrixOrder : MatrixOrder.values() )
    {
      if (value == matrixOrder.code)
      {
        return matrixOrder;
      }
    }
    // Reached for any value other than 0 or 1.
    throw new IllegalArgumentException("Enum has no value "+value);
  }
}
