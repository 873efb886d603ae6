package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.GraphItemTypes;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IGraphSelection;

/**
 * An input mode that supports navigation and selection of nodes.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class GraphViewerInputMode extends AbstractSelectionInputMode {
  /**
   * Initializes a new instance of the {@link GraphViewerInputMode} class with default settings.
   */
  public GraphViewerInputMode() {
    // Only nodes can be selected by click or marquee. Edges, labels and ports are ignored.
    setSelectableItems(GraphItemTypes.NODE);
    setMarqueeSelectableItems(GraphItemTypes.NODE);
  }

  /**
   * Hook method that creates the {@link MarqueeSelectionInputMode}.
   * <p>
   * The created mode is disabled and is started by a left mouse press while shift is held.
   * </p>
   */
  @Override
  protected MarqueeSelectionInputMode createMarqueeSelectionInputMode() {
    MarqueeSelectionInputMode mmsim = super.createMarqueeSelectionInputMode();
    // Priority 30 decides where the marquee mode is ordered among the other concurrent modes.
    mmsim.setPriority(30);
    // The mode is created disabled, so shift-drag marquee selection has no effect until it is
    // enabled.
    mmsim.setEnabled(false);
    mmsim.setPressedRecognizer(EventRecognizers2.and(IEventRecognizer.MOUSE_LEFT_PRESSED, IEventRecognizer.SHIFT_PRESSED));
    return mmsim;
  }

  @Override
  protected NavigationInputMode createNavigationInputMode() {
    NavigationInputMode nim = super.createNavigationInputMode();
    // A viewer only navigates. Group collapse and expand are turned off so the graph structure
    // cannot change.
    nim.setCollapseGroupAllowed(false);
    nim.setExpandGroupAllowed(false);
    return nim;
  }

  /**
   * Selects the clicked item or toggles its selection when the multi-selection recognizer matches.
   * @param context The context for which the selection should be performed.
   * @param item The item to select.
   */
  @Override
  void handleItemClick(IInputModeContext context, IModelItem item) {
    IGraphSelection gs = getGraphSelection();
    if (gs == null) {
      return;
    }
    boolean multiSelectionRecognized = false;
    // Without a canvas control there is no last mouse event, so the click counts as a plain single
    // selection.
    if (context.getCanvasControl() != null) {
      multiSelectionRecognized = getMultiSelectionRecognizer().isRecognized(context.getCanvasControl(),
                                                                            context.getCanvasControl().
                                                                                       getLastMouse2DEvent());
    }
    if (!multiSelectionRecognized) {
      // The clear and the new selection sit between the started and finished events, so listeners
      // see one change. A toggle raises neither event.
      onMultiSelectionStarted(createSelectionEventArgs(context));
      clearSelection();

      // select the node that was clicked
      setSelected(item, true);
      onMultiSelectionFinished(createSelectionEventArgs(context));
    }
    else {
      // toggle the selection state of the item
      boolean isSelected = gs.isSelected(item);
      setSelected(item, !isSelected);
    }
  }
}
