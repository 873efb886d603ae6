package com.syvoto.yfiles.model;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.annotation.Internal;

/**
 * Handles events that are about a single item, such as the added, removed and changed events of an
 * {@link ICollectionModel} and the selected and deselected events of an {@link ISelectionModel}.
 * @param <T> The type of the item.
 */
public interface ItemEventHandler<T>
{
  /**
   * Called when the event is raised.
   * @param sender The source of the event.
   * @param args The arguments that carry the item.
   */
  void handle(Object sender, ItemEventArgs<T> args);

  @Internal
  final class Delegate<T> extends AbstractDelegate<Delegate<T>, ItemEventHandler<T>> implements ItemEventHandler<T> {
    /**
     * Stores the target and method id with the handler; two delegates with the same target and id
     * are equal, so a listener built again from the same pair can be removed.
     */
    public Delegate(Object target, Object method, ItemEventHandler<T> handler) {
      super(target, method, handler);
    }

    /**
     * Used by createDelegateImpl to build one delegate that combines several.
     */
    private Delegate(Delegate<T>[] delegates) {
      super(delegates);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ItemEventHandler<T>[] createHandlerArray(int size) {
      return (ItemEventHandler<T>[]) new ItemEventHandler[size];
    }

    @Override
    protected Delegate<T> createDelegateImpl(Delegate<T>[] delegates) {
      return new Delegate<T>(delegates);
    }

    @Override
    @Internal
    public void handle(Object sender, ItemEventArgs<T> args) {
      dynamicInvoke(sender, args);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Object dynamicInvokeImpl(ItemEventHandler<T> handler, Object[] args) {
      // The arguments arrive as handle passed them: sender, then the event arguments.
      handler.handle(args[0], (ItemEventArgs<T>) args[1]);
      return null;
    }

    /**
     * Wraps a plain handler with itself as the target; a delegate and null are returned as they
     * are.
     */
    @Internal
    @SuppressWarnings("unchecked")
    public static <T> Delegate<T> create(ItemEventHandler<T> handler) {
      if (!(handler instanceof Delegate) && null != handler) {
        return new Delegate<T>(handler, null, handler);
      }
      return (Delegate<T>) handler;
    }
  }
}
