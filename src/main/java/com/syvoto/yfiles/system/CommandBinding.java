package com.syvoto.yfiles.system;

/**
 * Binds a command to the handlers that execute it and tell whether it can be executed, for the control
 * that holds the binding.
 */
public class CommandBinding {
  private final ICommand command;
  private final ExecutedRoutedEventHandler executedHandler;
  private final CanExecuteRoutedEventHandler canExecuteHandler;

  /**
   * Creates a binding whose command can always be executed.
   */
  public CommandBinding(ICommand command, ExecutedRoutedEventHandler executedHandler) {
    this(command, executedHandler, null);
  }

  /**
   * Creates a binding; without a can-execute handler the command can always be executed.
   */
  public CommandBinding(ICommand command, ExecutedRoutedEventHandler executedHandler, CanExecuteRoutedEventHandler canExecuteHandler) {
    this.command = command;
    this.executedHandler = executedHandler;
    this.canExecuteHandler = canExecuteHandler;
  }

  public ICommand getCommand() {
    return command;
  }

  /**
   * Asks the can-execute handler on behalf of the sender; a positive answer ends the query. Without a
   * can-execute handler, a binding that executes the command makes it executable.
   */
  final void onCanExecute(Object sender, CanExecuteRoutedEventArgs args) {
    if (canExecuteHandler != null) {
      canExecuteHandler.canExecute(sender, args);
      if (args.isExecutable()) {
        args.setHandled(true);
      }
    } else if (executedHandler != null) {
      args.setExecutable(true);
      args.setHandled(true);
    }
  }

  /**
   * Calls the executed handler on behalf of the sender if the can-execute handler, when there is one,
   * says the command can be executed.
   */
  final void onExecuted(Object sender, ExecutedRoutedEventArgs args) {
    if (executedHandler != null) {
      if (canExecuteHandler != null) {
        CanExecuteRoutedEventArgs query = new CanExecuteRoutedEventArgs(args.getCommand(), args.getParameter());
        canExecuteHandler.canExecute(sender, query);
        if (!query.isExecutable()) {
          return;
        }
      }
      executedHandler.execute(sender, args);
      args.setHandled(true);
    }
  }
}
