package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.DefaultGraph;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graph.LookupExtensions;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.utils.ItemEventArgs;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.view.CanvasControl;
import com.syvoto.yfiles.view.GraphControl;
import com.syvoto.yfiles.view.GraphModelManager;
import com.syvoto.yfiles.view.ICanvasObjectGroup;

import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;

/** An input mode for dropping items onto a Canvas. */
public class ItemDropInputMode<T extends com.syvoto.yfiles.graph.IModelItem> extends com.syvoto.yfiles.view.input.DropInputMode {
  private final Class<T> itemType;

  private boolean previewEnabled;

  private boolean snappingEnabled;

  private boolean dropTargetHighlightEnabled;

  private IEventHandler.Delegate<ItemEventArgs<T>> itemCreated;

  /** adds a listener for the event type when the item created event is fired <p>
   The event type when the item created event is fired </p> */
  public final void addItemCreatedListener(com.syvoto.yfiles.utils.IEventHandler<com.syvoto.yfiles.utils.ItemEventArgs<T>> value) {
    itemCreated = (com.syvoto.yfiles.utils.AbstractDelegate.combine(itemCreated, com.syvoto.yfiles.utils.IEventHandler.Delegate.create(value)));
  }

  /** removes a listener for the event type when the item created event is fired <p>
   The event type when the item created event is fired </p> */
  public final void removeItemCreatedListener(com.syvoto.yfiles.utils.IEventHandler<com.syvoto.yfiles.utils.ItemEventArgs<T>> value) {
    itemCreated = (com.syvoto.yfiles.utils.AbstractDelegate.remove(itemCreated, com.syvoto.yfiles.utils.IEventHandler.Delegate.create(value)));
  }

  /**
   Gets whether a preview of the item is displayed while dragging over a {@link
   GraphControl GraphControl}.
   */
  public final boolean isPreviewEnabled() {
    return previewEnabled;
  }

  /**
   Sets whether a preview of the item is displayed while dragging over a {@link
   GraphControl GraphControl}.
   */
  public final void setPreviewEnabled(boolean value) {
    previewEnabled = value;
  }

  /**
   Gets or sets whether snapping is enabled for the dragged item.
   */
  public final boolean isSnappingEnabled() {
    return snappingEnabled;
  }

  /**
   Gets or sets whether snapping is enabled for the dragged item.
   */
  public final void setSnappingEnabled(boolean value) {
    snappingEnabled = value;
  }

  /**
   Gets or sets whether the item's {@link ItemDropInputMode#getDropTarget dropTarget}
   will be highlighted while a drag operation is performed.
   */
  public final boolean isDropTargetHighlightEnabled() {
    return dropTargetHighlightEnabled;
  }

  /**
   Gets or sets whether the item's {@link ItemDropInputMode#getDropTarget dropTarget}
   will be highlighted while a drag operation is performed.
   */
  public final void setDropTargetHighlightEnabled(boolean value) {
    dropTargetHighlightEnabled = value;
  }

  private SnapContext snapContext;

  /**
   Gets or sets the snap context used with this mode.
   */
  public final SnapContext getSnapContext() {
    return snapContext;
  }

  /**
   Gets or sets the snap context used with this mode.
   */
  public final void setSnapContext(SnapContext value) {
    snapContext = value;
  }

  private com.syvoto.yfiles.geometry.PointD snappedMousePosition;

  /**
   The last snapped item drag position, in world coordinates.
   The snapped mouse position is always the point given by {@link DropInputMode#getDragLocation dragLocation}
   passed to the {@link ItemDropInputMode#setDragLocation setDragLocation} method,
   unless modified by the snapping features.  */
  public final com.syvoto.yfiles.geometry.PointD getSnappedMousePosition() {
    return snappedMousePosition;
  }

  private void setSnappedMousePosition(com.syvoto.yfiles.geometry.PointD value) {
    snappedMousePosition = value;
  }

  private com.syvoto.yfiles.graph.IModelItem dropTarget;

  /** The item at the {@link ItemDropInputMode#getSnappedMousePosition snapped exact drop position}. */
  public final com.syvoto.yfiles.graph.IModelItem getDropTarget() {
    return dropTarget;
  }

  /** The dragged item. */
  protected T getDraggedItem() {
    // The cast is unchecked. getDropData returns only instances of itemType or null, so this
    // returns null whenever the data is of another type.
    return ((T) getDropData());
  }

  private IDropCreationCallback<T> itemCreator;

  /**
   Gets or sets a callback used in {@link ItemDropInputMode#onDragDropped onDragDropped}.
   */
  public final IDropCreationCallback<T> getItemCreator() {
    return itemCreator;
  }

  /**
   Gets or sets a callback used in {@link ItemDropInputMode#onDragDropped onDragDropped}.
   */
  public final void setItemCreator(IDropCreationCallback<T> value) {
    itemCreator = value;
  }

  /**
   Creates a new instance of {@link ItemDropInputMode}.
   @param itemType the item type.
   @param validDropFormat the data format of the dropped data. */
  protected ItemDropInputMode(Class<T> itemType, DataFormat validDropFormat) {
    super(validDropFormat);

    previewEnabled = true;
    snappingEnabled = true;
    dropTargetHighlightEnabled = true;
    // Starts at the origin, so the snapped position is never null, even before the first drag
    // location arrives.
    snappedMousePosition = new com.syvoto.yfiles.geometry.PointD();

    this.itemType = itemType;
  }

  /** initializes the drag */
  @Override
  protected void onDragEntered(DragEvent event) {
    super.onDragEntered(event);
    // The order matters. Snapping is set up first, then the preview is built at the current
    // snapped position, and only then is the drop target determined.
    initializeSnapContext();
    initializePreview();
    initializeDropTarget();
  }

  private SnapContext resolveSnapContext() {
    // An explicitly set snap context takes precedence over one found through the input mode
    // context. A context that exists but is disabled is treated the same as having none, so no
    // snapping takes place.
    SnapContext context = getSnapContext() != null ? getSnapContext() : (getInputModeContext() != null ? LookupExtensions.lookup(SnapContext.class, getInputModeContext()) : null);
    if (context != null && context.isEnabled()) {
      return context;
    } else {
      return null;
    }
  }

  private SnapContext dragSnapContext;

  /** Initializes the {@link SnapContext} for dragging the object. */
  protected void initializeSnapContext() {
    dragSnapContext = resolveSnapContext();
    // A context that is already initialized is being used by another drag. Dropping the reference
    // here keeps this mode from initializing it a second time, and it also stops
    // cleanupSnapContext from finishing a drag this mode did not start.
    if (dragSnapContext != null && dragSnapContext.isInitialized()) {
      // the snap context is already in use
      dragSnapContext = null;
    }
    if (dragSnapContext != null) {
      // The listener is identified by this mode and collectSnapResultsMethod. cleanupSnapContext
      // builds an equal delegate from the same pair to remove it, so both places must use the same
      // factory and id.
      dragSnapContext.addCollectSnapResultsListener(createCollectSnapResultsDelegate(this, collectSnapResultsMethod));
      // On the first drag the snapped position is still the origin set in the constructor. On
      // later drags it is the last position from the previous drag, because nothing resets it.
      dragSnapContext.initializeDrag(IInputModeContext.create(this, (ILookup) null), getSnappedMousePosition());
      dragSnapContext.dragInitialized();
    }
  }

  /** Initializes the {@link GraphModelManager} used to show the preview graph. */
  protected void initializePreview() {
    if (isPreviewEnabled()) {
      previewManager = null;
      if (getCanvasControl() instanceof GraphControl) {
        // On a GraphControl the preview goes into the input mode group. On any other canvas it
        // goes into the root group.
        previewGroup = getCanvasControl().getInputModeGroup().addGroup();
        if ((MultiplexingInputMode.fallThrough)) {
          previewGroup = getCanvasControl().getRootGroup().addGroup();
        }
      } else {
        previewGroup = getCanvasControl().getRootGroup().addGroup();
      }
      // Each drag entry creates a new manager and an empty DefaultGraph. Subclasses fill that
      // graph in populatePreviewGraph and then move it in updatePreview.
      previewManager = new GraphModelManager(getCanvasControl(), previewGroup);
      previewManager.setGraph(new DefaultGraph());
      populatePreviewGraph(previewManager.getGraph());
      updatePreview(previewManager.getGraph(), getSnappedMousePosition());
    }
  }

  private GraphModelManager previewManager;

  private ICanvasObjectGroup previewGroup;

  /**
   Initializes the {@link ItemDropInputMode#getDropTarget dropTarget} property.
   */
  protected void initializeDropTarget() {
    updateDropTarget(getSnappedMousePosition());
  }

  /** Gets the preview graph. */
  protected final com.syvoto.yfiles.graph.IGraph getPreviewGraph() {
    return previewManager != null ? previewManager.getGraph() : null;
  }

  /**
   Populates the preview graph.
   @param graph the preview graph.
   */
  protected void populatePreviewGraph(com.syvoto.yfiles.graph.IGraph graph) {
  }

  /**
   Updates the preview graph.
   @param graph the preview graph.
   @param location the world coordinates location.
   */
  protected void updatePreview(com.syvoto.yfiles.graph.IGraph graph, com.syvoto.yfiles.geometry.PointD location) {
  }

  /**
   Updates the {@link ItemDropInputMode#getDropTarget() dropTarget} for the given location.
   @param location the world coordinates location.
   */
  protected void updateDropTarget(com.syvoto.yfiles.geometry.PointD location) {
    setDropTarget(getDropTarget(location));
  }

  /**
   Sets {@link ItemDropInputMode#getDropTarget dropTarget}
   and the {@link ItemDropInputMode#isDropTargetHighlightEnabled highlight}.  */
  protected final void setDropTarget(com.syvoto.yfiles.graph.IModelItem value) {
    // Items are compared by reference. Setting the current target again does nothing, so the same
    // item is never highlighted twice.
    if (dropTarget != value) {
      highlight: {
        if (isDropTargetHighlightEnabled()) {
          com.syvoto.yfiles.view.HighlightIndicatorManager manager = null;
          if (getInputModeContext() != null) {
            manager = LookupExtensions.lookup(com.syvoto.yfiles.view.HighlightIndicatorManager.class, getInputModeContext());
          }
          // When the target switches from one item to another, the old highlight is removed and
          // the new one added. If no HighlightIndicatorManager can be found, all highlighting is
          // skipped, but the target field is still updated below.
          if (dropTarget != null && value != null) {
            if (manager == null) {
              break highlight;
            }
            manager.removeHighlight(dropTarget);
            manager.addHighlight(value);
            if (!MultiplexingInputMode.fallThrough) {
              break highlight;
            }
          }
          if (dropTarget != null && manager != null) {
            manager.removeHighlight(dropTarget);
          }
          if (value != null && manager != null) {
            manager.addHighlight(value);
          }
        }
      }
      // The target is stored whether or not highlighting is enabled or a manager was found.
      dropTarget = value;
    }
  }

  /**
   Determines the {@link IModelItem}
   at the {@link ItemDropInputMode#getSnappedMousePosition snapped exact drop position}.
   @param location the world coordinates location.
   @return This implementation always returns null.  */
  protected com.syvoto.yfiles.graph.IModelItem getDropTarget(com.syvoto.yfiles.geometry.PointD location) {
    return null;
  }

  /** Updates the drop target. */
  @Override
  protected void onDraggedOver(DragEvent event) {
    super.onDraggedOver(event);
    // The drop target follows the snapped position, not the raw pointer location.
    updateDropTarget(getSnappedMousePosition());
  }

  /** Cleans up the drag state. */
  @Override
  protected void onDragExited(DragEvent event) {
    super.onDragExited(event);
    cleanup();
  }

  /**
   Creates the real target item when the item is dropped.
   The {@link ItemDropInputMode#getItemCreator item creator} is
   called for the item creation.
   {@link ItemDropInputMode#onItemCreated onItemCreated} is called on success.
   */
  @Override
  protected void onDragDropped(DragEvent event) {
    super.onDragDropped(event);
    final com.syvoto.yfiles.graph.IGraph graph = com.syvoto.yfiles.graph.GraphExtensions.getGraph(this.getInputModeContext());
    if (graph != null) {
      // An item creator must be set before anything is dropped onto a context that provides a
      // graph, because it is called here without a null check. A null result counts as "nothing
      // created", and no event is raised for it.
      T item = getItemCreator().<T>createItem(createInputModeContext(), graph, this.getDraggedItem(), this.getDropTarget(), this.getSnappedMousePosition());
      if (item != null) {
        this.onItemCreated(new com.syvoto.yfiles.utils.ItemEventArgs<T>(item));
      }

      // put input focus back to the canvas
      final CanvasControl canvas = getCanvasControl();
      if (canvas != null) {
        // The focus request is posted to the dispatcher so that it runs after the current drop
        // event has been handled.
        com.syvoto.yfiles.view.Dispatcher.INSTANCE.beginInvoke(new Runnable() {
          public void run() {
            canvas.requestFocus();
          }
        });
      }
    }
    // Cleanup runs whether or not a graph was found or an item was created.
    cleanup();
  }

  @Override
  IInputModeContext createInputModeContext() {
    return IInputModeContext.create(this, (ILookup) null);
  }

  /**
   Called when an item was created.
   The item of the event arguments is the new item
   that was created.
   @param evt the event arguments. */
  protected void onItemCreated(com.syvoto.yfiles.utils.ItemEventArgs<T> evt) {
    if (itemCreated != null) {
      itemCreated.onEvent(this, evt);
    }
  }

  /**
   * Called to collect snap results while the item is dragged.
   * <p>
   * This implementation does nothing.
   * </p>
   */
  protected void collectSnapResults(Object sender, CollectSnapResultsEventArgs args) {
  }

  /**
   * This id is what createCollectSnapResultsDelegate dispatches on. Any other id makes the handler
   * throw.
   */
  static final MethodId collectSnapResultsMethod = MethodId.create("com.syvoto.yfiles.view.input.ItemDropInputMode#CollectSnapResults(java.lang.Object,com.syvoto.yfiles.view.input.CollectSnapResultsEventArgs)yWorks.Controls.Input.CollectSnapResultsEventArgs");

  static <T extends com.syvoto.yfiles.graph.IModelItem> com.syvoto.yfiles.utils.IEventHandler.Delegate<CollectSnapResultsEventArgs> createCollectSnapResultsDelegate(final ItemDropInputMode<T> mode, final MethodId method) {
    return new com.syvoto.yfiles.utils.IEventHandler.Delegate<CollectSnapResultsEventArgs>(mode, method, new com.syvoto.yfiles.utils.IEventHandler<CollectSnapResultsEventArgs>() {
      public void onEvent(Object sender, CollectSnapResultsEventArgs args) {
        if (method == ItemDropInputMode.collectSnapResultsMethod) {
          mode.collectSnapResults(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   Moves the snapped item to the given location.
   Overriding implementations must call the super method.
   @param location the world coordinates location.
   */
  @Override
  protected void setDragLocation(com.syvoto.yfiles.geometry.PointD location) {
    SnapState state;
    // When snapping is active, the state returned by handleMove is kept. Otherwise the raw
    // location is used with NOT_SNAPPED.
    snap: {
      if (dragSnapContext != null && isSnappingEnabled()) {
        // check snap result
        state = dragSnapContext.handleMove(location, false);
        if (!MultiplexingInputMode.fallThrough) {
          break snap;
        }
      }
      // no snapping, keep the unsnapped location
      state = new SnapState(location, SnapTypes.NOT_SNAPPED);
    }
    // use the snapped location
    setSnappedMousePosition(state.getLocation());

    // The snapped position is stored before the super call, so any code that reads
    // getSnappedMousePosition during that call already sees the new value.
    super.setDragLocation(location);

    if (isPreviewEnabled() && getPreviewGraph() != null) {
      updatePreview(getPreviewGraph(), getSnappedMousePosition());
    }
    // notify snapping code that we actually move now
    if (dragSnapContext != null && isSnappingEnabled()) {
      // The snap context receives the raw location together with the state handleMove produced,
      // and it is told only after the preview has moved.
      dragSnapContext.dragged(location, state);
    }
  }

  /**
   Cleans up the drag state.
   Overriding implementations must call the super method.
   */
  @Override
  protected void onConcurrencyControllerDeactivated() {
    // The drag state is cleaned up before the base class handles the deactivation.
    cleanup();
    super.onConcurrencyControllerDeactivated();
  }

  /**
   Does any clean up that is necessary after the drag.
   Namely, it stops the {@link ItemDropInputMode#getSnapContext snapping} and
   calls {@link ItemDropInputMode#cleanupPreview cleanupPreview} and
   {@link ItemDropInputMode#cleanupDropTarget cleanupDropTarget} methods.
   */
  protected void cleanup() {
    // abort the drag snapping
    cleanupSnapContext();
    cleanupPreview();
    cleanupDropTarget();
  }

  /**
   Clears the {@link ItemDropInputMode#getPreviewGraph preview graph} and removes the
   preview canvas group.
   This method is called from {@link ItemDropInputMode#cleanup cleanup}.
   */
  protected void cleanupPreview() {
    if (previewManager != null) {
      // The preview graph is cleared before its canvas group is removed. previewGroup keeps its
      // reference, and the next initializePreview replaces it.
      com.syvoto.yfiles.graph.GraphExtensions.clear(previewManager.getGraph());
      if (previewGroup != null) {
        previewGroup.remove();
      }
      previewManager = null;
    }
  }

  /**
   Finishes the snapping of the dragging operation.
   This method is called from {@link ItemDropInputMode#cleanup cleanup}.
   */
  protected void cleanupSnapContext() {
    if (dragSnapContext != null) {
      // This delegate must compare equal to the one added in initializeSnapContext, or the
      // listener stays registered.
      dragSnapContext.removeCollectSnapResultsListener(createCollectSnapResultsDelegate(this, collectSnapResultsMethod));
      // The drag is finished at the last snapped position.
      dragSnapContext.dragFinished(getSnappedMousePosition(), true);
      dragSnapContext = null;
    }
  }

  /**
   Sets {@link ItemDropInputMode#getDropTarget dropTarget} to null.
   This method is called from {@link ItemDropInputMode#cleanup cleanup}.
   */
  protected void cleanupDropTarget() {
    setDropTarget(null);
  }

  /**
   * The Class type of items that can be dropped.
   */
  public Class<T> getItemType() {
    return itemType;
  }

  /**
   Acquires the dropped item from the given dragboard and data format.
   @param dragboard the drop source.
   @param format the data format.
   @return The drop data if it is an instance of the {@link ItemDropInputMode#getItemType item type}, otherwise null.
  */
  @Override
  protected Object getDropData(Dragboard dragboard, DataFormat format) {
    Object rawDropData = getRawDropData(dragboard, format);
    // isInstance is false for null as well. Filtering here means hasDropData rejects drags that
    // carry data of a different type.
    if (rawDropData != null && ((Class<?>) itemType).isInstance(rawDropData)) {
      return rawDropData;
    }
    return null;
  }

  private Object getRawDropData(Dragboard dragboard, DataFormat format) {
    return super.getDropData(dragboard, format);
  }

  @Override
  boolean hasDropData(DragEvent dragEvent, DataFormat dataFormat) {
    // This accepts a drag only if the filtered drop data is non-null, so it inherits the item type
    // check in getDropData.
    return getDropData(dragEvent.getDragboard(), dataFormat) != null;
  }
}
