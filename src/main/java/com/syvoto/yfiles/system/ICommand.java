package com.syvoto.yfiles.system;

import com.syvoto.util.EventArgs;
import com.syvoto.util.EventHandler;

/**
 * An action that can be executed with a parameter, and that tells its listeners when whether it can be
 * executed may have changed.
 */
public interface ICommand {
  /**
   * Adds a listener that is called when the result of {@link #canExecute(Object)} may have changed.
   */
  void addCanExecuteChangedListener(EventHandler<EventArgs> handler);

  /**
   * Removes a listener added with {@link #addCanExecuteChangedListener(EventHandler)}.
   */
  void removeCanExecuteChangedListener(EventHandler<EventArgs> handler);

  /**
   * Returns whether the command can be executed with the given parameter.
   */
  boolean canExecute(Object parameter);

  /**
   * Executes the command with the given parameter.
   */
  void execute(Object parameter);
}
