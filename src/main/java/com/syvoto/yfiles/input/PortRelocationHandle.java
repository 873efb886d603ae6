/*
 * Implements the drag handle for one end of an edge: it shows the port candidates the end may
 * connect to, snaps the end to the nearest valid one, and on release rebuilds the edge with a port
 * created from that candidate. initializeDrag gathers the candidates once per gesture. handleMove
 * then finds the port owner under the mouse, shows that owner's usable candidates, and picks the
 * closest one within the snap distance. setClosestCandidate moves the handle, the dummy edge end
 * and the owner highlight to match. dragFinished either hands the chosen candidate to setPort or
 * cancels the drag when none was chosen. Visuals and the highlight are removed on both finish and
 * cancel.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.Bridge;
import com.syvoto.util.CollectionExtensions;
import com.syvoto.util.EmptyEnumerable;
import com.syvoto.util.Enumerator;
import com.syvoto.util.ILookup;
import com.syvoto.util.ObjectExtensions;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.CanvasCursor;
import com.syvoto.yfiles.canvas.ICanvasCursor;
import com.syvoto.yfiles.canvas.ICanvasObject;
import com.syvoto.yfiles.canvas.ICanvasObjectDescriptor;
import com.syvoto.yfiles.drawing.AnchoredPortLocationModel;
import com.syvoto.yfiles.drawing.IHitTestEnumerator;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.DefaultPortCandidateDescriptor;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortOwner;
import com.syvoto.yfiles.graph.SimpleEdge;
import com.syvoto.yfiles.graph.SimpleNode;
import com.syvoto.yfiles.graph.SimplePort;
import com.syvoto.yfiles.model.HighlightInstallationManager;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.system.PointExtensions;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Subclasses {@link EdgeEndMoveHandle} to implement a
 * move handle for an edge end that provides visual feedback during
 * dragging and changes the edge's port if the gesture finishes.
 */
public class PortRelocationHandle extends EdgeEndMoveHandle
{
  /**
   * Visuals currently added to the canvas for the shown candidates; removeCanvasObjects removes
   * every one of them and empties the list, so each call to addCanvasObjects adds to whatever is
   * still shown.
   */
  private final ArrayList<ICanvasObject> canvasObjects=new ArrayList<ICanvasObject>();
  private ICanvasObjectDescriptor portCandidateDescriptor;
  private Iterable<IPortCandidate> portCandidates;
  private ICanvasCursor dragCursor= CanvasCursor.getHand();
  private HandleType handleType=HandleType.MOVE;
  private boolean existingPortAddingEnabled=true;
  private boolean showingHitPortOwnerCandidatesOnlyEnabled=true;
  private IPortOwner hitPortOwner;
  /**
   * Candidates of hitPortOwner that passed the owner and cycle filter in handleMove; recreated
   * empty at each drag start and rebuilt whenever the hit owner changes.
   */
  private Collection<IPortCandidate> validCandidates;
  private double maximumSnapDistance=50.0d;
  private boolean edgeToEdgeConnectionsEnabled;
  private boolean cyclicPortDependenciesEnabled;
  /**
   * Scratch port reused to compute where a candidate would lie: its owner and location parameter
   * are overwritten before each getLocation call, so no real port has to be created just to
   * measure a distance.
   */
  private final SimplePort candidatePort= new SimplePort(AnchoredPortLocationModel.INSTANCE.createParameter(PointD.getOrigin()),
      new SimpleNode()
  );
  /**
   * Only one of the two hit testers is non-null during a drag, chosen by the edge-to-edge setting
   * in initializeDrag, and handleMove tests whichever is set.
   */
  private IHitTestEnumerator<IModelItem> modelItemHitTester;
  private IHitTestEnumerator<INode> nodeHitTester;
  private IPortCandidate closestCandidate;
  private boolean portCandidateResolvingEnabled;
  private IEventRecognizer portCandidateResolutionRecognizer;

  /**
   * Creates a new instance with the given graph and edge.
   * @param canvas The graph of the edge.
   * @param edge The edge for which the handle is meant.
   * @param sourceEnd Whether the source side of the edge is concerned.
   */
  public PortRelocationHandle(IGraph canvas, IEdge edge,boolean sourceEnd) {
    super( canvas, edge, sourceEnd );
    // Defaults: dynamic candidates are resolved while shift is held, and edges may serve as port
    // owners.
    setPortCandidateResolutionRecognizer(KeyEvents.SHIFT_PRESSED);
    setPortCandidateResolvingEnabled(true);
    setEdgeToEdgeConnectionsEnabled(true);
  }

  /**
   * Specifies whether only the <b>owner</b> of a candidate at the current mouse position should be
   * considered when showing candidates.
   * <p>
   * If this is <code>true</code>, only the candidates of the <b>owner</b> hit at the
   * current mouse position are shown. The shown candidates
   * are recalculated if the mouse moves over another owner.
   * </p>
   * <p>
   * Setting this property to <code>false</code> shows
   * all port candidates of all owners at the beginning of a drag operation.
   * </p>
   */
  public final boolean isShowingHitPortOwnerCandidatesOnlyEnabled() {
    return showingHitPortOwnerCandidatesOnlyEnabled;
  }

  /**
   * Specifies whether only the <b>owner</b> of a candidate at the current mouse position should be
   * considered when showing candidates.
   * @see #isShowingHitPortOwnerCandidatesOnlyEnabled()
   */
  public final void setShowingHitPortOwnerCandidatesOnlyEnabled(boolean value) {
    showingHitPortOwnerCandidatesOnlyEnabled = value;
  }

  /**
   * Creates an {@link ICanvasObjectDescriptor} for the port candidates
   * that are added to the canvas.
   */
  protected ICanvasObjectDescriptor createPortCandidateDescriptor() {
    return new DefaultPortCandidateDescriptor();
  }

  /**
   * Gets the maximum distance between the current mouse position
   * and a candidate's position for the candidate to be considered
   * for potential dropping.
   */
  public final double getMaximumSnapDistance() {
    return maximumSnapDistance;
  }

  /**
   * Sets the maximum distance between the current mouse position
   * and a candidate's position for the candidate to be considered
   * for potential dropping.
   */
  public final void setMaximumSnapDistance(double value) {
    maximumSnapDistance = value;
  }

  /**
   * Configures the behaviour of the dummy edge.
   */
  @Override
  protected void configureDummy(SimpleEdge dummyEdge, IEdge edge) {
    super.configureDummy(dummyEdge, edge);
    // Ties the dragged end of the dummy edge to the handle location through a dynamic anchored
    // parameter, rather than leaving it on the original port.
    if(isSourceEnd()) {
      ((SimplePort)dummyEdge.getSourcePort()).setLocationModelParameter(AnchoredPortLocationModel.INSTANCE.createDynamicParameter(getLocation()));
    } else {
      ((SimplePort)dummyEdge.getTargetPort()).setLocationModelParameter(AnchoredPortLocationModel.INSTANCE.createDynamicParameter(getLocation()));
    }
  }

  /**
   * Sets the specified {@link IPortCandidate} to the
   * specified end of the {@link SimpleEdge}.
   * The end of the <code>edge</code> is specified by the
   * <code>isSourceEnd</code> parameter.
   * @param edge The edge which end should be set.
   * @param isSourceEnd Whether the source end should be set.
   * If <code>false</code>, the target end is set.
   * @param candidate The port candidate.
   */
  protected void setToPortCandidate(SimpleEdge edge, boolean isSourceEnd, IPortCandidate candidate) {
    // Only the port object at the chosen end is changed in place, by taking over the candidate's
    // owner and location parameter; the cast assumes the dummy edge's ports are SimplePort
    // instances.
    SimplePort port;
    if (isSourceEnd) {
      port = (SimplePort)edge.getSourcePort();
    } else {
      port = (SimplePort)edge.getTargetPort();
    }
    port.setOwner(candidate.getOwner());
    port.setLocationModelParameter(candidate.getLocationModelParameter());
  }

  /**
   * Gets whether edge-to-edge connections are allowed.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isEdgeToEdgeConnectionsEnabled() {
    return edgeToEdgeConnectionsEnabled;
  }

  /**
   * Sets whether edge-to-edge connections are allowed.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setEdgeToEdgeConnectionsEnabled(boolean value) {
    edgeToEdgeConnectionsEnabled = value;
  }

  /**
   * Gets whether cyclic self-dependent port relocations are allowed.
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isCyclicPortDependenciesEnabled() {
    return cyclicPortDependenciesEnabled;
  }

  /**
   * Sets whether cyclic self-dependent port relocations are allowed.
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setCyclicPortDependenciesEnabled(boolean value) {
    cyclicPortDependenciesEnabled = value;
  }

  /**
   * Gets whether a {@link DefaultPortCandidate} for the edge's current port is
   * added to the list of port candidates, if it is not contained in that list.
   * <p>
   * A {@link DefaultPortCandidate} for the edge's current port is only added in case it has not been
   * contained in the list of candidates fetched from the registered {@link IEdgePortCandidateProvider}.
   * </p>
   */
  public final boolean isExistingPortAddingEnabled() {
    return existingPortAddingEnabled;
  }

  /**
   * Sets whether a {@link DefaultPortCandidate} for the edge's current port is
   * added to the list of port candidates, if it is not contained in that list.
   * @see #isExistingPortAddingEnabled()
   */
  public final void setExistingPortAddingEnabled(boolean value) {
    existingPortAddingEnabled = value;
  }

  @Override
  public HandleType getType() {
    return handleType;
  }

  @Override
  public void setType(HandleType type) {
    this.handleType = type;
  }

  @Override
  public ICanvasCursor getCursor() {
    return dragCursor;
  }

  @Override
  public void setCursor(ICanvasCursor cursor) {
    this.dragCursor = cursor;
  }

  private ICanvasObjectDescriptor getPortCandidateDescriptor() {
    // Created lazily on first use and then reused, so an overridden createPortCandidateDescriptor
    // runs at most once per handle.
    return portCandidateDescriptor != null ? portCandidateDescriptor : (portCandidateDescriptor = createPortCandidateDescriptor());
  }

  @Override
  public void initializeDrag(IInputModeContext context) {
    // When edges may own ports, general model items are hit tested so that edges can be found;
    // otherwise only nodes are.
    if(isEdgeToEdgeConnectionsEnabled()) {
      modelItemHitTester = context.lookup(IHitTestEnumerator.class);
      nodeHitTester = null;
    } else {
      modelItemHitTester = null;
      nodeHitTester = context.lookup(IHitTestEnumerator.class);
    }
    // Clears the state left over from the previous gesture, since one handle instance can serve
    // several drags.
    hitPortOwner = null;
    validCandidates = new ArrayList<IPortCandidate>();
    closestCandidate = null;
    // Candidates are fetched once here and reused for every move, so candidates that would change
    // during the drag are not picked up.
    portCandidates = getPortCandidates(context, getEdge(), isSourceEnd());
    final CanvasControl canvas = context.getCanvasControl();
    super.initializeDrag(context);
    // In unrestricted mode all candidates are shown for the whole drag and handleMove never
    // changes the visuals.
    if(!showingHitPortOwnerCandidatesOnlyEnabled) {
      // in case the restricted behavior is disabled we
      // add all port candidates immediately
      addCanvasObjects(canvas, portCandidates);
    }
    // Resetting with null clears any leftover highlight and puts the dummy end back on the
    // original owner at the handle location.
    setClosestCandidate(null);
  }

  /**
   * Adds all given port candidates to the underlying canvas.
   * @param canvas the underlying canvas
   * @param portCandidates the portCandidates to add
   */
  private void addCanvasObjects(final CanvasControl canvas, Iterable<IPortCandidate> portCandidates) {
    // Nothing is drawn while the handle has no input mode context; the returned canvas objects are
    // kept so they can be removed later.
    if (getInputModeContext() != null) {
      for (IPortCandidate targetPortCandidate : portCandidates) {
        canvasObjects.add(canvas.add(targetPortCandidate, getPortCandidateDescriptor()));
      }
    }
  }

  /**
   * Creates the port candidates for the specified end of the specified {@link IEdge}.
   * This method is called at the beginning of each drag gesture.
   * <p>
   * Port candidates are only created, if during the {@link #initializeDrag(IInputModeContext)}
   * call an {@link IEdgePortCandidateProvider} instance can be found via
   * {@link IEdge#lookup(Class)}. In addition if
   * {@link #isExistingPortAddingEnabled()} is <code>true</code>,
   * {@link #createExistingPortCandidate(IPort)} is called to create a candidate for
   * the edge's old port if necessary.
   * </p>
   * @param context the context to retrieve optional additional information from
   * @param isSourceEnd Whether the source side of the edge is concerned.
   * @param edge the edge to create candidates for
   * @return the created candidates
   * @see #createExistingPortCandidate(IPort)
   */
  protected Iterable<IPortCandidate> getPortCandidates(
      IInputModeContext context,
      IEdge edge,
      boolean isSourceEnd) {
    Iterable<IPortCandidate> portCandidates;
    // Without a provider on the edge or a graph in the context, the list is empty and can contain
    // at most the existing-port candidate added below.
    IEdgePortCandidateProvider epcp = edge.lookup(IEdgePortCandidateProvider.class);
    IGraph graph = getGraph(context);
    if(epcp != null && graph != null) {
      if(isSourceEnd) {
        portCandidates = epcp.getSourcePortCandidates(context);
      } else {
        portCandidates = epcp.getTargetPortCandidates(context);
      }
    } else {
      portCandidates = EmptyEnumerable.getInstance();
    }
    // The current port counts as present only if a candidate has that exact instance and VALID
    // validity; a DYNAMIC or INVALID candidate for it still causes a new candidate to be added.
    if(existingPortAddingEnabled) {
      IPort port = isSourceEnd ? edge.getSourcePort() : edge.getTargetPort();
      for (IPortCandidate candidate : portCandidates) {
        if(candidate.getInstance() == port && PortCandidateValidity.VALID.equals(candidate.getValidity())) {
          // the port is already contained in the portCandidates
          return portCandidates;
        }
      }
      // The existing-port candidate is placed first, so when distances tie it wins in
      // getClosestCandidate, which replaces its result only on a strictly smaller distance.
      ArrayList<IPortCandidate> candidates = new ArrayList<IPortCandidate>();
      IPortCandidate pc = createExistingPortCandidate(port);
      if(pc != null) {
        candidates.add(pc);
      }
      CollectionExtensions.addAll(candidates, portCandidates);
      return candidates;
    }
    return portCandidates;
  }

  /**
   * Creates a candidate for the edge's current port, i.e., the old port at the drag start.
   * <p>
   * When {@link #isExistingPortAddingEnabled()} is <code>true</code> and the edge's current port
   * is not contained in the collection of available port candidates determined from the
   * {@link IEdgePortCandidateProvider} registered to the edge, the result of
   * this method is added to these candidates.
   * This allows the user to change from some other port back to the edge's current port.
   * </p>
   * <p>
   * The default implementation creates a new {@link DefaultPortCandidate} for the given
   * port instance.
   * </p>
   * @param port the edge's current port, i.e., the old port at the drag start
   * @return the created candidate or <code>null</code> if no such candidate is possible
   * @see #getPortCandidates(IInputModeContext, IEdge, boolean)
   * @see #isExistingPortAddingEnabled()
   */
  protected IPortCandidate createExistingPortCandidate(IPort port) {
    return new DefaultPortCandidate(port);
  }

  @Override
  public boolean handleMove(IInputModeContext context, PointD oldLocation, PointD newLocation) {
    IPortCandidate prevCandidate = null;
    // Hit testing runs only in restricted mode; in unrestricted mode the closest candidate is
    // searched among all candidates.
    if(showingHitPortOwnerCandidatesOnlyEnabled) {
      IPortOwner hitOwner = null;
      if(modelItemHitTester != null) {
        // Takes the first hit item that can own ports, skipping hits such as labels or bends.
        Enumerator en = Bridge.wrapIterator(CollectionExtensions.getEnumerator(
            AbstractInputMode.enumerateHits(modelItemHitTester,(newLocation.clone()),context)));
        while(en.moveNext()){
          final Object item = en.current();
          if(item instanceof IPortOwner) {
            hitOwner = (IPortOwner)item;
            break;
          }
        }
      } else if(nodeHitTester != null) {
        Enumerator en = Bridge.wrapIterator(CollectionExtensions.getEnumerator(
            AbstractInputMode.enumerateHits(nodeHitTester,(newLocation.clone()),context)));
        // Node hits are taken as owners directly and only the first hit counts.
        if (en.moveNext()) {
          hitOwner = (IPortOwner)en.current();
        }
      }
      // Visuals are rebuilt only when the owner under the mouse changes, so moves within one owner
      // keep the shown candidates. When nothing is hit, hitPortOwner becomes null and only
      // candidates with a null owner remain.
      if(hitPortOwner != hitOwner) {
        removeCanvasObjects();
        hitPortOwner = hitOwner;
        validCandidates.clear();
        for(IPortCandidate portCandidate : portCandidates) {
          if(portCandidate.getOwner() == hitPortOwner) {
            // Edge-owned candidates that are not INVALID are dropped if either port of the owning
            // edge depends on the dragged edge, unless cycles are allowed. All other candidates of
            // the owner, including INVALID ones, are shown; getClosestCandidate still selects only
            // VALID ones.
            if(portCandidate.getOwner() instanceof IEdge && !PortCandidateValidity.INVALID.equals(portCandidate.getValidity())) {
              if(!isCyclicPortDependenciesEnabled()) {
                // check if not going to create a edge port cycle
                IEdge targetEdge = (IEdge)portCandidate.getOwner();
                if(!(GraphExtensions.portDependsOnOwner(targetEdge.getSourcePort(),getEdge()) ||
                    GraphExtensions.portDependsOnOwner(targetEdge.getTargetPort(),getEdge()))) {
                  validCandidates.add(portCandidate);
                }
              } else {
                validCandidates.add(portCandidate);
              }
            } else {
              validCandidates.add(portCandidate);
            }
          }
        }
        addCanvasObjects(context.getCanvasControl(), validCandidates);
      }
    }
    // setClosestCandidate runs only when the choice changes, which avoids redundant highlight and
    // dummy-edge updates on every move.
    prevCandidate = currentClosestCandidate();
    IPortCandidate current = getClosestCandidate(context, (newLocation.clone()), (showingHitPortOwnerCandidatesOnlyEnabled) ? validCandidates : portCandidates);
    if(!ObjectExtensions.equals(current , prevCandidate)) {
      setClosestCandidate(current);
    }
    // With a candidate chosen, the mouse location is replaced by this handle's own position, which
    // setClosestCandidate has already moved onto the candidate, so the end snaps there.
    if(current != null ) {
      newLocation = PointExtensions.toPointD(this);
    }
    return super.handleMove(context, oldLocation, (newLocation.clone()));
  }

  /**
   * Sets the currently closest {@link IPortCandidate}.
   * Updates the highlight and, if shown, the dummy edge accordingly.
   */
  protected void setClosestCandidate(IPortCandidate value) {
    // The highlight is updated first, and the descriptor's current candidate is updated with it,
    // before the new value is stored.
    updateHighlight(value);
    closestCandidate = value;
    if( value != null) {
      if( isShowingDummyEdge() && getDummyEdge() != null) {
        setToPortCandidate(getDummyEdge(), isSourceEnd(), value);
      }
      // The handle is moved to the candidate's actual location, computed through the scratch port.
      candidatePort.setOwner(value.getOwner());
      candidatePort.setLocationModelParameter(value.getLocationModelParameter());
      setPosition(PointExtensions.toPointD(candidatePort.getLocation()));
    } else if(isShowingDummyEdge() && getDummyEdge() != null) {
      // With no candidate, the dummy end goes back to the edge's original owner at the handle
      // location, so the preview follows the mouse again.
      DefaultPortCandidate candidate = new DefaultPortCandidate(
          isSourceEnd() ? getEdge().getSourcePort().getOwner() :
              getEdge().getTargetPort().getOwner(),
      AnchoredPortLocationModel.INSTANCE.createDynamicParameter(getLocation())
      );
      setToPortCandidate(getDummyEdge(), isSourceEnd(), candidate);
    }
  }

  private void updateHighlight(IPortCandidate newValue) {
    // The new value is recorded in the descriptor even when there is no context or the value is
    // unchanged; the highlight update below needs both a context and a real change.
    IPortCandidate oldValue = ((DefaultPortCandidateDescriptor)getPortCandidateDescriptor()).currentPortCandidate;
    ((DefaultPortCandidateDescriptor)getPortCandidateDescriptor()).currentPortCandidate = newValue;
    if (getInputModeContext() != null && !ObjectExtensions.equals(oldValue, newValue)) {
      HighlightInstallationManager him = getInputModeContext().lookup(HighlightInstallationManager.class);
      if (him != null) {
        // When both candidates share an owner the highlight stays as it is; otherwise the old
        // owner's highlight is replaced by the new one's. Owners are cast to ILookup for the
        // highlight manager.
        if (oldValue != null && newValue != null) {
          if (oldValue.getOwner() != newValue.getOwner()) {
            him.removeHighlight(oldValue.getOwner());
            him.addHighlight(newValue.getOwner());
          }
        } else {
          if (oldValue != null) {
            him.removeHighlight(oldValue.getOwner());
          }
          if (newValue != null) {
            him.addHighlight(newValue.getOwner());
          }
        }
      }
    }
  }

  private IPortCandidate currentClosestCandidate() {
    return closestCandidate;
  }

  @Override
  public void cancelDrag(IInputModeContext context, PointD originalLocation) {
    // Visuals and highlight are removed before the base class restores the original state.
    removeCanvasObjects();
    updateHighlight(null);
    super.cancelDrag(context, originalLocation);
  }

  @Override
  public void dragFinished(IInputModeContext context, PointD oldLocation, PointD newLocation) {
    // The chosen candidate is read before cleanup, and it alone decides whether the port changes.
    IPortCandidate candidate = closestCandidate;
    removeCanvasObjects();
    updateHighlight(null);
    if(candidate != null) {
      // The base class finishes its drag first, and only then is the real port replaced through
      // setPort.
      super.dragFinished(context, (oldLocation.clone()), (newLocation.clone()));
      // set the new port
      setPort(context, getEdge(), isSourceEnd(), candidate, newLocation);
    } else {
      // this cancels the drag without changing anything
      // in case there is no valid candidate
      super.cancelDrag(context, (oldLocation.clone()));
    }
  }

  /**
   * Sets relocated port to the edge.
   * By default the port created by {@link #getPort(IInputModeContext, IPortCandidate, PointD)}
   * is set as port on the specified end,
   * i.e., <code>isSourceEnd</code> determines whether the source or target port is set.
   *
   * @param context the context to retrieve optional additional information from
   * @param edge the edge for which the port should be exchanged
   * @param isSourceEnd whether the source or target port is addressed
   * @param candidate the port candidate to create a new port from
   * @param newLocation the new location for the edge end
   */
  protected void setPort(IInputModeContext context, IEdge edge, boolean isSourceEnd, IPortCandidate candidate,PointD newLocation) {
    if(isSourceEnd) {
      // Only the dragged end gets a new port; the other end keeps its current port.
      setPorts(context, edge, getPort(context, candidate, newLocation), edge.getTargetPort());
    } else {
      setPorts(context, edge, edge.getSourcePort(), getPort(context, candidate, newLocation));
    }
  }

  /**
   * Creates a port from the given candidate.
   * @param context The context to retrieve optional additional information from.
   * @param candidate The port candidate to create a new port from.
   * @param newLocation The new location for the edge end.
   * @return  A new port instance based on the given candidate.
   */
  protected IPort getPort(IInputModeContext context, IPortCandidate candidate, PointD newLocation) {
    return candidate.createInstance(context);
  }

  /**
   * Calls {@link IGraph#setPorts(IEdge,IPort,IPort)} for the
   * given data.
   */
  protected void setPorts(IInputModeContext context, IEdge edge, IPort sourcePort, IPort targetPort) {
    IGraph graph = getGraph(context);
    // Without a graph in the context the edge is left unchanged.
    if (graph != null){
      graph.setPorts(edge, sourcePort, targetPort);
    }
  }

  private void removeCanvasObjects() {
    for (ICanvasObject obj : canvasObjects) {
      obj.remove();
    }
    canvasObjects.clear();
  }

  /**
   * Gets the currently closest port candidate.
   * <p>
   * The default implementation traverses the collection of given candidates and
   * returns the candidate which is closest to the given <code>location</code>.
   * Only candidates whose distance in screen coordinates is less than the
   * {@link #getMaximumSnapDistance() maximum snap distance} are considered.
   * </p>
   * <p>
   * In addition, the
   * {@link #resolveCandidate(IInputModeContext, IPortCandidate, PointD)}
   * method is consulted to resolve candidates of the hit owner with {@link PortCandidateValidity#DYNAMIC dynamic
   * validity} to a more concrete candidate.
   * </p>
   * <p>
   * If no candidate is found, the method returns <code>null</code>.
   * </p>
   * @param context The context to retrieve optional additional information from.
   * @param location The current mouse location in canvas coordinate.
   * @param candidates The candidates to traverse.
   * @return  A port candidate for the specified mouse location or <code>null</code>.
   */
  protected IPortCandidate getClosestCandidate(IInputModeContext context,PointD location,Iterable<IPortCandidate> candidates) {
    IPortCandidate result = null;
    double minDistance = Double.MAX_VALUE;
    // The snap distance is given in screen pixels and converted to world units. For example, 50 at
    // zoom 2 gives 25 world units, which squared is 625; squared distances are compared, so no
    // square roots are needed.
    double zoom = context.getCanvasControl() != null ? context.getCanvasControl().getZoom() : 1.0d;
    double maximumDistance = maximumSnapDistance / zoom;
    maximumDistance *= maximumDistance;

    boolean resolutionEnabled = isPortCandidateResolutionEnabled(context);

    for (IPortCandidate tempCandidate : candidates) {

      IPortCandidate candidate = tempCandidate;
      // Edge-owned candidates are skipped entirely when edge-to-edge connections are off, and also
      // when connecting would make the edge depend on itself.
      if(!isEdgeToEdgeConnectionsEnabled() && candidate.getOwner() instanceof IEdge) {
        // create connections to edges is not allowed
        continue;
      }
      if(isEdgeToEdgeConnectionsEnabled() && !isCyclicPortDependenciesEnabled() && candidate.getOwner() instanceof IEdge) {
        // check if not going to create a edge port cycle
        IEdge targetEdge = (IEdge)candidate.getOwner();
        if(GraphExtensions.portDependsOnOwner(targetEdge.getSourcePort(),getEdge()) ||
            GraphExtensions.portDependsOnOwner(targetEdge.getTargetPort(),getEdge())) {
          continue;
        }
      }

      // Dynamic candidates are resolved only under the resolution gesture and only for the owner
      // under the mouse; hitPortOwner changes only in restricted mode, so other candidates stay
      // dynamic and are never picked.
      if(PortCandidateValidity.DYNAMIC.equals(candidate.getValidity()) && resolutionEnabled) {
        if(hitPortOwner == candidate.getOwner()) {
          // try to resolve the candidate
          candidate = resolveCandidate(context, candidate, (location.clone()));
        }
      }
      // Only VALID candidates qualify, and each one's location is measured through the scratch
      // port. A candidate wins only if it is strictly nearer than the best so far and strictly
      // inside the snap radius.
      if(PortCandidateValidity.VALID.equals(candidate.getValidity())) {
        candidatePort.setOwner(candidate.getOwner());
        candidatePort.setLocationModelParameter(candidate.getLocationModelParameter());
        double distance = PointD.subtract(location, PointExtensions.toPointD(candidatePort.getLocation())).getSquaredVectorLength();
        if(distance < minDistance && distance < maximumDistance) {
          minDistance = distance;
          result = candidate;
        }
      }
    }

    return result;
  }

  /**
   * Resolves dynamic port candidates under the current mouse position.
   * This operates on the users request since it can be more expensive than simple
   * hit tests on the models.
   * <p>
   * The default implementation calls
   * {@link IPortCandidate#getPortCandidateAt(IInputModeContext,PointD)} and
   * returns its result.
   * </p>
   * @param context The context to retrieve optional additional information from
   * @param candidate The candidate to resolve.
   * @param location The current mouse location in canvas coordinates.
   * @return The resolved candidate.
   */
  protected IPortCandidate resolveCandidate(IInputModeContext context, IPortCandidate candidate, PointD location) {
    return candidate.getPortCandidateAt(context, location);
  }

  /**
   * Specifies whether dynamic port candidates should be resolved while dragging.
   *
   * <p>
   * Some {@link IPortCandidate}s provide a more generic candidate instance that
   * needs to be resolved using {@link IPortCandidate#getPortCandidateAt(IInputModeContext, com.syvoto.yfiles.geometry.PointD)}
   * since they are expensive to evaluate.
   * </p>
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isPortCandidateResolvingEnabled() {
    return portCandidateResolvingEnabled;
  }

  /**
   * Specifies whether dynamic port candidates should be resolved while dragging.
   * @see #isPortCandidateResolvingEnabled()
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setPortCandidateResolvingEnabled(boolean value) {
    portCandidateResolvingEnabled = value;
  }

  /**
   * Specifies when a dynamic port candidate should be resolved.
   *
   * <p>
   * Since some {@link IPortCandidate}s may be more expensive to resolve
   * than others, <i>dynamic</i> {@link IPortCandidate#getValidity() validity}
   * {@link IPortCandidate port candidates} should only be resolved when this
   * recognizer recognizes the last mouse event. By default, a pressed shift key
   * is recognized, however, other recognizers can be used as well.
   * </p>
   */
  public final IEventRecognizer getPortCandidateResolutionRecognizer() {
    return portCandidateResolutionRecognizer;
  }

  /**
   * Specifies when a dynamic port candidate should be resolved.
   * @see #getPortCandidateResolutionRecognizer()
   */
  public final void setPortCandidateResolutionRecognizer(IEventRecognizer value) {
    portCandidateResolutionRecognizer = value;
  }

  /**
   * Evaluates whether port candidate resolution should currently take place.
   *
   * <p>
   * This method evaluates the {@link #getPortCandidateResolutionRecognizer() resolution recognizer}
   * against the last mouse event of the parent {@link HandleInputMode} and checks that this handle
   * is the current handle.
   * </p>
   * @param context The context to retrieve optional additional information from.
   */
  protected boolean isPortCandidateResolutionEnabled(IInputModeContext context) {
    if(!(context.getParentInputMode() instanceof HandleInputMode)) {
      return false;
    }
    HandleInputMode ihim = (HandleInputMode)context.getParentInputMode();
    // Resolution needs a last mouse event that the recognizer accepts, and the active handle of
    // the parent mode must sit at exactly this handle's location, which is how this handle is
    // identified as the one being dragged.
    return isPortCandidateResolvingEnabled() && ihim.getLastMouse2DEvent() != null &&
        getPortCandidateResolutionRecognizer().isRecognized(this, ihim.getLastMouse2DEvent()) &&
        ihim.getCurrentHandle() != null && PointD.equals(PointExtensions.toPointD(ihim.getCurrentHandle().getLocation()), PointExtensions.toPointD(getLocation()));
  }
}
