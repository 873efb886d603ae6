package com.syvoto.yfiles.graph;

import com.syvoto.util.Bridge;
import com.syvoto.util.CollectionExtensions;
import com.syvoto.util.Enumerable;
import com.syvoto.util.Enumerator;
import com.syvoto.util.IListEnumerable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Default list-based implementation of {@link IListEnumerable} for
 * label collections. Labels can be added and removed.
 */
public class ListLabelCollection implements IListEnumerable<ILabel>, Enumerable<ILabel> {

	protected final List<ILabel> labels;

	public ListLabelCollection(List<ILabel> labels) {
		// A null list is rejected up front, because every method dereferences it without a check.
		if (labels == null) { throw new NullPointerException("labels"); }
		// The caller's list is kept by reference, not copied; changes made through either side are
		// visible to the other.
		this.labels = labels;
	}

	public ListLabelCollection() {
		this(new ArrayList<ILabel>());
	}

	@Override
	public final int size() {
		return labels.size();
	}

	@Override
	public ILabel getItem(int index) {
		return labels.get(index);
	}


	/**
	 * Adds the given label to the list.
	 * @param label The label to add.
	 */
	public final void add(ILabel label) {
		labels.add(label);
	}

	@Override
	public final Enumerator<ILabel> enumerator_2() {
		return CollectionExtensions.getEnumerator(labels);
	}

	/**
	 * Non-generic enumerator over the same backing list as enumerator_2.
	 */
	public final Enumerator objectEnumerator () {
		return CollectionExtensions.getEnumerator(labels);
	}

	public final void remove(ILabel label) {
		// Removes the first equal label only; a label that is absent is silently ignored.
		labels.remove(label);
	}

	@Override
	public Iterator<ILabel> iterator() {
		return Bridge.wrapEnumerator(enumerator_2());
	}
}
