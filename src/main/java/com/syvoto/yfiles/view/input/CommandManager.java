package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.view.KeyEventArgs;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyEvent;

/**
 * Routes commands to the class command bindings of their targets.
 * <p>
 * A command executed for a target goes to the first binding whose class the target is an instance
 * of, in the order of registration; if there is none, it goes on to the target's parent node, and
 * so on. A binding without a can-execute handler can always execute. A can-execute handler that
 * neither handles the query nor asks for continued routing decides it alone.
 * </p>
 */
public final class CommandManager {
  private static final class ClassBinding {
    final Class<?> type;
    final ICommand command;
    final IEventHandler<ExecutedRoutedEventArgs> executed;
    final IEventHandler<CanExecuteRoutedEventArgs> canExecute;

    ClassBinding(Class<?> type, ICommand command, IEventHandler<ExecutedRoutedEventArgs> executed,
                 IEventHandler<CanExecuteRoutedEventArgs> canExecute) {
      this.type = type;
      this.command = command;
      this.executed = executed;
      this.canExecute = canExecute;
    }
  }

  private static final List<ClassBinding> classBindings = new ArrayList<ClassBinding>();
  private static final List<RoutedUICommand> commands = new ArrayList<RoutedUICommand>();
  /**
   * The key of the last press that was not yet released, so that held keys can be told apart from
   * new presses.
   */
  private static KeyCode pressedKey;

  private CommandManager() {
  }

  /**
   * Binds the command for all instances of the type to the handlers.
   * @param type the class whose instances handle the command
   * @param command the command
   * @param executed the handler that executes the command
   * @param canExecute the handler that tells whether the command can execute, or <code>null</code> if
   * it always can
   */
  public static void registerClassCommandBinding(Class<?> type, ICommand command,
                                                 IEventHandler<ExecutedRoutedEventArgs> executed,
                                                 IEventHandler<CanExecuteRoutedEventArgs> canExecute) {
    synchronized (classBindings) {
      classBindings.add(new ClassBinding(type, command, executed, canExecute));
    }
  }

  /**
   * Creates a command with the given name and no key gestures.
   */
  static ICommand createCommand(String name) {
    return new RoutedUICommand(name, null);
  }

  static void register(RoutedUICommand command) {
    synchronized (commands) {
      commands.add(command);
    }
  }

  /**
   * Tells the listeners of all commands that their can-execute state may have changed.
   */
  static void invalidateRequerySuggested() {
    RoutedUICommand[] all;
    synchronized (commands) {
      all = commands.toArray(new RoutedUICommand[0]);
    }
    for (RoutedUICommand command : all) {
      command.raiseCanExecuteChanged();
    }
  }

  /**
   * Executes the first command whose key gesture matches the pressed key, on the given target, if it
   * can execute there; the key event is then consumed.
   * @param target the target of the commands
   * @param enableRepeat whether a key that is held down triggers its command again
   * @param input the key event, as {@link KeyEventArgs}
   */
  static void processInput(Object target, boolean enableRepeat, IEventArgs input) {
    if (!(input instanceof KeyEventArgs)) {
      return;
    }
    KeyEvent keyEvent = ((KeyEventArgs) input).getKeyEvent();
    if (keyEvent.getEventType() == KeyEvent.KEY_RELEASED) {
      if (keyEvent.getCode() == pressedKey) {
        pressedKey = null;
      }
      return;
    }
    if (keyEvent.getEventType() != KeyEvent.KEY_PRESSED) {
      return;
    }
    boolean repeated = keyEvent.getCode() == pressedKey;
    pressedKey = keyEvent.getCode();
    if (repeated && !enableRepeat) {
      return;
    }
    RoutedUICommand[] all;
    synchronized (commands) {
      all = commands.toArray(new RoutedUICommand[0]);
    }
    for (RoutedUICommand command : all) {
      for (KeyCodeCombination gesture : command.getGestures()) {
        if (gesture.match(keyEvent) && command.canExecute(null, target)) {
          command.execute(null, target);
          keyEvent.consume();
          ((KeyEventArgs) input).setHandled(true);
          return;
        }
      }
    }
  }

  static boolean canExecute(ICommand command, Object parameter, Object target) {
    for (Object element = target; element != null; element = parentOf(element)) {
      for (ClassBinding binding : bindingsFor(command, element)) {
        if (binding.canExecute == null) {
          return binding.executed != null;
        }
        CanExecuteRoutedEventArgs args = new CanExecuteRoutedEventArgs(command, parameter, element);
        binding.canExecute.onEvent(element, args);
        if (args.isHandled() || !args.isContinuingRoutingEnabled()) {
          return args.isExecutable();
        }
      }
    }
    return false;
  }

  static void execute(ICommand command, Object parameter, Object target) {
    for (Object element = target; element != null; element = parentOf(element)) {
      for (ClassBinding binding : bindingsFor(command, element)) {
        if (binding.executed != null) {
          ExecutedRoutedEventArgs args = new ExecutedRoutedEventArgs(element, command, parameter);
          binding.executed.onEvent(element, args);
          return;
        }
      }
    }
  }

  private static List<ClassBinding> bindingsFor(ICommand command, Object element) {
    List<ClassBinding> result = new ArrayList<ClassBinding>();
    synchronized (classBindings) {
      for (ClassBinding binding : classBindings) {
        if (binding.command == command && binding.type.isInstance(element)) {
          result.add(binding);
        }
      }
    }
    return result;
  }

  private static Object parentOf(Object element) {
    return element instanceof Node ? ((Node) element).getParent() : null;
  }
}
