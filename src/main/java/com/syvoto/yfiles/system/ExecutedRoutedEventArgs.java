package com.syvoto.yfiles.system;

import com.syvoto.util.EventArgs;

/**
 * The arguments of the execution of a command that is routed to the command bindings of a control.
 */
public class ExecutedRoutedEventArgs implements EventArgs {
  private final ICommand command;
  private final Object parameter;
  private boolean handled;

  public ExecutedRoutedEventArgs(ICommand command, Object parameter) {
    this.command = command;
    this.parameter = parameter;
  }

  /**
   * Gets the command that is executed.
   */
  public ICommand getCommand() {
    return command;
  }

  /**
   * Gets the parameter the command is executed with.
   */
  public Object getParameter() {
    return parameter;
  }

  /**
   * Gets whether a handler has handled the execution, so that no further handler is called.
   */
  public boolean isHandled() {
    return handled;
  }

  public void setHandled(boolean handled) {
    this.handled = handled;
  }
}
