package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.CanvasResources;
import com.syvoto.yfiles.view.GraphResources;

/**
 * Defines commands for use in the graph drawing framework.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true) final class Commands {
  /**
   * Not intended to be instantiated.
   */
  private Commands() {
  }

  /**
   * Creates a RoutedUICommand from the graph resources.
   *
   * @param commandName command name as appears in resource file
   * @return A new RoutedUICommand
   */
  private static RoutedUICommand newRoutedUICommand(final String commandName) {
    // Both the display text and the gestures come from GraphResources under the same key, so a key
    // rename must be made for both resource entries or the command loses its text or its gestures.
    return new RoutedUICommand(GraphResources.getString(commandName),
                               GraphResources.getGestures(commandName));
  }

  /**
   * Creates a RoutedUICommand from the canvas resources.
   *
   * @param commandName command name as appears in resource file
   * @return A new RoutedUICommand
   */
  private static RoutedUICommand newCanvasRoutedUICommand(final String commandName) {
    // Same pattern as newRoutedUICommand, but looked up in CanvasResources; a key that exists only
    // in GraphResources will not be found here.
    return new RoutedUICommand(CanvasResources.getString(commandName),
                               CanvasResources.getGestures(commandName));
  }

  /**
   * Selects the current item.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand SELECT_ITEM() {
    // Every call builds a fresh RoutedUICommand, so two calls to the same method return two
    // distinct instances; callers that need one shared command must keep the returned object.
    return newRoutedUICommand("SelectItem");
  }

  /**
   * Toggles the selection state of the current item.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand TOGGLE_ITEM_SELECTION() {
    // The string is a resource key, not display text; it must match the GraphResources entry
    // exactly.
    return newRoutedUICommand("ToggleItemSelection");
  }

  /**
   * Unselects the current item.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand DESELECT_ITEM() {
    return newRoutedUICommand("DeselectItem");
  }

  /**
   * Command that initiates an edit session for an existing label.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand EDIT_LABEL() {
    return newRoutedUICommand("EditLabel");
  }

  /**
   * Command that initiates an edit session for a new label.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand ADD_LABEL() {
    return newRoutedUICommand("AddLabel");
  }

  /**
   * Creates a new group node from the selected nodes.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand GROUP_SELECTION() {
    return newRoutedUICommand("GroupSelection");
  }

  /**
   * Adjusts the size of group nodes.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand ADJUST_GROUP_NODE_SIZE() {
    return newRoutedUICommand("AdjustGroupNodeSize");
  }

  /**
   * Ungroups the selected nodes.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand UNGROUP_SELECTION() {
    return newRoutedUICommand("UngroupSelection");
  }

  /**
   * Deselects all currently selected items.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand DESELECT_ALL() {
    return newRoutedUICommand("DeselectAll");
  }

  /**
   * Expands group nodes.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand EXPAND_GROUP() {
    return newRoutedUICommand("ExpandGroup");
  }

  /**
   * Collapses group nodes.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand COLLAPSE_GROUP() {
    return newRoutedUICommand("CollapseGroup");
  }

  /**
   * Toggles the expansion state of group nodes.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand TOGGLE_EXPANSION_STATE() {
    return newRoutedUICommand("ToggleExpansionState");
  }

  /**
   * Enters a group node.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand ENTER_GROUP() {
    return newRoutedUICommand("EnterGroup");
  }

  /**
   * Exits the current group node.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand EXIT_GROUP() {
    return newRoutedUICommand("ExitGroup");
  }

  /**
   * Starts creating a new edge.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand BEGIN_EDGE_CREATION() {
    return newRoutedUICommand("BeginEdgeCreation");
  }

  /**
   * Duplicates the selected graph elements.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand DUPLICATE() {
    return newRoutedUICommand("Duplicate");
  }

  /**
   * Reverses the direction of edges.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand REVERSE_EDGE() {
    return newRoutedUICommand("ReverseEdge");
  }

  /**
   * Command to print.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand PRINT() {
    // From here on, the generic document and editing commands are looked up in CanvasResources
    // rather than GraphResources.
    return newCanvasRoutedUICommand("Print");
  }

  /**
   * Command to close.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand CLOSE() {
    return newCanvasRoutedUICommand("Close");
  }

  /**
   * Command to show help.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand HELP() {
    return newCanvasRoutedUICommand("Help");
  }

  /**
   * Command to edit properties.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand PROPERTIES() {
    return newCanvasRoutedUICommand("Properties");
  }

  /**
   * Command to create a new document.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand NEW() {
    return newCanvasRoutedUICommand("New");
  }

  /**
   * Command to open a document.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand OPEN() {
    return newCanvasRoutedUICommand("Open");
  }

  /**
   * Command to select all.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand SELECT_ALL() {
    return newCanvasRoutedUICommand("SelectAll");
  }

  /**
   * Command to delete.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand DELETE() {
    return newCanvasRoutedUICommand("Delete");
  }

  /**
   * Command to save a document.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand SAVE() {
    return newCanvasRoutedUICommand("Save");
  }

  /**
   * Command to save a document under a different name.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand SAVE_AS() {
    return newCanvasRoutedUICommand("SaveAs");
  }

  /**
   * Command to cut.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand CUT() {
    return newCanvasRoutedUICommand("Cut");
  }

  /**
   * Command to copy.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand COPY() {
    return newCanvasRoutedUICommand("Copy");
  }

  /**
   * Command to paste.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand PASTE() {
    return newCanvasRoutedUICommand("Paste");
  }

  /**
   * Command to trigger the undo operation.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand UNDO() {
    return newCanvasRoutedUICommand("Undo");
  }

  /**
   * Command to trigger the redo operation.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand REDO() {
    return newCanvasRoutedUICommand("Redo");
  }

  /**
   * Command to open the print preview.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand PRINT_PREVIEW() {
    return newCanvasRoutedUICommand("PrintPreview");
  }

  /**
   * Command to scroll one page up.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand SCROLL_PAGE_UP() {
    return newCanvasRoutedUICommand("ScrollPageUp");
  }

  /**
   * Command to scroll one page down.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand SCROLL_PAGE_DOWN() {
    return newCanvasRoutedUICommand("ScrollPageDown");
  }

  /**
   * Command to scroll one page left.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand SCROLL_PAGE_LEFT() {
    return newCanvasRoutedUICommand("ScrollPageLeft");
  }

  /**
   * Command to scroll one page right.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand SCROLL_PAGE_RIGHT() {
    return newCanvasRoutedUICommand("ScrollPageRight");
  }

  /**
   * Command to move left.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand MOVE_LEFT() {
    return newCanvasRoutedUICommand("MoveLeft");
  }

  /**
   * Command to move right.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand MOVE_RIGHT() {
    return newCanvasRoutedUICommand("MoveRight");
  }

  /**
   * Command to move up.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand MOVE_UP() {
    return newCanvasRoutedUICommand("MoveUp");
  }

  /**
   * Command to move down.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand MOVE_DOWN() {
    return newCanvasRoutedUICommand("MoveDown");
  }

  /**
   * Command to move one page up.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand MOVE_TO_PAGE_UP() {
    return newCanvasRoutedUICommand("MoveToPageUp");
  }

  /**
   * Command to move one page down.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand MOVE_TO_PAGE_DOWN() {
    return newCanvasRoutedUICommand("MoveToPageDown");
  }

  /**
   * Command to move the focus backward.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand MOVE_FOCUS_BACK() {
    // The key is "MoveFocusBackward" while the method is named MOVE_FOCUS_BACK; the key must
    // follow the resource file, not the method name.
    return newCanvasRoutedUICommand("MoveFocusBackward");
  }

  /**
   * Command to move the focus forward.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand MOVE_FOCUS_FORWARD() {
    return newCanvasRoutedUICommand("MoveFocusForward");
  }

  /**
   * Command to move focus up.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand MOVE_FOCUS_UP() {
    return newCanvasRoutedUICommand("MoveFocusUp");
  }

  /**
   * Command to move focus down.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand MOVE_FOCUS_DOWN() {
    return newCanvasRoutedUICommand("MoveFocusDown");
  }

  /**
   * Command to move focus up one page.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand MOVE_FOCUS_PAGE_UP() {
    return newCanvasRoutedUICommand("MoveFocusPageUp");
  }

  /**
   * Command to move focus down one page.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand MOVE_FOCUS_PAGE_DOWN() {
    return newCanvasRoutedUICommand("MoveFocusPageDown");
  }

  /**
   * Command to extend the selection left.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand EXTEND_SELECTION_LEFT() {
    return newCanvasRoutedUICommand("ExtendSelectionLeft");
  }

  /**
   * Command to extend the selection right.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand EXTEND_SELECTION_RIGHT() {
    return newCanvasRoutedUICommand("ExtendSelectionRight");
  }

  /**
   * Command to extend the selection up.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand EXTEND_SELECTION_UP() {
    return newCanvasRoutedUICommand("ExtendSelectionUp");
  }

  /**
   * Command to extend the selection down.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand EXTEND_SELECTION_DOWN() {
    return newCanvasRoutedUICommand("ExtendSelectionDown");
  }

  /**
   * Command to extend the selection one page up.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand SELECT_TO_PAGE_UP() {
    return newCanvasRoutedUICommand("SelectToPageUp");
  }

  /**
   * Command to extend the selection one page down.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand SELECT_TO_PAGE_DOWN() {
    return newCanvasRoutedUICommand("SelectToPageDown");
  }

  /**
   * Increases the current zoom level.
   */
  static final ICommand INCREASE_ZOOM() {
    // Zoom commands take their text and gestures from CanvasResources, like the other view
    // commands.
    return newCanvasRoutedUICommand("IncreaseZoom");
  }

  /**
   * Decreases the current zoom level.
   */
  static final ICommand DECREASE_ZOOM() {
    return newCanvasRoutedUICommand("DecreaseZoom");
  }

  /**
   * Zooms to a zoom level.
   */
  static final ICommand ZOOM() {
    return newCanvasRoutedUICommand("Zoom");
  }

  /**
   * Command to set the current item.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand SET_CURRENT_ITEM() {
    // Though it concerns the view, this command is looked up in GraphResources, as are
    // FIT_GRAPH_BOUNDS and ZOOM_TO_CURRENT_ITEM below.
    return newRoutedUICommand("SetCurrentItem");
  }

  /**
   * Command to fit the graph bounds into the view.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false) static final ICommand FIT_GRAPH_BOUNDS() {
    // Graph resources, unlike FIT_CONTENT, which uses canvas resources.
    return newRoutedUICommand("FitGraphBounds");
  }

  /**
   * Command to zoom to the current item.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand ZOOM_TO_CURRENT_ITEM() {
    return newRoutedUICommand("ZoomToCurrentItem");
  }

  /**
   * Command to fit the content into the view.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand FIT_CONTENT() {
    // Canvas resources, unlike FIT_GRAPH_BOUNDS above, which uses graph resources.
    return newCanvasRoutedUICommand("FitContent");
  }

  /**
   * Command to update the content rectangle.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true) static final ICommand UPDATE_CONTENT_RECT() {
    return newCanvasRoutedUICommand("UpdateContentRect");
  }
}
