/*
 * An item mapping whose delegate also receives a context object that the layout data supplies when
 * it registers the mapping (a factory, the grid of a layout, ...). Look-up follows the order of
 * preference: 1. Mapper, 2. Delegate, 3. Context delegate, 4. Constant.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.graph.IMapper;

import java.util.function.BiFunction;

public class ContextItemMapping<TItem, TValue, TContext> extends ItemMapping<TItem, TValue>
{
  private BiFunction<TItem, TContext, TValue> contextDelegate;

  /**
   * Returns the mapper of the most suitable look-up strategy for the given context, or
   * {@code null} if none is configured.
   */
  public IMapper<TItem, TValue> provideMapper(LayoutGraphAdapter adapter, ILayoutAlgorithm algorithm, final TContext context) {
    if (!hasMapper() && getDelegate() == null && contextDelegate != null) {
      final BiFunction<TItem, TContext, TValue> function = contextDelegate;
      return IMapper.fromFunction(item -> function.apply(item, context));
    }
    return provideMapper(adapter, algorithm);
  }
}
