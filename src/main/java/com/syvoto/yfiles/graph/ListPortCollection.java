package com.syvoto.yfiles.graph;

import com.syvoto.util.Bridge;
import com.syvoto.util.CollectionExtensions;
import com.syvoto.util.Enumerable;
import com.syvoto.util.Enumerator;
import com.syvoto.util.IListEnumerable;
import com.syvoto.yfiles.drawing.NodeScaledPortLocationModel;
import com.syvoto.yfiles.geometry.PointD;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Default list-based implementation of {@link IListEnumerable} for
 * the ports of a node. Ports can be added and removed.
 */
public class ListPortCollection implements IListEnumerable<IPort>, Enumerable<IPort> {

	private final List<IPort> ports;
	protected final INode node;

	/**
	 * Initializes a new instance.
	 * @param node The node that this collection is attached to.
	 * @param ports The list this instance uses to store its {@link IPort ports}.
	 */
	public ListPortCollection(INode node, List<IPort> ports) {
		// The list must not be null, but node may be null; a null node is passed on to any port
		// created through addRelative.
		if (ports == null) { throw new NullPointerException("ports"); }
		this.node = node;
		// The list is stored by reference, so outside changes to it show up in this collection.
		this.ports = ports;
	}

	/**
	 * Initializes the collection to have no {@link IPort ports} initially.
	 * @param node The node that this collection is attached to.
	 */
	public ListPortCollection(INode node) {
		this(node, new ArrayList<IPort>());
	}

	/**
	 * Adds the given port to the list.
	 * @param port The port to add.
	 */
	public final void add(IPort port) {
		ports.add(port);
	}

	/**
	 * Inserts the given port at the given index.
	 * @param index The index at which to insert the port.
	 * @param port The port to add.
	 */
	public final void add(int index, IPort port) {
		// The index must lie between 0 and size inclusive; otherwise the backing list throws.
		ports.add(index, port);
	}

	/**
	 * The implementation of the adder method that creates a port based
	 * on the given offset and the current node's size.
	 * This method is equivalent to creating
	 * a new {@link SimplePort} with a {@link NodeScaledPortLocationModel}
	 * {@link NodeScaledPortLocationModel#createOffsetParameter(INode,PointD) parameter} and adding it with
	 * the {@link #add(IPort) other adder} method.
	 * @param offset The offset the port has relative to the center of this node.
	 * @return The new port.
	 */
	public final IPort addRelative(PointD offset) {
		// The port is created before it is added, and the same instance that was added is
		// returned.
		SimplePort port = createCenterAnchoredPort(offset);
		add(port);
		return port;
	}

	/**
	 * Creates a port at the given offset from the node's center and
	 * inserts it at the given index.
	 * @param index The index at which to insert the port.
	 * @param offset The offset the port has relative to the center of this node.
	 * @return The new port.
	 */
	public final IPort addRelative(int index, PointD offset) {
		SimplePort port = createCenterAnchoredPort(offset);
		add(index, port);
		return port;
	}

	/**
	 * Creates a new port that is anchored at the center of the node.
	 * @param offset The offset the port has relative to the center of this node.
	 * @return a new port at the specified offset relative to the node's center.
	 */
	protected SimplePort createCenterAnchoredPort(PointD offset) {
		// The location parameter is computed from the node as it is right now. For example, an
		// offset of (10, 0) places the port 10 units to the right of the node's center.
		return new SimplePort(NodeScaledPortLocationModel.INSTANCE.createOffsetParameter(node, offset), node);
	}

	/**
	 * Removes the given port from the list.
	 * @param port The port to remove.
	 */
	public final void remove(IPort port) {
		// Only the first occurrence is removed; an absent port is ignored.
		ports.remove(port);
	}

	/**
	 * Always throws an UnsupportedOperationException.
	 * @param index The index of the port to remove.
	 */
	public final void remove(int index) {
		// Removing by index is not supported; use remove(IPort) instead.
		throw new UnsupportedOperationException();
	}

	@Override
	public final int size() {
		return ports.size();
	}


	@Override
	public IPort getItem(int index) {
		return ports.get(index);
	}


	@Override
	public final Enumerator<IPort> enumerator_2() {
		return CollectionExtensions.getEnumerator(ports);
	}


	public final Enumerator objectEnumerator()
	{
		return CollectionExtensions.getEnumerator(ports);
	}

	/**
	 * Returns an iterator over the ports in this collection.
	 * @return An iterator over the ports in this collection.
	 */
	@Override
	public Iterator<IPort> iterator() {
		// The iterator wraps the same enumerator that enumerator_2 returns, so it walks the
		// backing list directly.
		return Bridge.wrapEnumerator(enumerator_2());
	}
}
