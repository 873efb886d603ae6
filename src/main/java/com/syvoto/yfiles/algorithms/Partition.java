/*
 * Implements union-find over Cell objects linked by parent pointers. A cell with a null parent is
 * the representative of its component and carries that component's size. find returns this root
 * and shortens paths on the way, union links the smaller root under the larger one, and detach
 * cuts a single cell from its parent.
 */
package com.syvoto.yfiles.algorithms;

import java.util.Collection;
import java.util.Iterator;

/**
 * A partition of a set of <code>Cell</code>s is a collection of disjoint subsets (components or cells).
 * Each component or cell has a unique representative component member object.
 * The partition supports a find operation, which returns the component member of
 * the cell that contains a specified <code>Cell</code> and the union operation which
 * combines two sets.
 */
class Partition  {

  public static class Cell {

    public Cell parent;
    public int size;
    public Object info;

    public Cell( Object info ) {
      size = 1;
      parent = null;
      this.info = info;
    }
  }

  /**
   * Creates a new Partition
   */
  public Partition() {
  }

  /**
   * Create a new component.
   * @param info the information object stored in the new cell
   */
  public Cell createCell ( Object info ) {
    return new Partition.Cell(info);
  }  

  /**
   * Finds the representative component for the partition containing a given cell.
   * Compresses the path from the cell to the representative.
   * @param cell the cell whose partition is searched
   * @return the representative component for this partition
   */
  public Cell find( Cell cell ) {
    if (cell.parent == null)
      return cell;
    // The first loop only locates the root; the second loop then points every cell on the path
    // straight at it.
    Cell father = cell.parent, lastRoot = cell;
    while (lastRoot.parent != null)
      lastRoot = lastRoot.parent;
    // Take the path a -> b -> c with root c: a is repointed to c, then cell becomes b, whose
    // parent is already c, so the loop stops and later finds from a take one step.
    while (father != lastRoot) {
      cell.parent = lastRoot;
      cell = father;
      father = cell.parent;
    }
    return lastRoot;
  }

  /**
   * Tests whether two cell belong to the same component.
   * @param c1 the first component
   * @param c2 the second component   
   * @return whether both cells have the same representative
   */
  public boolean connected ( Cell c1, Cell c2 ) {
    return find(c1)==find(c2);
  }
  
  /**
   * Joins the component containing cell <code>c1</code> and the component containing <code>c2</code>
   * into one single component.
   * @param c1 the first cell
   * @param c2 the second cell
   */
  public void union ( Cell c1, Cell c2 ) {
    Cell r1 = find(c1), r2 = find(c2);
    if (r1 == r2) return;          
    // Size is meaningful only at roots; on equal sizes r1 goes under r2, so joining two components
    // of size 3 leaves r2 as the root with size 6.
    if (r1.size > r2.size) {
      r2.parent = r1;
      r1.size += r2.size;            
    }
    else {
      r1.parent = r2;
      r2.size += r1.size;
    }
  }

  /**
   * Detaches the given cell of its component. 
   * @param cell the cell to detach
   */
  public void detach ( Cell cell ) {
    Cell c = cell.parent;
    if (c != null) {
      // Only the direct parent link is cut: cells that point at the detached cell keep that link,
      // and the former parent's size is set to 1.
      c.size = 1;//delete connections;
      cell.parent = null;    
    }
  }

  /**
   * Detaches all given cells of their components.
   * @param cells the cells to detach
   */
  public void detachAll ( Collection cells ) {
    for ( Iterator it = cells.iterator(); it.hasNext(); )
      detach ((Cell) it.next());
  }

  /**
   * Returns the information object stored in the given cell.
   * @param cell the cell
   * @return the information object of the cell
   */
  public Object getInfo ( Cell cell ) {
    return cell.info;
  }
}
