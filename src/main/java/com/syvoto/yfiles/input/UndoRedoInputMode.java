/*
 * Routes the application undo and redo commands to an UndoEngine. The constructor registers both
 * commands. canExecuteCommand reports whether each command can run by asking the engine whether it
 * can undo or redo. executeCommand calls undo() or redo(), and each of those checks the engine
 * again before acting. The engine is the one set explicitly if there is one; otherwise it is
 * looked up from the input mode context on every call.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.support.UndoEngine;
import com.syvoto.yfiles.system.ApplicationCommands;
import com.syvoto.yfiles.system.CanExecuteRoutedEventArgs;
import com.syvoto.yfiles.system.ExecutedRoutedEventArgs;

/**
 * An input mode that handles the undo and redo commands.
 */
class UndoRedoInputMode extends GraphAwareInputMode
{
  /**
   * Explicitly assigned engine; while null, getUndoEngine falls back to a context lookup.
   */
  private UndoEngine undoEngine;

  /**
   * Initializes a new instance of the {@link UndoRedoInputMode} class.
   */
  public UndoRedoInputMode() {
    registerCommand(ApplicationCommands.UNDO_COMMAND);
    registerCommand(ApplicationCommands.REDO_COMMAND);
  }

  /**
   * Determines whether the undo or redo command can be executed.
   */
  @Override
  public void canExecuteCommand(Object target, CanExecuteRoutedEventArgs args){
    // While disabled, the query is answered as handled and not executable for any command.
    if (!isEnabled()) {
      args.setExecutable(false);
      args.setHandled(true);
      return;
    }
    if(args.getCommand() == ApplicationCommands.UNDO_COMMAND) {
      // A missing engine yields false here instead of an exception.
      args.setExecutable(getUndoEngine() != null && getUndoEngine().canUndo());
      args.setHandled(true);
    }
    if(args.getCommand() == ApplicationCommands.REDO_COMMAND) {
      args.setExecutable(getUndoEngine() != null && getUndoEngine().canRedo());
      args.setHandled(true);
    }
  }

  /**
   * Executes a command.
   */
  @Override
  public void executeCommand(Object target, ExecutedRoutedEventArgs args){
    if (!isEnabled()) {
      args.setHandled(true);
      return;
    }

    if(args.getCommand() == ApplicationCommands.UNDO_COMMAND) {
      if (!isEnabled()) {
        return;
      }

      // undo() checks the engine again, so nothing happens when no engine is found or there is
      // nothing to undo.
      undo();
      args.setHandled(true);
    }
    if(args.getCommand() == ApplicationCommands.REDO_COMMAND) {
      if (isEnabled()) {
        redo();
        args.setHandled(true);
      }
    }
  }

  /**
   * Invokes the undo command.
   */
  public void undo(){
    UndoEngine undoEngine = getUndoEngine();
    if (undoEngine != null && undoEngine.canUndo()) {
      undoEngine.undo();
      // The content rectangle is refreshed only when an undo actually ran.
      updateContentRect();
    }
  }

  /**
   * Invokes the redo command.
   */
  public void redo(){
    UndoEngine undoEngine = getUndoEngine();
    if (undoEngine != null && undoEngine.canRedo()) {
      undoEngine.redo();
      updateContentRect();
    }
  }

  /**
   * Gets the undo engine that is used for undo and related actions.
   */
  public UndoEngine getUndoEngine() {
    // The explicit engine wins; otherwise the lookup runs on every call, so the result follows the
    // current context.
    return undoEngine != null ? undoEngine : getContext().lookup(UndoEngine.class);
  }

  /**
   * Setter for {@link com.syvoto.yfiles.input.UndoRedoInputMode#getUndoEngine}
   */
  public void setUndoEngine(UndoEngine value) {
    // Setting null restores the context lookup.
    undoEngine = value;
  }
}
