/*
 * Defines the command contract used by input handling. A command answers canExecute and performs
 * execute for a parameter and an optional context, and it notifies registered listeners when its
 * canExecute answer may have changed. The standard command constants come from Commands factory
 * calls made when the interface is first initialised, so each constant holds one shared instance
 * for the whole program. The default overloads fill missing arguments with null, and the static
 * helpers hand command creation, requery requests and input routing to CommandManager. Code that
 * enables UI from canExecute should query again after a change notification instead of keeping its
 * first answer.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.markup.primitives.CommandTypeSerializer;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Represents a command that can be executed in response to
 * a user action resulting from the interaction with the UI, e.g., pressing a
 * button, mouse, or keyboard gestures.
 * @see com.syvoto.yfiles.view.input.Commands
 */
public interface ICommand {

  /**
   * The standard command that selects an item.
   */
  ICommand SELECT_ITEM = Commands.SELECT_ITEM();

  /**
   * The standard command that toggles the selection state of an item.
   */
  ICommand TOGGLE_ITEM_SELECTION = Commands.TOGGLE_ITEM_SELECTION();

  /**
   * The standard command that deselects an item.
   */
  ICommand DESELECT_ITEM = Commands.DESELECT_ITEM();

  /**
   * The standard command that edits an existing label.
   */
  ICommand EDIT_LABEL = Commands.EDIT_LABEL();

  /**
   * The standard command that adds a new label.
   */
  ICommand ADD_LABEL = Commands.ADD_LABEL();

  /**
   * The standard command that groups the selected items.
   * @see #UNGROUP_SELECTION
   * @see #ENTER_GROUP
   */
  ICommand GROUP_SELECTION = Commands.GROUP_SELECTION();

  /**
   * The standard command that adjusts the size of the selected group nodes to fit their content.
   * @see #GROUP_SELECTION
   * @see #UNGROUP_SELECTION
   * @see #ENTER_GROUP
   */
  ICommand ADJUST_GROUP_NODE_SIZE = Commands.ADJUST_GROUP_NODE_SIZE();

  /**
   * The standard command that ungroups the selected groups.
   * @see #GROUP_SELECTION
   * @see #ENTER_GROUP
   */
  ICommand UNGROUP_SELECTION = Commands.UNGROUP_SELECTION();

  /**
   * The standard command that deselects all currently selected items.
   */
  ICommand DESELECT_ALL = Commands.DESELECT_ALL();

  /**
   * The standard command that expands the currently selected group nodes.
   */
  ICommand EXPAND_GROUP = Commands.EXPAND_GROUP();

  /**
   * The standard command that collapses the currently selected group nodes.
   */
  ICommand COLLAPSE_GROUP = Commands.COLLAPSE_GROUP();

  /**
   * The standard command that expands or collapses the currently selected group node in a graph.
   */
  ICommand TOGGLE_EXPANSION_STATE = Commands.TOGGLE_EXPANSION_STATE();

  /**
   * The standard command that enters the currently selected group nodes.
   * @see #GROUP_SELECTION
   * @see #UNGROUP_SELECTION
   * @see #EXIT_GROUP
   */
  ICommand ENTER_GROUP = Commands.ENTER_GROUP();

  /**
   * The standard command that exits the currently entered group node.
   * @see #GROUP_SELECTION
   * @see #UNGROUP_SELECTION
   * @see #ENTER_GROUP
   */
  ICommand EXIT_GROUP = Commands.EXIT_GROUP();

  /**
   * The standard command that begins creation of a new edge.
   */
  ICommand BEGIN_EDGE_CREATION = Commands.BEGIN_EDGE_CREATION();

  /**
   * The standard command that duplicates the currently selected items.
   */
  ICommand DUPLICATE = Commands.DUPLICATE();

  /**
   * The standard command that reverses the direction of the currently selected edges.
   */
  ICommand REVERSE_EDGE = Commands.REVERSE_EDGE();

  /**
   * The standard command that prints the current view content.
   */
  ICommand PRINT = Commands.PRINT();

  /**
   * The standard command that closes the current document or window.
   */
  ICommand CLOSE = Commands.CLOSE();

  /**
   * The standard command that shows context sensitive help.
   */
  ICommand HELP = Commands.HELP();

  /**
   * The standard command that shows the properties of the current item.
   */
  ICommand PROPERTIES = Commands.PROPERTIES();

  /**
   * The standard command that creates a new document.
   */
  ICommand NEW = Commands.NEW();

  /**
   * The standard command that opens a document.
   */
  ICommand OPEN = Commands.OPEN();

  /**
   * The standard command that selects all selectable items.
   */
  ICommand SELECT_ALL = Commands.SELECT_ALL();

  /**
   * The standard command that deletes the currently selected items.
   */
  ICommand DELETE = Commands.DELETE();

  /**
   * The standard command that saves the current document.
   * @see #SAVE_AS
   */
  ICommand SAVE = Commands.SAVE();

  /**
   * The standard command that saves the current document under a new name.
   * @see #SAVE
   */
  ICommand SAVE_AS = Commands.SAVE_AS();

  /**
   * The standard command that cuts the currently selected items to the clipboard.
   */
  ICommand CUT = Commands.CUT();

  /**
   * The standard command that copies the currently selected items to the clipboard.
   */
  ICommand COPY = Commands.COPY();

  /**
   * The standard command that transfers clipboard content to the current diagram.
   */
  ICommand PASTE = Commands.PASTE();

  /**
   * The standard command that undoes an operation.
   * @see #REDO
   */
  ICommand UNDO = Commands.UNDO();

  /**
   * The standard command that redoes the last undone operation.
   * @see #UNDO
   */
  ICommand REDO = Commands.REDO();

  /**
   * The standard command that shows a preview of the view content to be printed.
   */
  ICommand PRINT_PREVIEW = Commands.PRINT_PREVIEW();

  /**
   * The standard command that scrolls the view up by one page.
   */
  ICommand SCROLL_PAGE_UP = Commands.SCROLL_PAGE_UP();

  /**
   * The standard command that scrolls the view down by one page.
   */
  ICommand SCROLL_PAGE_DOWN = Commands.SCROLL_PAGE_DOWN();

  /**
   * The standard command that scrolls the view left by one page.
   */
  ICommand SCROLL_PAGE_LEFT = Commands.SCROLL_PAGE_LEFT();

  /**
   * The standard command that scrolls the view right by one page.
   */
  ICommand SCROLL_PAGE_RIGHT = Commands.SCROLL_PAGE_RIGHT();

  /**
   * The standard command for moving left.
   */
  ICommand MOVE_LEFT = Commands.MOVE_LEFT();

  /**
   * The standard command for moving right.
   */
  ICommand MOVE_RIGHT = Commands.MOVE_RIGHT();

  /**
   * The standard command for moving up.
   */
  ICommand MOVE_UP = Commands.MOVE_UP();

  /**
   * The standard command for moving down.
   */
  ICommand MOVE_DOWN = Commands.MOVE_DOWN();

  /**
   * The standard command for moving one page up.
   */
  ICommand MOVE_TO_PAGE_UP = Commands.MOVE_TO_PAGE_UP();

  /**
   * The standard command for moving one page down.
   */
  ICommand MOVE_TO_PAGE_DOWN = Commands.MOVE_TO_PAGE_DOWN();

  /**
   * The standard command that moves the focus back.
   * @see #MOVE_FOCUS_FORWARD
   */
  ICommand MOVE_FOCUS_BACK = Commands.MOVE_FOCUS_BACK();

  /**
   * The standard command that moves the focus forward.
   * @see #MOVE_FOCUS_BACK
   */
  ICommand MOVE_FOCUS_FORWARD = Commands.MOVE_FOCUS_FORWARD();

  /**
   * The standard command that moves the focus up.
   * @see #MOVE_FOCUS_DOWN
   */
  ICommand MOVE_FOCUS_UP = Commands.MOVE_FOCUS_UP();

  /**
   * The standard command that moves the focus down.
   * @see #MOVE_FOCUS_UP
   */
  ICommand MOVE_FOCUS_DOWN = Commands.MOVE_FOCUS_DOWN();

  /**
   * The standard command that moves the focus one page up.
   */
  ICommand MOVE_FOCUS_PAGE_UP = Commands.MOVE_FOCUS_PAGE_UP();

  /**
   * The standard command that moves the focus one page down.
   */
  ICommand MOVE_FOCUS_PAGE_DOWN = Commands.MOVE_FOCUS_PAGE_DOWN();

  /**
   * The standard command that extends the current selection to the left.
   * @see #EXTEND_SELECTION_RIGHT
   */
  ICommand EXTEND_SELECTION_LEFT = Commands.EXTEND_SELECTION_LEFT();

  /**
   * The standard command that extends the current selection to the right.
   * @see #EXTEND_SELECTION_LEFT
   */
  ICommand EXTEND_SELECTION_RIGHT = Commands.EXTEND_SELECTION_RIGHT();

  /**
   * The standard command that extends the current selection upwards.
   * @see #EXTEND_SELECTION_DOWN
   */
  ICommand EXTEND_SELECTION_UP = Commands.EXTEND_SELECTION_UP();

  /**
   * The standard command that extends the current selection downwards.
   * @see #EXTEND_SELECTION_UP
   */
  ICommand EXTEND_SELECTION_DOWN = Commands.EXTEND_SELECTION_DOWN();

  /**
   * The standard command that extends the current selection one page up.
   * @see #SELECT_TO_PAGE_DOWN
   */
  ICommand SELECT_TO_PAGE_UP = Commands.SELECT_TO_PAGE_UP();

  /**
   * The standard command that extends the current selection one page down.
   * @see #SELECT_TO_PAGE_UP
   */
  ICommand SELECT_TO_PAGE_DOWN = Commands.SELECT_TO_PAGE_DOWN();

  /**
   * The standard command that increases the zoom factor of the current view.
   * @see #DECREASE_ZOOM
   * @see #ZOOM_TO_CURRENT_ITEM
   */
  ICommand INCREASE_ZOOM = Commands.INCREASE_ZOOM();

  /**
   * The standard command that reduces the zoom factor of the current view.
   * @see #INCREASE_ZOOM
   * @see #ZOOM_TO_CURRENT_ITEM
   */
  ICommand DECREASE_ZOOM = Commands.DECREASE_ZOOM();

  /**
   * The standard command that sets the current zoom factor of the view.
   */
  ICommand ZOOM = Commands.ZOOM();

  /**
   * The standard command that sets the current item of the view.
   * @see #FIT_GRAPH_BOUNDS
   * @see #ZOOM_TO_CURRENT_ITEM
   * @see #FIT_CONTENT
   */
  ICommand SET_CURRENT_ITEM = Commands.SET_CURRENT_ITEM();

  /**
   * The standard command that scales the view so that the graph fits into
   * the visible view area.
   * @see #SET_CURRENT_ITEM
   */
  ICommand FIT_GRAPH_BOUNDS = Commands.FIT_GRAPH_BOUNDS();

  /**
   * The standard command that scales the view so that the current item fits into
   * the visible view area.
   * @see #SET_CURRENT_ITEM
   * @see #ZOOM
   * @see #INCREASE_ZOOM
   * @see #DECREASE_ZOOM
   */
  ICommand ZOOM_TO_CURRENT_ITEM = Commands.ZOOM_TO_CURRENT_ITEM();

  /**
   * The standard command that scales the view so that all content fits into
   * the visible bounds.
   * @see #SET_CURRENT_ITEM
   */
  ICommand FIT_CONTENT = Commands.FIT_CONTENT();

  /**
   * The standard command that updates the content rectangle of the view.
   */
  ICommand UPDATE_CONTENT_RECT = Commands.UPDATE_CONTENT_RECT();

  /**
   Determines whether this command can be executed with the given parameter in the given context.
   @param parameter the parameter
   @param context the context
   @return <code>true</code> if this command can be executed (with the given parameter in the given context), <code>false</code> otherwise
   */
  boolean canExecute(Object parameter, Object context);

  /**
   Executes this command with the given parameter and given context.
   @param parameter the parameter
   @param context the context
   */
  void execute(Object parameter, Object context);

  /**
   Adds a listener that is informed when the result of {@link #canExecute(Object, Object)} may have changed.
   @param listener the listener to be added
   */
  void addCanExecuteChangedListener(IEventHandler listener);

  /**
   * Removes the given listener so that it won't be informed about changes anymore.
   * @param listener the listener to be removed
   */
  void removeCanExecuteChangedListener(IEventHandler listener);

  /**
   * Gets this command's name.
   * @return The name of this command.
   */
  String getName();

  /**
   Determines whether this command can be executed with the given parameter and no context.
   @param parameter the parameter
   @return <code>true</code> if this command can be executed (with the given parameter), <code>false</code> otherwise
   */
  default boolean canExecute(Object parameter) {
    // Passes a null context, so an implementation of the two-argument form must accept null there;
    // the same holds for all four shortcut overloads below. A call written as canExecute(null)
    // picks this overload, because it is the only one-argument form.
    return this.canExecute(parameter, null);
  }

  /**
   Executes this command with the given parameter.
   @param parameter the parameter
   */
  default void execute(Object parameter) {
    // Mirrors canExecute(Object) with the same parameter and a null context, so a check made
    // through that overload and a run made through this one see identical arguments.
    this.execute(parameter, null);
  }
  
  /**
   Determines whether this command can be executed without parameter and context.
   @return <code>true</code> if this command can be executed, <code>false</code> otherwise
   */
  default boolean canExecute() {
    // Ends in the same call as canExecute(null), since both pass null for parameter and context;
    // an implementation cannot tell which overload was used.
    return this.canExecute(null, null);
  }

  /**
   Executes this command.
   */
  default void execute() {
    // Equivalent to execute(null) and execute(null, null); all three reach the same two-argument
    // call.
    this.execute(null, null);
  }

  /**
   * Requests that commands re-query their {@link #canExecute(Object,Object) CanExecute} state.
   */
  static void invalidateRequerySuggested() {
    // Static interface methods are not inherited, so this must be called as
    // ICommand.invalidateRequerySuggested(), not through an implementing class or an instance. The
    // whole request is forwarded to CommandManager.
    CommandManager.invalidateRequerySuggested();
  }

  /**
   Creates a new instance of an {@link ICommand} implementation without a name.
   @return the created command instance.
   */
  static ICommand createCommand() {
    // Passes a null name, which createCommand(String) describes as optional.
    return createCommand(null);
  }

  /**
   * Creates a new instance of an {@link ICommand} with a given name.
   * @param name an optional name for the new command
   * @return the newly created command instance.
   */
  static ICommand createCommand(String name) {
    // Delegates creation to CommandManager with the given name, which may be null when reached
    // through the overload above.
    return CommandManager.createCommand(name);
  }

  /**
   Converts the given string into a command using a {@link CommandTypeSerializer}.
   @param commandName the name of the command
   @return the {@link ICommand} for the given name
   */
  @Deprecated
  @Internal
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  static ICommand valueOf(String commandName) {
    // Builds a new CommandTypeSerializer on each call and converts with a null second argument.
    // The result is cast, so any returned object that is neither an ICommand nor null ends in
    // ClassCastException.
    return (ICommand) new CommandTypeSerializer().convertFromString(commandName, null);
  }

  /**
   Passes the given input on to the command handling.
   @param commands the object that receives the input
   @param enableRepeat whether to consider repeated input
   @param input the input event
   */
  static void processInput(Object commands, boolean enableRepeat, IEventArgs input) {
    // Forwards the input event unchanged, together with the object that receives it and the repeat
    // flag; enableRepeat decides whether repeated input is considered.
    CommandManager.processInput(commands, enableRepeat, input);
  }
}
