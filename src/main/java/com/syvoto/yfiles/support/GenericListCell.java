package com.syvoto.yfiles.support;

/**
 * A cell of a {@link GenericYList}: holds a value and knows its neighbours.
 */
public final class GenericListCell<T> {

	private T value;
	GenericListCell<T> previous;
	GenericListCell<T> next;
	/**
	 * The list the cell belongs to, or null once it has been removed.
	 */
	GenericYList<T> list;

	GenericListCell( T value, GenericYList<T> list ) {
		this.value = value;
		this.list = list;
	}

	public final T getValue() {
		return this.value;
	}

	public final void setValue( T value ) {
		this.value = value;
	}

	/**
	 * Gets the following cell, or null for the last cell.
	 */
	public final GenericListCell<T> getNext() {
		return this.next;
	}

	/**
	 * Gets the preceding cell, or null for the first cell.
	 */
	public final GenericListCell<T> getPrevious() {
		return this.previous;
	}
}
