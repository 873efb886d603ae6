/*
 * Carries the data of one command execution: the command, an optional source, a caller-supplied
 * parameter and a mutable handled flag. Everything except the flag is fixed at construction, and
 * the two-argument constructor delegates with a null source.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.Internal;

/**
 * Provides event data for the {@code Executed} event of a command.
 */
@Deprecated
@Internal
public class ExecutedRoutedEventArgs implements IEventArgs {
  private final Object parameter;
  private final Object source;

  /**
   * Initializes a new instance of the {@link com.syvoto.yfiles.view.input.ExecutedRoutedEventArgs} class.
   * @param command An object reference that references the command that caused this event to be raised.
   * @param parameter An object representing additional user defined information
   * for this command.
   */
  public ExecutedRoutedEventArgs(ICommand command, Object parameter) {
    this(null, command, parameter);
  }

  /**
   * Initializes a new instance of the {@link com.syvoto.yfiles.view.input.ExecutedRoutedEventArgs} class.
   * @param source The source.
   * @param command The command that caused this event to be raised.
   * @param parameter An object representing additional user defined information
   * for this command.
   */
  public ExecutedRoutedEventArgs(Object source, ICommand command, Object parameter) {
    this.source = source;
    // command is declared below the constructors but is still final, so it is assigned exactly
    // once here.
    this.command = command;
    this.parameter = parameter;
  }

  private final ICommand command;

  /**
   * Starts false and is the only state that can change after construction.
   */
  private boolean handled;

  public final boolean isHandled() {
    return handled;
  }

  public final void setHandled(boolean value) {
    handled = value;
  }

  /**
   * Gets an object, which represents additional user defined information
   * for this command.
   * @return An object, which represents additional user defined information
   * for this command.
   */
  public final Object getParameter() {
    return parameter;
  }

  /**
   * Gets the source of this event.
   * @return the source.
   */
  public final Object getSource() {
    return source;
  }

  /**
   * Gets the command that has been executed.
   * @return the command.
   */
  public final ICommand getCommand() {
    return command;
  }
}
