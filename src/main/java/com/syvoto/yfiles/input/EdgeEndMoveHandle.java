package com.syvoto.yfiles.input;

import com.syvoto.util.ILookup;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.CanvasObjectDescriptor;
import com.syvoto.yfiles.canvas.GraphControl;
import com.syvoto.yfiles.canvas.ICanvasCursor;
import com.syvoto.yfiles.canvas.ICanvasObject;
import com.syvoto.yfiles.drawing.GraphModelManager;
import com.syvoto.yfiles.drawing.IRenderContext;
import com.syvoto.yfiles.drawing.IVisualCreator;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.SimpleEdge;
import com.syvoto.yfiles.graph.SimplePort;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.model.SelectionInstallationManager;
import com.syvoto.yfiles.system.PointExtensions;

import javafx.scene.Node;

/**
 *
 * Base class for a handle implementation to move an edge endpoint (source or target port).
 * <p>
 * While dragging, the original edge is hidden by
 * {@link #hideOriginalEdge(com.syvoto.yfiles.input.IInputModeContext, com.syvoto.yfiles.graph.IEdge)}
 * and a dummy edge is shown instead.
 * {@link #unhideOriginalEdge(com.syvoto.yfiles.graph.IEdge,CanvasControl)} restores the graphics of
 * the original edge.
 * </p>
 */
public abstract class EdgeEndMoveHandle implements IHandle, IPoint
{
  /**
   * Initializes a new instance of this class.
   * @param edge the edge to move
   * @param sourceEnd whether to move the edge's source
   * @param graph The graph to return from {@link #getGraph(IInputModeContext)}, may be <code>null</code>.
   */
  protected EdgeEndMoveHandle(IGraph graph, IEdge edge, boolean sourceEnd)
  {
    // The graph may be null; getGraph then falls back to the graph of the context.
    this.graph = graph;
    this.edge = edge;
    this.sourceEnd = sourceEnd;
  }
  /**
   * Whether the source end of the edge is moved.
   */
  private final boolean sourceEnd;

  protected final boolean isSourceEnd() {
    return sourceEnd;
  }

  /**
   * The edge to move.
   */
  private final IEdge edge;

  protected final IEdge getEdge() {
    return edge;
  }

  /**
   * Set only by initializeDrag, and only when a dummy is shown and a canvas exists. In every other
   * case it keeps the value from the previous drag, or stays null.
   */
  private SimpleEdge dummyEdge;

  protected final SimpleEdge getDummyEdge() {
    return dummyEdge;
  }

  /**
   * When false, initializeDrag skips the whole preview block: no dummy, no hiding, no bend
   * adjustment, no orthogonal or snap registration. Only the tracked position changes.
   */
  private boolean showDummyEdge = true;

  /**
   * Gets a value indicating whether to show a drag preview.
   * If this property is set to false only the edge end will be changed but no dummy will be shown during
   * the dragging.
   * This property will be initialized with true.
   * This method returns true, if the dummy edge is visible during the move.
   * If this property is set to false only the edge end will be changed without layout calculations
   * for the dragging or adjacent ports or bends.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isShowingDummyEdge() {
    return showDummyEdge;
  }

  /**
   * Sets a value indicating whether to show a drag preview.
   * If this property is set to false only the edge end will be changed but no dummy will be shown during
   * the dragging.
   * This property will be initialized with true.
   * If this property is set to false only the edge end will be changed without layout calculations
   * for the dragging or adjacent ports or bends.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setShowingDummyEdge(boolean value) {
    showDummyEdge = value;
  }

  /**
   * Set by initializeDrag and cleared again by cancelDrag and dragFinished, so it is non-null only
   * while a drag is running.
   */
  private IInputModeContext inputModeContext;

  protected final IInputModeContext getInputModeContext() {
    return inputModeContext;
  }

  protected final void setInputModeContext(IInputModeContext value) {
    inputModeContext = value;
  }

  protected SimpleEdge createDummyEdge() {
    // Both ports start as null. configureDummy must run before the dummy is rendered, because the
    // visual creator reads the dummy's style.
    return new SimpleEdge(null, null);
  }

  protected void configureDummy(SimpleEdge dummy, IEdge edge) {
    // Each end gets a new SimplePort with the same location parameter, owner and tag. Changes to
    // the dummy's ports therefore never touch the edge's real port objects.
    SimplePort sourcePort = new SimplePort(edge.getSourcePort().getLocationModelParameter(),
        edge.getSourcePort().getOwner());
    sourcePort.setTag(edge.getSourcePort().getTag());
    dummy.setSourcePort(sourcePort);
    SimplePort targetPort = new SimplePort(edge.getTargetPort().getLocationModelParameter(),
        edge.getTargetPort().getOwner());
    targetPort.setTag(edge.getTargetPort().getTag());
    dummy.setTargetPort(targetPort);
    dummy.setBends(edge.getBends());
    dummy.setStyle(edge.getStyle());
    dummy.setTag(edge.getTag());
  }

  protected IVisualCreator createDummyEdgeVisualCreator(SimpleEdge dummy)
  {
  // The dummy argument is not used. The creator reads handle.dummyEdge on every call, so it always
  // draws the handle's current dummy.
  return new EdgeEndMoveHandle.DummyEdgeVisualCreator(this);
}

/**
 * Forwards rendering to the visual creator of the dummy edge's own style renderer.
 */
private static class DummyEdgeVisualCreator implements IVisualCreator {
  private final EdgeEndMoveHandle handle;

  public DummyEdgeVisualCreator(EdgeEndMoveHandle handle) {
    this.handle = handle;
  }

  public final Node createVisual(IRenderContext ctx)
  {
    SimpleEdge dummy = handle.dummyEdge;
    // The creator is fetched again on every call, so a style set on the dummy after the visual was
    // added still takes effect.
    IVisualCreator vc = dummy.getStyle().getRenderer().getVisualCreator(dummy, dummy.getStyle());
    return vc.createVisual(ctx);
  }

  public final Node updateVisual(IRenderContext ctx, Node oldVisual)
  {
    SimpleEdge dummy = handle.dummyEdge;
    IVisualCreator vc = dummy.getStyle().getRenderer().getVisualCreator(dummy, dummy.getStyle());
    return vc.updateVisual(ctx, oldVisual);
  }
}

  /**
   * Holds only the canvas object this handle hid itself. unhideOriginalEdge therefore re-shows
   * nothing it did not hide.
   */
  private ICanvasObject hiddenCanvasObject;

  /**
   * Hides the edge graphics during dragging and removes its selection visual.
   * @param inputModeContext The context the input mode is running within.
   * @param edge The edge to be hidden.
   */
  protected void hideOriginalEdge(IInputModeContext inputModeContext, IEdge edge)
  {
    this.hiddenCanvasObject = null;
    // The GraphModelManager is taken from the context lookup first. If that fails and the canvas
    // is a GraphControl, its manager is used instead.
    GraphModelManager gmm = inputModeContext.lookup(com.syvoto.yfiles.drawing.GraphModelManager.class);
    if (gmm == null) {
      CanvasControl canvas = inputModeContext.getCanvasControl();
      GraphControl graphControl = (canvas instanceof GraphControl ? (GraphControl) canvas : null);
      if (graphControl != null) {
        gmm = graphControl.getGraphModelManager();
      }
    }
    if (gmm != null) {
      ICanvasObject co = gmm.getCanvasObject((IModelItem) edge);
      if (co != null) {
        // An edge visual that is already invisible is left alone and not recorded, so it also
        // stays hidden after the drag.
        if (co.isVisible()) {
          co.setVisible(false);
          this.hiddenCanvasObject = co;
        }
      }
    }
    // remove the selection visual of the edge while dragging
    SelectionInstallationManager selectIm = inputModeContext.lookup(
        com.syvoto.yfiles.model.SelectionInstallationManager.class);
    if (selectIm == null) {
      CanvasControl canvas = inputModeContext.getCanvasControl();
      GraphControl graphControl = (canvas instanceof GraphControl ? (GraphControl) canvas : null);
      if (graphControl != null) {
        selectIm = graphControl.getSelectionInstallationManager();
      }
    }
    if (selectIm != null) {
      // Records whether the edge was selected so unhideOriginalEdge knows whether to add the
      // selection visual back. Without a SelectionInstallationManager the flag is false.
      originalSelected = selectIm.getSelectionModel().isSelected(edge);
      if (originalSelected) {
        selectIm.removeSelection((ILookup) edge);
      }
    } else {
      originalSelected = false;
    }
  }

  /**
   * Restores the graphics of the original edge, that has been hidden by {@link #hideOriginalEdge(IInputModeContext,IEdge)}.
   * <p>
   * You may also override this method to remove a temporary edge visualization.
   * </p>
   */
  protected void unhideOriginalEdge(IEdge edge, CanvasControl canvasControl)
  {
    if (hiddenCanvasObject != null) {
      hiddenCanvasObject.setVisible(true);
      hiddenCanvasObject = null;
    }
    // The flag is always cleared. The selection visual is added back only when the canvas is a
    // GraphControl and the edge is still selected in the selection model at this point.
    if (originalSelected) {
      originalSelected = false;
      GraphControl gc = (canvasControl instanceof com.syvoto.yfiles.canvas.GraphControl ? (GraphControl) canvasControl : null);
      SelectionInstallationManager selectIm = null;
      if (gc != null) {
        selectIm = gc.getSelectionInstallationManager();
      }
      if (selectIm != null) {
        if (selectIm.getSelectionModel().isSelected(edge)) {
          selectIm.addSelection((ILookup) edge);
        }
      }
    }
  }

  /**
   * The dragged position. getX and getY read it only while dragging is true.
   */
  private PointD position = new PointD();

  /**
   * Sets the position of the mouse pointer during dragging.
   * @param position The new position of the mouse pointer during dragging.
   */
  protected void setPosition(PointD position) {
    this.position = position;
  }

  /**
   * Default implementation to return the location of {@link #getEdge()}'s source- or target-port,
   * depending on the value of the handles {@link #isSourceEnd()} property.
   * <p>
   * This method returns the position of the mouse pointer, if {@link #initializeDrag(IInputModeContext)} was called, but
   * neither {@link #cancelDrag(IInputModeContext,PointD)} nor {@link #dragFinished(IInputModeContext,PointD,PointD)} was called.
   * </p>
   */
  public IPoint getLocation() {
    // Returns the handle itself rather than a copy. Callers holding this point see getX and getY
    // switch between the dragged position and the port location as the drag state changes.
    return this;
  }

  private HandleType type = HandleType.INVISIBLE;

  /**
   * The default implementation returns {@link com.syvoto.yfiles.input.HandleType#INVISIBLE}, making the handle
   * an invisible handle.
   */
  public HandleType getType() {
    return type;
  }

  public void setType(HandleType value) {
    this.type = value;
  }

  private ICanvasCursor cursor;

  /**
   * Returns the cursor set by {@link #setCursor(ICanvasCursor)}, <code>null</code> by default.
   */
  public ICanvasCursor getCursor() {
    return cursor;
  }

  public void setCursor(ICanvasCursor value) {
    this.cursor = value;
  }

  private final IGraph graph;

  /**
   * @return The graph passed to the constructor, or else the graph of the context, or <code>null</code>.
   */
  protected IGraph getGraph(IInputModeContext context) {
    // Order of preference: the constructor's graph, then the graph of the context, then null when
    // both are missing.
    if (graph != null) {
      return graph;
    } else if (context != null) {
      return GraphExtensions.getGraph(context);
    }
    return null;
  }

  private boolean dragging;

  public final double getX() {
    // During a drag the coordinates come from the tracked position; otherwise they come from the
    // chosen port's current location.
    if (dragging) {
      return position.x;
    }
    else {
      IPoint location = (sourceEnd ? edge.getSourcePort().getLocation() : edge.getTargetPort().getLocation());
      return location.getX();
    }
  }

  public final double getY() {
    if (dragging) {
      return position.y;
    }
    else {
      IPoint location = (sourceEnd ? edge.getSourcePort().getLocation() : edge.getTargetPort().getLocation());
      return location.getY();
    }
  }

  /**
   * Non-null only while a preview is installed. resetDrag uses it to decide whether to unhide the
   * edge and remove the preview.
   */
  private ICanvasObject dummyCanvasObject;
  private AdjustPortAdjacentBendsContext adjustContext;

  /**
   * Initializes the drag process.
   * <p>
   * If a dummy edge is shown, this method also initializes an {@link AdjustPortAdjacentBendsContext}.
   * </p>
   * @param inputModeContext The context the input mode is running within.
   */
  public void initializeDrag(IInputModeContext inputModeContext) {
    this.inputModeContext = inputModeContext;
    // The position is set to the port location before dragging is turned on, so getLocation
    // reports the same point just before and just after this switch.
    this.position = PointExtensions.toPointD(this.sourceEnd ? edge.getSourcePort().getLocation() : edge.getTargetPort().getLocation());
    dragging = true;
    CanvasControl canvasControl = inputModeContext.getCanvasControl();
    dummyCanvasObject = null;
    adjustContext = null;
    if (showDummyEdge && canvasControl != null) {
      // The dummy is created and configured before its visual is added, because the visual creator
      // reads dummyEdge as soon as it renders.
      dummyEdge = createDummyEdge();
      configureDummy(dummyEdge, edge);
      hideOriginalEdge(inputModeContext, edge);
      dummyCanvasObject = canvasControl.add(createDummyEdgeVisualCreator(dummyEdge), CanvasObjectDescriptor.INSTANCE);
      // The handle itself is passed as the location, so the adjust context follows the position
      // that handleMove updates.
      this.adjustContext = AdjustPortAdjacentBendsContext.initializeOrthogonalEdgeEnd(inputModeContext, this.getLocation(), sourceEnd, edge, false);
      OrthogonalEdgeEditingContext oeec = inputModeContext.lookup(com.syvoto.yfiles.input.OrthogonalEdgeEditingContext.class);
      // The port is locked only while the orthogonal editing context is still in its initializing
      // phase.
      if (oeec != null && oeec.isInitializing()) {
        oeec.lockPortMovement(edge);
      }
      if (oeec == null) {
        // without an orthogonal edge editing context, hand the edge to the registrar if there is one
        com.syvoto.yfiles.input.OrthogonalEdgeEditingContext.EdgeRegistrar registrar = inputModeContext.lookup(
            com.syvoto.yfiles.input.OrthogonalEdgeEditingContext.EdgeRegistrar.class);
        if (registrar != null) {
          registrar.registerEdge(edge);
        }
      }

      Object obj = inputModeContext.lookup(SnapContext.class);
      GraphSnapContext gsc = (obj instanceof GraphSnapContext ? (GraphSnapContext) obj : null);
      if (gsc != null && gsc.isInitializing()) {
        // PointExtensions.toPointD(this) takes a snapshot of the start location, while the handle
        // itself is passed as the live current location.
        gsc.addEdgeEndToBeMoved(new com.syvoto.yfiles.input.EdgeEndMovementInfo(edge, sourceEnd, PointExtensions.toPointD(this), MoveTypes.NON_LINEAR_MOVE, this.getLocation()));
      }
    }
  }

  /**
   * Moves the edge end to the given location. If a dummy edge is shown the final location might be adjusted.
   * @param oldPosition The original position before the drag operation began.
   * @param newPosition The current position during the drag operation.
   * @return whether the location of the handle has changed.
   */
  public boolean handleMove(IInputModeContext inputModeContext, PointD oldPosition, PointD newPosition) {
    // The old location is copied before setPosition, because getLocation is live. Example: the old
    // position is (10,20) and newPosition is (15,20); the copies differ, so the method returns
    // true. The same point twice returns false.
    com.syvoto.yfiles.geometry.PointD oldLocation = new com.syvoto.yfiles.geometry.PointD(this.getLocation());
    this.setPosition(newPosition);
    if (this.adjustContext != null) {
      this.adjustContext.handleMove();
    }
    return com.syvoto.yfiles.geometry.PointD.notEquals(oldLocation, new com.syvoto.yfiles.geometry.PointD(this.getLocation()));
  }

  /**
   * Cancels the drag, restoring the original graphics.
   * @param inputModeContext The context the input mode is running within.
   * @param originalPosition The original position before the drag operation began.
   */
  public void cancelDrag(IInputModeContext inputModeContext, PointD originalPosition) {
    // The position goes back to the original, but resetDrag then turns dragging off, so afterwards
    // getX and getY report the port again.
    this.setPosition(originalPosition);
    if (this.adjustContext != null) {
      this.adjustContext.cancelDrag();
      this.adjustContext = null;
    }
    this.resetDrag(inputModeContext);
    this.inputModeContext = null;
  }

  /**
   * Completes the move operation and cleans up.
   * @param inputModeContext The context the input mode is running within.
   * @param originalLocation The original position before the drag operation began.
   * @param newLocation The final position.
   * @see #setPosition(PointD)
   */
  public void dragFinished(IInputModeContext inputModeContext, PointD originalLocation, PointD newLocation) {
    // newLocation is not applied here; the last position set by handleMove stands. The adjust
    // context is finished before the preview is torn down.
    if (this.adjustContext != null) {
      this.adjustContext.dragFinished();
      this.adjustContext = null;
    }
    this.resetDrag(inputModeContext);
    this.inputModeContext = null;
  }

  /**
   * Clears the temporary rendering.
   */
  private void resetDrag(IInputModeContext inputModeContext) {
    // The edge is unhidden only when initializeDrag installed a preview, so hiding and unhiding
    // always happen as a pair.
    if (dummyCanvasObject != null) {
      this.unhideOriginalEdge(edge, inputModeContext.getCanvasControl());
      dummyCanvasObject.remove();
      dummyCanvasObject = null;
    }
    dragging = false;
  }

  public PointD toPointD()
  {
    // Unlike getLocation, this returns a fixed snapshot of the current coordinates.
    return PointExtensions.toPointD(this);
  }

  /**
   * Whether the edge was selected when it was hidden, so that its selection visual is restored afterwards.
   */
  private boolean originalSelected;
}
