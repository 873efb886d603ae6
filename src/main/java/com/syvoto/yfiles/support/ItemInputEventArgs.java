package com.syvoto.yfiles.support;

import com.syvoto.yfiles.input.IInputModeContext;
import com.syvoto.yfiles.input.InputModeEventArgs;

/**
 * Event arguments of an input gesture, such as a click, on an item.
 * @param <T> The type of the item.
 */
public class ItemInputEventArgs<T> extends InputModeEventArgs
{
  /**
   * Fixed at construction; null is stored as given.
   */
  private final T item;

  /**
   * Creates the arguments for a gesture on the given item.
   * @param context The context of the input mode that raises the event.
   * @param item The item of the gesture.
   */
  public ItemInputEventArgs(IInputModeContext context, T item) {
    super(context);
    this.item = item;
  }

  /**
   * Gets the item of the gesture.
   */
  public final T getItem() {
    return this.item;
  }
}
