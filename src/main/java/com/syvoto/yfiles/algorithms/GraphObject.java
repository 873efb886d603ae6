/*
 * Element of a doubly linked list: each instance links to its previous and next neighbour and may
 * carry a slot array whose size is fixed when it is allocated.
 */
package com.syvoto.yfiles.algorithms;

public class GraphObject {
  GraphObject previous;
  GraphObject next;

  Object[] data;

  public static int flag;

  // Counters that other parts of the library read, and some of them count up; they start at zero.
  public static int flowCounter;
  public static int state;
  public static int breakFlag;
  public static int alternateFlowCount;
  public static int flowGuardCount;

  GraphObject() {
    super();
  }

  GraphObject(int slot) {
    allocateSlots(slot);
  }

  final void allocateSlots(int slot) {
    data = new Object[slot];
  }

  final GraphObject getPrevious() {
    return previous;
  }

  final GraphObject getNext() {
    return next;
  }

  final void setPrevious(GraphObject previous) {
    this.previous = previous;
  }

  final void setNext(GraphObject next) {
    this.next = next;
  }
}
