/*
 * Wraps YList as a list that holds Node elements, with typed accessors that cast the untyped
 * results of first, last, pop and toArray to Node. NodeListCursor exposes the list through
 * INodeCursor. The constructors fill the list from a cursor, an iterator, an array, a single node
 * or another NodeList, and the copy constructor reads its source through that source's own cursor.
 */
package com.syvoto.yfiles.algorithms;

import com.syvoto.yfiles.utils.ICollection;

import java.util.Iterator;

/**
 * Specialized list of nodes.
 */
public class NodeList extends YList implements ICollection<Object>
{    
  /**
   * Creates an empty node list.
   */
  public NodeList()
  {
    super();
  }
  
  /**
   * Creates and initializes a node list and fills it with
   * the contents of the given cursor.
   * @param cursor the cursor to traverse through for initializing the contents of the new list 
   * @see #NodeList(INodeCursor, IDataProvider)
   */
  public NodeList (INodeCursor cursor)
  {
    super(cursor);
  }
  
  /**
   * Initializes a node list and fills it with the contents of this cursor.
   * @param cursor a cursor to traverse through for initializing the contents of the new list 
   * @param node_filter a data provider that can be used to restrict the new
   * contents.
   * @see #NodeList(INodeCursor)
   */
  public NodeList (INodeCursor cursor, IDataProvider node_filter)
  {
    super(cursor, node_filter);
  }


  /**
  * Creates and initializes a node list and fills it with the contents of an iterator.
  * Note that the elements of the iterator are used to initialize the list, not the iterator itself.
  */
  NodeList(Iterator c)
  {
    super(c);
  }

  /**
   * Creates a node list containing all nodes of a given array.
   * @param nodes the nodes to be added.
   */
  public NodeList(Node[] nodes)
  {
    super();
    // Nodes are appended in array order, so index 0 becomes the first node; a null array throws
    // NullPointerException at nodes.length.
    for (int i=0;i<nodes.length;i++)
      addLast(nodes[i]);
  }

  /**
   * Creates and initializes a node list containing the given node.
   * @see #toNodeArray()
   */
  public NodeList(Node  node)
  {
    // The implicit super() call creates the empty list that this node is appended to.
    addLast(node);
  }

  /**
  * Creates a new node list with shallow copies of all elements from
  * the given node list.
  */
	public NodeList(NodeList other)
  {
    // The new list is filled through the cursor constructor, so it refers to the same Node objects
    // as other; the nodes themselves are not copied.
    this (other.nodes());
  }

  /**
   * Creates a cursor for traversing this list.
   */
  public final INodeCursor nodes()
  {
    return new NodeListCursor(this);
  }

  /**
   * Returns the first node in this list.
   * @see #lastNode()
   */
  public final Node firstNode()
  {
    return (Node) first();
  }

  /**
   * Returns the last node in this list.
   * @see #firstNode()
   */
  public final Node lastNode()
  {
    return (Node) last();
  }

  /**
   * Removes the first node from the list.
   * @see #firstNode()
   */
  public final Node popNode()
  {
    return (Node) pop();
  }

  /**
   * Returns a node array containing the elements of this list.
   * @return a node array containing the elements of this node list.
   */
  public final Node[] toNodeArray()
  {
    // Passing a Node array sized to size() gives toArray an array whose runtime type is Node[],
    // which the cast requires.
    return super.toArray(new Node[size()]);
  }

  
  /**
   * A node cursor for traversing node lists.
   */
  static final class NodeListCursor extends YList.ListCursor implements INodeCursor
    {

    /**
     * the traversed list
     */
    private final NodeList list;

    /**
     * Gets the current node the cursor points at.
     * @return the node the cursor points at
     * @see #toFirst()
     */
    @Override
    public final Node node()
      {
      return (Node)current();
     }

    /**
     * Moves one step forward in a cyclic node sequence.
     * @see #next()
     * @see #ok()
     */
    @Override
    public final void cyclicNext()
      {
      // When next moves past the end, ok turns false and the cursor wraps to the first node: in a
      // list a, b, c the step after c lands on a.
      next();
      if ( !ok() )
        {
        toFirst();
      }
    }

    /**
     * Moves one step backwards in a cyclic node sequence.
     * @see #toLast()
     * @see #prev()
     */
    @Override
    public final void cyclicPrev()
      {
      // Mirrors cyclicNext: stepping back from the first node wraps to the last, so from a in a,
      // b, c the cursor moves to c.
      prev();
      if ( !ok() )
        {
        toLast();
      }
    }

    /**
     * Creates a new node cursor for traversing the specified node sequence.
     * @param list the node sequence to be traversed.
     */
    NodeListCursor(NodeList list )
      {
      super(list);
      this.list = list;
    }

  }
}
