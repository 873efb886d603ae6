package com.syvoto.yfiles.graph;

/**
 * This type provides access to the {@link LookupDecorator} instances for an {@link IEdge}.
 */
public final class EdgeDecorator
{
  /**
   * The lookup whose results the decorators of this item type change.
   */
  private final ILookupDecorator lookup;

  /**
   * Creates a new decorator using the given lookup decorator.
   * @param decorator the lookup decorator.
   */
  public EdgeDecorator(ILookupDecorator decorator)
  {
    lookup = decorator;
  }
}
