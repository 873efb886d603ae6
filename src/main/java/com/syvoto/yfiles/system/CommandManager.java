package com.syvoto.yfiles.system;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javafx.collections.ListChangeListener;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.input.KeyEvent;
import javafx.stage.Window;

/**
 * Routes commands to the command bindings of the controls, and key gestures to the input bindings.
 * <p>
 * A control takes part with the lists its public <code>getCommandBindings()</code> and
 * <code>getInputBindings()</code> methods return, and with the bindings registered for its class or a
 * superclass by {@link #registerClassCommandBinding(Class, CommandBinding)}. A command goes to the
 * target control, or to the focus owner of the focused window if there is no target, and from there up
 * the parents until a binding handles it; the bindings of a control come before those of its class.
 * A key pressed and not consumed in a window executes the command of the first input binding whose
 * gesture matches, searched from the focus owner up.
 * </p>
 */
public final class CommandManager {
  private static final Map<Class<?>, List<CommandBinding>> classBindings = new HashMap<Class<?>, List<CommandBinding>>();
  private static final Set<Command> commands = Collections.newSetFromMap(new WeakHashMap<Command, Boolean>());

  private static final EventHandler<KeyEvent> keyHandler = new EventHandler<KeyEvent>() {
    @Override
    public void handle(KeyEvent event) {
      if (!event.isConsumed() && event.getTarget() instanceof Node) {
        if (executeInputBinding((Node) event.getTarget(), event)) {
          event.consume();
        }
      }
    }
  };

  static {
    Window.getWindows().addListener(new ListChangeListener<Window>() {
      @Override
      public void onChanged(Change<? extends Window> change) {
        while (change.next()) {
          for (Window window : change.getAddedSubList()) {
            window.addEventHandler(KeyEvent.KEY_PRESSED, keyHandler);
          }
          for (Window window : change.getRemoved()) {
            window.removeEventHandler(KeyEvent.KEY_PRESSED, keyHandler);
          }
        }
      }
    });
    for (Window window : Window.getWindows()) {
      window.addEventHandler(KeyEvent.KEY_PRESSED, keyHandler);
    }
  }

  private CommandManager() {
  }

  /**
   * Registers a binding for all controls of the given class and its subclasses.
   */
  public static void registerClassCommandBinding(Class<?> type, CommandBinding binding) {
    synchronized (classBindings) {
      List<CommandBinding> bindings = classBindings.get(type);
      if (bindings == null) {
        bindings = new ArrayList<CommandBinding>();
        classBindings.put(type, bindings);
      }
      bindings.add(binding);
    }
  }

  /**
   * Registers a command whose listeners are told by {@link #invalidateRequerySuggested()} that whether it
   * can be executed may have changed.
   */
  static void register(Command command) {
    synchronized (commands) {
      commands.add(command);
    }
  }

  /**
   * Takes a command back that {@link #register(Command)} registered.
   */
  static void unregister(Command command) {
    synchronized (commands) {
      commands.remove(command);
    }
  }

  /**
   * Tells the listeners of all registered commands that whether they can be executed may have changed.
   */
  public static void invalidateRequerySuggested() {
    List<Command> copy;
    synchronized (commands) {
      copy = new ArrayList<Command>(commands);
    }
    for (Command command : copy) {
      command.raiseCanExecuteChanged();
    }
  }

  /**
   * Asks the bindings from the target, or the focus owner, up whether the command can be executed.
   * @return <code>false</code> if no binding says it can.
   */
  static boolean canExecute(ICommand command, Object parameter, Node target) {
    CanExecuteRoutedEventArgs args = new CanExecuteRoutedEventArgs(command, parameter);
    for (Node node = target != null ? target : getFocusOwner(); node != null && !args.isHandled(); node = node.getParent()) {
      for (CommandBinding binding : getCommandBindings(node)) {
        if (binding.getCommand() == command) {
          binding.onCanExecute(node, args);
          if (args.isHandled()) {
            break;
          }
        }
      }
    }
    return args.isExecutable();
  }

  /**
   * Executes the command with the first binding from the target, or the focus owner, up that handles it.
   */
  static void execute(ICommand command, Object parameter, Node target) {
    ExecutedRoutedEventArgs args = new ExecutedRoutedEventArgs(command, parameter);
    for (Node node = target != null ? target : getFocusOwner(); node != null && !args.isHandled(); node = node.getParent()) {
      for (CommandBinding binding : getCommandBindings(node)) {
        if (binding.getCommand() == command) {
          binding.onExecuted(node, args);
          if (args.isHandled()) {
            break;
          }
        }
      }
    }
  }

  /**
   * Executes the command of the first input binding from the node up whose gesture matches the key,
   * if the command can be executed.
   * @return whether a command was executed.
   */
  private static boolean executeInputBinding(Node target, KeyEvent event) {
    for (Node node = target; node != null; node = node.getParent()) {
      for (Object binding : getBindings(node, "getInputBindings")) {
        if (binding instanceof InputBinding && ((InputBinding) binding).getGesture().matches(event)) {
          ICommand command = ((InputBinding) binding).getCommand();
          if (command instanceof Command) {
            Command routed = (Command) command;
            if (routed.canExecute(null, node)) {
              routed.execute(null, node);
              return true;
            }
          } else if (command.canExecute(null)) {
            command.execute(null);
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Gets the bindings of the node, then those registered for its class and superclasses.
   */
  private static List<CommandBinding> getCommandBindings(Node node) {
    List<CommandBinding> result = new ArrayList<CommandBinding>();
    for (Object binding : getBindings(node, "getCommandBindings")) {
      if (binding instanceof CommandBinding) {
        result.add((CommandBinding) binding);
      }
    }
    synchronized (classBindings) {
      for (Class<?> type = node.getClass(); type != null; type = type.getSuperclass()) {
        List<CommandBinding> bindings = classBindings.get(type);
        if (bindings != null) {
          result.addAll(bindings);
        }
      }
    }
    return result;
  }

  /**
   * Returns a copy of the list the node's public method of the given name returns, or an empty list if
   * it has no such method.
   */
  private static List<?> getBindings(Node node, String methodName) {
    try {
      Method method = node.getClass().getMethod(methodName);
      Object bindings = method.invoke(node);
      if (bindings instanceof List) {
        return new ArrayList<Object>((List<?>) bindings);
      }
    } catch (NoSuchMethodException e) {
      // the node has no bindings
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot read the bindings of " + node, e);
    }
    return Collections.emptyList();
  }

  /**
   * Gets the focus owner of the focused window, or <code>null</code>.
   */
  private static Node getFocusOwner() {
    for (Window window : Window.getWindows()) {
      Scene scene = window.getScene();
      if (window.isFocused() && scene != null) {
        return scene.getFocusOwner();
      }
    }
    return null;
  }
}
