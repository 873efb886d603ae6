package com.syvoto.yfiles.algorithms;

/**
 * A stack of fixed capacity backed by an array.
 */
public class BoundedStack {
  private final Object[] elements;
  private int size;

  /**
   * Creates an empty stack that holds at most <code>capacity</code> elements.
   */
  public BoundedStack(final int capacity) {
    elements = new Object[capacity];
  }

  /**
   * Puts the element on top of the stack.
   * @throws IllegalStateException if the stack is full
   */
  public void push(final Object o) {
    if (size == elements.length) {
      throw new IllegalStateException("Stack is full");
    }
    elements[size++] = o;
  }

  /**
   * Removes and returns the top element.
   * @throws IllegalStateException if the stack is empty
   */
  public Object pop() {
    if (size == 0) {
      throw new IllegalStateException("Stack is empty");
    }
    final Object o = elements[--size];
    elements[size] = null;
    return o;
  }

  /**
   * Returns the top element without removing it.
   * @throws IllegalStateException if the stack is empty
   */
  public Object top() {
    if (size == 0) {
      throw new IllegalStateException("Stack is empty");
    }
    return elements[size - 1];
  }

  public boolean isEmpty() {
    return size == 0;
  }
}
