/*
 * Rewrites paths so that their straight segments jump over registered obstacle geometry with small
 * bridge shapes. Once installed on a canvas, a prepare handler wraps each frame's render context
 * in one that carries a fresh ObstacleData store. It then fills that store from every registered
 * provider: obstacle segments, and curves if enabled, that lie near the clip are packed into flat
 * double arrays along with a running hash. While painting, addBridges reads that store from the
 * context, finds where each straight segment crosses the stored obstacles, and emits a new path
 * with shapes chosen by a callback. Obstacles must therefore be registered before addBridges runs
 * in the same frame.
 */
package com.syvoto.yfiles.model;

import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.RenderContextEvent;
import com.syvoto.yfiles.drawing.GeneralPath;
import com.syvoto.yfiles.drawing.IRenderContext;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;

import java.util.ArrayList;
import java.util.Arrays;

import javafx.event.EventHandler;
import javafx.scene.transform.Transform;

/*
 * Inserts bridges into paths where they cross registered obstacles. Use the {@link IAddBridgesCallback} to configure
 * the rendering of bridge objects.
 */
public class BridgeManager {
/**
 * Backs the {@link #getCanvasControl()} property.
 */
  private CanvasControl canvasControl;
/**
 * Backs the {@link #getDefaultCallback()} property.
 */
  private IAddBridgesCallback defaultCallback;
/**
 * Backs the {@link #getCrossingDetermination()} property.
 */
  private CrossingDetermination crossingDetermination = CrossingDetermination.HORIZONTAL_BRIDGES_VERTICAL;
/**
 * The registered obstacle providers.
 */
  private final ArrayList<IObstacleProvider> obstacleProviders = new ArrayList<IObstacleProvider>();
/**
 * Backs the {@link #getZoomThreshold()} property.
 */
  private double zoomThreshold = 0.3;
/**
 * Backs the {@link #getDefaultCrossingStyle()} property.
 */
  private CrossingStyle defaultCrossingStyle = CrossingStyle.ARC;
/**
 * Backs the {@link #getDefaultBridgeWidth()} property.
 */
  private double defaultBridgeWidth = 10.0d;
/**
 * Backs the {@link #getDefaultBridgeHeight()} property.
 */
  private double defaultBridgeHeight = 5.0d;
/**
 * Backs the {@link #getDefaultBridgeOrientationStyle()} property.
 */
  private BridgeOrientationStyle defaultBridgeOrientationStyle = BridgeOrientationStyle.UP;
/**
 * Backs the {@link #isConsideringCurvesEnabled()} property.
 */
  private boolean consideringCurves;
/**
 * Backs the {@link #getClipMargin()} property.
 */
  private double clipMargin = 7.0d;
/**
 * Handler for the canvas' prepare event.
 */
  private EventHandler<RenderContextEvent> prepareHandler;
/**
 * Initializes a new instance of the {@link BridgeManager} class.
 */
  public BridgeManager() {
    // The default callback reads the manager's properties on every call, so later setter calls
    // take effect without replacing the callback.
    this.defaultCallback = new BridgeManager.DefaultBridgeCallback(this);
  }
/**
 * Gets the default bridge callback.
 */
  public final IAddBridgesCallback getDefaultCallback() {
    return defaultCallback;
  }
/**
 * Sets the default bridge callback.
 */
  public final void setDefaultCallback(IAddBridgesCallback value) {
    defaultCallback = value;
  }
/**
 * Gets whether <em>Bézier</em> and arcs are taken into consideration when calculating intersections.
 * <p>
 * By default only straight lines are taken into consideration when calculating intersections.
 * </p>
 * <p>
 * Enabling the consideration of <em>Bézier</em> and arcs slows down the intersection tests.
 * </p>
 */
  public final boolean isConsideringCurvesEnabled() {
    return consideringCurves;
  }
/**
 * Sets whether <em>Bézier</em> and arcs are taken into consideration when calculating intersections.
 */
  public final void setConsideringCurvesEnabled(boolean value) {
    consideringCurves = value;
  }
/**
 * Gets the zoom threshold where adding bridges is completely disabled.
 * <p>
 * By default the threshold is <code>0.3</code> and bridges won't be added if the current zoom is less than
 * <code>0.3</code>
 * </p>
 */
  public final double getZoomThreshold() {
    return zoomThreshold;
  }
/**
 * Sets the zoom threshold where adding bridges is completely disabled.
 */
  public final void setZoomThreshold(double value) {
    zoomThreshold = value;
  }
/**
 * Gets whether bridges are inserted for horizontal or vertical segments.
 */
  public final CrossingDetermination getCrossingDetermination() {
    return crossingDetermination;
  }
/**
 * Sets whether bridges are inserted for horizontal or vertical segments.
 */
  public final void setCrossingDetermination(CrossingDetermination value) {
    crossingDetermination = value;
  }
/**
 * Gets the canvas control this manager is installed on.
 */
  public final CanvasControl getCanvasControl() {
    return canvasControl;
  }
/**
 * Sets the canvas control this manager is installed on.
 * Allows only a single canvas per instance.
 */
  public final void setCanvasControl(CanvasControl value) {
    // The old canvas is detached before the field changes, so its prepare handler is removed
    // before a new one can be created; assigning the same canvas again does nothing.
    if (value != canvasControl) {
      if (canvasControl != null) {
        uninstall(canvasControl);
      }
      canvasControl = value;
      // install ignores null, so setting null only detaches; dispose relies on this.
      install(canvasControl);
    }
  }
/**
 * Gets the default shape of the bridges.
 * <p>
 * By default {@link CrossingStyle#ARC} is used.
 * </p>
 */
  public final CrossingStyle getDefaultCrossingStyle() {
    return defaultCrossingStyle;
  }
/**
 * Sets the default shape of the bridges.
 */
  public final void setDefaultCrossingStyle(CrossingStyle value) {
    defaultCrossingStyle = value;
  }
/**
 * Gets the default width of the bridges if {@link BridgeManager#getDefaultCrossingStyle} is not {@link CrossingStyle#CUSTOM}.
 * <p>
 * By default, the bridge width is <code>10</code>.
 * </p>
 */
  public final double getDefaultBridgeWidth() {
    return defaultBridgeWidth;
  }
/**
 * Sets the default width of the bridges if {@link BridgeManager#getDefaultCrossingStyle} is not {@link CrossingStyle#CUSTOM}.
 */
  public final void setDefaultBridgeWidth(double value) {
    defaultBridgeWidth = value;
    // Changing the bridge width also overwrites the clip margin with half the width plus 2, e.g.
    // width 10 gives 2 + 5 = 7, the default margin; a negative width is clamped so the margin is
    // at least 2.
    clipMargin = 2 + Math.max(0, value * 0.5d);
  }
/**
 * Gets the margin which will be used to enlarge the visible clipping area for determining bridges.
 * <p>
 * By default, a clip margin of <code>7</code> is used.
 * </p>
 */
  public final double getClipMargin() {
    return clipMargin;
  }
/**
 * Sets the margin which will be used to enlarge the visible clipping area for determining bridges.
 */
  public final void setClipMargin(double value) {
    // A margin set here is replaced again by the next setDefaultBridgeWidth call, so set the width
    // first when both are needed.
    clipMargin = value;
  }
/**
 * Gets the height of the bridges if {@link BridgeManager#getDefaultCrossingStyle} is not {@link CrossingStyle#CUSTOM}.
 * <p>
 * By default, the bridge height is <code>5</code>.
 * </p>
 */
  public final double getDefaultBridgeHeight() {
    return defaultBridgeHeight;
  }
/**
 * Sets the height of the bridges if {@link BridgeManager#getDefaultCrossingStyle} is not {@link CrossingStyle#CUSTOM}.
 */
  public final void setDefaultBridgeHeight(double value) {
    defaultBridgeHeight = value;
  }
/**
 * Gets the orientation of the bridges
 */
  public final BridgeOrientationStyle getDefaultBridgeOrientationStyle() {
    return defaultBridgeOrientationStyle;
  }
/**
 * Sets the orientation of the bridges
 */
  public final void setDefaultBridgeOrientationStyle(BridgeOrientationStyle value) {
    defaultBridgeOrientationStyle = value;
  }
/**
 * Disconnects this object from the control and any context data.
 */
  public void dispose() {
    // remove the prepare handler
    setCanvasControl(null);
  }
/**
 * This method adds an obstacle provider to the bridge manager.
 */
  public void addObstacleProvider(IObstacleProvider obstacleProvider) {
    // ArrayList allows duplicates, so a provider added twice is queried twice per frame;
    // removeObstacleProvider drops only one occurrence.
    obstacleProviders.add(obstacleProvider);
  }
/**
 * This method removes an obstacle provider from the bridge manager.
 */
  public void removeObstacleProvider(IObstacleProvider obstacleProvider) {
    obstacleProviders.remove(obstacleProvider);
  }
/**
 * Converts a path to the bridge style defined by the given callback.
 * <p>
 * Inserts the crossing shapes for bridges around obstacles that intersect straight segments of the given path. The
 * obstacles are read from the <code>context</code>'s lookup
 * </p>
 * @param context the render context
 * @param path the path that is being decorated
 * @param callback the callback determining how a bridge is rendered
 * @return a path, containing the geometry with bridges
 */
  public GeneralPath addBridges(IRenderContext context, GeneralPath path, IAddBridgesCallback callback) {
    // ObstacleData is only found when onPrepare has replaced the context, which it skips below the
    // zoom threshold; without it the original path object is returned unchanged, not a copy.
    ObstacleData obstacles = context.lookup(ObstacleData.class);
    if (obstacles == null) {
      return path;
    }
    // A null callback means the manager's own settings decide width, height, style and
    // orientation.
    if (callback == null) {
      callback = defaultCallback;
    }

    // The new path is sized by the source's operation count; bridges add operations, so it may
    // still grow.
    GeneralPath newpath = new GeneralPath(path.getOperationsCount());
    GeneralPath.PathCursor iter = path.createCursor();
    // Six slots hold the largest operation, a cubic with two control points and an end point.
    double[] coords = new double[6];
    double currentX = 0;
    double currentY = 0;
    double startMoveX = 0;
    double startMoveY = 0;
    while (iter.moveNext()) {
      switch (iter.getCurrent(coords)) {
      case MOVE_TO:

        // start of a segment
        currentX = coords[0];
        currentY = coords[1];
        newpath.moveTo(currentX, currentY);

        // The figure start is kept so that CLOSE can bridge the implicit closing line back to it.
        startMoveX = currentX;
        startMoveY = currentY;
        break;
      case CLOSE:

        // the closing segment back to the start of the figure gets bridges, too
        addBridgesToLine(newpath, currentX, currentY, startMoveX, startMoveY, callback, context, obstacles);
        // After a close the current point is the figure start, matching the path's own semantics.
        currentX = startMoveX;
        currentY = startMoveY;
        newpath.close();
        break;
      case LINE_TO:
        // Java evaluates arguments left to right, so the old current point is passed as the start
        // before the assignments move it to the segment end.
        addBridgesToLine(newpath, currentX, currentY, currentX = coords[0], currentY = coords[1], callback, context,
            obstacles);
        break;
      case QUAD_TO:
        // curves are copied without bridges
        currentX = coords[2];
        currentY = coords[3];
        newpath.quadTo(coords[0], coords[1], currentX, currentY);
        break;
      case CUBIC_TO:
        // curves are copied without bridges
        currentX = coords[4];
        currentY = coords[5];
        newpath.cubicTo(coords[0], coords[1], coords[2], coords[3], currentX, currentY);
        break;
      default:
        // Any operation type other than the five handled ones is rejected.
        throw new IllegalArgumentException();
      }
    }
    return newpath;
  }
/**
 * All obstacles of registered {@link IObstacleProvider}s are added to the <code>context</code>'s lookup.
 */
  protected void registerObstacles(IRenderContext context) {
    // all bridge obstacles are written to the context lookup
    ObstacleData data = context.lookup(ObstacleData.class);
    if (data == null) {
      return;
    }
    // The store is created fresh for each prepare by BridgeRenderContext, so resetting the line
    // count starts an empty line list.
    data.lineCount = 0;
    // create new hash
    data.hash = 397L * (397L * (397L * (397L * ~(long) this.crossingDetermination.value()
        ^ this.defaultCrossingStyle.value()) ^ this.defaultBridgeOrientationStyle.value())
        ^ Double.doubleToRawLongBits(this.defaultBridgeWidth)) ^ Double.doubleToRawLongBits(this.defaultBridgeHeight);

    // Obstacles just outside the visible area are still collected so that bridges at the clip
    // border are not cut off.
    RectD clip = context.getClip().getEnlarged(clipMargin);
    // provide a context with enlarged clip
    ClippedRenderContext newContext = new ClippedRenderContext(context, clip);

    // get all obstacles from providers and add them
    for (IObstacleProvider p : obstacleProviders) {
      // A null or empty result from a provider is skipped.
      GeneralPath obstacle = p.getObstacles(newContext);
      if (obstacle != null && !obstacle.isEmpty()) {
        addPathObstacle(newContext, obstacle, data);
      }
    }
  }
/**
 * Method for registering all segments of an obstacle path. The given context's lookup must already contain a
 * {@link ObstacleData} instance.
 */
  public void registerObstacle(IRenderContext context, GeneralPath obstacle) {
    // Paths and segments added here join the same store and hash as the providers' obstacles, so
    // call these only after onPrepare has set up the context.
    ObstacleData data = context.lookup(ObstacleData.class);
    if (data == null) {
      return;
    }
    addPathObstacle(context, obstacle, data);
  }
/**
 * Method for registering an obstacle line. The given context's lookup must already contain a {@link ObstacleData}
 * instance.
 */
  public void registerObstacleLine(IRenderContext ctx, PointD start, PointD end) {
    ObstacleData data = ctx.lookup(ObstacleData.class);
    if (data == null) {
      return;
    }
    // Only the coordinates are read, so the passed points are not kept.
    addLineObstacle(ctx, start.x, start.y, end.x, end.y, data);
  }
/**
 * Method for registering an obstacle quad curve. The given context's lookup must already contain a
 * {@link ObstacleData} instance.
 */
  public void registerObstacleQuadCurve(IRenderContext ctx, PointD start, PointD end, PointD control) {
    ObstacleData data = ctx.lookup(ObstacleData.class);
    if (data == null) {
      return;
    }
    // The points are passed on as (start, control, end) in this order, which fills the x0/y0,
    // x1/y1, x2/y2 parameters.
    addQuadObstacle(ctx, start.x, start.y, control.x, control.y, end.x, end.y, data);
  }
/**
 * Method for registering an obstacle cubic curve. The given context's lookup must already contain a
 * {@link ObstacleData} instance.
 */
  public void registerObstacleCubicCurve(IRenderContext ctx, PointD start, PointD end, PointD control1, PointD control2) {
    ObstacleData data = ctx.lookup(ObstacleData.class);
    if (data == null) {
      return;
    }
    // The four points are passed on as (start, control1, control2, end), filling the parameters in
    // that order.
    addCubicObstacle(ctx, start.x, start.y, control1.x, control1.y, control2.x, control2.y, end.x, end.y, data);
  }
/**
 * Add all segments of this path as obstacles.
 */
  private void addPathObstacle(IRenderContext context, GeneralPath obstacle, ObstacleData data) {
    // The path is walked like in addBridges, keeping the figure start so that CLOSE adds its
    // closing line as an obstacle too.
    GeneralPath.PathCursor iter = obstacle.createCursor();
    double firstX = 0;
    double firstY = 0;
    double currentX = 0;
    double currentY = 0;
    double[] coords = new double[6];
    while (iter.moveNext()) {
      switch (iter.getCurrent(coords)) {
      case MOVE_TO:
        // A move only sets the current point; it adds no obstacle.
        currentX = firstX = coords[0];
        currentY = firstY = coords[1];
        break;
      case CLOSE:
        // The implicit closing line of a figure counts as an obstacle line.
        addLineObstacle(context, currentX, currentY, firstX, firstY, data);
        currentX = firstX;
        currentY = firstY;
        break;
      case LINE_TO:
        // Arguments are evaluated left to right, so the old current point is the obstacle start
        // and the new point its end.
        addLineObstacle(context, currentX, currentY, currentX = coords[0], currentY = coords[1], data);
        break;
      case QUAD_TO:
        // Curves are only stored when curve consideration is on; otherwise nothing is recorded,
        // but the current point still moves to the curve end so the following segments start at
        // the right place.
        if (consideringCurves) {
          // register the curve itself as obstacle
          addQuadObstacle(context, currentX, currentY, coords[0], coords[1], currentX = coords[2], currentY =
              coords[3], data);
        } else {
          // curves are not considered, so only the end point is used to continue
          currentX = coords[2];
          currentY = coords[3];
        }
        break;
      case CUBIC_TO:
        if (consideringCurves) {
          // register the curve itself as obstacle
          addCubicObstacle(context, currentX, currentY, coords[0], coords[1], coords[2], coords[3], currentX =
              coords[4], currentY = coords[5], data);

        } else {
          // curves are not considered, so only the end point is used to continue
          currentX = coords[4];
          currentY = coords[5];
        }
        break;
      default:
        throw new IllegalArgumentException();
      }
    }
  }
/**
 * Add the given quadratic curve defined by its three points as an obstacle to all existing obstacles.
 */
  private void addQuadObstacle(IRenderContext context, double x0, double y0, double x1, double y1, double x2, double y2,
                               ObstacleData obstacles) {
    // A two-operation path is built only to test whether the curve lies near the clip before
    // anything is stored.
    GeneralPath testPath = new GeneralPath(8);
    testPath.moveTo(x0, y0);
    testPath.quadTo(x1, y1, x2, y2);
    // Curves that do not come near the clip are not stored and do not affect the hash.
    if (testPath.mayIntersectClip(context.getClip(), 5)) {
      double[] tmp = obstacles.quadCurves;
      final int index1 = obstacles.quadCount;
      // Each quad record uses 10 doubles: the bounding box at offsets 0 to 3, the start at 4 and
      // 5, the control point at 6 and 7, and the end at 8 and 9.
      final int index2 = index1 + 4;
      final int index3 = index2 + 2;
      long hash = obstacles.hash;
      // we have to test array here
      // we store for each obstacle:
      // for testing: xmin, ymin, xmax, ymax
      // the points of the quad as defined by an operation in a GeneralPath:
      // start_x, start_y, ctrl_x, ctrl_y, end_x, end_y
      if (tmp.length <= index1 + 10) {
        // increase arrays size and copy entries
        double[] ncurves = new double[Math.max(index1 + 10, tmp.length * 2)];
        // The array grows to at least one more record, or doubles; e.g. with length 128 and a
        // count of 120, 128 <= 130 grows it to 256 and copies the 120 used slots.
        java.lang.System.arraycopy(tmp, 0, ncurves, 0, index1);
        tmp = ncurves;
      }

      // The box spans all three defining points. Since a Bézier curve stays within the convex hull
      // of its points, this box contains the whole curve and serves as a quick reject test in
      // addBridgesToLine.
      double xmin = Math.min(x0, Math.min(x1, x2));
      double xmax = Math.max(x0, Math.max(x1, x2));
      double ymin = Math.min(y0, Math.min(y1, y2));
      double ymax = Math.max(y0, Math.max(y1, y2));

      // now we can copy the elements
      tmp[index1] = xmin;
      tmp[index1 + 1] = ymin;
      tmp[index1 + 2] = xmax;
      tmp[index1 + 3] = ymax;
      tmp[index2] = x0;
      tmp[index2 + 1] = y0;
      tmp[index3] = x1;
      tmp[index3 + 1] = y1;
      tmp[index3 + 2] = x2;
      tmp[index3 + 3] = y2;
      // Each coordinate's raw bits are mixed into the hash by multiplying by 397 and XOR-ing, in
      // storage order, so the same curves in a different order give a different hash.
      hash = (((((hash * 397L ^ Double.doubleToRawLongBits(x0)) * 397L ^ Double.doubleToRawLongBits(y0)) * 397L
          ^ Double.doubleToRawLongBits(x1)) * 397L ^ Double.doubleToRawLongBits(y1)) * 397L
          ^ Double.doubleToRawLongBits(x2)) * 397L ^ Double.doubleToRawLongBits(y2);
      // The count is advanced only after the record is fully written.
      obstacles.quadCount = index1 + 10;
      obstacles.quadCurves = tmp;
      obstacles.hash = hash;
    }

  }
/**
 * Add the given cubic curve defined by its four points as an obstacle to all existing obstacles.
 */
  private void addCubicObstacle(IRenderContext context, double x0, double y0, double x1, double y1, double x2,
                                double y2, double x3, double y3, ObstacleData obstacles) {
    GeneralPath testPath = new GeneralPath(8);
    testPath.moveTo(x0, y0);
    testPath.cubicTo(x1, y1, x2, y2, x3, y3);
    // Cubics that do not come near the clip are neither stored nor hashed.
    if (!testPath.mayIntersectClip(context.getClip(), 5)) {
      return;
    }
    double[] tmp = obstacles.cubicCurves;
    // Each cubic record uses 12 doubles: the bounding box at offsets 0 to 3, then start, control1,
    // control2 and end as x/y pairs at offsets 4, 6, 8 and 10.
    final int index0 = obstacles.cubicCount;
    final int index1 = index0 + 4;
    final int index2 = index1 + 2;
    final int index3 = index2 + 2;
    final int index4 = index3 + 2;
    long hash = obstacles.hash;

    // we have to test array here
    // we store for each obstacle:
    // for testing: xmin, ymin, xmax, ymax
    // the points of the cubic as defined by an operation in a GeneralPath:
    // start_x, start_y, ctrl1_x, ctrl1_y, ctrl2_x, ctrl2_y, end_x, end_y
    if (tmp.length <= index0 + 12) {
      // increase arrays size and copy entries
      double[] ncurves = new double[Math.max(index0 + 12, tmp.length * 2)];
      // Grows like the quad array, to at least one more record of 12 or double the length, and
      // copies only the used part.
      java.lang.System.arraycopy(tmp, 0, ncurves, 0, index0);
      tmp = ncurves;
    }

    // The box of all four points contains the cubic, since the curve lies in the convex hull of
    // its points.
    double xmin = Math.min(Math.min(x0, x2), Math.min(x1, x3));
    double xmax = Math.max(Math.max(x0, x2), Math.max(x1, x3));
    double ymin = Math.min(Math.min(y0, y2), Math.min(y1, y3));
    double ymax = Math.max(Math.max(y0, y2), Math.max(y1, y3));
    // now we can copy the elements
    tmp[index0] = xmin;
    tmp[index0 + 1] = ymin;
    tmp[index0 + 2] = xmax;
    tmp[index0 + 3] = ymax;
    tmp[index1] = x0;
    tmp[index1 + 1] = y0;
    tmp[index2] = x1;
    tmp[index2 + 1] = y1;
    tmp[index3] = x2;
    tmp[index3 + 1] = y2;
    tmp[index4] = x3;
    tmp[index4 + 1] = y3;

    // The same multiply-and-XOR mixing as for quads, in the order start, control1, control2, end.
    hash = (hash * 397L ^ Double.doubleToRawLongBits(x0)) * 397L ^ Double.doubleToRawLongBits(y0);
    hash = (hash * 397L ^ Double.doubleToRawLongBits(x1)) * 397L ^ Double.doubleToRawLongBits(y1);
    hash = (hash * 397L ^ Double.doubleToRawLongBits(x2)) * 397L ^ Double.doubleToRawLongBits(y2);
    obstacles.hash = (hash * 397L ^ Double.doubleToRawLongBits(x3)) * 397L ^ Double.doubleToRawLongBits(y3);
    obstacles.cubicCount = index0 + 12;
    obstacles.cubicCurves = tmp;
  }
/**
 * Add the given line with given end points as an obstacle to all existing obstacles.
 */
  private void addLineObstacle(IRenderContext context, double x1, double y1, double x2, double y2, ObstacleData obstacles) {
    // Lines fully outside the enlarged clip are dropped and do not change the hash.
    RectD clip = context.getClip().getEnlarged(clipMargin);

    if (!clip.intersectsLine(new PointD(x1, y1), new PointD(x2, y2))) {
      return;
    }

    // A line counts as rotated, meaning mostly vertical, when its y extent is larger than its x
    // extent; an exact 45° line counts as not rotated.
    boolean rotated = Math.abs(y2 - y1) > Math.abs(x2 - x1);

    // For each fixed determination, only obstacles of the opposite orientation to the bridged
    // paths are stored: VERTICAL_BRIDGES_HORIZONTAL keeps only mostly horizontal obstacles, and
    // HORIZONTAL_BRIDGES_VERTICAL keeps only mostly vertical ones.
    if (rotated && CrossingDetermination.VERTICAL_BRIDGES_HORIZONTAL.equals(crossingDetermination)) {
      // vertical lines should have no bridges
      return;
    }
    if (!rotated && CrossingDetermination.HORIZONTAL_BRIDGES_VERTICAL.equals(crossingDetermination)) {
      // horizontal lines should have no bridges
      return;
    }

    // In the two hybrid modes only exactly vertical or exactly horizontal obstacles are excluded
    // here; the slope comparison in addBridgesToLine does the rest.
    if (x1 == x2 && CrossingDetermination.MORE_VERTICAL_BRIDGES_LESS_VERTICAL.equals(crossingDetermination)) {
      // hybrid bridges and vertical lines should have no bridges
      return;
    }
    if (y1 == y2 && CrossingDetermination.MORE_HORIZONTAL_BRIDGES_LESS_HORIZONTAL.equals(crossingDetermination)) {
      // hybrid bridges and horizontal lines should have no bridges
      return;
    }

    double[] tmp = obstacles.lineSegments;
    int index1 = obstacles.lineCount;
    final int end = index1 + 4;
    long hash = obstacles.hash;

    // we have to test array here
    // we store four coordinates for each obstacle
    if (tmp.length <= end) {
      // increase arrays size and copy entries
      double[] ncurves = new double[tmp.length * 2];
      // Records have 4 doubles and the initial length 128 is a multiple of 4, so doubling always
      // makes room for at least one more record.
      java.lang.System.arraycopy(tmp, 0, ncurves, 0, index1);
      tmp = ncurves;
    }
    // now we can copy the elements
    if (x1 <= x2) {
      // Endpoints are stored with the smaller x first. addBridgesToLine relies on this when it
      // tests the x range with cx1 and cx2 directly, e.g. (10,5)-(2,8) is stored as 2,8,10,5.
      tmp[index1++] = x1;
      tmp[index1++] = y1;
      tmp[index1++] = x2;
      tmp[index1++] = y2;
      hash = (((hash * 397L ^ Double.doubleToRawLongBits(x1)) * 397L ^ Double.doubleToRawLongBits(y1)) * 397L ^ Double
          .doubleToRawLongBits(x2)) * 397L ^ Double.doubleToRawLongBits(y2);
    } else {
      tmp[index1++] = x2;
      tmp[index1++] = y2;
      tmp[index1++] = x1;
      tmp[index1++] = y1;
      hash = (((hash * 397L ^ Double.doubleToRawLongBits(x2)) * 397L ^ Double.doubleToRawLongBits(y2)) * 397L ^ Double
          .doubleToRawLongBits(x1)) * 397L ^ Double.doubleToRawLongBits(y1);
    }
    // index1 has been advanced past the four written values, so it is the new count.
    obstacles.lineCount = index1;
    obstacles.lineSegments = tmp;
    obstacles.hash = hash;
  }

/**
 * A hash that is derived from all obstacles, see {@link IObstacleProvider}, of the given context's lookup.
 */
  public long getObstacleHash(IRenderContext context) {
    ObstacleData data = context.lookup(ObstacleData.class);
    if (data == null) {
      // Without obstacle data a constant is returned, so all such contexts report the same hash.
      return 42;
    }
    return data.hash;
  }
/**
 * Adds the straight line from (x1, y1) to (x2, y2) to the path, with bridges where it crosses obstacles.
 */
  private void addBridgesToLine(GeneralPath path, double x1, double y1, double x2, double y2,
                                IAddBridgesCallback callback, IRenderContext ctx, ObstacleData data) {

    // Segments fully outside the enlarged clip are copied as plain lines without any crossing
    // tests.
    RectD clip = ctx.getClip().getEnlarged(clipMargin);
    if (!clip.intersectsLine(new PointD(x1, y1), new PointD(x2, y2))) {
      path.lineTo(x2, y2);
      return;
    }
    // direction of the current line
    final double xoff = x2 - x1;
    // xoff and yoff are the segment's direction vector; it is normalized further below.
    final double yoff = y2 - y1;

    // In hybrid mode MORE_HORIZONTAL_BRIDGES_LESS_HORIZONTAL an exactly vertical segment never
    // gets bridges, and in MORE_VERTICAL_BRIDGES_LESS_VERTICAL an exactly horizontal one never
    // does; these are the counterparts of the obstacle exclusions in addLineObstacle.
    if (xoff == 0.0 && CrossingDetermination.MORE_HORIZONTAL_BRIDGES_LESS_HORIZONTAL.equals(crossingDetermination)) {
      // hybrid bridges and vertical lines should have no bridges
      path.lineTo(x2, y2);
      return;
    }
    if (yoff == 0.0 && CrossingDetermination.MORE_VERTICAL_BRIDGES_LESS_VERTICAL.equals(crossingDetermination)) {
      // hybrid bridges and horizontal lines should have no bridges
      path.lineTo(x2, y2);
      return;
    }

    // Same classification as in addLineObstacle: mostly vertical when |dy| > |dx|.
    boolean rotated = Math.abs(yoff) > Math.abs(xoff);

    // With HORIZONTAL_BRIDGES_VERTICAL only mostly horizontal path segments get bridges, and with
    // VERTICAL_BRIDGES_HORIZONTAL only mostly vertical ones.
    if (rotated && CrossingDetermination.HORIZONTAL_BRIDGES_VERTICAL.equals(crossingDetermination)) {
      // vertical lines should have no bridges
      path.lineTo(x2, y2);
      return;
    }
    if (!rotated && CrossingDetermination.VERTICAL_BRIDGES_HORIZONTAL.equals(crossingDetermination)) {
      // horizontal lines should have no bridges
      path.lineTo(x2, y2);
      return;
    }

    // determine bounding box of line to find obstacles intersecting the line.
    double minx = Math.min(x2, x1);
    // The segment's bounding box is used to reject obstacles cheaply before any intersection math.
    double miny = Math.min(y2, y1);
    double maxx = Math.max(x2, x1);
    double maxy = Math.max(y2, y1);

    // A zero length, meaning start equals end, skips all tests and only emits the final lineTo.
    double len = Math.sqrt(xoff * xoff + yoff * yoff);
    double slope = 0;
    boolean limitedSlopes = false;
    if (CrossingDetermination.MORE_HORIZONTAL_BRIDGES_LESS_HORIZONTAL.equals(crossingDetermination)
        || CrossingDetermination.MORE_VERTICAL_BRIDGES_LESS_VERTICAL.equals(crossingDetermination)) {
      // In hybrid modes the segment's absolute slope is compared with each obstacle's slope, so
      // the steeper or flatter of two crossing lines gets the bridge depending on the mode.
      slope = Math.abs(yoff / xoff);
      limitedSlopes = true;
    }
    if (len > 0) {
      // Crossing distances are collected in a growable buffer of 16 that doubles when full.
      double[] crossings = new double[16];
      // The unit direction is used for the collinearity test and later to place bridge points.
      final double unitx = xoff / len;
      final double unity = yoff / len;
      int nc = 0;

      // use the line obstacles to determine the intersection points of the current line
      // with all registered obstacles
      int index = 0;
      // Line obstacles are read four values at a time, x1 <= x2, in storage order.
      final int count = data.lineCount;
      double[] obs = data.lineSegments;
      while (index < count) {
        double cx1 = obs[index++];
        double cy1 = obs[index++];
        double cx2 = obs[index++];
        double cy2 = obs[index++];

        // if slopes of the obstacle may not be used
        // continue with next obstacle.
        if (limitedSlopes) {
          // An obstacle counts as flatter when its absolute slope is smaller than the segment's.
          // MORE_HORIZONTAL_BRIDGES_LESS_HORIZONTAL skips flatter obstacles, so only flatter
          // segments bridge steeper obstacles; MORE_VERTICAL_BRIDGES_LESS_VERTICAL skips steeper
          // ones.
          boolean obstacleFlatter = slope > Math.abs((cy2 - cy1) / (cx2 - cx1));
          if (obstacleFlatter && CrossingDetermination.MORE_HORIZONTAL_BRIDGES_LESS_HORIZONTAL
              .equals(crossingDetermination)) {
            continue;
          } else if (!obstacleFlatter && CrossingDetermination.MORE_VERTICAL_BRIDGES_LESS_VERTICAL
              .equals(crossingDetermination)) {
            continue;
          }
        }

        // check for intersection of line and obstacle.
        if (minx < cx2 && maxx > cx1 && maxy > Math.min(cy1, cy2) && miny < Math.max(cy1, cy2)) {
          // test intersection of lines
          final double cx = cx2 - cx1;
          final double cy = cy2 - cy1;
          // det is the 2D cross product of the two directions; it is zero for parallel lines and
          // is the divisor of both line parameters below.
          final double det = cy * xoff - cx * yoff;

          // skip obstacle if lines are (almost) collinear
          if (Math.abs(det) < 0.5) {
            // project obstacle direction onto line direction
            final double pl = cx * unitx + cy * unity;
            // A small det alone does not skip the obstacle; it is skipped only when the squared
            // cosine between the directions exceeds 0.9999, that is, when the lines are almost
            // parallel.
            if (Math.abs(pl * pl / (cx * cx + cy * cy)) > 0.9999) {
              continue;
            }
          }

          // calculate line parameter of the line and test if intersection is within line's extent
          double lamX = (cx * (y1 - cy1) - cy * (x1 - cx1)) / det;
          // lamX is the crossing's position along the segment as a fraction from 0 at the start to
          // 1 at the end; the ends themselves are excluded.
          if (lamX > 0.0 && lamX < 1.0) {
            // calculate line parameter of obstacle and test if intersection is within obstacle's extent
            double lamO = (xoff * (y1 - cy1) - yoff * (x1 - cx1)) / det;
            // lamO is the crossing's position along the obstacle; it must also lie strictly inside
            // the obstacle.
            if (lamO > 0.0 && lamO < 1.0) {
              // we have an intersection
              // convert current line parameter in length from line start
              double dist = lamX * len;
              // Crossings within 0.1 of either end are dropped, e.g. for len 50 only distances
              // between 0.1 and 49.9 are kept, so segments meeting at a shared point do not get a
              // bridge.
              if (dist > 0.1 && dist < len - 0.1) {
                // The buffer doubles when full and keeps the first nc entries.
                if (nc == crossings.length) {
                  double[] tmp = new double[crossings.length * 2];
                  java.lang.System.arraycopy(crossings, 0, tmp, 0, nc);
                  crossings = tmp;
                }
                crossings[nc++] = dist;
              }
            }
          }
        }
      }

      // check if the current line intersects a quad curve obstacle
      final double minDist = Math.max(0.2, 1.0 / ctx.getZoom());
      int index3 = data.quadCount;
      // index4 is the record stride, 10 doubles per quad, and index3 is the number of used slots.
      int index4 = 10;
      int index2;
      double[] tmp;
      if (index3 > 0) {
        tmp = data.quadCurves;
        index2 = 0;
        // One scratch path is reused for all quad records and cleared before each test.
        GeneralPath quadPath = new GeneralPath(index4);
        while (index2 < index3) {
          // only test curves whose bounds overlap the bounds of this line
          if (!(maxx <= tmp[index2]) && !(maxy <= tmp[index2 + 1]) && !(minx >= tmp[index2 + 2])
              && !(miny >= tmp[index2 + 3])) {
            // The stored curve box is compared with the segment box; records whose box is entirely
            // on one side of the segment's box are skipped.
            quadPath.clear();
            quadPath.moveTo(tmp[index2 + 4], tmp[index2 + 5]);
            quadPath.quadTo(tmp[index2 + 6], tmp[index2 + 7], tmp[index2 + 8], tmp[index2 + 9]);

            // findLineIntersection returns positive infinity when there is no hit; otherwise the
            // result is scaled by len below, so it is a fraction of the segment. minDist is at
            // least 0.2 and is 1/zoom when that is larger, e.g. zoom 2 gives 0.5 and zoom 10 gives
            // 0.2.
            double o = quadPath.findLineIntersection(x1, y1, x2, y2, minDist);
            if (o != Double.POSITIVE_INFINITY) {
              // Converted to a distance from the segment start, the crossing gets the same 0.1 end
              // tolerance as line crossings.
              o *= len;
              if (o > 0.1 && o < len - 0.1) {
                if (nc == crossings.length) {
                  double[] tmp2 = new double[crossings.length * 2];
                  java.lang.System.arraycopy(crossings, 0, tmp2, 0, nc);
                  crossings = tmp2;
                }
                crossings[nc++] = o;
              }
            }
          }

          index2 += index4;
        }
      }

      // check if the current line intersects a cubic curve obstacle
      index3 = data.cubicCount;
      // The cubic stride is 12 doubles, matching the layout written by addCubicObstacle.
      index4 = 12;
      if (index3 > 0) {
        tmp = data.cubicCurves;
        index2 = 0;
        GeneralPath cubicPath = new GeneralPath(index4);
        while (index2 < index3) {
          // only test curves whose bounds overlap the bounds of this line
          if (!(maxx <= tmp[index2]) && !(maxy <= tmp[index2 + 1]) && !(minx >= tmp[index2 + 2])
              && !(miny >= tmp[index2 + 3])) {
            cubicPath.clear();
            cubicPath.moveTo(tmp[index2 + 4], tmp[index2 + 5]);
            cubicPath.cubicTo(tmp[index2 + 6], tmp[index2 + 7], tmp[index2 + 8], tmp[index2 + 9],
                              tmp[index2 + 10], tmp[index2 + 11]);

            // Only one crossing per curve is taken, the value that findLineIntersection returns.
            double o = cubicPath.findLineIntersection(x1, y1, x2, y2, minDist);
            if (o != Double.POSITIVE_INFINITY) {
              o *= len;
              if (o > 0.1 && o < len - 0.1) {
                if (nc == crossings.length) {
                  double[] tmp2 = new double[crossings.length * 2];
                  java.lang.System.arraycopy(crossings, 0, tmp2, 0, nc);
                  crossings = tmp2;
                }
                crossings[nc++] = o;
              }
            }
          }
          index2 += index4;
        }
      }

      // insert the bridges at all intersection positions
      if (nc > 0) {
        // The crossings come from three separate passes, so they are sorted by distance before
        // bridges are laid out from the start to the end of the segment.
        Arrays.sort(crossings, 0, nc);
        // insertBridgeCrossings emits everything up to and including the segment end.
        insertBridgeCrossings(path, x1, y1, x2, y2, xoff, yoff, unitx, unity, len, crossings, nc, callback, ctx);
      }
    }
    // This ends the segment at (x2, y2) in every case, also for clipped-out or zero-length
    // segments.
    path.lineTo(x2, y2);
  }
/**
 * Inserts bridges at every given crossing position
 */
  private void insertBridgeCrossings(GeneralPath path, double x1, double y1, double x2, double y2, double xoff,
                                     double yoff, double unitx, double unity, final double len, double[] crossings,
                                     int nc, IAddBridgesCallback callback, IRenderContext ctx) {
    // get bridge values from callback
    double bridgeWidth = callback.getBridgeWidth(ctx);
    // Half the width is used on each side of a crossing distance.
    bridgeWidth *= 0.5;
    // Each bridge spans [crossing - half, crossing + half], clamped to [0, len]; e.g. width 10,
    // crossing 3, len 100 gives the span [0, 8].
    double currentCrossing = Math.max(0, crossings[0] - bridgeWidth);
    double currentFinish = Math.min(len, crossings[0] + bridgeWidth);

    // Height and orientation are only fetched for built-in styles; a CUSTOM callback draws its own
    // shape.
    CrossingStyle style = callback.getCrossingStyle(ctx);
    boolean negated = false;
    double bridgeHeight = 0;
    if (!CrossingStyle.CUSTOM.equals(style)) {
      negated = isBridgeFlipped(unitx, unity, callback.getOrientationStyle(ctx));
      bridgeHeight = callback.getBridgeHeight(ctx);
    }
    // The loop keeps one pending span and either extends it or emits it and starts a new one. E.g.
    // half width 5 and crossings 20, 27, 50 give [15,25], which is extended to [15,32] because 22
    // <= 25, and then emitted when [45,55] starts.
    int index = 1;
    while (index < nc) {
      // check whether the next crossing can be drawn with the same crossing shape
      // as it would end after the current
      double nextCrossing = crossings[index];
      double nextStart = Math.max(0, nextCrossing - bridgeWidth);
      double nextFinish = Math.min(len, nextCrossing + bridgeWidth);
      // Only a strict gap between spans emits the pending bridge; touching or overlapping spans
      // merge into one wider bridge.
      if (nextStart > currentFinish) {
        // line up to the current square start crossing
        double startX = x1 + currentCrossing / len * xoff;
        double startY = y1 + currentCrossing / len * yoff;

        // For CUSTOM no lineTo is added first; the callback gets the span ends and its length and
        // must draw the approach itself, as insertDefaultCustomBridge does.
        if (CrossingStyle.CUSTOM.equals(style)) {
          callback.insertCustomBridge(ctx, path, new PointD(startX, startY),
              new PointD(x1 + currentFinish / len * xoff, y1 + currentFinish / len * yoff),
              currentFinish - currentCrossing);
        } else {
          // line up to the current square start crossing
          path.lineTo(startX, startY);

          // insert start of crossing with future end
          appendBridgeShape(path, currentCrossing, startX, startY, currentFinish, x1 + currentFinish / len * xoff,
                                 y1 + currentFinish / len * yoff, unitx, unity, callback, ctx, style, negated, bridgeHeight);
        }
        // The next span becomes the pending one.
        currentCrossing = nextStart;
        currentFinish = nextFinish;
      } else {
        // Overlapping spans merge; nextFinish is never smaller than currentFinish because the
        // crossings are sorted and the same half width is used.
        currentFinish = nextFinish;
      }
      index++;
    }

    // insert the last pending bridge
    if (currentFinish > currentCrossing) {
      // line up to the current square start crossing
      double startX = x1 + currentCrossing / len * xoff;
      double startY = y1 + currentCrossing / len * yoff;

      // Same choice between custom and built-in shape as inside the loop.
      if (CrossingStyle.CUSTOM.equals(style)) {
        callback.insertCustomBridge(ctx, path, new PointD(startX, startY),
            new PointD(x1 + currentFinish / len * xoff, y1 + currentFinish / len * yoff),
            currentFinish - currentCrossing);
      } else {
        // line up to the current square start crossing
        path.lineTo(startX, startY);

        // insert start of crossing with future end
        appendBridgeShape(path, currentCrossing, startX, startY, currentFinish, x1 + currentFinish / len * xoff,
                          y1 + currentFinish / len * yoff, unitx, unity, callback, ctx, style, negated, bridgeHeight);
      }
    }
    // line up to the end
    path.lineTo(x2, y2);
  }

  /**
   * Appends one bridge from the start point, which the path has already reached by a lineTo, to
   * the finish point. (-unity, unitx) is the segment's normal and `negated` flips which side of
   * the segment the shape goes to. Plain styles use the fixed height, while the _SCALED styles
   * ignore it and use half the span's length instead.
   */
  private final void appendBridgeShape(GeneralPath path, double currentCrossing, double currentStartX,
                                       double currentStartY, double currentFinish, double currentFinishX,
                                       double currentFinishY, double unitx, double unity, IAddBridgesCallback callback,
                                       IRenderContext ctx, CrossingStyle style, boolean negated, double height) {
    switch (style) {
    case CUSTOM:
      // CUSTOM only reaches here if a caller passes it directly; insertBridgeCrossings handles
      // CUSTOM before calling this method.
      callback.insertCustomBridge(ctx, path, new PointD(currentStartX, currentStartY),
          new PointD(currentFinishX, currentFinishY), currentFinish - currentCrossing);
      break;
    case RECTANGLE:
      {
        // The three lineTo calls form an open box: up by the height along the normal, across to
        // the finish, and back down onto the segment.
        double offset = negated ? -height : height;
        path.lineTo(currentStartX - offset * unity, currentStartY + offset * unitx);
        path.lineTo(currentFinishX - offset * unity, currentFinishY + offset * unitx);
        path.lineTo(currentFinishX, currentFinishY);
      }
      break;
    case RECTANGLE_SCALED:
      {
        // (dx, dy) is the full span vector; adding the rotated half vector (-dy/2, dx/2) lifts the
        // box by half the span length, e.g. a span of 10 gives a height of 5.
        double dx = currentFinishX - currentStartX;
        double dy = currentFinishY - currentStartY;
        if (negated) {
          path.lineTo(currentStartX + dy * 0.5, currentStartY - dx * 0.5);
          path.lineTo(currentFinishX + dy * 0.5, currentFinishY - dx * 0.5);
          path.lineTo(currentFinishX, currentFinishY);
        } else {
          path.lineTo(currentStartX - dy * 0.5, currentStartY + dx * 0.5);
          path.lineTo(currentFinishX - dy * 0.5, currentFinishY + dx * 0.5);
          path.lineTo(currentFinishX, currentFinishY);
        }
      }
      break;
    case TWO_SIDES:
      {
        double offset = negated ? -height : height;
        // maxheight is half the span length, the largest inset at which the slanted sides still
        // fit. With a height of 5 and a span of 14, maxheight is 7, so a trapezoid with 45° sides
        // and a flat top is drawn.
        double maxheight = 0.5 * (currentFinish - currentCrossing);
        // If the span is too short, a single apex is placed at the midpoint along the segment,
        // still lifted by the full height.
        if (maxheight > height) {
          // draw sides with height
          path.lineTo(currentStartX - offset * unity + height * unitx, currentStartY + offset * unitx + height * unity);
          path.lineTo(currentFinishX - offset * unity - height * unitx, currentFinishY + offset * unitx - height * unity);
        } else {
          // draw sides with maximal height
          path.lineTo(currentStartX - offset * unity + maxheight * unitx, currentStartY + offset * unitx + maxheight
              * unity);
        }
        path.lineTo(currentFinishX, currentFinishY);
      }
      break;
    case TWO_SIDES_SCALED:
      {
        double dx = currentFinishX - currentStartX;
        double dy = currentFinishY - currentStartY;
        if (negated) {
          // The apex is the span's midpoint plus the rotated half span vector, which makes a
          // right-angled triangle with a height of half the span.
          path.lineTo(currentStartX + (dy + dx) * 0.5, currentStartY + (dy - dx) * 0.5);
          path.lineTo(currentFinishX, currentFinishY);
        } else {
          path.lineTo(currentStartX + (dx - dy) * 0.5, currentStartY + (dx + dy) * 0.5);
          path.lineTo(currentFinishX, currentFinishY);
        }
      }
      break;
    case ARC:
      {
        // The arc is made of two quadratic corners with control points at the lifted span ends,
        // joined by a straight top when the span is longer than twice the height.
        double offset = negated ? -height : height;
        double maxheight = 0.5 * (currentFinish - currentCrossing);
        // If the span is not longer than twice the height, the two quads meet at the lifted
        // midpoint with no straight piece between them.
        if (height < maxheight) {
          // draw arc with height
          path.quadTo(currentStartX - offset * unity, currentStartY + offset * unitx, currentStartX - offset * unity
              + height * unitx, currentStartY + offset * unitx + height * unity);
          path.lineTo(currentFinishX - offset * unity - height * unitx, currentFinishY + offset * unitx - height
              * unity);
          path.quadTo(currentFinishX - offset * unity, currentFinishY + offset * unitx, currentFinishX, currentFinishY);
        } else {
          // draw arc with maximal height
          path.quadTo(currentStartX - offset * unity, currentStartY + offset * unitx, currentStartX - offset * unity
              + maxheight * unitx, currentStartY + offset * unitx + maxheight * unity);
          path.quadTo(currentFinishX - offset * unity, currentFinishY + offset * unitx, currentFinishX, currentFinishY);
        }
      }
      break;
    case ARC_SCALED:
      {
        // The control points are the span ends lifted by half the span, and the middle point lies
        // at the midpoint lifted by half the span, giving a round bump whose height grows with the
        // span.
        double dx = currentFinishX - currentStartX;
        double dy = currentFinishY - currentStartY;
        if (negated) {
          path.quadTo(currentStartX + dy * 0.5, currentStartY - dx * 0.5, currentStartX + (dy + dx) * 0.5,
              currentStartY + (dy - dx) * 0.5);
          path.quadTo(currentFinishX + dy * 0.5, currentFinishY - dx * 0.5, currentFinishX, currentFinishY);
        } else {
          path.quadTo(currentStartX - dy * 0.5, currentStartY + dx * 0.5, currentStartX + (dx - dy) * 0.5,
              currentStartY + (dx + dy) * 0.5);
          path.quadTo(currentFinishX - dy * 0.5, currentFinishY + dx * 0.5, currentFinishX, currentFinishY);
        }
      }
      break;
    default:
      // An unknown style leaves a gap: the path jumps to the finish point without drawing.
      path.moveTo(currentFinishX, currentFinishY);
    }
  }

  /**
   * Decides whether the bridge goes on the side opposite the normal (-unity, unitx). e.g. for UP
   * and a segment to the right, (1,0), the normal is (0,1), and flipping it puts the bridge on the
   * negative y side.
   */
  private final boolean isBridgeFlipped(double unitx, double unity, BridgeOrientationStyle orientation) {
    switch (orientation) {
    case LEFT:
      return (unity < 0 || unity == 0 && unitx > 0);
    case RIGHT:
      return (unity > 0 || unity == 0 && unitx > 0);
    case UP:
      // For UP, vertical segments flip only when they run towards positive y, and horizontal ones
      // when they run towards positive x.
      return (unitx > 0 || unitx == 0 && unity > 0);
    case DOWN:
      return (unitx < 0 || unitx == 0 && unity > 0);
    case FLOW_RIGHT:
      return false;
    case FLOW_LEFT:
      return true;
    case NEGATIVE:
      // NEGATIVE flips on the segment's dominant axis when that component is non-positive.
      return Math.abs(unitx) > Math.abs(unity) ? unitx <= 0 : unity <= 0;
    default:
      // Any other orientation flips on the dominant axis when that component is non-negative; for
      // an exact 45° direction the y component decides.
      return Math.abs(unitx) > Math.abs(unity) ? unitx >= 0 : unity >= 0;
    }
  }

  /**
   * Only removes the handler this manager added; calling it when nothing was installed does
   * nothing.
   */
  protected void uninstall(CanvasControl view) {
    if (prepareHandler != null) {
      view.removeEventHandler(RenderContextEvent.PREPARE, prepareHandler);
      prepareHandler = null;
    }
  }

  /**
   * The handler only forwards to the private onPrepare of the given manager.
   */
  static EventHandler<RenderContextEvent> createPrepareHandler(final BridgeManager manager) {
    return new EventHandler<RenderContextEvent>() {
      @Override
      public void handle(RenderContextEvent evt) {
        manager.onPrepare(evt);
      }
    };
  }

  /**
   * The handler null check keeps a second install from adding a second handler.
   */
  protected void install(CanvasControl view) {
    if (view != null && prepareHandler == null) {
      prepareHandler = createPrepareHandler(this);
      view.addEventHandler(RenderContextEvent.PREPARE, prepareHandler);
    }
  }

  /**
   * Runs in the canvas prepare phase, before paths are painted, so the obstacle store is filled
   * before any addBridges call that reads it.
   */
  private final void onPrepare(RenderContextEvent evt) {
    // E.g. with the default threshold of 0.3, a zoom of 0.25 leaves the context unwrapped, so
    // addBridges finds no obstacle data and returns paths unchanged.
    if (evt.getContext().getZoom() < zoomThreshold) {
      return;
    }
    // replace the context by one that provides the obstacle data
    evt.setContext(new BridgeRenderContext(evt.getContext(), this));
    // write all added obstacles to the new context
    registerObstacles(evt.getContext());
  }
/**
 * Inserts a custom bridge for the default callback by leaving a gap between the bridge's start and end.
 */
  public void insertDefaultCustomBridge(IRenderContext context, GeneralPath path, PointD bridgeStart, PointD bridgeEnd, double baseLength) {
    // Draws up to the bridge start and then moves to the bridge end without drawing, which leaves
    // a gap; baseLength is not used.
    path.lineTo(bridgeStart);
    path.moveTo(bridgeEnd);
  }
  /**
   * Forwards every question to the manager's current defaults, so the manager's setters also
   * reconfigure this callback.
   */
  private static final class DefaultBridgeCallback implements IAddBridgesCallback {
    private final BridgeManager manager;
    public DefaultBridgeCallback(BridgeManager manager) {
      this.manager = manager;
    }
/**
 * Returns the bridge style specified in the manager.
 */
    @Override
    public final CrossingStyle getCrossingStyle(IRenderContext ctx) {
      return manager.getDefaultCrossingStyle();
    }
/**
 * Returns the orientation specified in the manager.
 */
    @Override
    public final BridgeOrientationStyle getOrientationStyle(IRenderContext ctx) {
      return manager.getDefaultBridgeOrientationStyle();
    }
/**
 * Returns the bridge width specified in the manager.
 */
    @Override
    public final double getBridgeWidth(IRenderContext ctx) {
      return manager.getDefaultBridgeWidth();
    }
/**
 * Returns the bridge height specified in the manager.
 */
    @Override
    public final double getBridgeHeight(IRenderContext ctx) {
      return manager.getDefaultBridgeHeight();
    }
/**
 * Delegates to the manager's default custom bridge.
 */
    @Override
    public final void insertCustomBridge(IRenderContext ctx, GeneralPath path, PointD bridgeStart, PointD bridgeEnd, double baseLength) {
      manager.insertDefaultCustomBridge(ctx, path, bridgeStart, bridgeEnd, baseLength);
    }
  }
  /**
   * Answers lookups for BridgeManager and ObstacleData itself and delegates everything else,
   * including geometry and transforms, to the wrapped context.
   */
  private static class BridgeRenderContext implements IRenderContext {
    private final IRenderContext context;
    private final BridgeManager manager;
    private final ObstacleData obstacleData;
    public BridgeRenderContext(IRenderContext context, BridgeManager manager) {
      this.context = context;
      // Each wrapper owns a new obstacle store, which is what registerObstacles fills and
      // addBridges reads.
      this.obstacleData = new ObstacleData();
      this.manager = manager;
    }
    @Override
    public final <TLookup> TLookup lookup(Class<TLookup> key) {
      // The keys are compared by identity, so only the exact class objects match; subclasses are
      // passed on to the wrapped context.
      if (key == com.syvoto.yfiles.model.BridgeManager.class) {
        return (TLookup)manager;
      }
      if (key == ObstacleData.class) {
        return (TLookup)obstacleData;
      }
      return context.lookup(key);
    }
    @Override
    public final double getZoom() {
      return context.getZoom();
    }
    @Override
    public final double getHitTestRadius() {
      return context.getHitTestRadius();
    }
    @Override
    public final CanvasControl getCanvas() {
      return context.getCanvas();
    }
    @Override
    public final RectD getClip() {
      return context.getClip();
    }
    @Override
    public final Transform getViewTransform() {
      return context.getViewTransform();
    }
    @Override
    public final Transform getWorldTransform() {
      return context.getWorldTransform();
    }
    @Override
    public final Transform getTransform() {
      return context.getTransform();
    }
    @Override
    public final PointD toViewCoordinates(PointD point) {
      return context.toViewCoordinates(point);
    }
  }
  /**
   * Delegates everything to the wrapped context except the clip, which is replaced by the enlarged
   * rectangle.
   */
  private final static class ClippedRenderContext implements IRenderContext {
    private final IRenderContext context;
    private final RectD clip;
    public ClippedRenderContext(IRenderContext context, RectD clip) {
      this.context = context;
      // The clip is cloned here and again in getClip, so changing the passed rectangle or a
      // returned one does not change this context's clip.
      this.clip = clip.clone();
    }
    @Override
    public final <TLookup> TLookup lookup(Class<TLookup> key) {
      return context.lookup(key);
    }
    @Override
    public final double getZoom() {
      return context.getZoom();
    }
    @Override
    public final double getHitTestRadius() {
      return context.getHitTestRadius();
    }
    @Override
    public final CanvasControl getCanvas() {
      return context.getCanvas();
    }
    @Override
    public final RectD getClip() {
      return clip.clone();
    }
    @Override
    public final Transform getViewTransform() {
      return context.getViewTransform();
    }
    @Override
    public final Transform getWorldTransform() {
      return context.getWorldTransform();
    }
    @Override
    public final Transform getTransform() {
      return context.getTransform();
    }
    @Override
    public final PointD toViewCoordinates(PointD point) {
      return context.toViewCoordinates(point);
    }
  }
  /**
   * A per-frame store of obstacle records in three flat arrays; each count is the number of used
   * doubles, not records, and the arrays start with 128 slots and grow as needed.
   */
  private static final class ObstacleData {
    /**
     * Four doubles per line, smaller x first.
     */
    double[] lineSegments = new double[128];
    /**
     * Ten doubles per quad: bounding box, start, control, end.
     */
    double[] quadCurves = new double[128];
    /**
     * Twelve doubles per cubic: bounding box, start, two controls, end.
     */
    double[] cubicCurves = new double[128];
    int lineCount;
    int quadCount;
    int cubicCount;
    /**
     * A running hash of the settings and all stored coordinates, returned by getObstacleHash.
     */
    long hash;
  }
}
