/*
 * Gives every IEdgeMap accessor a do-nothing body so that a subclass overrides only the accessors
 * it needs. Writes are discarded, and reads return null, false or zero.
 */
package com.syvoto.yfiles.algorithms;

/**
 * Implementation of {@link com.syvoto.yfiles.algorithms.IEdgeMap} with empty implementations of all of the methods.
 */
public abstract class EdgeMapAdapter
  implements IEdgeMap
  {

	@Override
	public void set ( Object edge, Object value )
  {

  }

  @Override
  public Object get ( Object edge )
	{
    // Always null, even after set, because set stores nothing; the other getters behave the same
    // way with their own defaults.
    return null;
	}

	@Override
	public void setBool ( Object edge, boolean value )
  {

  }

	@Override
	public boolean getBool ( Object edge )
	{
    return false;
	}

	/**
	 * Does nothing.
	 * @see #getDouble
	 * @see #setInt
	 * @see #setBool
	 * @see #set
	 * @see #getInt
	 * @see #getBool
	 * @see #get
	 */
	@Override
	public void setDouble ( Object edge, double value )
  {

  }

	@Override
	public double getDouble ( Object edge )
	{
    return 0;
	}

	/**
	 * Does nothing.
	 * @see #getInt
	 * @see #setDouble
	 * @see #setBool
	 * @see #set
	 * @see #getDouble
	 * @see #getBool
	 * @see #get
	 */
	@Override
	public void setInt ( Object edge, int value ) {

  }

	@Override
	public int getInt ( Object edge )
	{
    return 0;
	}

}
