/*
 * Factories for group providers restricted to IModelItem items. One provider returns a fixed group
 * and the other returns the control's root group. Both ignore the item argument, and only the
 * constant provider holds state, so a single instance can serve any number of items.
 */
package com.syvoto.yfiles.model;

import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.ICanvasObjectGroup;

/**
 * Utility class that creates commonly used {@link ICanvasGroupProvider} implementations.
 */
public final class DefaultCanvasGroupProvider
{
  /**
   * Not instantiable; only the static factories are used.
   */
  private DefaultCanvasGroupProvider() {
  }

  /**
   * Creates a provider that returns a constant group.
   * @param group the canvas object group
   * @param <T> the item type
   * @returns Returns the group specified.
   */
  public static final <T extends IModelItem> ICanvasGroupProvider<T> createConstant(final ICanvasObjectGroup group)
  {
    return new DefaultCanvasGroupProvider.ConstantProvider<>(group);
  }

  /**
   * Creates a provider that returns the root group of the canvas control.
   * @returns The default canvas group provider.
   * @see CanvasControl#getRoot()
   */
  public static final <T extends IModelItem> ICanvasGroupProvider<T> createRootProvider()
  {
    return new DefaultCanvasGroupProvider.RootProvider<>();
  }

  /**
   * Looks up the root on each call instead of caching it, so it follows whichever control is
   * passed in.
   */
  private static class RootProvider<T extends IModelItem> implements ICanvasGroupProvider<T>
  {
    @Override
    public final ICanvasObjectGroup getCanvasObjectGroup(CanvasControl control, T item)
    {
      return control.getRoot();
    }
  }

  /**
   * Returns the group given at construction for every control and item, ignoring both arguments.
   */
  private static class ConstantProvider<T extends IModelItem> implements ICanvasGroupProvider<T>
  {
    private final ICanvasObjectGroup group;

    public ConstantProvider(ICanvasObjectGroup group)
    {
      this.group = group;
    }

    @Override
    public final ICanvasObjectGroup getCanvasObjectGroup(CanvasControl control, T item)
    {
      return group;
    }
  }
}
