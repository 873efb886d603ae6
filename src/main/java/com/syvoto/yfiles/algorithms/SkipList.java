package com.syvoto.yfiles.algorithms;

import com.syvoto.yfiles.utils.Internal;

import java.util.Comparator;
import java.util.Iterator;

@Deprecated
@Internal
public class SkipList {  
  /**
   * head and tail are the bottom-level sentinels and stay fixed. topHead and topTail are the top
   * of the sentinel columns. A head cell is recognised by prev == null and a tail cell by next ==
   * null.
   */
  private final Cell head, tail;
  private Cell topHead, topTail;
  private int levels;

  /**
   * A fixed seed makes the sequence of cell heights the same on every run.
   */
  private YRandom random = new YRandom(42);
  private static final boolean traceEnabled = false;

  private Comparator<Object> comparator;
  private int size;

  /**
   * Creates a new SkipList with a specific Comparator
   * @param comparator the specific Comparator
   */
  public SkipList(Comparator<Object> comparator) {
    head = topHead = new Cell();
    tail = topTail = new Cell();
    head.next = tail;
    tail.prev = head;

    this.comparator = comparator;
    size = 0;
    levels = 1;
  }

  /**
   * Creates a new SkipList with Comparable comparator
   */
  public SkipList() {
    this(Comparators.createComparableComparator());
  }

  public static class Cell {
    Cell next, prev, above, below;
    Object info;

    /**
     * Returns the successor in the list, or null, if no exists.
     */
    public Cell succ() {
      // A next cell whose own next is null is the tail sentinel, so the last real cell returns
      // null here.
      return next.next == null ? null : next;
    }

    /**
     * Returns the predecessor in the list, or null, if no exists.
     */
    public Cell pred() {
      return prev.prev == null ? null : prev;
    }

    /**
     * Returns the object associated with this Cell
     */
    public Object getInfo() {
      return info;
    }
  }

  /**
   * Inserts the object info into the skiplist.
   * @param info the object info to insert into the skiplist
   * @return the cell containing the inserted object
   */
  public Cell insertCell(Object info) {
    // choose the level l of the cell
    int l = randomLevel();

    // search the cell on the top level after which we want to insert the new cell
    Cell innerCell = topHead;
    // The tail compares greater than every key, so this scan always stops before the tail.
    while (compareToKey(info, innerCell.next) > 0) {
      innerCell = innerCell.next;
    }

    // i tracks the level of innerCell. It starts at the height before any growth, because
    // innerCell sits on that old top level.
    int i = levels;
    Cell upCell = null;
    Cell lastCell = null;
    Cell currentCell = null;

    // our list is lower than we want the cell to be:
    // add new levels that contain only the new cell
    while (levels < l) {
      currentCell = new Cell();
      currentCell.info = info;

      Cell newHead = new Cell();
      Cell newTail = new Cell();

      newHead.below = topHead;
      topHead.above = newHead;
      topHead = newHead;

      newTail.below = topTail;
      topTail.above = newTail;
      topTail = newTail;

      newTail.prev = currentCell;
      newHead.next = currentCell;
      currentCell.prev = newHead;
      currentCell.next = newTail;

      if (lastCell != null) {
        currentCell.below = lastCell;
        lastCell.above = currentCell;
      } else {
        upCell = currentCell;
      }
      lastCell = currentCell;
      levels++;
    }

    // walk down to the level of the new cell
    while (i > l) {
      innerCell = innerCell.below;
      i--;
      while (compareToKey(info, innerCell.next) > 0) {
        innerCell = innerCell.next;
      }
    }

    // insert the new cell on this level and on every level below it
    while (true) {
      currentCell = new Cell();
      currentCell.info = info;
      currentCell.prev = innerCell;
      currentCell.next = innerCell.next;
      innerCell.next.prev = currentCell;
      innerCell.next = currentCell;

      if (upCell != null) {
        currentCell.above = upCell;
        upCell.below = currentCell;
      }
      upCell = currentCell;

      // A null below means the bottom level was just filled. The returned cell is always the
      // bottom cell of the column.
      innerCell = innerCell.below;
      if (innerCell == null) {
        size++;
        return currentCell;
      }
      while (compareToKey(info, innerCell.next) > 0) {
        innerCell = innerCell.next;
      }
    }
  }

  /**
   * Eleven coin flips cap the height at 12, so level 12 has chance (1/2)^11 = 1/2048, the sum of
   * all the deeper cases.
   */
  private int randomLevel() {
    // selects level 'n' with chance p(n) = (1/2)^n, the level is capped at 12
    int n = 1;
    if (random.nextBoolean()) {
      n++;
      if (random.nextBoolean()) {
        n++;
        if (random.nextBoolean()) {
          n++;
          if (random.nextBoolean()) {
            n++;
            if (random.nextBoolean()) {
              n++;
              if (random.nextBoolean()) {
                n++;
                if (random.nextBoolean()) {
                  n++;
                  if (random.nextBoolean()) {
                    n++;
                    if (random.nextBoolean()) {
                      n++;
                      if (random.nextBoolean()) {
                        n++;
                        if (random.nextBoolean()) {
                          n++;
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    return n;

  }

  /**
   * Deletes the cells from s1 to s2.
   * @param s1 the cell from which we want to delete
   * @param s2 the cell to which we want to delete
   */
  public void clear(Cell s1, Cell s2) {
    if (s1 == s2) {
      removeCell(s1);
      return;
    }

    Cell cell1 = s1.prev;
    Cell cell2 = s2.next;

    // unlink the range on every level
    for (int level = 0; level < levels; level++) {
      cell1.next = cell2;
      cell2.prev = cell1;
      if (level != levels - 1) {
        while (cell1.above == null)
          cell1 = cell1.prev;
        cell1 = cell1.above;

        while (cell2.above == null)
          cell2 = cell2.next;
        cell2 = cell2.above;
      }
    }
    removeEmptyLevels();

    // The bottom links inside the removed range are left intact. This walk counts its cells, e.g.
    // three cells give two steps plus the final decrement.
    while (s1 != s2) {
      s1 = s1.next;
      size--;
    }
    size--;
  }

  /**
   * Inserts the object info into the skiplist after the cell s.
   * @param s the cell after which we want to insert
   * @param info the object to insert into the skiplist
   * @return the cell containing the inserted object
   */
  public Cell insertAfter(Cell s, Object info) {
    // With a null cell the value goes first. On an empty list it is inserted by key instead.
    if (s == null) {
	   if (this.size == 0) {
		 return insertCell(info);
	   } else {
		 return insertBefore(this.firstCell(), info);
	   }
    } else {
      return insertBetween(info, s, s.next);
    }
  }

  /**
   * Inserts the object info into the skiplist before the cell s.
   * @param s the cell before which we want to insert
   * @param info the object to insert into the skiplist
   * @return the cell containing the inserted object
   */
  public Cell insertBefore(Cell s, Object info) {
    // With a null cell the value goes last. On an empty list it is inserted by key instead.
    if (s == null) {
	   if (this.size == 0) {
		 return insertCell(info);
	   } else {
		 return insertAfter(this.lastCell(), info);
	   }
    } else {
      return insertBetween(info, s.prev, s);
    }
  }

  /**
   * The height grows first so that prev and next can always climb to a neighbour on every level up
   * to l.
   */
  private Cell insertBetween(Object info, Cell prev, Cell next) {
	// choose the level l of the cell
	int l = randomLevel();

	// extend skiplist overall height if necessary
	while (levels < l) {
	  Cell newTop = new Cell();
	  Cell newTail = new Cell();
	  newTop.below = topHead;
	  topHead.above = newTop;
	  topHead = newTop;
	  newTail.below = topTail;
	  topTail.above = newTail;
	  topTail = newTail;
	  newTop.next = newTail;
	  newTail.prev = newTop;
	  levels++;
	}

	Cell uppermostCell = null, cell = null ;
	Cell bottomCell = null;
    int currentLevel = 0;
    for (;;) {
	  cell = new Cell();
	  cell.info = info;
	  cell.prev = prev;
	  cell.next = next;
	  prev.next = cell;
	  next.prev = cell;
	  if (uppermostCell == null) {
		bottomCell = cell;
      } else {
		cell.below = uppermostCell;
        uppermostCell.above = cell;
	  }
	  uppermostCell = cell;
	  currentLevel++;
	  if (currentLevel >= l)
		break;
	  // Climbs to the nearest neighbours that reach the next level. The sentinels guarantee that
	  // such a neighbour exists.
	  while (prev.above == null)
		prev = prev.prev;
	  prev = prev.above;
	  while (next.above == null)
		next = next.next;
	  next = next.above;
    }
    size++;
	return bottomCell;
  }

  /**
   * Returns the number of elements stored in the skip list.
   * The returned value really is the number of elements in the list.
   * @return the number of elements in this list.
   */
  public int size()
  {
    return size;
  }

  /**
   * Removes the cell s
   * @param s the cell to delete
   */
  public void removeCell(Cell s) {
    boolean is_break = true;
    do// deletes the cell in al levels
    {
      Cell next = s.next;
      Cell prev = s.prev;
      Cell above= s.above;

      s.above = null;
      s.below = null;
      s.next = null;
      s.prev = null;

      next.prev = prev;
      prev.next = next;

      if (above == null) {
        is_break = false;
      } else {
        s = above;
      }
    } while (is_break);
    removeEmptyLevels();
    size--;
  }

  /**
   * Only empty levels at the top are dropped, and at least one level always remains.
   */
  private void removeEmptyLevels() {
    // look if there are emty levels
    boolean is_break =  true;
    while (levels > 1 && is_break){
      if (topHead.next == topTail) {
        levels--;
        topTail = topTail.below;
        topHead = topHead.below;
        topTail.above = null;
        topHead.above = null;
      }
      else
        is_break = false;
    }
  }

  /**
   * Clears the complete list.
   */
  public void clear() {
    size = 0;
    levels = 1;
    head.next = tail;
    tail.prev = head;
    tail.above = null;
    head.above = null;
    topTail = tail;
    topHead = head;
  }

  /**
   * Returns the successors cell.
   * @param s the cell for which we want the successor.
   * @return Cell the successor of the cell
   */
  public Cell succCell(Cell s) {
    return s.succ();
  }

  /**
   * Returns the predecessor cell.
   * @param s the cell for which we want the predecessor.
   * @return Cell the predecessor of the cell
   */
  public Cell predCell(Cell s) {
    return s.pred();
  }

  /**
   * Returns the first cell in the skiplist that contains
   * a Object from the previously given ordering.
   * @return Cell the first cell in the skiplist
   */
  public Cell firstCell() {
    return succCell(head);
  }

  /**
   * Returns the last cell in the skiplist that contains
   * a Object from the previously given ordering.
   * @return Cell the last cell in the skiplist
   */
  public Cell lastCell() {
    return predCell(tail);
  }

  Iterator iterator(){
	return new CellIterator(this, head);
  }

  private static class CellIterator implements Iterator{
    private Cell current;
    private final SkipList list;

    public CellIterator(SkipList list, Cell first) {
      this.list = list;
      this.current = this.list.succCell(first);
    }

    public boolean hasNext()
    {
      return current!=null;
    }

    public Object next()
    {
      Object result = current.info;
      current = this.list.succCell(current);
      return result;
    }

    public void remove()
    {
      // current is already past the element returned by next, so that element is its predecessor,
      // or the last cell once current is null.
      list.removeCell(current == null ? list.lastCell() : list.predCell(current));
    }
  }

  /**
   * searches the specified key in the skiplist and returns the cell where
   * the key was found.
   * @param key the key for which we want our cell.
   * @return Cell the cell where we found the key, otherwise null.
   */
  public Cell findCell(Object key) {
	Cell x = topHead;
    boolean is_break = true;
    do{
      if (compareToKey(key,x.next)>0)
		x=x.next;
	  else
		if (x.below==null)
		{
		  is_break=false;
          if (compareToKey(key, x.next)==0)
			return x.next;
          else
			return null;
		}
		else
		  x=x.below;
     } while (is_break);

     return null;
  }

  /**
   * searches the specified key in the skiplist and returns the cell
   * with key < the searched key.
   * @param key the key for which we want our cell.
   * @return Cell the cell with key < the searched key, otherwise null.
   */
  public Cell findPredecessor(Object key) {
	Cell x = topHead;
    boolean is_break = true;
    do{
      if (compareToKey(key,x.next)>0)
		x=x.next;
	  else
		if (x.below==null)
		{
		  is_break=false;
		  // x never becomes the tail here, so a null link means x is the head and no smaller key
		  // exists.
		  if (x.next==null || x.prev==null)//x= head or tail
			return null;
		  else
			return x;
		}
		else
		  x=x.below;
    } while (is_break);
    return null;
  }

  /**
   * searches the specified key in the skiplist and returns the cell
   * with key > the searched key.
   * @param key the key for which we want our cell.
   * @return Cell the cell with key > the searched key, otherwise null.
   */
  public Cell findSuccessor(Object key) {
	// Mirrors findPredecessor from the right. The result skips all equal keys, so its key is
	// strictly greater.
	Cell x = topTail;
    boolean is_break = true;
    do{
      if (compareToKey(key,x.prev)<0)
		x=x.prev;
      else
		if (x.below==null)
        {
		  is_break=false;
		  if (x.next==null || x.prev==null)//x= head or tail
			return null;
		  else
			return x;
        }
		else
		  x=x.below;
    } while (is_break);

    return null;
  }

  /**
   * The comparator never sees sentinels, whose info is null.
   */
  private int compareToKey(Object info, Cell s) {
    if (s.prev == null)   // s is a head cell
      return 1;  // every key is greater than a head
    if (s.next == null)   // s is a tail cell
      return -1;
    return comparator.compare(info, s.info);
  }

  public String toString(){
    StringBuilder result = new StringBuilder();
    result.append("SkipList{ size: ");
    result.append(size());
    result.append("; ");
    for (Iterator it = iterator(); it.hasNext(); ) {
      result.append(it.next()).append(", ");
    }
    result.append("}");
    return result.toString();
  }
}
