/*
 * Lists the segment kinds of a path, each tied to a fixed integer code from 0 to 4. value()
 * returns that code, and fromOrdinal maps a code back to its constant.
 */
package com.syvoto.yfiles.geometry;

/**
 * The different kinds of path segments.
 */
public enum PathType {
	/**
	 * A move to buffer operation.
	 */
	MOVE_TO(0),
	/**
	 * A line to buffer operation.
	 */
	LINE_TO(1),
	/**
	 * A quadratic to buffer operation.
	 */
	QUAD_TO(2),
	/**
	 * A cubic to buffer operation.
	 */
	CUBIC_TO(3),
	/**
	 * Indicates that the current subpath should be closed by drawing a line to the
	 * starting point of that subpath.
	 */
	CLOSE(4);
	
	/**
	 * Code given at declaration; for these constants it matches the declaration order.
	 */
	private final int code;
	
	/**
	 * Initializes a new instance of the {@link com.syvoto.yfiles.geometry.PathType} class.
	 */
	private PathType(int code) {
		this.code = code;
	}
	
	/**
	 * Returns the integral value that is associated with this type.
	 */
	public int value() {
    return code;
	}
	
	/**
	 * Returns the {@link com.syvoto.yfiles.geometry.PathType} with the specified ordinal value.
	 */
	public static final PathType fromOrdinal(final int ordinal) {
	  final boolean exitEarly = PointD.exitEarly;
  		// Searches the codes linearly rather than indexing values() by position.
  		for(PathType value : PathType.values()) {
  			try {
  				if(ordinal == value.code) {
  					return value;
  				}
  			} catch(IllegalArgumentException ex) {
  				throw ex;
  			}
  			if(exitEarly && ordinal < value.code) {
  				break;
  			}
  		}
		// Reached when the loop ends without returning a constant; the message names the requested
		// code.
		throw new IllegalArgumentException("Enum has no value " + ordinal);
	}
}
