/*
 * Value pair of an int index and a node, used as a key: equals matches equal indices together with
 * equal or both-null nodes, and hashCode combines them, so index 2 with a null node hashes to 62.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.IStruct;

final class NodeKey implements IStruct
{
  final int index;
  final INode node;

  public NodeKey()
  {
    index = 0;
    node = null;
  }

  public NodeKey( int index, INode node )
  {
    this.index = index;
    this.node = node;
  }

  @Override
  public boolean equals( Object thatObject )
  {
    if( this == thatObject ) return true;
    if( thatObject == null ) return false;
    if( !( thatObject instanceof NodeKey ) ) return false;
    NodeKey typedObject = (NodeKey) thatObject;
    return index == typedObject.index && (node == typedObject.node || node != null && node.equals( typedObject.node ) );
  }

  @Override
  public int hashCode()
  {
    return index * 31 + ( node != null ? node.hashCode() : 0 );
  }

  @Override
  public NodeKey clone() {
    try{
      // Shallow copy, so the clone shares the same node reference.
      return (NodeKey)super.clone();
    }
    catch(CloneNotSupportedException ex){
      throw new java.lang.InternalError();//cant happen
    }
  }
}
