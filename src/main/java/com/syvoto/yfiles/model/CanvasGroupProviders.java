/*
 * Supplies ICanvasGroupProvider factories that choose the canvas object group for an item. The
 * constant and root providers ignore the item and return a fixed group or the control's root. The
 * top and background providers scan the root's direct children from the end or from the start, and
 * return the first child that is itself a group. When no child is a group, they fall back to root.
 * Only the constant provider holds state, so one provider can serve many items and controls.
 */
package com.syvoto.yfiles.model;

import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.ICanvasObject;
import com.syvoto.yfiles.canvas.ICanvasObjectGroup;

/**
 * Utility class that creates commonly used {@link ICanvasGroupProvider} implementations.
 */
public final class CanvasGroupProviders
{
  /**
   * Not instantiable; only the static factories are used.
   */
  private CanvasGroupProviders() {
  }

  /**
   * Creates a provider that returns a constant group.
   * @param group the canvas object group
   * @param <T> the item type
   * @returns Returns the group specified.
   */
  public static final <T> ICanvasGroupProvider<T> createConstant(final ICanvasObjectGroup group)
  {
    // The group is captured at creation and returned for every control and item, whether or not it
    // belongs to that control's tree.
    return new CanvasGroupProviders.ConstantProvider<>(group);
  }

  /**
   * Creates a provider that returns the {@link CanvasControl#getRoot() root} group of the
   * canvas control.
   * @returns The default canvas group provider.
   * @see CanvasControl#getRoot()
   */
  public static final <T> ICanvasGroupProvider<T> createRootProvider()
  {
    return new CanvasGroupProviders.RootProvider<>();
  }

  /**
   * Creates a provider returning the top (last) {@link ICanvasObjectGroup} of
   * {@link CanvasControl#getRoot() root}.
   * @returns The last group of the {@link CanvasControl#getRoot()}, or
   * {@link CanvasControl#getRoot()} if it contains no
   * {@link ICanvasObjectGroup}.
   */
  public static final <T> ICanvasGroupProvider<T> createTopGroupProvider()
  {
    return new CanvasGroupProviders.TopGroupProvider<>();
  }

  /**
   * Creates a provider returning the bottom (first) {@link ICanvasObjectGroup} of
   * {@link CanvasControl#getRoot() root}.
   * @returns The first group of the {@link CanvasControl#getRoot()}, or
   * {@link CanvasControl#getRoot()} if it contains no
   * {@link ICanvasObjectGroup}.
   */
  public static final <T> ICanvasGroupProvider<T> createBackgroundGroupProvider()
  {
    return new CanvasGroupProviders.BackgroundGroupProvider<>();
  }

  /**
   * Walks the root's children with getFirst and getNext, inspecting only direct children, so
   * nested groups are not searched. Children [object, groupA, groupB] yield groupA. Children with
   * no group yield root itself.
   */
  private static class BackgroundGroupProvider<T> implements ICanvasGroupProvider<T>
  {
    @Override
    public final ICanvasObjectGroup getCanvasObjectGroup(CanvasControl control, T item)
    {
      final ICanvasObjectGroup root = control.getRoot();
      ICanvasObject o = root.getFirst();
      while (o != null) {
        if (o instanceof ICanvasObjectGroup) {
          return ((ICanvasObjectGroup)o);
        }

        o = o.getNext();
      }

      return root;
    }
  }

  /**
   * Mirrors the background scan, starting at getLast and stepping with getPrevious. Children
   * [groupA, groupB, object] yield groupB. If no child is a group, root is returned.
   */
  private static class TopGroupProvider<T> implements ICanvasGroupProvider<T>
  {
    @Override
    public final ICanvasObjectGroup getCanvasObjectGroup(CanvasControl control, T item)
    {
      final ICanvasObjectGroup root = control.getRoot();
      ICanvasObject o = root.getLast();
      while (o != null) {
        if (o instanceof ICanvasObjectGroup) {
          return ((ICanvasObjectGroup)o);
        }

        o = o.getPrevious();
      }

      return root;
    }
  }

  /**
   * Resolves the root on each call, so it follows whichever control is passed in.
   */
  private static class RootProvider<T> implements ICanvasGroupProvider<T>
  {
    @Override
    public final ICanvasObjectGroup getCanvasObjectGroup(CanvasControl control, T item)
    {
      return control.getRoot();
    }
  }

  /**
   * Holds one group fixed at construction and ignores both the control and the item.
   */
  private static class ConstantProvider<T> implements ICanvasGroupProvider<T>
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
