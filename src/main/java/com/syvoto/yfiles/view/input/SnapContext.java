package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.IEventHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Snaps the locations of a drag gesture. An input mode that drags tells the context about the
 * gesture: {@link #initializeDrag}, {@link #dragInitialized()}, then {@link #handleMove} and
 * {@link #dragged} for each move, and {@link #dragFinished} at the end. While the drag initializes,
 * the handlers of the dragged items register listeners that add {@link SnapResult}s for each move.
 */
public abstract class SnapContext {
  private boolean enabled = true;
  private double snapDistance = 5;
  private boolean initializing;
  private boolean initialized;
  private IInputModeContext inputModeContext;
  private PointD originalLocation;
  private IEventHandler.Delegate<CollectSnapResultsEventArgs> collectSnapResultsListeners;

  protected SnapContext() {
  }

  /**
   * Gets whether this context snaps at all; <code>true</code> by default.
   */
  public final boolean isEnabled() {
    return enabled;
  }

  /**
   * Sets whether this context snaps at all.
   */
  public final void setEnabled(boolean value) {
    enabled = value;
  }

  /**
   * Gets the largest distance over which a snap result pulls the dragged items, 5 by default.
   */
  public final double getSnapDistance() {
    return snapDistance;
  }

  /**
   * Gets whether the drag is between {@link #initializeDrag} and {@link #dragInitialized()}, the phase
   * in which the dragged items register with this context.
   */
  public final boolean isInitializing() {
    return initializing;
  }

  /**
   * Gets whether a drag has been initialized and not yet finished.
   */
  public final boolean isInitialized() {
    return initialized;
  }

  /**
   * Gets the context of the current drag, or <code>null</code> if there is none.
   */
  protected final IInputModeContext getInputModeContext() {
    return inputModeContext;
  }

  public final void addCollectSnapResultsListener(IEventHandler<CollectSnapResultsEventArgs> listener) {
    collectSnapResultsListeners = AbstractDelegate.combine(collectSnapResultsListeners, IEventHandler.Delegate.create(listener));
  }

  public final void removeCollectSnapResultsListener(IEventHandler<CollectSnapResultsEventArgs> listener) {
    collectSnapResultsListeners = AbstractDelegate.remove(collectSnapResultsListeners, IEventHandler.Delegate.create(listener));
  }

  /**
   * Starts a drag at the given location; the dragged items register until {@link #dragInitialized()}.
   */
  public void initializeDrag(IInputModeContext context, PointD location) {
    inputModeContext = context;
    originalLocation = location.clone();
    initializing = true;
    initialized = false;
  }

  /**
   * Ends the phase in which the dragged items register.
   */
  public void dragInitialized() {
    initializing = false;
    initialized = true;
  }

  /**
   * Snaps the location of a move: the listeners add their results, and the heaviest result that
   * snaps the x coordinate and the heaviest that snaps the y coordinate are applied.
   * @param location the location the pointer asks for
   * @param suppressSnapping whether the location is taken as it is
   * @return the snapped state
   */
  public SnapState handleMove(PointD location, boolean suppressSnapping) {
    SnapState state = new SnapState(location);
    if (suppressSnapping || !initialized || !enabled || collectSnapResultsListeners == null) {
      return state;
    }
    List<SnapResult> results = new ArrayList<>();
    collectSnapResultsListeners.onEvent(this, new CollectSnapResultsEventArgs(inputModeContext, originalLocation, location, snapDistance, results));
    // SnapResult orders a higher weight as less, so the heaviest results come first
    Collections.sort(results);
    boolean snappedX = false;
    boolean snappedY = false;
    for (int i = 0; i < results.size() && !(snappedX && snappedY); i++) {
      SnapState trial = new SnapState(location);
      results.get(i).snap(location, trial);
      if (!snappedX && !SnapTypes.NOT_SNAPPED.equals(trial.getSnapType().and(SnapTypes.SNAPPED_X))) {
        state.snapX(trial.getLocation().x);
        snappedX = true;
      }
      if (!snappedY && !SnapTypes.NOT_SNAPPED.equals(trial.getSnapType().and(SnapTypes.SNAPPED_Y))) {
        state.snapY(trial.getLocation().y);
        snappedY = true;
      }
    }
    return state;
  }

  /**
   * Called after a move has been applied at the given location with the given snapped state.
   */
  public void dragged(PointD location, SnapState snapState) {
  }

  /**
   * Snaps the final location and ends the drag.
   * @param location the location the pointer asks for
   * @param suppressSnapping whether the location is taken as it is
   * @return the snapped state
   */
  public SnapState dragFinished(PointD location, boolean suppressSnapping) {
    SnapState state = handleMove(location, suppressSnapping);
    cleanUp();
    return state;
  }

  /**
   * Forgets the current drag.
   */
  protected void cleanUp() {
    initializing = false;
    initialized = false;
    inputModeContext = null;
    originalLocation = null;
  }
}
