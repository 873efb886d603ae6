/*
 * Declares add and remove methods for listeners on five kinds of events in a tree of canvas
 * objects: additions, moves, removals, pending removals and invalidations. Each listener kind has
 * its own add and remove pair.
 */
package com.syvoto.yfiles.canvas;

/**
 * Raises the events of a tree of canvas objects: objects added, moved, removed (before and after)
 * and invalidated.
 */
public interface ICanvasObjectTreeEventSource {
  void addCanvasObjectAddedListener(CanvasObjectAddedEventHandler value);

  void removeCanvasObjectAddedListener(CanvasObjectAddedEventHandler value);

  void addCanvasObjectMovedListener(CanvasObjectMovedEventHandler value);

  void removeCanvasObjectMovedListener(CanvasObjectMovedEventHandler value);

  void addCanvasObjectRemovedListener(CanvasObjectRemovedEventHandler value);

  void removeCanvasObjectRemovedListener(CanvasObjectRemovedEventHandler value);

  /**
   * Listeners for pending removals use the same handler type as listeners for removals; only the
   * event they are registered for differs.
   */
  void addCanvasObjectRemovingListener(CanvasObjectRemovedEventHandler value);

  void removeCanvasObjectRemovingListener(CanvasObjectRemovedEventHandler value);

  void addCanvasObjectInvalidatedListener(CanvasObjectInvalidatedHandler value);

  void removeCanvasObjectInvalidatedListener(CanvasObjectInvalidatedHandler value);
}
