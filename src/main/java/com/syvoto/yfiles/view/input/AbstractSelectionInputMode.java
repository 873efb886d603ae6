package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.GraphItemTypes;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.view.CanvasControl;
import com.syvoto.yfiles.view.IGraphSelection;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the graph input modes that select items. A left click selects the item under the mouse
 * (or toggles it while the multi-selection recognizer matches) and a click on an empty spot clears
 * the selection; a marquee drag selects the items inside the marquee; the navigation mode moves
 * through the graph with the keyboard. The graph and its selection are taken from the context's
 * lookup.
 */
public abstract class AbstractSelectionInputMode extends MultiplexingInputMode {
  /**
   * The order in which a click looks for the types of items: bends and labels before their
   * owners, ports before nodes.
   */
  private static final GraphItemTypes[] CLICK_ORDER = {GraphItemTypes.BEND, GraphItemTypes.EDGE_LABEL,
      GraphItemTypes.NODE_LABEL, GraphItemTypes.PORT, GraphItemTypes.EDGE, GraphItemTypes.NODE};

  private GraphItemTypes selectableItems = GraphItemTypes.ALL;
  private GraphItemTypes marqueeSelectableItems = GraphItemTypes.ALL;
  private IEventRecognizer multiSelectionRecognizer = IEventRecognizer.CTRL_PRESSED;
  private final ClickInputMode clickInputMode;
  private final MarqueeSelectionInputMode marqueeSelectionInputMode;
  private final NavigationInputMode navigationInputMode;
  private IEventHandler.Delegate<SelectionEventArgs<IModelItem>> multiSelectionStartedDelegate;
  private IEventHandler.Delegate<SelectionEventArgs<IModelItem>> multiSelectionFinishedDelegate;

  protected AbstractSelectionInputMode() {
    clickInputMode = new ClickInputMode();
    clickInputMode.addLeftClickedListener(new IEventHandler<ClickEventArgs>() {
      @Override
      public void onEvent(Object source, ClickEventArgs args) {
        onClicked(args);
      }
    });
    add(clickInputMode);
    marqueeSelectionInputMode = createMarqueeSelectionInputMode();
    marqueeSelectionInputMode.addDragFinishedListener(new IEventHandler<MarqueeSelectionEventArgs>() {
      @Override
      public void onEvent(Object source, MarqueeSelectionEventArgs args) {
        marqueeSelect(args.getContext(), marqueeSelectionInputMode.getSelectionRectangle());
      }
    });
    add(marqueeSelectionInputMode);
    navigationInputMode = createNavigationInputMode();
    add(navigationInputMode);
  }

  /**
   * Creates the mode that selects the items inside a marquee.
   */
  protected MarqueeSelectionInputMode createMarqueeSelectionInputMode() {
    return new MarqueeSelectionInputMode();
  }

  /**
   * Creates the mode that moves through the graph with the keyboard.
   */
  protected NavigationInputMode createNavigationInputMode() {
    return new NavigationInputMode();
  }

  /**
   * Sets the types of items a click selects.
   */
  public final void setSelectableItems(GraphItemTypes value) {
    selectableItems = value;
  }

  /**
   * Sets the types of items the marquee selects.
   */
  public final void setMarqueeSelectableItems(GraphItemTypes value) {
    marqueeSelectableItems = value;
  }

  /**
   * Gets the recognizer that makes a click toggle the item and a marquee add to the selection.
   */
  public final IEventRecognizer getMultiSelectionRecognizer() {
    return multiSelectionRecognizer;
  }

  /**
   * Gets the graph from the context's lookup.
   */
  public final IGraph getGraph() {
    return getInputModeContext() != null ? getInputModeContext().lookup(IGraph.class) : null;
  }

  /**
   * Gets the selection of the graph from the context's lookup.
   */
  public final IGraphSelection getGraphSelection() {
    return getInputModeContext() != null ? getInputModeContext().lookup(IGraphSelection.class) : null;
  }

  public final void clearSelection() {
    IGraphSelection selection = getGraphSelection();
    if (selection != null) {
      selection.clear();
    }
  }

  public final void setSelected(IModelItem item, boolean selected) {
    IGraphSelection selection = getGraphSelection();
    if (selection != null) {
      selection.setSelected(item, selected);
    }
  }

  protected SelectionEventArgs<IModelItem> createSelectionEventArgs(IInputModeContext context) {
    return new SelectionEventArgs<IModelItem>(context, getGraphSelection());
  }

  /**
   * Whether the multi-selection recognizer matches the canvas's last mouse event.
   */
  private boolean isMultiSelectionRecognized(IInputModeContext context) {
    CanvasControl canvas = context.getCanvasControl();
    return canvas != null && canvas.getLastMouse2DEvent() != null
        && multiSelectionRecognizer.isRecognized(canvas, canvas.getLastMouse2DEvent());
  }

  private void onClicked(ClickEventArgs args) {
    if (args.isHandled()) {
      return;
    }
    IInputModeContext context = args.getContext();
    IModelItem item = getItemAt(context, args);
    if (item != null) {
      handleItemClick(context, item);
      args.setHandled(true);
    } else if (getGraphSelection() != null && !isMultiSelectionRecognized(context)) {
      onMultiSelectionStarted(createSelectionEventArgs(context));
      clearSelection();
      onMultiSelectionFinished(createSelectionEventArgs(context));
    }
  }

  /**
   * Gets the selectable item at the click location, in the order of {@link #CLICK_ORDER}.
   */
  private IModelItem getItemAt(IInputModeContext context, ClickEventArgs args) {
    IGraph graph = getGraph();
    if (graph == null) {
      return null;
    }
    List<GraphItemTypes> types = new ArrayList<GraphItemTypes>();
    for (GraphItemTypes type : CLICK_ORDER) {
      if (type.equals(selectableItems.and(type))) {
        types.add(type);
      }
    }
    return new HitItemPicker(getGraphSelection(), graph).pickItem(args.getLocation(), types.toArray(new GraphItemTypes[0]), null, context);
  }

  /**
   * Selects the clicked item alone, or toggles its selection when the multi-selection recognizer
   * matches.
   */
  void handleItemClick(IInputModeContext context, IModelItem item) {
    IGraphSelection selection = getGraphSelection();
    if (selection == null) {
      return;
    }
    if (isMultiSelectionRecognized(context)) {
      setSelected(item, !selection.isSelected(item));
    } else {
      clearSelection();
      setSelected(item, true);
    }
  }

  /**
   * Selects the items of the marquee-selectable types that lie in the rectangle; the selection is
   * cleared first unless the multi-selection recognizer matches.
   */
  private void marqueeSelect(IInputModeContext context, RectD rectangle) {
    IGraph graph = getGraph();
    if (graph == null || getGraphSelection() == null) {
      return;
    }
    onMultiSelectionStarted(createSelectionEventArgs(context));
    if (!isMultiSelectionRecognized(context)) {
      clearSelection();
    }
    if (GraphItemTypes.NODE.equals(marqueeSelectableItems.and(GraphItemTypes.NODE))) {
      selectInBox(context, rectangle, graph.getNodes());
    }
    if (GraphItemTypes.EDGE.equals(marqueeSelectableItems.and(GraphItemTypes.EDGE))) {
      selectInBox(context, rectangle, graph.getEdges());
    }
    if (GraphItemTypes.NODE_LABEL.equals(marqueeSelectableItems.and(GraphItemTypes.NODE_LABEL))) {
      selectInBox(context, rectangle, graph.getNodeLabels());
    }
    if (GraphItemTypes.EDGE_LABEL.equals(marqueeSelectableItems.and(GraphItemTypes.EDGE_LABEL))) {
      selectInBox(context, rectangle, graph.getEdgeLabels());
    }
    if (GraphItemTypes.PORT.equals(marqueeSelectableItems.and(GraphItemTypes.PORT))) {
      selectInBox(context, rectangle, graph.getPorts());
    }
    if (GraphItemTypes.BEND.equals(marqueeSelectableItems.and(GraphItemTypes.BEND))) {
      selectInBox(context, rectangle, graph.getBends());
    }
    onMultiSelectionFinished(createSelectionEventArgs(context));
  }

  private void selectInBox(IInputModeContext context, RectD rectangle, Iterable<? extends IModelItem> items) {
    for (IModelItem item : items) {
      IMarqueeTestable testable = item.lookup(IMarqueeTestable.class);
      if (testable != null && testable.isInBox(context, rectangle)) {
        setSelected(item, true);
      }
    }
  }

  /**
   * Raises the event that a selection of several steps begins.
   */
  protected void onMultiSelectionStarted(SelectionEventArgs<IModelItem> args) {
    if (multiSelectionStartedDelegate != null) {
      multiSelectionStartedDelegate.onEvent(this, args);
    }
  }

  /**
   * Raises the event that a selection of several steps has ended.
   */
  protected void onMultiSelectionFinished(SelectionEventArgs<IModelItem> args) {
    if (multiSelectionFinishedDelegate != null) {
      multiSelectionFinishedDelegate.onEvent(this, args);
    }
  }

  public final void addMultiSelectionStartedListener(IEventHandler<SelectionEventArgs<IModelItem>> listener) {
    multiSelectionStartedDelegate = AbstractDelegate.combine(multiSelectionStartedDelegate, IEventHandler.Delegate.create(listener));
  }

  public final void removeMultiSelectionStartedListener(IEventHandler<SelectionEventArgs<IModelItem>> listener) {
    multiSelectionStartedDelegate = AbstractDelegate.remove(multiSelectionStartedDelegate, IEventHandler.Delegate.create(listener));
  }

  public final void addMultiSelectionFinishedListener(IEventHandler<SelectionEventArgs<IModelItem>> listener) {
    multiSelectionFinishedDelegate = AbstractDelegate.combine(multiSelectionFinishedDelegate, IEventHandler.Delegate.create(listener));
  }

  public final void removeMultiSelectionFinishedListener(IEventHandler<SelectionEventArgs<IModelItem>> listener) {
    multiSelectionFinishedDelegate = AbstractDelegate.remove(multiSelectionFinishedDelegate, IEventHandler.Delegate.create(listener));
  }
}
