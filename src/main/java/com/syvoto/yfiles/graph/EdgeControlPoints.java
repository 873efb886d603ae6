/*
 * Presents an edge's geometry as one indexed sequence. Index 0 is the source point, indices 1 to n
 * are the locations of the n wrapped bends, and index n+1 is the target point. Points are read
 * from the bend list at each access, so changes to the bends, or a list replaced through a setter,
 * show in later reads. Iteration runs through an enumerator that walks the indices and serves both
 * the IEnumerator and the java.util.Iterator protocols.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.Internal;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Implements a sequence of {@link IPoint} objects where the first
 * is the {@link EdgeControlPoints#getSourcePoint() source point},
 * the last is the {@link EdgeControlPoints#getTargetPoint() target point}
 * and all points in-between are the {@link EdgeControlPoints#getBends() bend locations}.
 * @deprecated Internal use only
 */
@Deprecated
@Internal
public class EdgeControlPoints
    implements IListEnumerable<IPoint>, IEnumerable<IPoint> {
  /**
   * Both size and getItem call into this list, so it must be non-null whenever they run.
   */
  private IListEnumerable<IBend> bends;
  private IPoint sourcePoint;
  private IPoint targetPoint;

  public EdgeControlPoints(IListEnumerable<IBend> bends,
                           IPoint sourcePoint, IPoint targetPoint) {
    this.bends = bends;
    this.sourcePoint = sourcePoint;
    this.targetPoint = targetPoint;
  }

  /**
   * Get the list of {@link IBend}s this instance wraps
   * @deprecated Internal use only
   */
  public final IListEnumerable<IBend> getBends() {
    return bends;
  }

  /**
   * Set the list of {@link IBend}s this instance wraps
   * @deprecated Internal use only
   */
  public final void setBends(IListEnumerable<IBend> value) {
    bends = value;
  }

  /**
   * Get the first control point this instance wraps
   * @deprecated Internal use only
   */
  public final IPoint getSourcePoint() {
    return sourcePoint;
  }

  /**
   * Set the first control point this instance wraps
   * @deprecated Internal use only
   */
  public final void setSourcePoint(IPoint value) {
    sourcePoint = value;
  }

  /**
   * Get the last control point this instance wraps
   * @deprecated Internal use only
   */
  public final IPoint getTargetPoint() {
    return targetPoint;
  }

  /**
   * Set the last control point this instance wraps
   * @deprecated Internal use only
   */
  public final void setTargetPoint(IPoint value) {
    targetPoint = value;
  }

  /**
   * Get the size of the collection
   * @deprecated Internal use only
   */
  @Override
  public final int size() {
    // Two more than the bend count, for the source and target points; with no bends the size is 2.
    return bends.size() + 2;
  }

  /**
   * Get the point at the given index.
   * @deprecated Internal use only
   */
  @Override
  public final IPoint getItem(int index) {
    // For n bends, 0 gives the source and any index above n gives the target, while 1 to n gives
    // bend index-1. For example, with 3 bends, index 2 returns bend 1's location and index 4
    // returns the target point.
    if (index == 0) {
      return sourcePoint;
    } else if (index > bends.size()) {
      return targetPoint;
    } else {
      return bends.getItem(index - 1).getLocation();
    }
  }

  @Override
  public final IEnumerator<IPoint> enumerator() {
    return new EdgeControlPointsEnumerator(this);
  }

  /**
   * Walks the owner by index, starting before the first element at -1. The size is read again on
   * every step, so the walk follows the owner's current bend list.
   */
  private static class EdgeControlPointsEnumerator implements IEnumerator<IPoint>, Iterator<IPoint> {
    private final EdgeControlPoints owner;
    private int index;
    private boolean fetched;
    private boolean hasItem;

    public EdgeControlPointsEnumerator(EdgeControlPoints owner) {
      this.owner = owner;
      this.index = -1;
    }


    @Override
    public final IPoint current() {
      // Reads the point from the owner at the current index; this is meaningful only after
      // moveNext returned true.
      return owner.getItem(index);
    }

    @Override
    public final void dispose() {
    }

    @Override
    public final boolean moveNext() {
      try {
        // Advances first and then checks the bound. With 1 bend, successive calls return true for
        // indices 0, 1 and 2 and false at 3.
        index++;
        return index < owner.size();
      } catch (NoSuchElementException e) {
        throw e;
      }
    }

    @Override
    public final void reset() {
      index = -1;
    }

    public final Object currentValue() {
      return owner.getItem(index);
    }

    @Override
    public IPoint next() {
      try {
        // fetched records that moveNext already ran for an element not yet handed out. This makes
        // hasNext followed by next advance only once.
        if (!fetched) {
          fetched = true;
          hasItem = moveNext();
        }
      } catch (NoSuchElementException e) {
        throw e;
      }
      try {
        if (hasItem) {
          // Clearing fetched makes the next hasNext or next call advance again.
          fetched = false;
          return current();
        }
      } catch (NoSuchElementException e) {
        throw e;
      }
      // Reached only when the look-ahead found no further element.
      throw new NoSuchElementException();
    }

    @Override
    public boolean hasNext() {
      try {
        if (!fetched) {
          fetched = true;
          hasItem = moveNext();
        }
      } catch (NoSuchElementException e) {
        throw e;
      }
      return hasItem;
    }

    @Override
    public void remove() {
      // Removal always throws; the sequence can only be read through this iterator.
      throw new UnsupportedOperationException();
    }
  }
}
