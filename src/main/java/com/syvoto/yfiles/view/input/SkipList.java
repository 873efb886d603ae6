package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.Internal;

import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Random;

/**
 * A Skiplist is a data structure that compares to certain balanced tree structures.
 * It basically consists of a linked-list (basic level)
 * The underlying idea of skiplist is quite simple :
 * In order to increase performance for finding elements in a high-level linked list, there are various alternatives
 * varying in the degree of indirection depth. Finding an element in a linked list can easily be sped up, if you have
 * pointers at higher levels in your list, pointers that point to the next list element after skipping several other
 * elements that are not currently interesting. The basic approach of the implemented skip-list data structure is to
 * set up pointers at each element, not only to the next element, but also to all successive elements that are 2^(i-1)
 * away and not only for the first element but also for its successors as well. Thus pointers at level 1 would point
 * to the nearest neighbor elements. Level 2 pointers would jump by 2. Level 3 pointers would jump by 4 and so on.
 * Of course elements may vary in the height computed according to the number of levels they point to. The skip-list
 * efficiency mainly relies on the determinisitic layout of pointers at a plain level structure. In order to achieve a
 * more robust behavior, the actual skip-list implementations rely on probabilistic behavior instead, where the height
 * of an element is calculated randomly. It can be shown that this still allows sufficient efficiency on average, while
 * giving provable guarantees in respect of the upper limits of  space requirements and runtime.
 */
final class SkipList<T> {
  /**
  * A random number generator with a fixed seed, so that the random-based algorithm
  * is deterministic.
  */
  private final Random random = new Random( 42 );

  /**
  * A sentinel that is the predecessor of the first real element.
  */
  private final Cell<T> head;

  /**
  * A sentinel that is the successor of the last real element.
  */
  private final Cell<T> tail;

  /**
  * The current sentinel that is the predecessor of the first real element.
  */
  private Cell<T> topHead;

  /**
  * The current sentinel that is the successor of the last real element.
  */
  private Cell<T> topTail;

  /**
  * The number of linked lists representing the current level structure
  * of this skiplist.
  */
  private int height;

  /**
  * The actual number of elements in the skiplist.
  */
  private int size;

  /**
  * The implementation to compare objects.
  */
  private final Comparator<T> comparator;

  /**
  * Creates an empty skiplist with the interleaving probability of 1/2.
  */
  public SkipList() {
    this( new NaturalComparator<>() );
  }

  /**
  * Creates an empty skiplist with the interleaving probability of 1/2.
  */
  public SkipList( Comparator<T> comparator ) {
    // The bottom-level sentinels are kept for the whole lifetime; only topHead and topTail move as
    // levels are added or trimmed.
    topHead = head = new Cell<>();
    topTail = tail = new Cell<>();
    head.next = tail;
    tail.prev = head;
    this.comparator = comparator;
    size = 0;
    height = 1;
  }

  /**
  * Adds an element to this skiplist and returns a handle to the element.
  * @param value the element
  * @return the skiplist cell representing the new element
  */
  public final SkipList.Cell<T> insert( T value ) {
    // Determine number of levels to participate in.
     int levels = randomLevel();
    // Search from left to right and from top to bottom
    // for the element that precedes the new element.
    Cell<T> cur = topHead; // top-left-list
    // Search for leftPred (node with biggest smaller key).
     while ( compareKey( value, cur.next ) > 0 ) {
      cur = cur.next;
    }

    // Save top level for later referencing.

    int oldHeight = height;
    // The new node on the level above the current one (null if there is none yet).
     Cell<T> prevCell = null;
    // The most recently created node on the added levels.
    Cell<T> topNode = null;
    Cell<T> neu;
    // Levels above the old top are created with the new node as their only element, so each new
    // level holds exactly head, node, tail.
    while ( height < levels ) {
      // Add empty level, to which the element will be attached
      // above the current topmost level. Note that a new level consists
      // of a head node and a tail node.

      neu = new Cell<>();
      neu.info = value;

      Cell<T> head_ = new Cell<>();
      Cell<T> tail_ = new Cell<>();
      // push the old list down
      head_.down = topHead;
      topHead.up = head_;
      topHead = head_;
      tail_.down = topTail;
      topTail.up = tail_;
      topTail = tail_;
      // connect the head and the tail
      tail_.prev = neu;
      head_.next = neu;
      neu.prev = head_;
      neu.next = tail_;
      if ( topNode != null ) {
        // stack the new node on top of the one on the added level below
        neu.down = topNode;
        topNode.up = neu;
      } else {
        // the lowest new node is linked to the nodes on the old levels later on
        prevCell = neu;
      }
      topNode = neu;
      height++;
    }

    // Move down one level looking for a new successor.
    while ( oldHeight > levels ) {
      cur = cur.down;
      while ( compareKey( value, cur.next ) > 0 ) {
        cur = cur.next;
      }
      oldHeight--;
    }

    // Each pass links one node on the current level at cur, then steps down; the loop ends after
    // the bottom level, so the returned handle is always the bottom node.
    while ( true ) {
      // Insert the new node between its predecessor and its successor
      // and set up its neighbor's references.
      neu = new Cell<>();
      neu.info = value;
      neu.prev = cur;
      neu.next = cur.next;
      // Order matters: the old successor's prev must be repointed before cur.next is overwritten,
      // or the old successor would be lost.
      cur.next.prev = neu;
      cur.next = neu;

      // Connect the new node with the new node on the level above, if any.
      if ( prevCell != null ) {
        neu.up = prevCell;
        prevCell.down = neu;
      }
      prevCell = neu;

      // Move down one level looking for a new predecessor.
      cur = cur.down;
      if ( cur == null ) {
        size++;
        return neu;
      }
      while ( compareKey( value, cur.next ) > 0 ) {
        cur = cur.next;
      }
    }
  }

  /**
  * Find at what height to insert an element. Each further level is
  * taken with a probability of 1/2, up to at most 12 levels.
  *
  * @return the probabilistic height of a node.
  */

  private int randomLevel() {
    // Each test passes with probability 1/2, so level 1 is taken half the time, level 2 a quarter
    // and so on; level 12 is the cap, hit with probability 1/2048.
    if ( (random.nextInt() & 0x00000001) != 0 ) return 1;
    if ( (random.nextInt() & 0x00000001) != 0 ) return 2;
    if ( (random.nextInt() & 0x00000001) != 0 ) return 3;
    if ( (random.nextInt() & 0x00000001) != 0 ) return 4;
    if ( (random.nextInt() & 0x00000001) != 0 ) return 5;
    if ( (random.nextInt() & 0x00000001) != 0 ) return 6;
    if ( (random.nextInt() & 0x00000001) != 0 ) return 7;
    if ( (random.nextInt() & 0x00000001) != 0 ) return 8;
    if ( (random.nextInt() & 0x00000001) != 0 ) return 9;
    if ( (random.nextInt() & 0x00000001) != 0 ) return 10;
    if ( (random.nextInt() & 0x00000001) != 0 ) return 11;
    return 12;
  }

  /**
  *
  * Remove the elements between two elements in the skiplist.
  *
  * @param first handle to the first element to be removed
  * @param last handle to the last element to be removed
  */

  public final void removeRange( Cell<T> first, Cell<T> last ) {
    // Edge case
     if ( first == last ) {
      // A single element goes through remove2, which also clears the node's own links.
      remove2( first );
      return;
    }

    Cell<T> fprev = first.prev;
    Cell<T> lsucc = last.next;
    // The cut is made once per level, bridging the nearest surviving neighbours around the whole
    // removed range; the removed nodes keep their own links.
    for ( int hgt = 0; hgt < height; hgt++ ) {
      // connect prev and succ nodes
      fprev.next = lsucc;
      lsucc.prev = fprev;
      // not the last level? we have to move one up...
      if ( hgt != height - 1 ) {
        // A node without an up link does not reach the next level; walking back along prev finds
        // the nearest one that does, which always ends at the head sentinel at worst.
        while ( fprev.up == null ) {
          fprev = fprev.prev;
        }
        fprev = fprev.up;
        // Symmetric to the walk above, but to the right; the tail sentinel of every level below
        // the top has an up link, so this loop always stops.
        while ( lsucc.up == null ) {
          lsucc = lsucc.next;
        }
        lsucc = lsucc.up;
      }
    }

    // the removed bottom nodes are still linked among themselves, so they can be counted
     trimLevels();
    // Counting works only because the bottom nodes between first and last still point to each
    // other after the cut; last must follow first on the bottom level or this loop runs off the
    // end.
    for ( Cell<T> cur = first; cur != last; cur = cur.next ) {
      size--;
    }
    size--;
  }

  /**
  * Inserts a new element after the given element in the skiplist.
  * @param coord the element at whose side the new element will be inserted
  * @param value the new element
  * @return a handle to the new element
  */
  public final SkipList.Cell<T> insertAfter( Cell<T> coord, T value ) {
    // A null position means the front: with elements present the new element goes before the first
    // one.
    if ( coord == null ) {
      if ( size == 0 ) {
        return insert( value );
      } else {
        return insertBefore( first(), value );
      }
    }
    return insertBetween( value, coord, coord.next );
  }

  /**
  * Inserts a new element before the given element in the skiplist.
  *
  * @param coord the element at whose side the new element will be inserted
  * @param value the new element
  * @return a handle to the new element
  */
  public final SkipList.Cell<T> insertBefore( Cell<T> coord, T value ) {
    // A null position means the end: with elements present the new element goes after the last
    // one.
    if ( coord == null ) {
      if ( size == 0 ) {
        return insert( value );
      } else {
        return insertAfter( last(), value );
      }
    }
    return insertBetween( value, coord.prev, coord );
  }

  /**
  *
  * Canonical implementation that inserts a new element between two specified elements.
  * @param in   the element to insert.
  * @param prev the element before which the new element will be inserted.
  * @param next the nodes successor.
  */
  private SkipList.Cell<T> insertBetween( T in, Cell<T> prev, Cell<T> next ) {
    // Determine number of levels to participate in.
     int levels = randomLevel();

    // Add empty levels to which the element will be attached above the current topmost level.
     while ( height < levels ) {
      // Note that a new level just consists of two nodes.
      Cell<T> head_ = new Cell<>();
      Cell<T> tail_ = new Cell<>();
      // push the old list down
      head_.down = topHead;
      topHead.up = head_;
      topHead = head_;
      tail_.down = topTail;
      topTail.up = tail_;
      topTail = tail_;
      // connect the head and the tail
      head_.next = tail_;
      tail_.prev = head_;
      height++;
    }

    Cell<T> prevCell = null;
    Cell<T> topNode = null;
    for ( int level = 0; level < levels; level++ ) {
      Cell<T> neu = new Cell<>();
      neu.info = in;
      neu.prev = prev;
      neu.next = next;
      prev.next = neu;
      next.prev = neu;
      // Is this the first level to participate in?
      if ( prevCell == null ) {
        // If so, the new node's up field is not set (it will later
        // be set as successors are added), and this node is saved.

        prevCell = neu;
        topNode = neu;
      } else {
        // If not, connect the new node to both its predecessor above
        // and its successor above, and save this node as the new
        // prevCell.
        neu.down = prevCell;
        prevCell.up = neu;
        prevCell = neu;
      }

      // The topmost level of the new element has been reached.
      if ( level == levels - 1 ) {
        break;
      }

      // Move up one level looking for a new predecessor.
      // On top levels there might not be successor/predecessor
      // up above. Therefore traverse along the predecessor/successor
      // links without visible neighbor nodes until you find a
      // node that can be climbed.
      while ( prev.up == null ) {
        prev = prev.prev;
      }
      prev = prev.up;
      while ( next.up == null ) {
        next = next.next;
      }
      next = next.up;
    }

     size++;
    // The bottom node is returned as the element's handle, matching insert.
    return topNode;
  }

  /**
  * Sanity check. This method checks a couple of conditions that should always hold true for a skip list implementation.
  */
  private void verify() {
    // First, check that the structure is consistent, i.e. all elements are actually in the list from left to right.
     for ( Cell<T> cur = head.next; cur != tail; cur = cur.next ) {
      Cell<T> next = cur.next;

      // The tail sentinel is skipped as the comparison partner, since it carries no value.
      if ( next != null && next.next != null ) {
        // order must be ok, or else it won't do
        if ( comparator.compare( cur.info, next.info ) > 0 ) throw new RuntimeException();
      }
    }

    // Check that head.down and tail.down are null
    if ( head.down != null ) throw new RuntimeException();
    if ( tail.down != null ) throw new RuntimeException();

    Cell<T> left = head, right = tail;
    for ( int i = 0; i < height; i++ ) {
      // consistent left and right pointers in the list and the consistency of the list within its height
       for ( Cell<T> cur = left; cur != null; cur = cur.next ) {
        if ( cur.prev != null ) {
          if ( cur.prev.next != cur ) throw new RuntimeException();
        }

        // Visit all nodes in column
         Cell<T> node = cur;
        // For level i the column under each node is walked down i steps, checking each up link is
        // mirrored by a down link.
        for ( int k = 0; k < i; k++ ) {
          if ( node.up != null ) {
            if ( node.up.down != node ) throw new RuntimeException();
          }
          node = node.down;
        }
      }

      // consistency constraints that must always be met
       if ( i < height - 1 ) {
        // Every sentinel below the top must have an up link, so this is only done below the
        // topmost level.
        Cell<T> leftUp = left.up;
        if ( leftUp.down != left ) throw new RuntimeException();
        left = leftUp;

        Cell<T> rightUp = right.up;
        if ( rightUp.down != right ) throw new RuntimeException();
        right = rightUp;
      }
    }

    // The root pointers cannot go up anymore.
    if ( left.up != null ) throw new RuntimeException();
    if ( right.up != null ) throw new RuntimeException();

    // The topmost sentinels must be the current top head and tail.
    if ( left != topHead ) throw new RuntimeException();
    if ( right != topTail ) throw new RuntimeException();
  }

  /**
  * Returns the number of elements in this skiplist.
  * @return the number of elements in this skiplist.
  */
  public final int getSize() {
    return size;
  }

  /**
  * Removes the given element (from all levels)
  * @param position defines the element to remove
  */
  public final void remove2( Cell<T> position ) {
    // Starting at the handle, which should be the bottom node, each node of the column is unlinked
    // on its level before moving up.
    do { // Go up until we have covered all levels

      Cell<T> succ = position.next;
      Cell<T> pred = position.prev;
      // The up link is saved because the node's links are cleared below before the climb
      // continues.
      Cell<T> up = position.up;

      // First, disconnect underlying data structure.
      position.up = null;
      position.down = null;
      position.next = null;
      position.prev = null;

      // Now connect predecessor and successor to ensure consistent connectivity.
      pred.next = succ;
      succ.prev = pred;
      // We go up the list
       if ( up == null ) break;
      position = up;
    }
    while ( true );

    // trim levels appropriately
     trimLevels();
    size--;
  }

  /**
  * Finds out whether the topmost level is obsolete, and removes it...
  */
  private void trimLevels() {
     // At least one level always remains, so head and tail stay linked even when the list is
     // empty.
     while ( height > 1 ) {
      // Nothing between topHead and topTail?
      if ( topHead.next == topTail ) {
        // Reduce number of levels accordingly
        topTail = topTail.down;
        topHead = topHead.down;
        topTail.up = null;
        topHead.up = null;

        height--;
      } else {
        // Stop trimming
         break;
      }
    }
  }

  /**
  * Clears the list, setting it back to the initial state.
  * This is equivalent to a new SkipList() except that the seed for the random number generator is
  * not reset. Therefore the new list will produces different values in the way the heights for the individual elements
  * are determined (if the insert-based interface is used at all).
  */
  public final void clear() {
    size = 0;
    height = 1;
    head.next = tail;
    tail.prev = head;
    // Upper levels are dropped only by cutting the bottom sentinels' up links; the old upper cells
    // are simply left unreferenced.
    head.up = tail.up = null;
    topHead = head;
    topTail = tail;
  }

  /**
  * Gets the node of the successor element of cur.
  * @return the successor or null if no successor exists
  */
  public final Cell<T> successor( Cell<T> cur ) {
    Cell<T> next = cur.next;
    // A node with no next is the tail sentinel, so the last real element has no successor.
    if ( next.next == null ) {
      return null;
    }
    return next;
  }

  /**
  * Gets the node of the predecessor element of cur.
  * @return the predecessor or null if no predecessor exists
  */
  public final Cell<T> predecessor( Cell<T> cur ) {
    Cell<T> next = cur.prev;
    // A node with no prev is the head sentinel, so the first real element has no predecessor.
    if ( next.prev == null ) {
      return null;
    }
    return next;
  }

  /**
  * Gets the node of the first element in the list.
  * @return the only data element of the first node in the lowest level of the skip-list data structure
  */
  public final SkipList.Cell<T> first() {
    return successor( head );
  }

  /**
  * Gets the node of the last element in the list.
  * @return the last data element representing the last of the nodes in the lowest level of the skip-list data structure
  */
  public final SkipList.Cell<T> last() {
    return predecessor( tail );
  }

  /**
  * Creates an enumerator that enumerates the elements of this skiplist.
  * @return a cell enumerator for the skip list
  */
  public final IEnumerator getEnumerator() {
    return new CellEnumerator<>( this );
  }

  /**
  *
  * Finds the Node storing the given value. Returns null if no such Node exists.
  *
  * @param value the value to search for
  * @return the node of the element or null
  */
  public final SkipList.Cell<T> find( T value ) {
    // Search from left to right and from top to bottom
    // for the element that precedes the new element.
     Cell<T> cur = topHead; // top-left-list
    while ( true ) {
      // Search for leftPred (node with biggest smaller key).
       while ( compareKey( value, cur.next ) > 0 ) {
        cur = cur.next;
      }
      // descent mechanism
       if ( cur.down != null ) {
        cur = cur.down;
      } else {
        // if on bottom, find right node - if it has the same value
        int comp = compareKey( value, cur.next );
        // cur.next is either the correct node or there's no node to be found for me
         return (comp == 0) ? cur.next : null;
      }
    }
  }

  /**
  *
  * Finds the node of the largest element that is smaller than the given value.
  *
  * @param value the value a search is performed for
  * @return the node of that element or null if there is none
  */

  public final SkipList.Cell<T> floor( T value ) {
    // Search from left to right and from top to bottom.
     Cell<T> cur = topHead; // top-left-list

    while ( true ) {
      // Search for leftPred (node with biggest smaller key).
       while ( compareKey( value, cur.next ) > 0 ) {
        cur = cur.next;
      }
      // descent mechanism
       if ( cur.down != null ) {
        cur = cur.down;
      } else {
        // on bottom level, find right node
         return (cur.next != null && cur.prev != null) ? cur : null;
      }
    }
  }

  /**
  * Finds the node of the smallest element that is greater than the given value.
  *
  * @param value the value a search is performed for
  * @return the node of that element or null if there is none
  */
  public final SkipList.Cell<T> ceiling( T value ) {
    // Search from right to left and from top to bottom.
    Cell<T> cur = topTail; // the rightmost node of the top-level.

    while ( true ) {
      // Find rightSucc (node with smallest bigger key).
       while ( compareKey( value, cur.prev ) < 0 ) {
        cur = cur.prev;
      }
      // Descent mechanism
       if ( cur.down != null ) {
        cur = cur.down;
      } else {
        // On bottom level, find right node
         return (cur.next != null && cur.prev != null) ? cur : null;
      }
    }
  }

  /**
  * Compare a specified comparable value to the key of a node.
  * Head sentinels count as smaller and tail sentinels as greater
  * than any value.
  *
  * @param val the comparable value
  * @param node the node whose key is to be compared with val.
  */

  private int compareKey( T val, Cell<T> node ) {
    // Sentinels are told apart by their null links, not by identity: a node without prev is a head
    // and one without next is a tail, on every level.
    if ( node.prev == null ) return +1;
    if ( node.next == null ) return -1;
    return comparator.compare( val, node.info );
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append( "SkipList{ size: " );
    sb.append( getSize() );
    sb.append( "; " );
    for ( IEnumerator<T> iterator = getEnumerator(); iterator.moveNext(); ) {
      T object = iterator.current();
      sb.append( object ).append( ", " );
    }
    sb.append( "}" );
    return sb.toString();
  }

  /**
  * An enumerator for elements.
  *
  */
  private static class CellEnumerator<T> implements IEnumerator<T>, Iterator<T> {
    private Cell<T> cell;
    private final SkipList<T> owner;
    private boolean finished;
    private boolean started;
    private boolean hasCurrent;

    /**
    * Constructs a new enumerator.
    * @param owner the skiplist to enumerate
    */
    public CellEnumerator( SkipList<T> owner ) {
      this.owner = owner;
      finished = false;
      cell = null;
    }

    @Override
    public final boolean moveNext() {
      if ( finished ) {
        return false;
      }

      // A null cell means not yet started, so the first call begins at the list's first element.
      cell = (cell == null) ? this.owner.first() : this.owner.successor( cell );
      if ( cell != null ) {
        return true;
      } else {
        finished = true;
        return false;
      }
    }

    @Override
    public final void reset() {
      cell = null;
      finished = false;
    }

    public final Object currentAsObject() {
      return current();
    }

    @Override
    public final T current() {
      return cell.info;
    }

    @Override
    public final void dispose() {
      cell = null;
      finished = true;
    }

    @Override
    public boolean hasNext() {
      if ( !started ) {
        started = true;
        hasCurrent = moveNext();
      }
      return hasCurrent;
    }

    @Override
    public T next() {
      // hasNext and next share the look-ahead: started marks that moveNext has already advanced,
      // and next clears it so the following call advances again.
      if ( !started ) {
        started = true;
        hasCurrent = moveNext();
      }
      if ( hasCurrent ) {
        started = false;
        return current();
      }
      throw new NoSuchElementException();
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * A node in the skip-list data structure.
   */
  @Internal
  @Deprecated
  public static final class Cell<T> {
    /**
     * The next node in the list.
     */
    @Internal
    @Deprecated
    public Cell<T> next;

    /**
     * The previous node in the list.
     */
    @Internal
    @Deprecated
    public Cell<T> prev;

    /**
     * The node above in another level.
     */
    Cell<T> up;

    /**
     * The node below in another level.
     */
    Cell<T> down;

    /**
     * The data item.
     */
    T info;

    /**
     * The successor of a node in the skip-list data structure.
     * @return the successor of this node or null if no such node exists
     */
    public final SkipList.Cell<T> succ() {
      Cell<T> sn = next;
      // A next node without its own next is the tail sentinel, so null is returned instead.
      if ( sn.next == null ) return null;
      return sn;
    }

    /**
     * The predecessor of a node in the skip-list data structure.
     * @return the predecessor of this node or null if no such node exists
     */
    public final SkipList.Cell<T> pred() {
      Cell<T> pn = prev;
      // A prev node without its own prev is the head sentinel, so null is returned instead.
      if ( pn.prev == null ) return null;
      return pn;
    }

    /**
     * The data element of a node in the skip-list data structure.
     * @return the data object stored in this node
     */
    public final T getInfo() {
      return info;
    }
  }

  private static class NaturalComparator<T> implements Comparator<T> {
    @SuppressWarnings("unchecked")
    @Override
    public final int compare( T o1, T o2 ) {
      // Elements must implement Comparable for the no-argument constructor; otherwise comparing
      // them throws a ClassCastException.
      return ((Comparable)o1).compareTo( o2 );
    }
  }
}
