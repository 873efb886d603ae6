/*
 * Carries the details of one change to an observable collection: the action, the items added or
 * removed, and where they sat. Each public constructor accepts only the actions it fits and throws
 * IllegalArgumentException for any other. It then hands off to initAdd, initRemove or both,
 * through initAddOrRemove and initReplace. initAdd fills only the new-item side and initRemove
 * only the old-item side, so the side left alone keeps its null list and -1 index.
 */
package com.syvoto.yfiles.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Event arguments describing modifications to a {@link IObservableCollection}.
 * @see IObservableCollection
 */
class CollectionChangeArgs implements IEventArgs {

  /**
   * Starts as ADD, but every constructor overwrites it through initAdd or initRemove, each of
   * which stores the action passed in.
   */
  private CollectionChangeAction action = CollectionChangeAction.ADD;

  /**
   * Unmodifiable view of the caller's list, or null when the action carries no new items, as with
   * REMOVE and RESET.
   */
  private List newItems;

  /**
   * Set only by initRemove, so it stays null for ADD and RESET.
   */
  private List oldItems;

  /**
   * -1 means no index; it also stays -1 for REMOVE and RESET, which never write it with a real
   * value.
   */
  private int newStartingIndex = -1;

  /**
   * Written only by initRemove; the MOVE constructors reject a negative value before it gets here.
   */
  private int oldStartingIndex = -1;

  /**
   * Gets the action which raised this event.
   */
  public final CollectionChangeAction getAction() {
    return action;
  }

  /**
   * Returns the collection of items which were added/replaced/moved.
   * <p>
   * The returned collection is never modifiable. <code>null</code> is returned if no items were set.
   * </p>
   */
  public final List getNewItems() {
    return newItems;
  }

  /**
   * Returns the collection of items which were removed/replaced/moved.
   * <p>
   * The returned collection is never modifiable. <code>null</code> is returned if no items were set.
   * </p>
   */
  public final List getOldItems() {
    return oldItems;
  }

  /**
   * Gets the starting index of the new items in the collection.
   */
  public final int getNewStartingIndex() {
    return newStartingIndex;
  }

  /**
   * Gets the starting index of the old items in the collection.
   * <p>
   * -1 indicates that there is no index specified.
   * </p>
   */
  public final int getOldStartingIndex() {
    return oldStartingIndex;
  }

  /**
   * Only RESET is accepted; initAdd then records the action with a null list and -1, so no item
   * data is present.
   */
  public CollectionChangeArgs(CollectionChangeAction action) {
    if (!action.equals(CollectionChangeAction.RESET)) {
      throw new IllegalArgumentException();
    }
    initAdd(action, null, -1);
  }

  /**
   * A single item is wrapped by Arrays.asList into a one-element list, so the matching getter
   * returns a list of size 1. RESET must come with a null item, and REPLACE and MOVE are rejected.
   */
  public CollectionChangeArgs(CollectionChangeAction action, Object changedItems) {
    if (action.equals(CollectionChangeAction.ADD) || action.equals(CollectionChangeAction.REMOVE)
         || action.equals(CollectionChangeAction.RESET)) {
      if (!action.equals(CollectionChangeAction.RESET)) {
        initAddOrRemove(action, Arrays.asList(changedItems), -1);
      }
      else {
        if (changedItems != null) {
          throw new IllegalArgumentException();
        }
        initAdd(action, null, -1);
      }
    }
    else {
      throw new IllegalArgumentException();
    }
  }

  /**
   * Same as the single-item form, with the index stored on the side the action fills; for RESET
   * the index must also be -1, otherwise IllegalArgumentException.
   */
  public CollectionChangeArgs(CollectionChangeAction action, Object changedItems, int startingIndex) {
    if (action.equals(CollectionChangeAction.ADD) || action.equals(CollectionChangeAction.REMOVE)
         || action.equals(CollectionChangeAction.RESET)) {
      if (!action.equals(CollectionChangeAction.RESET)) {
        initAddOrRemove(action, Arrays.asList(changedItems), startingIndex);
      }
      else {
        if (changedItems != null) {
          throw new IllegalArgumentException();
        }
        if (startingIndex != -1) {
          throw new IllegalArgumentException();
        }
        initAdd(action, null, -1);
      }
    }
    else {
      throw new IllegalArgumentException();
    }
  }

  /**
   * Unlike the single-item forms, a null list is refused for ADD and REMOVE, while RESET still
   * requires null.
   */
  public CollectionChangeArgs(CollectionChangeAction action, List changedItems) {
    if (action.equals(CollectionChangeAction.ADD) || action.equals(CollectionChangeAction.REMOVE)
         || action.equals(CollectionChangeAction.RESET)) {
      if (!action.equals(CollectionChangeAction.RESET)) {
        if (changedItems == null) {
          throw new IllegalArgumentException("changedItems may not be null!"  );
        }
        initAddOrRemove(action, changedItems, -1);
      }
      else {
        if (changedItems != null) {
          throw new IllegalArgumentException();
        }
        initAdd(action, null, -1);
      }
    }
    else {
      throw new IllegalArgumentException();
    }
  }

  /**
   * For RESET the given list and index are not checked, and the fields end up null and -1; for ADD
   * or REMOVE both pass straight to initAddOrRemove.
   */
  public CollectionChangeArgs(CollectionChangeAction action, List changedItems, int startingIndex) {
    if (action.equals(CollectionChangeAction.ADD) || action.equals(CollectionChangeAction.REMOVE)
         || action.equals(CollectionChangeAction.RESET)) {
      if (action.equals(CollectionChangeAction.RESET)) {
        initAdd(action, null, -1);
      }
      else {
        initAddOrRemove(action, changedItems, startingIndex);
      }
    }
    else {
      throw new IllegalArgumentException();
    }
  }

  /**
   * REPLACE with one item on each side; both starting indices stay -1.
   */
  public CollectionChangeArgs(CollectionChangeAction action, Object newItem, Object oldItem) {
    if (!action.equals(CollectionChangeAction.REPLACE))
    {
      throw new IllegalArgumentException();
    }
    initReplace(action, Arrays.asList(newItem), Arrays.asList(oldItem), -1, -1);
  }

  /**
   * The single index is used as both the new and the old starting index, since the replacement
   * takes the replaced item's place.
   */
  public CollectionChangeArgs(CollectionChangeAction action, Object newItem, Object oldItem, int index) {
    if (!action.equals(CollectionChangeAction.REPLACE)) {
      throw new IllegalArgumentException();
    }
    initReplace(action, Arrays.asList(newItem), Arrays.asList(oldItem), index, index);
  }

  public CollectionChangeArgs(CollectionChangeAction action, List newItems, List oldItems) {
    if (!action.equals(CollectionChangeAction.REPLACE)) {
      throw new IllegalArgumentException();
    }
    if (newItems == null) {
      throw new IllegalArgumentException("newItems may not be null!");
    }
    if (oldItems == null) {
      throw new IllegalArgumentException("oldItems may not be null!");
    }
    initReplace(action, newItems, oldItems, -1, -1);
  }

  /**
   * List form of REPLACE; index 3, for example, makes both getNewStartingIndex and
   * getOldStartingIndex return 3.
   */
  public CollectionChangeArgs(CollectionChangeAction action, List newItems, List oldItems, int index) {
    if (!action.equals(CollectionChangeAction.REPLACE)) {
      throw new IllegalArgumentException();
    }
    if (newItems == null) {
      throw new IllegalArgumentException("newItems may not be null!");
    }
    if (oldItems == null) {
      throw new IllegalArgumentException("oldItems may not be null!");
    }
    initReplace(action, newItems, oldItems, index, index);
  }

  /**
   * Records a MOVE by wrapping one item as both newItems and oldItems; oldStartingIndex must be at
   * least 0, while newStartingIndex is stored unchecked. initReplace takes the new index before
   * the old one, hence the swapped argument order below.
   */
  public CollectionChangeArgs(CollectionChangeAction action, Object changedItems, int oldStartingIndex, int newStartingIndex) {
    if (!action.equals(CollectionChangeAction.MOVE)) {
      throw new IllegalArgumentException();
    }
    if (oldStartingIndex < 0) {
      throw new IllegalArgumentException();
    }
    final List changedItemsList = Arrays.asList(changedItems);
    initReplace(action, changedItemsList, changedItemsList, newStartingIndex, oldStartingIndex);
  }

  /**
   * List form of MOVE; the same list is wrapped twice, so getNewItems and getOldItems show
   * identical contents.
   */
  public CollectionChangeArgs(CollectionChangeAction action, List changedItems, int oldStartingIndex, int newStartingIndex) {
    if (!action.equals(CollectionChangeAction.MOVE)) {
      throw new IllegalArgumentException();
    }
    if (oldStartingIndex < 0) {
      throw new IllegalArgumentException();
    }
    initReplace(action, changedItems, changedItems, newStartingIndex, oldStartingIndex);
  }

  /**
   * Actions other than ADD and REMOVE fall through and change nothing; every caller has already
   * excluded RESET and anything outside ADD, REMOVE and RESET.
   */
  private void initAddOrRemove(CollectionChangeAction action, List items, int startingIndex) {
    if (action.equals(CollectionChangeAction.ADD)) {
      initAdd(action, items, startingIndex);
    }
    else if (action.equals(CollectionChangeAction.REMOVE)) {
      initRemove(action, items, startingIndex);
    }
  }

  private void initAdd(CollectionChangeAction action, List items, int startingIndex) {
    this.action = action;
    // Collections.unmodifiableList wraps rather than copies, so later changes to the caller's list
    // show through getNewItems.
    this.newItems = items == null ? null : Collections.unmodifiableList(items);
    this.newStartingIndex = startingIndex;
  }

  private void initRemove(CollectionChangeAction action, List items, int startingIndex) {
    this.action = action;
    this.oldItems = items == null ? null : Collections.unmodifiableList(items);
    this.oldStartingIndex = startingIndex;
  }

  /**
   * The two calls write separate fields apart from action, which both set to the same value, so
   * neither overwrites the other's data.
   */
  private void initReplace(CollectionChangeAction action, List newItems, List oldItems, int newStartingIndex, int oldStartingIndex) {
    initAdd(action, newItems, newStartingIndex);
    initRemove(action, oldItems, oldStartingIndex);
  }
}
