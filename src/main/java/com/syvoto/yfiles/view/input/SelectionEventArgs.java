/*
 * Event arguments for selection-related input mode events. Besides the originating context, they
 * carry the selection model as it stands after the event. The model is fixed at construction
 * because its setter is private.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.view.ISelectionModel;

/**
 * Provides additional information to selection related input mode events.
 */
public class SelectionEventArgs<T extends IModelItem> extends InputModeEventArgs
{
  /**
   * Typed to the same model item kind T as the event.
   */
  private ISelectionModel<T> selection;


  /**
   * The selection after the event has triggered.
   */
  public final ISelectionModel<T> getSelection()
  {
    return selection;
  }


  private final void setSelection(ISelectionModel<T> value)
  {
    selection = value;
  }


  /**
   * Initializes a new instance of the {@link SelectionEventArgs} class.
   * @param context The context that the event originates from
   * @param selection The selection after the event has triggered.
   */
  public SelectionEventArgs(IInputModeContext context, ISelectionModel<T> selection)
  {
    super(context);
    setSelection(selection);
  }
}
