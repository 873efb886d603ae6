package com.syvoto.yfiles.support;

import java.util.AbstractCollection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A doubly linked list whose cells are visible, so that a cell can be kept and later removed or
 * changed in constant time. The list can carry a user object.
 */
public class GenericYList<T> extends AbstractCollection<T> {

	private GenericListCell<T> first;
	private GenericListCell<T> last;
	private int size;
	private int modCount;
	private Object userObject;

	public GenericYList() {
	}

	public Object getUserObject() {
		return this.userObject;
	}

	public void setUserObject( Object userObject ) {
		this.userObject = userObject;
	}

	public final int size() {
		return this.size;
	}

	/**
	 * Appends the value in a new cell.
	 * @return The new cell.
	 */
	public final GenericListCell<T> addLast( T value ) {
		GenericListCell<T> cell = new GenericListCell<T>(value, this);
		cell.previous = this.last;
		if( this.last != null ) {
			this.last.next = cell;
		} else {
			this.first = cell;
		}
		this.last = cell;
		this.size++;
		this.modCount++;
		return cell;
	}

	public final boolean add( T value ) {
		addLast(value);
		return true;
	}

	/**
	 * Removes the given cell, which must belong to this list.
	 * @return The value of the cell.
	 */
	public final T removeCell( GenericListCell<T> cell ) {
		if( cell.list != this ) {
			throw new IllegalArgumentException("cell");
		}
		if( cell.previous != null ) {
			cell.previous.next = cell.next;
		} else {
			this.first = cell.next;
		}
		if( cell.next != null ) {
			cell.next.previous = cell.previous;
		} else {
			this.last = cell.previous;
		}
		cell.previous = null;
		cell.next = null;
		cell.list = null;
		this.size--;
		this.modCount++;
		return cell.getValue();
	}

	public final GenericListCell<T> getFirstCell() {
		return this.first;
	}

	public final GenericListCell<T> getLastCell() {
		return this.last;
	}

	/**
	 * Gets the value of the first cell.
	 * @throws NoSuchElementException if the list is empty.
	 */
	public final T getFirst() {
		if( this.first == null ) {
			throw new NoSuchElementException();
		}
		return this.first.getValue();
	}

	/**
	 * Gets the value of the last cell.
	 * @throws NoSuchElementException if the list is empty.
	 */
	public final T getLast() {
		if( this.last == null ) {
			throw new NoSuchElementException();
		}
		return this.last.getValue();
	}

	/**
	 * Gets the position of the given cell in this list.
	 * @return The zero-based index, or -1 if the cell does not belong to this list.
	 */
	public final int getIndex( GenericListCell<T> cell ) {
		int index = 0;
		for( GenericListCell<T> c = this.first; c != null; c = c.next ) {
			if( c == cell ) {
				return index;
			}
			index++;
		}
		return -1;
	}

	public final void clear() {
		for( GenericListCell<T> c = this.first; c != null; ) {
			GenericListCell<T> next = c.next;
			c.previous = null;
			c.next = null;
			c.list = null;
			c = next;
		}
		this.first = null;
		this.last = null;
		this.size = 0;
		this.modCount++;
	}

	public final Iterator<T> iterator() {
		return new Iterator<T>() {
			private GenericListCell<T> nextCell = first;
			private GenericListCell<T> lastReturned;
			private int expectedModCount = modCount;

			public boolean hasNext() {
				return this.nextCell != null;
			}

			public T next() {
				if( this.expectedModCount != modCount ) {
					throw new ConcurrentModificationException();
				}
				if( this.nextCell == null ) {
					throw new NoSuchElementException();
				}
				this.lastReturned = this.nextCell;
				this.nextCell = this.nextCell.next;
				return this.lastReturned.getValue();
			}

			public void remove() {
				if( this.lastReturned == null ) {
					throw new IllegalStateException();
				}
				removeCell(this.lastReturned);
				this.lastReturned = null;
				this.expectedModCount = modCount;
			}
		};
	}
}
