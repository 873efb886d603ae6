package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.utils.ItemEventArgs;

/**
 * Event arguments object used when an item is clicked.
 */
public class ItemClickedEventArgs<T> extends ItemEventArgs<T>
{
  /**
   * Initializes a new ItemClickedEventArgs instance.
   * @param item the item that has been clicked
   * @param location the view coordinate the item has been clicked
   */
  public ItemClickedEventArgs(T item, PointD location) {
    // The location is stored as given; a later change to that point object is not guarded against
    // here.
    super(item);
    setLocation(location);
  }

  /**
   * Indicates if this event is already handled.
   */
  public final boolean isHandled() {
    return handled;
  }

  /**
   * A handler can set this so that later handlers and the caller can see the click was already
   * processed.
   */
  public final void setHandled(boolean value) {
    handled = value;
  }

  /**
   * The view location of the click.
   */
  public final PointD getLocation() {
    return location;
  }

  private final void setLocation(PointD value) {
    location = value;
  }

  private boolean handled;
  /**
   * Starts as a default point but is always replaced in the constructor.
   */
  private PointD location = new PointD();
}
