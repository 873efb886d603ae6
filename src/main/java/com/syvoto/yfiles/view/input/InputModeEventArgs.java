package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.IEventArgs;

/**
 * Event argument type that provides the input mode context to an event handler.
 */
public class InputModeEventArgs implements IEventArgs
{
  /**
   * Initializes a new InputModeEventArgs instance.
   * 
   * @param context An IInputModeContext that holds the state required for input mode processing.
   */
  public InputModeEventArgs(IInputModeContext context)
  {
    // The context is fixed at construction and never changes afterwards.
    this.context = context;
  }
  
  /**
   * Returns the input mode context.
   * 
   * @return the {@link com.syvoto.yfiles.view.input.IInputModeContext} associated with this {@link com.syvoto.yfiles.view.input.InputModeEventArgs}
   */
  public final IInputModeContext getContext()
  {
    return context;
  }

  private final IInputModeContext context;
}
