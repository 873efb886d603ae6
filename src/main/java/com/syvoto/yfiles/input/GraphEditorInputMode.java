package com.syvoto.yfiles.input;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.EventHandler;
import com.syvoto.util.Predicate;
import com.syvoto.yfiles.drawing.IHitTestEnumerator;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.GraphItemType;
import com.syvoto.yfiles.graph.GraphItemTypes;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IGraphSelection;
import com.syvoto.yfiles.model.DefaultCollectionModel;
import com.syvoto.yfiles.model.DefaultSelectionModel;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.support.ItemInputEventArgs;
import com.syvoto.yfiles.support.ModifierKeys;

/**
 * The input mode for editing a graph in a {@link com.syvoto.yfiles.canvas.GraphControl}.
 * <p>
 * When installed, it works on the graph and the selection that the context offers in its lookup.
 * It selects items by clicking, reports clicks and double clicks on items, asks for the tool tips of
 * the items under the mouse and lets the context menu be filled for the item it was opened on. A
 * click on an empty spot clears the selection and, if {@link #isNodeCreationAllowed() node creation}
 * is allowed, creates a node there.
 * </p>
 */
public class GraphEditorInputMode extends MainInputMode {
  private IGraph graph;
  private boolean nodeCreationAllowed = true;
  private boolean edgeCreationAllowed = true;
  // A port lies on top of its node, so a click at the node's port location would pick the port;
  // ports are therefore left out by default and the node under them is picked.
  private GraphItemTypes clickableItems = GraphItemTypes.ALL.xor(GraphItemTypes.PORT);
  private GraphItemTypes clickSelectableItems = GraphItemTypes.ALL.xor(GraphItemTypes.PORT);
  private GraphItemTypes toolTipItems = GraphItemTypes.ALL.xor(GraphItemTypes.PORT);
  private GraphItemTypes contextMenuItems = GraphItemTypes.ALL.xor(GraphItemTypes.PORT);

  private EventHandler.Delegate<ItemInputEventArgs<IModelItem>> itemClickedHandler;
  private EventHandler.Delegate<ItemInputEventArgs<IModelItem>> itemDoubleClickedHandler;
  private EventHandler.Delegate<QueryItemToolTipEventArgs<IModelItem>> queryItemToolTipHandler;
  private EventHandler.Delegate<PopulateItemContextMenuEventArgs<IModelItem>> populateItemContextMenuHandler;

  /**
   * Creates the mode; the graph and the selection are taken from the context it is installed in.
   */
  public GraphEditorInputMode() {
    super(new DefaultCollectionModel<IModelItem>(), new DefaultSelectionModel<IModelItem>());
  }

  /**
   * Takes the graph and the selection from the lookup of the context, then installs the mode.
   */
  @Override
  public void install(IInputModeContext context) {
    IGraph contextGraph = context.lookup(IGraph.class);
    if (contextGraph != null) {
      graph = contextGraph;
      setCollectionModel(contextGraph.getCollectionModel());
    }
    IGraphSelection selection = context.lookup(IGraphSelection.class);
    if (selection != null) {
      setSelectionModel(selection);
    }
    super.install(context);
  }

  @Override
  public void uninstall(IInputModeContext context) {
    super.uninstall(context);
    graph = null;
  }

  /**
   * Returns the graph this mode edits, or <code>null</code> while it is not installed.
   */
  public final IGraph getGraph() {
    return graph;
  }

  /**
   * Tells whether a click on an empty spot creates a node.
   */
  public final boolean isNodeCreationAllowed() {
    return nodeCreationAllowed;
  }

  public final void setNodeCreationAllowed(boolean value) {
    nodeCreationAllowed = value;
  }

  public final void setEdgeCreationAllowed(boolean value) {
    edgeCreationAllowed = value;
  }

  /**
   * Returns the types of the items whose clicks are reported.
   */
  public final GraphItemTypes getClickableItems() {
    return clickableItems;
  }

  /**
   * Returns the types of the items that a click selects.
   */
  public final GraphItemTypes getClickSelectableItems() {
    return clickSelectableItems;
  }

  /**
   * Returns the types of the items that tool tips are asked for.
   */
  public final GraphItemTypes getToolTipItems() {
    return toolTipItems;
  }

  public final void setToolTipItems(GraphItemTypes value) {
    toolTipItems = value;
  }

  /**
   * Returns the types of the items that the context menu is filled for.
   */
  public final GraphItemTypes getContextMenuItems() {
    return contextMenuItems;
  }

  /**
   * Tells whether a click on the item is reported; by default every item's is.
   */
  protected boolean shouldBeClicked(IModelItem item) {
    return true;
  }

  /**
   * Tells whether a double click on the item is reported; by default every item's is.
   */
  protected boolean shouldBeDoubleClicked(IModelItem item) {
    return true;
  }

  /**
   * Tells whether a click selects the item; by default every item is selected.
   */
  protected boolean shouldBeClickSelected(IModelItem item) {
    return true;
  }

  public final void addItemClickedListener(EventHandler<ItemInputEventArgs<IModelItem>> listener) {
    itemClickedHandler = AbstractDelegate.combine(itemClickedHandler, EventHandler.Delegate.create(listener));
  }

  public final void addItemDoubleClickedListener(EventHandler<ItemInputEventArgs<IModelItem>> listener) {
    itemDoubleClickedHandler = AbstractDelegate.combine(itemDoubleClickedHandler, EventHandler.Delegate.create(listener));
  }

  public final void addQueryItemToolTipListener(EventHandler<QueryItemToolTipEventArgs<IModelItem>> listener) {
    queryItemToolTipHandler = AbstractDelegate.combine(queryItemToolTipHandler, EventHandler.Delegate.create(listener));
  }

  public final void addPopulateItemContextMenuListener(EventHandler<PopulateItemContextMenuEventArgs<IModelItem>> listener) {
    populateItemContextMenuHandler = AbstractDelegate.combine(populateItemContextMenuHandler, EventHandler.Delegate.create(listener));
  }

  /**
   * Returns the front-most item at the location that the filter accepts, or <code>null</code>.
   */
  private IModelItem getItemAt(PointD location, Predicate<IModelItem> filter) {
    IInputModeContext context = getInputModeContext();
    if (context == null) {
      return null;
    }
    IHitTestEnumerator<IModelItem> hitTestEnumerator = context.lookup(IHitTestEnumerator.class);
    if (hitTestEnumerator == null) {
      return null;
    }
    for (IModelItem item : AbstractInputMode.enumerateHits(hitTestEnumerator, location, context)) {
      if (filter == null || filter.check(item)) {
        return item;
      }
    }
    return null;
  }

  private Predicate<IModelItem> typeFilter(final GraphItemTypes types) {
    return new Predicate<IModelItem>() {
      public boolean check(IModelItem item) {
        return GraphItemType.is(types, item);
      }
    };
  }

  /**
   * Reports the click on the item under the mouse and selects it; a click on an empty spot clears
   * the selection and may create a node.
   */
  @Override
  protected void onClickInputModeClicked(Object src, ClickEventArgs args) {
    super.onClickInputModeClicked(src, args);
    if (args.isHandled()) {
      return;
    }
    PointD location = args.getLocation();
    IModelItem item = getItemAt(location, new ClickSelectionPredicate(this));
    if (item != null) {
      if (GraphItemType.is(getClickableItems(), item) && shouldBeClicked(item)) {
        ItemInputEventArgs<IModelItem> itemArgs = new ItemInputEventArgs<IModelItem>(args.getContext(), item);
        onItemClicked(itemArgs);
      }
      if (GraphItemType.is(getClickSelectableItems(), item) && shouldBeClickSelected(item)) {
        // Control adds the item to the selection or removes it; a plain click selects it alone.
        if (ModifierKeys.CONTROL.equals(args.getModifiers().and(ModifierKeys.CONTROL))) {
          setSelected(item, !getSelectionModel().isSelected(item));
        } else {
          clearSelection();
          setSelected(item, true);
        }
      }
      args.setHandled(true);
      return;
    }
    clearSelection();
    if (isNodeCreationAllowed() && graph != null) {
      graph.createNode(location, null);
      args.setHandled(true);
    }
  }

  @Override
  protected void onClickInputModeDoubleClicked(Object src, ClickEventArgs args) {
    super.onClickInputModeDoubleClicked(src, args);
    if (args.isHandled()) {
      return;
    }
    IModelItem item = getItemAt(args.getLocation(), new DoubleClickPredicate(this));
    if (item != null) {
      ItemInputEventArgs<IModelItem> itemArgs = new ItemInputEventArgs<IModelItem>(args.getContext(), item);
      onItemDoubleClicked(itemArgs);
      args.setHandled(true);
    }
  }

  /**
   * Asks the QueryItemToolTip listeners for the tool tip of the item under the mouse.
   */
  @Override
  protected void onMouseHoverInputModeQueryToolTip(Object src, ToolTipQueryEventArgs args) {
    super.onMouseHoverInputModeQueryToolTip(src, args);
    if (args.isHandled()) {
      return;
    }
    PointD location = args.getQueryLocation();
    IModelItem item = getItemAt(location, typeFilter(getToolTipItems()));
    if (item != null) {
      QueryItemToolTipEventArgs<IModelItem> itemArgs = new QueryItemToolTipEventArgs<IModelItem>(args.getContext(), location, item);
      onQueryItemToolTip(itemArgs);
      if (itemArgs.isHandled()) {
        args.setToolTip(itemArgs.getToolTip());
        args.setHandled(true);
      }
    }
  }

  /**
   * Lets the PopulateItemContextMenu listeners fill the context menu for the item under the mouse,
   * or for no item on an empty spot.
   */
  @Override
  protected void onContextMenuInputModePopulateContextMenu(Object src, PopulateContextMenuEventArgs args) {
    super.onContextMenuInputModePopulateContextMenu(src, args);
    if (args.isHandled()) {
      return;
    }
    PointD location = args.getQueryLocation();
    IModelItem item = getItemAt(location, typeFilter(getContextMenuItems()));
    PopulateItemContextMenuEventArgs<IModelItem> itemArgs =
        new PopulateItemContextMenuEventArgs<IModelItem>(args.getContext(), location, args.getContextMenu(), item);
    onPopulateItemContextMenu(itemArgs);
    if (itemArgs.isHandled()) {
      args.setShowingMenuRequested(itemArgs.isShowingMenuRequested());
      args.setHandled(true);
    }
  }

  protected void onItemClicked(ItemInputEventArgs<IModelItem> args) {
    if (itemClickedHandler != null) {
      itemClickedHandler.onEvent(this, args);
    }
  }

  protected void onItemDoubleClicked(ItemInputEventArgs<IModelItem> args) {
    if (itemDoubleClickedHandler != null) {
      itemDoubleClickedHandler.onEvent(this, args);
    }
  }

  protected void onQueryItemToolTip(QueryItemToolTipEventArgs<IModelItem> args) {
    if (queryItemToolTipHandler != null) {
      queryItemToolTipHandler.onEvent(this, args);
    }
  }

  protected void onPopulateItemContextMenu(PopulateItemContextMenuEventArgs<IModelItem> args) {
    if (populateItemContextMenuHandler != null) {
      populateItemContextMenuHandler.onEvent(this, args);
    }
  }
}
