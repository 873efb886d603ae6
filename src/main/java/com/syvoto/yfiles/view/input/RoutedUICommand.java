package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.scene.input.KeyCodeCombination;

/**
 * A command that is executed by the class command bindings of its target and of the target's
 * parents, see {@link CommandManager}. Its key gestures trigger it through
 * {@link ICommand#processInput(Object, boolean, IEventArgs)}.
 */
class RoutedUICommand implements ICommand {
  private final String name;
  private final List<KeyCodeCombination> gestures;
  private final List<IEventHandler> canExecuteChangedListeners = new ArrayList<IEventHandler>();

  /**
   * Creates a command.
   * @param name the name of the command, may be <code>null</code>
   * @param gestures the key combinations that trigger the command, may be <code>null</code>
   */
  RoutedUICommand(String name, List<KeyCodeCombination> gestures) {
    this.name = name;
    this.gestures = gestures != null ? new ArrayList<KeyCodeCombination>(gestures) : Collections.<KeyCodeCombination>emptyList();
    CommandManager.register(this);
  }

  /**
   * Gets the key combinations that trigger this command.
   */
  final List<KeyCodeCombination> getGestures() {
    return Collections.unmodifiableList(gestures);
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public boolean canExecute(Object parameter, Object context) {
    return CommandManager.canExecute(this, parameter, context);
  }

  @Override
  public void execute(Object parameter, Object context) {
    CommandManager.execute(this, parameter, context);
  }

  @Override
  public void addCanExecuteChangedListener(IEventHandler listener) {
    synchronized (canExecuteChangedListeners) {
      canExecuteChangedListeners.add(listener);
    }
  }

  @Override
  public void removeCanExecuteChangedListener(IEventHandler listener) {
    synchronized (canExecuteChangedListeners) {
      canExecuteChangedListeners.remove(listener);
    }
  }

  /**
   * Tells the listeners that {@link #canExecute(Object, Object)} may answer differently now.
   */
  @SuppressWarnings("unchecked")
  final void raiseCanExecuteChanged() {
    IEventHandler[] listeners;
    synchronized (canExecuteChangedListeners) {
      listeners = canExecuteChangedListeners.toArray(new IEventHandler[0]);
    }
    for (IEventHandler listener : listeners) {
      listener.onEvent(this, IEventArgs.EMPTY);
    }
  }

  @Override
  public String toString() {
    return name;
  }
}
