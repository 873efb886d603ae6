/*
 * Gives every INodeMap accessor a do-nothing body so that a subclass overrides only the accessors
 * it needs. Writes are discarded, and reads return null, false or zero.
 */
package com.syvoto.yfiles.algorithms;

/**
 * Implementation of {@link com.syvoto.yfiles.algorithms.INodeMap} with empty implementations of all of the methods.
 */
public abstract class NodeMapAdapter
  implements INodeMap
  {

	@Override
	public void set ( Object node, Object value )
  {

  }

  @Override
  public Object get ( Object node )
	{
    // Always null, even after set, because set stores nothing; the other getters behave the same
    // way with their own defaults.
    return null;
	}

	@Override
	public void setBool ( Object node, boolean value )
  {

  }

	@Override
	public boolean getBool ( Object node )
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
	public void setDouble ( Object node, double value )
  {

  }

	@Override
	public double getDouble ( Object node )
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
	public void setInt ( Object node, int value ) {

  }

	@Override
	public int getInt ( Object node )
	{
    return 0;
	}

}
