package com.syvoto.yfiles.view.input;

/**
 * A mode that handles user input on a canvas while it is installed.
 */
public interface IInputMode {
  /**
   * Installs this mode in the context.
   * @param context the context of the mode
   * @param controller the controller that decides whether the mode may be active
   */
  void install(IInputModeContext context, ConcurrencyController controller);

  /**
   * Removes this mode from the context it was installed in.
   * @param context the context the mode was installed in
   */
  void uninstall(IInputModeContext context);

  /**
   * Cancels what the mode is doing right now.
   */
  void cancel();

  /**
   * Asks the mode to stop what it is doing.
   * @return whether the mode has stopped
   */
  boolean stop();

  /**
   * Gets the priority of the mode; modes with lower values come first.
   */
  int getPriority();

  /**
   * Gets the context the mode is installed in, or <code>null</code>.
   */
  IInputModeContext getInputModeContext();
}
