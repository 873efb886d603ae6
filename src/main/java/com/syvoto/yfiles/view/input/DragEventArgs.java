/*
 * Event data that pairs an input mode context with the raw JavaFX DragEvent, so DropInputMode
 * listeners can read the position or dragboard, or accept transfer modes.
 */
package com.syvoto.yfiles.view.input;

import javafx.scene.input.DragEvent;

/**
 * Provides data for the {@link DropInputMode#addDragEnteredListener(com.syvoto.yfiles.utils.IEventHandler)},
 * {@link DropInputMode#addDragOverListener(com.syvoto.yfiles.utils.IEventHandler)},
 * {@link DropInputMode#addDragLeftListener(com.syvoto.yfiles.utils.IEventHandler)},
 * and {@link DropInputMode#addDragDroppedListener(com.syvoto.yfiles.utils.IEventHandler)}
 * events of the {@link DropInputMode} class.
 * In addition to {@link com.syvoto.yfiles.view.input.InputModeEventArgs} provides access
 * to the underlying {@link DragEvent}.
 */
public class DragEventArgs extends InputModeEventArgs {

  private final DragEvent originalEvent;

  /**
   * The context goes to InputModeEventArgs. DropInputMode passes its own context, or a fallback
   * one before it is installed.
   */
  public DragEventArgs( IInputModeContext context, DragEvent originalEvent ) {
    super(context);
    this.originalEvent = originalEvent;
  }

  /**
   * The original DragEvent which is the source for
   * the {@link DragEventArgs#DragEventArgs(IInputModeContext,DragEvent)} instance.
   */
  public DragEvent getOriginalEvent() {
    return originalEvent;
  }
}
