/*
 * Undo unit that calls a Consumer on undo and on redo, handing it a value stored for each
 * direction.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.DefaultValue;

import java.util.function.Consumer;

/**
 * Implementation of {@link AbstractUndoUnit} by delegating both
 * <code>undo</code> and <code>redo</code> to a function that accepts one
 * parameter.
 */
public final class ConsumerUndoUnit<T> extends AbstractUndoUnit {
  private final Consumer<T> undoAction;
  private final Consumer<T> redoAction;
  private final T undoValue;
  private final T redoValue;

  /**
   * The shorter constructors fill missing values with DefaultValue.of() and use a single given
   * action for both directions.
   */
  public ConsumerUndoUnit(String name, Consumer<T> action, T value) {
    this(name, action, value, DefaultValue.of());
  }

  public ConsumerUndoUnit(String name, Consumer<T> action) {
    this(name, action, DefaultValue.<T>of(), DefaultValue.<T>of());
  }

  public ConsumerUndoUnit(String name, Consumer<T> action, T undoValue, T redoValue) {
    this(name, action, action, undoValue, redoValue);
  }

  public ConsumerUndoUnit(String name, Consumer<T> undoAction, Consumer<T> redoAction, T undoValue) {
    this(name, undoAction, redoAction, undoValue, DefaultValue.<T>of());
  }

  public ConsumerUndoUnit(String name, Consumer<T> undoAction, Consumer<T> redoAction) {
    this(name, undoAction, redoAction, DefaultValue.<T>of(), DefaultValue.<T>of());
  }

  public ConsumerUndoUnit(String name, Consumer<T> undoAction, Consumer<T> redoAction, T undoValue, T redoValue) {
    // Only the undo name reaches the base class; the redo name is passed as null.
    super(name, (String)null);

    this.undoAction = undoAction;
    this.redoAction = redoAction;
    this.undoValue = undoValue;
    this.redoValue = redoValue;
  }

  public void undo() {
    // Each call passes the same stored value, so repeated undo calls repeat the same call instead
    // of stepping further back.
    undoAction.accept(undoValue);
  }

  public void redo() {
    redoAction.accept(redoValue);
  }
}
