/*
 * Creates bends on edges when the inherited edge-drag gesture drags a segment. For each drag,
 * dragSegment evaluates the split recognizer and exposes the result through
 * isOrthogonalSegmentSplittingEnabled only while createBend runs. createBend may return a bend
 * already under the location, looked up through the edge's IBendSelectionTester. Otherwise it asks
 * the edge's IBendCreator and turns the returned index into a bend. Any non-null result is
 * reported to bend-created listeners.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.EventHandler;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.model.ItemEventArgs;

/**
 * An {@link AbstractEdgeDragInputMode} that creates a bend on the dragged edge segment.
 * The bend is created by the {@link IBendCreator} found in the edge's lookup; optionally an existing bend at the
 * location is returned instead.
 */
public class CreateBendInputMode extends AbstractEdgeDragInputMode {
  /**
   * Read by bend creators during createBend; it is false at all other times because dragSegment
   * resets it.
   */
  private boolean orthogonalSegmentSplittingEnabled;

  /**
   * Listener chain for created bends; null while no listener is registered.
   */
  private EventHandler.Delegate<ItemEventArgs<IBend>> bendCreatedDelegate;

  /**
   * Event that occurs when a new bend is created
   * @param value the event listener to add
   */
  public final void addBendCreatedListener(EventHandler<ItemEventArgs<IBend>> value) {
    bendCreatedDelegate = AbstractDelegate.combine(bendCreatedDelegate, EventHandler.Delegate.create(value));
  }

  public final void removeBendCreatedListener(EventHandler<ItemEventArgs<IBend>> value) {
    bendCreatedDelegate = AbstractDelegate.remove(bendCreatedDelegate, EventHandler.Delegate.create(value));
  }


  /**
   * Initializes a new instance of the {@link CreateBendInputMode} class.
   */
  public CreateBendInputMode() {
    this(null);
  }

  /**
   * Initializes a new instance of the {@link CreateBendInputMode} class.
   * @param graph The graph.
   */
  public CreateBendInputMode(IGraph graph) {
    super(graph);
    // Shift requests splitting by default, and returning existing bends is switched on here
    // because the field itself starts false.
    setSplitOrthogonalSegmentRecognizer(KeyEvents.SHIFT_PRESSED);
    setExistingBendReturningEnabled(true);
  }



  /**
   * Gets the {@link IEventRecognizer} which determines whether
   * the current gesture requests to split the orthogonal segment into
   * two segments (if such a split is supported by the edge's bend creator).
   * The default recognizes a pressed shift key.
   * @return the recognizer
   */
  public final IEventRecognizer getSplitOrthogonalSegmentRecognizer() {
    return splitOrthogonalSegmentRecognizer;
  }

  /**
   * Sets the {@link IEventRecognizer} which determines whether
   * the current gesture requests to split the orthogonal segment into
   * two segments (if such a split is supported by the edge's bend creator).
   * @param splitOrthogonalSegmentRecognizer the recognizer
   */
  public final void setSplitOrthogonalSegmentRecognizer(IEventRecognizer splitOrthogonalSegmentRecognizer) {
    this.splitOrthogonalSegmentRecognizer = splitOrthogonalSegmentRecognizer;
  }

  private IEventRecognizer splitOrthogonalSegmentRecognizer;


  /**
   * Creates a new bend for specific location.
   *
   * @param edge The edge.
   * @param location The location of the new bend.
   */
  @Override
  protected void dragSegment(IEdge edge, PointD location) {
    // The recognizer sees the last mouse event, so the modifier state at the time of the drag
    // decides splitting.
    setOrthogonalSegmentSplittingEnabled(getSplitOrthogonalSegmentRecognizer().isRecognized(getCanvas(), getLastMouse2DEvent()));
    IBend bend = createBend(edge, location);
    // Resetting right away keeps the flag from leaking into later bend creation, for example a
    // DefaultBendCreator reached with another context.
    setOrthogonalSegmentSplittingEnabled(false);
    if (bend != null) {
      // This also fires when createBend returned a bend that already existed at the location.
      onBendCreated(new ItemEventArgs<IBend>(bend));
    }
  }

  /**
   * Gets whether the Orthogonal Segment Splitting is enabled.
   * A orthogonal segment of an orthogonal edge can be split into
   * two segments by placing a new bend on the segment, if this feature is supported by
   * the edge's bend creator.
   * This property is set by {@link CreateBendInputMode#dragSegment(IEdge, PointD)} around the call to
   * {@link CreateBendInputMode#createBend(IEdge, PointD)} and is only in effect during that call.
   * Its value there is determined by {@link CreateBendInputMode#getSplitOrthogonalSegmentRecognizer()}.
   */
  public final boolean isOrthogonalSegmentSplittingEnabled() {
    return orthogonalSegmentSplittingEnabled;
  }

  protected final void setOrthogonalSegmentSplittingEnabled(boolean value) {
    orthogonalSegmentSplittingEnabled = value;
  }

  /**
   * Creates a new bend for specific location.
   *
   * @param edge The edge.
   * @param location The location.
   * @return The existing bend at the location (if returning existing bends is enabled), the newly created bend,
   *         or <code>null</code> if no bend could be created.
   */
  protected IBend createBend(IEdge edge, PointD location) {
    IBend bend = null;

    if (isExistingBendReturningEnabled()) {
      // Reusing a bend at the location avoids stacking a new bend on top of it; the tester is
      // queried only with a canvas, because it needs the canvas context.
      IBendSelectionTester bendSelectionTester = edge.lookup(IBendSelectionTester.class);
      if (bendSelectionTester != null && getCanvas() != null) {
        bend = bendSelectionTester.getBend(location.clone(), getCanvasContext());
      }
      if (bend != null) {
        return bend;
      }
    }

    IBendCreator bendTransaction = edge.lookup(IBendCreator.class);
    if (bendTransaction != null) {
      // The creator is passed a clone, so it may adjust the point without affecting the caller's
      // location.
      int bendCreationResult = bendTransaction.createBend(createInputModeContext(), getGraph(), edge, location.clone());
      // the creator returns the index of the new bend or a negative value
      if (bendCreationResult >= 0) {
        // The index is taken from the edge's bend list after creation, so it must be the index the
        // new bend now has.
        bend = edge.getBends().getItem(bendCreationResult);
      }
    }
    return bend;
  }


  protected void onBendCreated(ItemEventArgs<IBend> e) {
    if (bendCreatedDelegate != null) {
      bendCreatedDelegate.onEvent(this, e);
    }
  }

  /**
   * Java's default is false; both constructors set it to true through the setter, matching the
   * declared default.
   */
  private boolean existingBendReturningEnabled;

  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isExistingBendReturningEnabled() {
    return existingBendReturningEnabled;
  }

  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setExistingBendReturningEnabled(boolean value) {
    existingBendReturningEnabled = value;
  }
}
