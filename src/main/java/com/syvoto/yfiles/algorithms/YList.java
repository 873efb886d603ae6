package com.syvoto.yfiles.algorithms;

import com.syvoto.yfiles.utils.ICollection;
import com.syvoto.yfiles.utils.IEnumerator;

import java.util.AbstractSequentialList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A doubly linked list of {@link ListCell}s. Cells stay valid while they are in the list, so an
 * element can be removed or its neighbours reached in constant time through its cell.
 * <p>
 * It is a <code>java.util.List</code>; unlike other lists, two lists are equal only if they are the
 * same object, since lists serve as keys while their contents change.
 * </p>
 */
public class YList extends AbstractSequentialList<Object> implements ICollection<Object> {
  /**
   * Checked by callers that stop their loops early when it is not zero; it stays zero.
   */
  public static int controlFlag;

  private ListCell firstCell;
  private ListCell lastCell;
  private int size;

  /**
   * Creates an empty list.
   */
  public YList() {
  }

  /**
   * Creates a list holding the elements of the cursor, from its current position to its end.
   */
  public YList(final ICursor c) {
    for (; c.ok(); c.next()) {
      addLast(c.current());
    }
  }

  /**
   * Creates a list holding the elements of the cursor for which <code>predicate</code> yields
   * <code>true</code>.
   */
  public YList(final ICursor c, final IDataProvider predicate) {
    for (; c.ok(); c.next()) {
      final Object o = c.current();
      if (predicate.getBool(o)) {
        addLast(o);
      }
    }
  }

  /**
   * Creates a list holding the remaining elements of the iterator.
   */
  public YList(final Iterator it) {
    while (it.hasNext()) {
      addLast(it.next());
    }
  }

  /**
   * Creates a list holding the elements of the collection in its iteration order.
   */
  public YList(final Collection c) {
    this(c.iterator());
  }

  /**
   * Creates a list holding the elements of the array in array order.
   */
  public YList(final Object[] a) {
    for (int i = 0; i < a.length; i++) {
      addLast(a[i]);
    }
  }

  /**
   * Inserts the element at the head of the list.
   * @return the new cell
   */
  public final ListCell addFirst(final Object o) {
    final ListCell cell = new ListCell(o);
    addFirstCell(cell);
    return cell;
  }

  /**
   * Inserts the element at the tail of the list.
   * @return the new cell
   */
  public final ListCell addLast(final Object o) {
    final ListCell cell = new ListCell(o);
    addLastCell(cell);
    return cell;
  }

  /**
   * Appends the element; same as {@link #addLast(Object)}.
   */
  @Override
  public boolean add(final Object o) {
    addLast(o);
    return true;
  }

  /**
   * Appends the elements that the cursor yields, from its current position to its end.
   */
  public final void addAll(final ICursor c) {
    for (; c.ok(); c.next()) {
      addLast(c.current());
    }
  }

  /**
   * Inserts the element at the given position; position <code>size()</code> appends it.
   * @throws IndexOutOfBoundsException if the position is negative or beyond the size
   */
  public final void add(final int index, final Object o) {
    insertBefore(o, index == size ? null : getCell(index));
  }

  /**
   * Inserts the cell, which must not belong to any list, at the head of the list.
   */
  public final void addFirstCell(final ListCell cell) {
    cell.prev = null;
    cell.next = firstCell;
    if (firstCell != null) {
      firstCell.prev = cell;
    } else {
      lastCell = cell;
    }
    firstCell = cell;
    ++size;
  }

  /**
   * Inserts the cell, which must not belong to any list, at the tail of the list.
   */
  public final void addLastCell(final ListCell cell) {
    cell.next = null;
    cell.prev = lastCell;
    if (lastCell != null) {
      lastCell.next = cell;
    } else {
      firstCell = cell;
    }
    lastCell = cell;
    ++size;
  }

  /**
   * Inserts the element before <code>refCell</code>; a <code>null</code> reference appends it.
   * @return the new cell
   */
  public final ListCell insertBefore(final Object o, final ListCell refCell) {
    final ListCell cell = new ListCell(o);
    insertCellBefore(cell, refCell);
    return cell;
  }

  /**
   * Inserts the element after <code>refCell</code>; a <code>null</code> reference prepends it.
   * @return the new cell
   */
  public final ListCell insertAfter(final Object o, final ListCell refCell) {
    final ListCell cell = new ListCell(o);
    insertCellAfter(cell, refCell);
    return cell;
  }

  /**
   * Inserts the free cell before <code>refCell</code>; a <code>null</code> reference appends it.
   */
  public final void insertCellBefore(final ListCell cell, final ListCell refCell) {
    if (refCell == null) {
      addLastCell(cell);
    } else if (refCell == firstCell) {
      addFirstCell(cell);
    } else {
      cell.prev = refCell.prev;
      cell.next = refCell;
      refCell.prev.next = cell;
      refCell.prev = cell;
      ++size;
    }
  }

  /**
   * Inserts the free cell after <code>refCell</code>; a <code>null</code> reference prepends it.
   */
  public final void insertCellAfter(final ListCell cell, final ListCell refCell) {
    if (refCell == null) {
      addFirstCell(cell);
    } else if (refCell == lastCell) {
      addLastCell(cell);
    } else {
      cell.next = refCell.next;
      cell.prev = refCell;
      refCell.next.prev = cell;
      refCell.next = cell;
      ++size;
    }
  }

  /**
   * Inserts the element at the head of the list, as on a stack.
   */
  public final ListCell push(final Object o) {
    return addFirst(o);
  }

  /**
   * Removes and returns the first element.
   * @throws NoSuchElementException if the list is empty
   */
  public final Object pop() {
    if (firstCell == null) {
      throw new NoSuchElementException("List is empty");
    }
    return removeCell(firstCell);
  }

  /**
   * Removes and returns the last element.
   * @throws NoSuchElementException if the list is empty
   */
  public final Object popLast() {
    if (lastCell == null) {
      throw new NoSuchElementException("List is empty");
    }
    return removeCell(lastCell);
  }

  /**
   * Returns the first element without removing it, as on a stack.
   */
  public final Object peek() {
    return first();
  }

  /**
   * Returns the first element.
   * @throws NoSuchElementException if the list is empty
   */
  public final Object first() {
    if (firstCell == null) {
      throw new NoSuchElementException("List is empty");
    }
    return firstCell.info;
  }

  /**
   * Returns the last element.
   * @throws NoSuchElementException if the list is empty
   */
  public final Object last() {
    if (lastCell == null) {
      throw new NoSuchElementException("List is empty");
    }
    return lastCell.info;
  }

  /**
   * Returns the first cell, or <code>null</code> if the list is empty.
   */
  public final ListCell firstCell() {
    return firstCell;
  }

  /**
   * Returns the last cell, or <code>null</code> if the list is empty.
   */
  public final ListCell lastCell() {
    return lastCell;
  }

  /**
   * Returns the cell after <code>c</code>, or <code>null</code> if <code>c</code> is the last.
   */
  public final ListCell succCell(final ListCell c) {
    return c.next;
  }

  /**
   * Returns the cell before <code>c</code>, or <code>null</code> if <code>c</code> is the first.
   */
  public final ListCell predCell(final ListCell c) {
    return c.prev;
  }

  /**
   * Returns the cell after <code>c</code>; after the last cell comes the first.
   */
  public final ListCell cyclicSucc(final ListCell c) {
    return c.next != null ? c.next : firstCell;
  }

  /**
   * Returns the cell before <code>c</code>; before the first cell comes the last.
   */
  public final ListCell cyclicPred(final ListCell c) {
    return c.prev != null ? c.prev : lastCell;
  }

  /**
   * Returns the element of the cell.
   */
  public final Object getInfo(final ListCell c) {
    return c.info;
  }

  /**
   * Replaces the element of the cell.
   */
  public final void setInfo(final ListCell c, final Object value) {
    c.info = value;
  }

  /**
   * Returns the element at the given position.
   * @throws IndexOutOfBoundsException if there is no such position
   */
  public final Object elementAt(final int index) {
    return getCell(index).info;
  }

  /**
   * Returns the cell at the given position.
   * @throws IndexOutOfBoundsException if there is no such position
   */
  public final ListCell getCell(final int index) {
    if (index < 0 || index >= size) {
      throw new IndexOutOfBoundsException("Index: " + index + ", size: " + size);
    }
    ListCell c = firstCell;
    for (int i = 0; i < index; i++) {
      c = c.next;
    }
    return c;
  }

  /**
   * Returns the element at the given position.
   * @see #elementAt(int)
   */
  public final Object get(final int index) {
    return elementAt(index);
  }

  /**
   * Returns the position of the first cell holding an element equal to <code>o</code>, or -1.
   */
  public final int indexOf(final Object o) {
    int i = 0;
    for (ListCell c = firstCell; c != null; c = c.next, i++) {
      if (o == null ? c.info == null : o.equals(c.info)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Returns the first cell holding an element equal to <code>o</code>, or <code>null</code>.
   */
  public final ListCell findCell(final Object o) {
    for (ListCell c = firstCell; c != null; c = c.next) {
      if (o == null ? c.info == null : o.equals(c.info)) {
        return c;
      }
    }
    return null;
  }

  @Override
  public boolean contains(final Object o) {
    return findCell(o) != null;
  }

  /**
   * Removes the cell, which must belong to this list.
   * @return the element of the removed cell
   */
  public final Object removeCell(final ListCell c) {
    if (c.prev != null) {
      c.prev.next = c.next;
    } else {
      firstCell = c.next;
    }
    if (c.next != null) {
      c.next.prev = c.prev;
    } else {
      lastCell = c.prev;
    }
    // The links of the removed cell are kept, so that a cursor standing on it can still move on.
    --size;
    return c.info;
  }

  /**
   * Removes the element at the position of the cursor, which must be a cursor of this list. The
   * cursor can still be moved on to the following element.
   */
  public final void removeAt(final ICursor c) {
    removeCell(((ListCursor) c).cell);
  }

  /**
   * Removes the first cell holding an element equal to <code>o</code>.
   * @return whether a cell was removed
   */
  @Override
  public boolean remove(final Object o) {
    final ListCell c = findCell(o);
    if (c != null) {
      removeCell(c);
      return true;
    }
    return false;
  }

  /**
   * Moves the cells of <code>list</code> to the end of this list; <code>list</code> is empty
   * afterwards.
   */
  public final void splice(final YList list) {
    if (list == this || list.firstCell == null) {
      return;
    }
    if (lastCell == null) {
      firstCell = list.firstCell;
    } else {
      lastCell.next = list.firstCell;
      list.firstCell.prev = lastCell;
    }
    lastCell = list.lastCell;
    size += list.size;
    list.firstCell = list.lastCell = null;
    list.size = 0;
  }

  /**
   * Reverses the order of the cells.
   */
  public final void reverse() {
    ListCell c = firstCell;
    while (c != null) {
      final ListCell next = c.next;
      c.next = c.prev;
      c.prev = next;
      c = next;
    }
    c = firstCell;
    firstCell = lastCell;
    lastCell = c;
  }

  /**
   * Sorts the elements by their natural order.
   */
  public final void sort() {
    sort(null);
  }

  /**
   * Sorts the elements with the comparator as {@link Comparators#sort(Object[], Comparator)} does;
   * a <code>null</code> comparator uses their natural order. The sort is stable and keeps the
   * cells, only their elements move.
   */
  public void sort(final Comparator comp) {
    if (size < 2) {
      return;
    }
    final Object[] a = toArray();
    Comparators.sort(a, comp);
    int i = 0;
    for (ListCell c = firstCell; c != null; c = c.next) {
      c.info = a[i++];
    }
  }

  @Override
  public final int size() {
    return size;
  }

  @Override
  public boolean isEmpty() {
    return size == 0;
  }

  @Override
  public void clear() {
    firstCell = lastCell = null;
    size = 0;
  }

  /**
   * Returns a cursor over the elements of this list.
   */
  public ICursor cursor() {
    return new ListCursor(this);
  }

  @Override
  public Object[] toArray() {
    final Object[] a = new Object[size];
    int i = 0;
    for (ListCell c = firstCell; c != null; c = c.next) {
      a[i++] = c.info;
    }
    return a;
  }

  @Override
  public <T> T[] toArray(T[] a) {
    if (a.length < size) {
      a = (T[]) java.lang.reflect.Array.newInstance(a.getClass().getComponentType(), size);
    }
    int i = 0;
    for (ListCell c = firstCell; c != null; c = c.next) {
      a[i++] = (T) c.info;
    }
    if (a.length > size) {
      a[size] = null;
    }
    return a;
  }

  @Override
  public IEnumerator<Object> enumerator() {
    return new ListEnumerator(this);
  }

  /**
   * Returns an enumerator over the elements, for subclasses that are
   * <code>com.syvoto.util.Enumerable</code>s.
   */
  public com.syvoto.util.Enumerator<Object> enumerator_2() {
    return new ListEnumerator(this);
  }

  @Override
  public Iterator<Object> iterator() {
    return new CellIterator(this, firstCell, 0);
  }

  @Override
  public java.util.ListIterator<Object> listIterator(final int index) {
    return new CellIterator(this, index == size ? null : getCell(index), index);
  }

  @Override
  public boolean equals(final Object o) {
    return this == o;
  }

  @Override
  public int hashCode() {
    return System.identityHashCode(this);
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("[");
    for (ListCell c = firstCell; c != null; c = c.next) {
      sb.append(c.info);
      if (c.next != null) {
        sb.append(", ");
      }
    }
    return sb.append(']').toString();
  }

  /**
   * A cursor over the cells of a list.
   */
  public static class ListCursor implements ICursor {
    private final YList list;
    private ListCell cell;

    public ListCursor(final YList list) {
      this.list = list;
      this.cell = list.firstCell;
    }

    @Override
    public boolean ok() {
      return cell != null;
    }

    @Override
    public void next() {
      cell = cell.next;
    }

    @Override
    public void prev() {
      cell = cell.prev;
    }

    @Override
    public void toFirst() {
      cell = list.firstCell;
    }

    @Override
    public void toLast() {
      cell = list.lastCell;
    }

    @Override
    public Object current() {
      return cell.info;
    }

    @Override
    public int size() {
      return list.size;
    }
  }

  /**
   * A list iterator over the cells; it stands between the cell it returns next and the one
   * before.
   */
  static final class CellIterator implements java.util.ListIterator<Object> {
    private final YList list;
    private ListCell nextCell;
    private ListCell lastReturned;
    private int nextIndex;

    CellIterator(final YList list, final ListCell nextCell, final int nextIndex) {
      this.list = list;
      this.nextCell = nextCell;
      this.nextIndex = nextIndex;
    }

    @Override
    public boolean hasNext() {
      return nextCell != null;
    }

    @Override
    public Object next() {
      if (nextCell == null) {
        throw new NoSuchElementException();
      }
      lastReturned = nextCell;
      nextCell = nextCell.next;
      ++nextIndex;
      return lastReturned.info;
    }

    @Override
    public boolean hasPrevious() {
      return nextIndex > 0;
    }

    @Override
    public Object previous() {
      if (nextIndex == 0) {
        throw new NoSuchElementException();
      }
      nextCell = nextCell == null ? list.lastCell : nextCell.prev;
      lastReturned = nextCell;
      --nextIndex;
      return lastReturned.info;
    }

    @Override
    public int nextIndex() {
      return nextIndex;
    }

    @Override
    public int previousIndex() {
      return nextIndex - 1;
    }

    @Override
    public void remove() {
      if (lastReturned == null) {
        throw new IllegalStateException();
      }
      if (lastReturned == nextCell) {
        // removed after previous(): the iterator moves on to the following cell
        nextCell = nextCell.next;
      } else {
        --nextIndex;
      }
      list.removeCell(lastReturned);
      lastReturned = null;
    }

    @Override
    public void set(final Object o) {
      if (lastReturned == null) {
        throw new IllegalStateException();
      }
      lastReturned.info = o;
    }

    @Override
    public void add(final Object o) {
      list.insertBefore(o, nextCell);
      ++nextIndex;
      lastReturned = null;
    }
  }

  static final class ListEnumerator implements IEnumerator<Object>, com.syvoto.util.Enumerator<Object> {
    private final YList list;
    private ListCell cell;
    private boolean started;

    ListEnumerator(final YList list) {
      this.list = list;
    }

    @Override
    public boolean moveNext() {
      if (started) {
        cell = cell != null ? cell.next : null;
      } else {
        started = true;
        cell = list.firstCell;
      }
      return cell != null;
    }

    @Override
    public Object current() {
      return cell != null ? cell.info : null;
    }

    @Override
    public void reset() {
      started = false;
      cell = null;
    }

    @Override
    public void dispose() {
      cell = null;
    }
  }
}
