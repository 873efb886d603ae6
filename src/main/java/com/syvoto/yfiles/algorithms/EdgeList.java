/*
 * Holds edges in a list and returns them typed as Edge, using casts over the untyped list
 * operations. The constructors fill it from a cursor, an iterator, an array, a single edge or
 * another edge list. edges() hands out a cursor that can also step cyclically.
 */
package com.syvoto.yfiles.algorithms;

import com.syvoto.yfiles.utils.ICollection;

import java.util.Iterator;

/**
 * A list of edges, with typed access and an edge cursor.
 */
public class EdgeList extends YList implements ICollection<Object>
{
  public EdgeList()
  {
    super();
  }

  public EdgeList(IEdgeCursor cursor)
  {
    super(cursor);
  }

  public EdgeList(IEdgeCursor cursor, IDataProvider edge_filter)
  {
    super(cursor, edge_filter);
  }

  public EdgeList(Iterator c)
  {
    super(c);
  }

  public EdgeList(Edge[] edges)
  {
    super();
    for (int i = 0; i < edges.length; i++)
      addLast(edges[i]);
  }

  public EdgeList(Edge edge)
  {
    addLast(edge);
  }

  public EdgeList(EdgeList other)
  {
    // Copies by walking a cursor over the other list, so the new list has the same edges in the
    // same order.
    this(other.edges());
  }

  public final IEdgeCursor edges()
  {
    return new EdgeListCursor(this);
  }

  public final Edge firstEdge()
  {
    return (Edge) first();
  }

  public final Edge lastEdge()
  {
    return (Edge) last();
  }

  /**
   * Returns the edge at the given index.
   */
  public final Edge getEdge(final int index)
  {
    return (Edge) elementAt(index);
  }

  public final Edge popEdge()
  {
    return (Edge) pop();
  }

  public final Edge[] toEdgeArray()
  {
    // The array passed in already has the list's size, so it is filled in place rather than
    // replaced.
    return super.toArray(new Edge[size()]);
  }

  static final class EdgeListCursor extends YList.ListCursor implements IEdgeCursor
  {
    private final EdgeList list;

    @Override
    public final Edge edge()
    {
      return (Edge) current();
    }

    @Override
    public final void cyclicNext()
    {
      next();
      // Stepping past the last edge leaves the cursor invalid, so it restarts at the first edge to
      // wrap around; cyclicPrev wraps to the last edge in the same way.
      if (!ok())
      {
        toFirst();
      }
    }

    @Override
    public final void cyclicPrev()
    {
      prev();
      if (!ok())
      {
        toLast();
      }
    }

    EdgeListCursor(EdgeList list)
    {
      super(list);
      this.list = list;
    }
  }
}
