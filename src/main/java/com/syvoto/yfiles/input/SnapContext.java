package com.syvoto.yfiles.input;

import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.model.CollectionModelManager;
import com.syvoto.yfiles.model.DefaultCollectionModel;
import com.syvoto.yfiles.model.ICollectionModel;

/**
 * Snaps the locations of a drag gesture. An input mode that drags tells the context about the
 * gesture: {@link #initializeDrag}, {@link #dragInitialized()}, then {@link #handleMove} and
 * {@link #dragged} for each move, and {@link #dragFinished} or {@link #cancelDrag()} at the end.
 */
public abstract class SnapContext {
  /**
   * Whether this context snaps at all.
   */
  protected boolean enabled = true;

  private boolean snappingDisabled;
  private final ICollectionModel<SnapResult> snapResults = new DefaultCollectionModel<SnapResult>();

  protected SnapContext() {
  }

  public final boolean isEnabled() {
    return enabled;
  }

  public final void setEnabled(boolean value) {
    enabled = value;
  }

  /**
   * Called when a drag starts at the given location.
   */
  public abstract void initializeDrag(IInputModeContext context, PointD location);

  /**
   * Called after all parts of the drag have been initialized.
   */
  public abstract void dragInitialized();

  /**
   * Tells whether a drag is being snapped.
   */
  public abstract boolean isSnapping();

  /**
   * Called after a move has been applied.
   */
  public abstract void dragged(PointD location, SnapState snapState);

  /**
   * Snaps the location of a move.
   * @return the snapped state
   */
  public abstract SnapState handleMove(PointD location);

  /**
   * Snaps the final location and ends the drag.
   * @return the snapped state
   */
  public abstract SnapState dragFinished(PointD location);

  /**
   * Ends the drag without a result.
   */
  public abstract void cancelDrag();

  /**
   * Turns snapping off for the rest of the current drag.
   */
  public void disableSnapping() {
    snappingDisabled = true;
  }

  /**
   * Tells whether {@link #disableSnapping()} was called during the current drag.
   */
  protected final boolean isSnappingDisabled() {
    return snappingDisabled;
  }

  /**
   * Turns snapping on again for the next drag.
   */
  protected final void resetSnappingDisabled() {
    snappingDisabled = false;
  }

  /**
   * Returns the snap results that are shown on the canvas.
   */
  public final ICollectionModel<SnapResult> getSnapResults() {
    return snapResults;
  }

  /**
   * Returns a context whose lookup yields this snap context, so that the handlers of a drag find
   * it.
   */
  public IInputModeContext wrapContext(final IInputModeContext context) {
    final SnapContext snapContext = this;
    return SimpleInputModeContext.create(context.getParentInputMode(), context, new com.syvoto.yfiles.support.LookupCallback() {
      public Object lookup(Object subject, Class type) {
        return type == SnapContext.class ? snapContext : null;
      }
    });
  }

  /**
   * Creates the manager that shows the snap results of this context on the canvas.
   */
  public CollectionModelManager<SnapResult> createSnapResultsModelManager(CanvasControl canvas) {
    CollectionModelManager<SnapResult> manager = new CollectionModelManager<SnapResult>(SnapResult.class, canvas, snapResults);
    manager.addInstaller(new SnapResultInstaller());
    return manager;
  }

  /**
   * Returns the snap context to use: the given one, else the one in the lookup of the context,
   * else one that does not snap.
   */
  public static SnapContext getEffective(SnapContext snapContext, IInputModeContext context) {
    if (snapContext != null) {
      return snapContext;
    }
    SnapContext found = context != null ? context.lookup(SnapContext.class) : null;
    return found != null ? found : new NoOpSnapContext();
  }
}
