/*
 * Wraps a list of bends and exposes indexed reading and enumeration through the list-enumerable
 * interfaces, plus insert, remove and clear operations that write straight through to the wrapped
 * list.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered collection of {@link IBend bends}.
 *
 * @deprecated
 */
@Deprecated
@Internal
public class BendList implements com.syvoto.util.IListEnumerable<IBend>, IEnumerable<IBend>
{

  /**
   * This is the caller's list itself, not a copy, so changes made through either reference are
   * visible to both.
   */
  private final List<IBend> bends;

  public BendList()
  {
    this(new ArrayList<IBend>());
  }

  /**
   * Number of bends in this list.
   */
  @Override
  public final int size()
  {
    return bends.size();
  }

  /**
   * Get the bend at a given index.
   *
   * @param i the index
   * @return the bend at the index
   */
  @Override
  public final IBend getItem(int i)
  {
    return bends.get(i);
  }

  /**
   * Returns an enumerator
   *
   * @return an enumerator
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final IEnumerator<IBend> enumerator()
  {
    return CollectionExtensions.getEnumerator(bends);
  }

  public final void add(int i, IBend bend)
  {
    // Inserts at position i and shifts later bends up; i must be between 0 and size() inclusive or
    // the list throws.
    bends.add(i, bend);
  }

  public final void remove(IBend bend)
  {
    // Removes only the first equal entry, and does nothing if the bend is absent.
    bends.remove(bend);
  }

  /**
   * Remove all bends from this list.
   */
  public final void clear()
  {
    bends.clear();
  }

  /**
   * Creates a new instance of this class.
   *
   * @param bends The list of bends to wrap.
   */
  public BendList(List<IBend> bends)
  {
    if (bends == null)
    {
      throw ExceptionHelper.createArgumentNullException("bends");
    }
    this.bends = bends;
  }
}
