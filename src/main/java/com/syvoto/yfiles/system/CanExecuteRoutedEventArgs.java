package com.syvoto.yfiles.system;

import com.syvoto.util.EventArgs;

/**
 * The arguments of the query whether a command can be executed, which is routed to the command bindings
 * of a control.
 */
public class CanExecuteRoutedEventArgs implements EventArgs {
  private final ICommand command;
  private final Object parameter;
  private boolean executable;
  private boolean handled;

  public CanExecuteRoutedEventArgs(ICommand command, Object parameter) {
    this.command = command;
    this.parameter = parameter;
  }

  /**
   * Gets the command that is queried.
   */
  public ICommand getCommand() {
    return command;
  }

  /**
   * Gets the parameter the command would be executed with.
   */
  public Object getParameter() {
    return parameter;
  }

  /**
   * Gets whether the command can be executed; <code>false</code> until a handler says otherwise.
   */
  public boolean isExecutable() {
    return executable;
  }

  public void setExecutable(boolean executable) {
    this.executable = executable;
  }

  /**
   * Gets whether a handler has answered the query, so that no further handler is asked.
   */
  public boolean isHandled() {
    return handled;
  }

  public void setHandled(boolean handled) {
    this.handled = handled;
  }
}
