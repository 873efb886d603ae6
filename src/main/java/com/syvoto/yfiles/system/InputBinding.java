package com.syvoto.yfiles.system;

/**
 * Binds an input gesture to the command it executes, for the control that holds the binding.
 */
public class InputBinding {
  private final ICommand command;
  private final InputGesture gesture;

  public InputBinding(ICommand command, InputGesture gesture) {
    this.command = command;
    this.gesture = gesture;
  }

  public ICommand getCommand() {
    return command;
  }

  public InputGesture getGesture() {
    return gesture;
  }
}
