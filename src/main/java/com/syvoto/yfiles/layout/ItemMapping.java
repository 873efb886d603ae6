/*
 * Holds up to three sources of per-item values for a layout, a mapper, a delegate and a constant,
 * and provideMapper picks one by checking them in that fixed order. Calling getMapper creates a
 * Mapper if none is set, and that mapper then outranks any delegate or constant.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.Mapper;

import java.util.function.Function;

/**
 * Provides an {@link IMapper} for {@link LayoutGraphAdapter} instances and
 * {@link ILayoutAlgorithm layout algorithms}. Look-up follows the order of preference:
 * 1. Mapper, 2. Delegate, 3. Constant
 */
public class ItemMapping<TItem, TValue>
{
	private Function<TItem, TValue> delegate;

	private IMapper<TItem, TValue> mapper;
	private TValue constant;
	/**
	 * This flag is kept apart from constant so that a null constant still counts as configured.
	 * Nothing in this class ever resets it to false.
	 */
	private boolean constantSet;

	final boolean isConstantSet() {
		return constantSet;
	}

	private final void setConstantSet(boolean constantSet) {
		this.constantSet = constantSet;
	}

	final boolean hasMapper()
	{
		return mapper != null;
	}

	public final Function<TItem, TValue> getDelegate()
	{
		return delegate;
	}

	public final void setDelegate(Function<TItem, TValue> value)
	{
		delegate = value;
	}

	public final IMapper<TItem, TValue> getMapper()
	{
		// Because the mapper is created on first read, calling this getter alone makes hasMapper
		// true and hides a delegate or constant from provideMapper.
		if (mapper != null) {
			return mapper;
		}
		mapper = new Mapper<TItem, TValue>();
		return mapper;
	}

	public final void setMapper(IMapper<TItem, TValue> value)
	{
		mapper = value;
	}

	public final TValue getConstant()
	{
		return constant;
	}

	public final void setConstant(TValue value)
	{
		constant = value;
		setConstantSet(true);
	}

	/**
	 * Returns the mapper of the most suitable look-up strategy, or {@code null} if none is configured.
	 */
	public IMapper<TItem, TValue> provideMapper(LayoutGraphAdapter adapter, ILayoutAlgorithm algorithm) {
		if (hasMapper()) {
			return mapper;
		}
		else if (getDelegate() != null) {
			// A new wrapper around the delegate is built on every call.
			return IMapper.fromFunction(getDelegate());
		}
		else if (isConstantSet()) {
			return IMapper.fromConstant(getConstant());
		}
		return null;
	}
}
