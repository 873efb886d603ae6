package com.syvoto.yfiles.system;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The input gestures of a command. Once sealed the collection cannot change anymore.
 */
public class InputGestureCollection implements Iterable<InputGesture> {
  private final List<InputGesture> gestures = new ArrayList<InputGesture>();
  private boolean sealed;

  public InputGestureCollection() {
  }

  /**
   * Adds the gesture.
   * @throws UnsupportedOperationException if the collection is sealed.
   */
  public void add(InputGesture gesture) {
    if (sealed) {
      throw new UnsupportedOperationException("The collection is sealed.");
    }
    if (gesture == null) {
      throw new NullPointerException("gesture");
    }
    gestures.add(gesture);
  }

  /**
   * Seals the collection, so that no gesture can be added anymore.
   */
  public void seal() {
    sealed = true;
  }

  public int size() {
    return gestures.size();
  }

  @Override
  public Iterator<InputGesture> iterator() {
    return Collections.unmodifiableList(gestures).iterator();
  }
}
