/*
 * Stores one value per edge in a fixed slot, index, of each GraphObject's data array, and calls
 * the shared MapIdRegistry to resize that array when it is too short. Each setter writes
 * data[index] directly. If the array is too short, or indexing throws, the setter calls
 * grower.resizeData with the current length and grower.nextId, then calls itself again. The
 * getters do not resize a short array; they return null, false or 0 for a slot that is out of
 * range or empty. The typed getters cast the stored object, so getBool needs a Boolean there and
 * getInt and getDouble need a Number.
 */
package com.syvoto.yfiles.algorithms;

/**
   Edge map that stores its values in the data array of each graph object
   at a fixed index; the array is grown on demand.
 */
final class EdgeDataMap implements IEdgeMap {

  /**
   * Position in every GraphObject's data array that this map reads and writes.
   */
  int            index;
  String         name;
  /**
   * Starts false; setFlagged turns it on, and nothing in this class turns it off.
   */
  boolean        flagged = false;
  MapIdRegistry  grower;
  // shared boxed values for small non-negative and non-positive ints
  static final Integer [] positiveBoxes = new Integer[127];
  static final Integer [] negativeBoxes = new Integer[127];
  static {
		// Index i holds i in positiveBoxes and -i in negativeBoxes, so the two tables together
		// cover -126 through 126.
		for (int i = positiveBoxes.length - 1; i >= 0; i--)
		  positiveBoxes[i] = i;
		for (int i = negativeBoxes.length - 1; i >= 0; i--)
			negativeBoxes[i] = -i;
	}
  
  EdgeDataMap(int index, String name, MapIdRegistry grower) {
		this.index = index;
		this.name = name;
    this.grower = grower;
	}

  @Override
  public final void set(Object edge, Object value) {
    try {
  		if (((GraphObject)edge).data.length > index)
  		  ((GraphObject)edge).data[index] = value;
  		else {
        // The recursive retry expects the resize to leave data longer than index; if it does not,
        // set recurses again.
        grower.resizeData(((GraphObject)edge), 
            ((GraphObject)edge).data.length, 
            grower.nextId);
        set(edge,value);
      }
    } catch (IndexOutOfBoundsException e) {
      grower.resizeData(((GraphObject)edge), 
          ((GraphObject)edge).data.length, 
          grower.nextId);
      set(edge,value);
    }
  }
  
  @Override
  public final Object get(Object edge) {
    try {
  		return 
        (((GraphObject)edge).data.length <= index) ? 
          null : ((GraphObject)edge).data[index];
    } catch (IndexOutOfBoundsException e) {
      // Unlike the typed getters, get resizes and then returns null instead of reading the slot
      // again.
      grower.resizeData(((GraphObject)edge), 
          ((GraphObject)edge).data.length, 
          grower.nextId);
      return null;
    }
  }
  
  @Override
  public final void setBool(Object edge, boolean value) {
    try {
      if (((GraphObject)edge).data.length > index)
        ((GraphObject)edge).data[index] = value;      
      else {
        grower.resizeData(((GraphObject)edge), 
            ((GraphObject)edge).data.length, 
            grower.nextId);
        setBool(edge,value);
      }
    } catch (IndexOutOfBoundsException e) {
      grower.resizeData(((GraphObject)edge), 
          ((GraphObject)edge).data.length, 
          grower.nextId);
      setBool(edge,value);
    }
  }
  
  @Override
  public final boolean getBool(Object edge) {
    try {
      if (((GraphObject)edge).data.length <= index)
        return false;
      else {
        Object oob = ((GraphObject)edge).data[index];
        // A slot that was never written, or was cleared with null, reads as false.
        if (oob == null)
          return false;
        else 
          return ((Boolean)oob).booleanValue();
      }
    } catch (IndexOutOfBoundsException e) {
      grower.resizeData(((GraphObject)edge), 
          ((GraphObject)edge).data.length, 
          grower.nextId);
      return getBool(edge);
    }
  }
  
  @Override
  public final void setInt(Object edge, int value) {
    try {
      if (((GraphObject)edge).data.length > index) {
        // Zero takes the first branch. For example, 5 stores positiveBoxes[5], -7 stores
        // negativeBoxes[7], and 200 is autoboxed into a new Integer.
        if (value >= 0 && value < positiveBoxes.length)
          ((GraphObject)edge).data[index] = positiveBoxes[value];
        else if (value <= 0 && value > -negativeBoxes.length)
          ((GraphObject)edge).data[index] = negativeBoxes[-value];
        else
          ((GraphObject)edge).data[index] = value;
      } else {
        grower.resizeData(((GraphObject)edge), 
            ((GraphObject)edge).data.length, 
            grower.nextId);
        setInt(edge,value);
      }
    } catch (IndexOutOfBoundsException e) {
      grower.resizeData(((GraphObject)edge), 
          ((GraphObject)edge).data.length, 
          grower.nextId);
      setInt(edge,value);
    }
  }
  
  @Override
  public final int getInt(Object edge) {
    try {
      if (((GraphObject)edge).data.length <= index)
        return 0;
      else {
        Object oob =  ((GraphObject)edge).data[index];
        // Any Number is accepted, so a value stored by setDouble is truncated here; 2.9 reads as
        // 2.
        if (oob == null)
          return 0;
        else
          return ((Number)oob).intValue();
      }
    } catch (IndexOutOfBoundsException e) {
      grower.resizeData(((GraphObject)edge), 
          ((GraphObject)edge).data.length, 
          grower.nextId);
      return getInt(edge);
    }
  }
  
  @Override
  public final void setDouble(Object edge, double value) {
    try {
      if (((GraphObject)edge).data.length > index) {
        ((GraphObject)edge).data[index] = value;
      } else{
        grower.resizeData(((GraphObject)edge), 
            ((GraphObject)edge).data.length, 
            grower.nextId);
        setDouble(edge,value);
      }
    } catch (IndexOutOfBoundsException e) {
      grower.resizeData(((GraphObject)edge), 
          ((GraphObject)edge).data.length, 
          grower.nextId);
      setDouble(edge,value);
    }
  }
  
  @Override
  public final double getDouble(Object edge) {
    try {
      if (((GraphObject)edge).data.length <= index)
        return 0;
      else {
        Object oob = ((GraphObject)edge).data[index];
        // Integers stored by setInt widen here, so a slot holding 3 reads as 3.0.
        if (oob == null)
          return 0;
        else
          return ((Number)oob).doubleValue();
      }
    } catch (IndexOutOfBoundsException e) {
      grower.resizeData(((GraphObject)edge), 
          ((GraphObject)edge).data.length, 
          grower.nextId);
      return getDouble(edge);
    }
  }
  
  @Override
  public String toString() {
  	// Gives text such as "class com.syvoto.yfiles.algorithms.EdgeDataMap : weight : 4".
  	return getClass() + " : " + name + " : " + index;
  }

  public final boolean getFlagged() {
    return flagged;
  }

  public final void setFlagged() {
    flagged = true;
  }
  
}
