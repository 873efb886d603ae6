/*
 * A value object that identifies a label by its index in a dummy node's labels and that node's
 * DummyNodeId. Equality and hashing use both fields, and every constructor stores a clone of the
 * owner id rather than the instance it received.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.AbstractStruct;

/**
 * Representation structure of a label owned by a dummy node.
 * This is effectively a pair <code>(labelindex, DummyNodeId)</code>, where
 * <em>labelindex</em> is the index of the label in the owner's labels.
 */
public final class NodeLabelId extends AbstractStruct<NodeLabelId>
{
  /**
   * The index of the label in the labels of the owning dummy node.
   */
  public final int labelIndex;

  /**
   * The {@link DummyNodeId} of the dummy node owning this label.
   */
  public final DummyNodeId ownerId;

  /**
   * Creates a new {@link NodeLabelId} instance.
   */
  public NodeLabelId()
  {
    this.labelIndex = 0;
    // The no-argument form gives index 0 and a newly constructed DummyNodeId, so ownerId is never
    // null.
    this.ownerId = new DummyNodeId();
  }

  /**
   * Creates a new {@link NodeLabelId} instance copying the data of another instance.
   * @param nodeLabelId The node label from which to copy data.
   */
  private NodeLabelId(NodeLabelId nodeLabelId)
  {
    this.labelIndex = nodeLabelId.labelIndex;
    // Clones the source's owner id instead of sharing its instance.
    this.ownerId = nodeLabelId.ownerId.clone();
  }

  /**
   * Creates a new {@link NodeLabelId} instance.
   * @param labelIndex The index of the label in the owner's labels.
   * @param ownerId The {@link DummyNodeId} of the dummy node owning the label.
   */
  public NodeLabelId(int labelIndex, DummyNodeId ownerId)
  {
    this.labelIndex = labelIndex;
    // Stores a clone rather than the passed instance; a null ownerId throws NullPointerException
    // here.
    this.ownerId = ownerId.clone();
  }

  /**
   * Creates a smart copy of this instance.
   * @see #equals(Object)
   * @see #hashCode()
   * @return A copy of this instance.
   */
  @Override
  public NodeLabelId clone()
  {
    return new NodeLabelId(this);
  }

  /**
   * Overridden to compare the value-type-like properties of this instance.
   * @see #clone()
   * @see #hashCode()
   * @param obj The object to compare to this instance.
   * @return {@code true} if <b>obj</b> and this instance are equal; {@code false} otherwise.
   */
  @Override
  public boolean equals(Object obj)
  {
    if ( this == obj )
    {
      return true;
    }

    if ( obj == null )
    {
      return false;
    }

    if ( !( obj instanceof NodeLabelId ) )
    {
      return false;
    }

    NodeLabelId nlid = (NodeLabelId) obj;
    // The reference comparison on ownerId is only a shortcut before equals is called.
    return this.labelIndex == nlid.labelIndex &&
      ( this.ownerId == nlid.ownerId || this.ownerId.equals(nlid.ownerId) );
  }

  /**
   * Returns a hash code for this instance.
   * @see #clone()
   * @see #equals(Object)
   * @return A hash code.
   */
  @Override
  public int hashCode()
  {
    // Consistent with equals, since both use only labelIndex and ownerId. For example, labelIndex
    // 2 with an owner hash of 5 gives 2 * 31 + 5 = 67; int overflow wraps silently.
    return labelIndex * 31 + ownerId.hashCode();
  }
}
