package com.syvoto.yfiles.input;

import com.syvoto.yfiles.graph.Dependencies;
import com.syvoto.yfiles.graph.IEdge;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps orthogonally edited edges orthogonal while a drag changes them. A drag tells the context
 * about its phases ({@link #initializeDrag}, {@link #dragInitialized()}, {@link #dragFinished()} or
 * {@link #cancelDrag()}); the per-edge questions go to the edge's {@link IOrthogonalEdgeHelper}.
 */
public class OrthogonalEdgeEditingContext {
  private boolean orthogonalEdgeEditingEnabled = true;
  private boolean initializing;
  private boolean initialized;
  private IInputModeContext currentInputModeContext;
  private final Set<IEdge> lockedEdges = new HashSet<IEdge>();

  public OrthogonalEdgeEditingContext() {
  }

  /**
   * Whether edges are edited orthogonally; <code>true</code> by default.
   */
  public final boolean isOrthogonalEdgeEditingEnabled() {
    return orthogonalEdgeEditingEnabled;
  }

  /**
   * Whether a drag has started and its parts are still registering.
   */
  public final boolean isInitializing() {
    return initializing;
  }

  /**
   * Whether a drag has been initialized and is running.
   */
  public final boolean isInitialized() {
    return initialized;
  }

  /**
   * Starts a drag in the given context.
   */
  public void initializeDrag(IInputModeContext context) {
    currentInputModeContext = context;
    lockedEdges.clear();
    initializing = true;
    initialized = false;
  }

  /**
   * Ends the initialization of the current drag.
   */
  public void dragInitialized() {
    initializing = false;
    initialized = true;
  }

  /**
   * Ends the current drag.
   */
  public void dragFinished() {
    reset();
  }

  /**
   * Ends the current drag without a result.
   */
  public void cancelDrag() {
    reset();
  }

  private void reset() {
    initializing = false;
    initialized = false;
    currentInputModeContext = null;
    lockedEdges.clear();
  }

  /**
   * Keeps the ports of the edge in place for the rest of the drag: their segments are not moved to
   * keep the edge orthogonal.
   */
  public final void lockPortMovement(IEdge edge) {
    lockedEdges.add(edge);
  }

  /**
   * Whether the end of the edge at its source (or target) port may be moved to keep the edge
   * orthogonal.
   */
  public boolean canBeMoved(IEdge edge, boolean sourceEnd) {
    return !lockedEdges.contains(edge) && getOrthogonalEdgeHelper(edge).canBeMoved(currentInputModeContext, edge, sourceEnd);
  }

  /**
   * Returns the orientation of the segment with the given index: segment 0 starts at the source
   * port.
   */
  public SegmentOrientation getSegmentOrientation(IEdge edge, int segmentIndex) {
    return getOrthogonalEdgeHelper(edge).getSegmentOrientation(currentInputModeContext, edge, segmentIndex);
  }

  /**
   * Whether orthogonal editing is enabled and the edge's helper edits it orthogonally.
   */
  public boolean isOrthogonallyEditedEdge(IInputModeContext context, IEdge edge) {
    return orthogonalEdgeEditingEnabled && getOrthogonalEdgeHelper(edge).isOrthogonallyEdited(context, edge);
  }

  /**
   * The helper of the edge: the one in its lookup, else the shared one.
   */
  protected IOrthogonalEdgeHelper getOrthogonalEdgeHelper(IEdge edge) {
    IOrthogonalEdgeHelper helper = edge.lookup(IOrthogonalEdgeHelper.class);
    if (helper == null) {
      helper = Dependencies.getInstance().getOrthogonalEdgeHelperInstance();
    }
    return helper != null ? helper : OrthogonalEdgeHelper.instance;
  }

  /**
   * Takes the edges that a gesture changes when no orthogonal edge editing context is present.
   */
  public interface EdgeRegistrar {
    /**
     * Registers an edge that the current gesture changes.
     */
    void registerEdge(IEdge edge);
  }
}
