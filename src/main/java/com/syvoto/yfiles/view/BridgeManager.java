package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.PathType;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.event.EventHandler;
import javafx.scene.transform.Transform;

/**
 * Adds bridges to edge paths where they cross the obstacles of the registered
 * {@link IObstacleProvider}s.
 * <p>
 * Installed on a {@link CanvasControl}, it replaces the render context of each render pass by one
 * whose lookup holds this manager and the obstacles of that pass; path based edge styles find the
 * manager there, ask for {@link #getObstacleHash(IRenderContext)} to know whether their bridges are
 * still valid and call {@link #addBridges(IRenderContext, GeneralPath, IBridgeCreator)}. Obstacles
 * are collected once per pass, as line segments; curves are flattened. The
 * {@link #getCrossingPolicy() crossing policy} decides which of two crossing lines gets the bridge.
 * </p>
 */
public class BridgeManager {
  private final List<IObstacleProvider> obstacleProviders = new ArrayList<IObstacleProvider>();
  private BridgeCrossingPolicy crossingPolicy = BridgeCrossingPolicy.HORIZONTAL_BRIDGES_VERTICAL;
  private double defaultBridgeWidth = 10;
  private double defaultBridgeHeight = 5;
  private double zoomThreshold = 0.3;
  private double clipMargin = 7;
  private CanvasControl canvasControl;
  private EventHandler<RenderContextEvent> prepareHandler;

  /**
   * Gets the width of a bridge when the path's {@link IBridgeCreator} is <code>null</code>.
   */
  public final double getDefaultBridgeWidth() {
    return defaultBridgeWidth;
  }

  public final void setDefaultBridgeWidth(double value) {
    defaultBridgeWidth = value;
  }

  /**
   * Gets the height of a bridge when the path's {@link IBridgeCreator} is <code>null</code>.
   */
  public final double getDefaultBridgeHeight() {
    return defaultBridgeHeight;
  }

  public final void setDefaultBridgeHeight(double value) {
    defaultBridgeHeight = value;
  }

  /**
   * Gets the zoom below which no bridges are drawn.
   */
  public final double getZoomThreshold() {
    return zoomThreshold;
  }

  public final void setZoomThreshold(double value) {
    zoomThreshold = value;
  }

  public final CanvasControl getCanvasControl() {
    return canvasControl;
  }

  /**
   * Sets the control whose render passes get bridges; the manager leaves the previous control.
   */
  public final void setCanvasControl(CanvasControl value) {
    if (canvasControl != null && prepareHandler != null) {
      canvasControl.removeEventHandler(RenderContextEvent.PREPARE, prepareHandler);
    }
    canvasControl = value;
    if (value != null) {
      if (prepareHandler == null) {
        prepareHandler = new EventHandler<RenderContextEvent>() {
          @Override
          public void handle(RenderContextEvent evt) {
            onPrepare(evt);
          }
        };
      }
      value.addEventHandler(RenderContextEvent.PREPARE, prepareHandler);
    }
  }

  public void addObstacleProvider(IObstacleProvider provider) {
    obstacleProviders.add(provider);
  }

  public void removeObstacleProvider(IObstacleProvider provider) {
    obstacleProviders.remove(provider);
  }

  /**
   * Replaces the context of a render pass by one that holds this manager, unless the zoom is below
   * the threshold.
   */
  private void onPrepare(RenderContextEvent evt) {
    IRenderContext context = evt.getContext();
    if (context.getZoom() >= zoomThreshold && !(context instanceof BridgeRenderContext)) {
      evt.setContext(new BridgeRenderContext(context, this));
    }
  }

  /**
   * Gets a hash of the obstacles of the context's render pass and of the settings; it changes when
   * an obstacle moves, so cached bridges can be checked. A context without obstacles gives 42.
   */
  public long getObstacleHash(IRenderContext context) {
    Obstacles obstacles = getObstacles(context);
    return obstacles != null ? obstacles.hash : 42;
  }

  /**
   * Returns the path with bridges inserted into its straight segments where they cross obstacles of
   * the context's render pass; curves are copied as they are. Without obstacles the path itself is
   * returned.
   * @param creator gives the bridges' size; <code>null</code> takes the manager's defaults
   */
  public GeneralPath addBridges(IRenderContext context, GeneralPath path, IBridgeCreator creator) {
    Obstacles obstacles = getObstacles(context);
    if (obstacles == null || obstacles.count == 0 || path == null) {
      return path;
    }
    double width = creator != null ? creator.getBridgeWidth(context) : defaultBridgeWidth;
    double height = creator != null ? creator.getBridgeHeight(context) : defaultBridgeHeight;
    RectD clip = context.getClip().getEnlarged(clipMargin);
    GeneralPath result = new GeneralPath(path.getCount());
    GeneralPath.PathCursor cursor = path.createCursor();
    double[] coords = new double[6];
    double x = 0;
    double y = 0;
    double startX = 0;
    double startY = 0;
    while (cursor.moveNext()) {
      PathType type = cursor.getCurrent(coords);
      switch (type) {
        case MOVE_TO:
          x = startX = coords[0];
          y = startY = coords[1];
          result.moveTo(x, y);
          break;
        case LINE_TO:
          addBridgesToLine(result, x, y, coords[0], coords[1], obstacles, clip, width, height);
          x = coords[0];
          y = coords[1];
          break;
        case QUAD_TO:
          result.quadTo(coords[0], coords[1], coords[2], coords[3]);
          x = coords[2];
          y = coords[3];
          break;
        case CUBIC_TO:
          result.cubicTo(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
          x = coords[4];
          y = coords[5];
          break;
        default:
          addBridgesToLine(result, x, y, startX, startY, obstacles, clip, width, height);
          result.close();
          x = startX;
          y = startY;
          break;
      }
    }
    return result;
  }

  private Obstacles getObstacles(IRenderContext context) {
    BridgeRenderContext bridgeContext = context != null ? context.lookup(BridgeRenderContext.class) : null;
    if (bridgeContext == null || bridgeContext.manager != this) {
      return null;
    }
    if (bridgeContext.obstacles == null) {
      bridgeContext.obstacles = collectObstacles(bridgeContext);
    }
    return bridgeContext.obstacles;
  }

  /**
   * Collects the line segments of all providers' obstacles that come near the clip.
   */
  private Obstacles collectObstacles(IRenderContext context) {
    Obstacles obstacles = new Obstacles();
    obstacles.hash = ((397L * crossingPolicy.value()) ^ Double.doubleToLongBits(defaultBridgeWidth)) * 397L
        ^ Double.doubleToLongBits(defaultBridgeHeight);
    RectD clip = context.getClip().getEnlarged(clipMargin);
    double tolerance = 1 / Math.max(context.getZoom(), 0.0001);
    for (IObstacleProvider provider : obstacleProviders) {
      GeneralPath obstacle = provider.getObstacles(context);
      if (obstacle == null || obstacle.isEmpty()) {
        continue;
      }
      GeneralPath.PathCursor cursor = obstacle.flatten(tolerance).createCursor();
      double[] coords = new double[6];
      double x = 0;
      double y = 0;
      double startX = 0;
      double startY = 0;
      while (cursor.moveNext()) {
        PathType type = cursor.getCurrent(coords);
        if (type == PathType.MOVE_TO) {
          x = startX = coords[0];
          y = startY = coords[1];
        } else if (type == PathType.CLOSE) {
          obstacles.add(x, y, startX, startY, clip);
          x = startX;
          y = startY;
        } else {
          int i = type == PathType.LINE_TO ? 0 : type == PathType.QUAD_TO ? 2 : 4;
          obstacles.add(x, y, coords[i], coords[i + 1], clip);
          x = coords[i];
          y = coords[i + 1];
        }
      }
    }
    return obstacles;
  }

  /**
   * Whether a line with the given direction gets bridges over an obstacle with the other direction
   * under the crossing policy: a mostly horizontal line is one with |dx| >= |dy|.
   */
  private boolean bridges(double dx, double dy, double odx, double ody) {
    boolean horizontal = Math.abs(dx) >= Math.abs(dy);
    boolean obstacleHorizontal = Math.abs(odx) >= Math.abs(ody);
    switch (crossingPolicy) {
      case HORIZONTAL_BRIDGES_VERTICAL:
        return horizontal && !obstacleHorizontal;
      case VERTICAL_BRIDGES_HORIZONTAL:
        return !horizontal && obstacleHorizontal;
      case MORE_HORIZONTAL_BRIDGES_LESS_HORIZONTAL:
        // the flatter of the two lines gets the bridge
        return Math.abs(dy) * Math.abs(odx) < Math.abs(ody) * Math.abs(dx);
      default:
        // the steeper of the two lines gets the bridge
        return Math.abs(dy) * Math.abs(odx) > Math.abs(ody) * Math.abs(dx);
    }
  }

  /**
   * Appends the line from (x1, y1) to (x2, y2), with a bridge around each group of crossings.
   */
  private void addBridgesToLine(GeneralPath path, double x1, double y1, double x2, double y2, Obstacles obstacles, RectD clip, double width, double height) {
    double dx = x2 - x1;
    double dy = y2 - y1;
    double len = Math.sqrt(dx * dx + dy * dy);
    if (len == 0 || !clip.intersectsLine(new PointD(x1, y1), new PointD(x2, y2))) {
      path.lineTo(x2, y2);
      return;
    }
    double[] crossings = new double[8];
    int nc = 0;
    double[] lines = obstacles.lines;
    for (int i = 0; i < obstacles.count; i += 4) {
      double ox = lines[i];
      double oy = lines[i + 1];
      double odx = lines[i + 2] - ox;
      double ody = lines[i + 3] - oy;
      if (!bridges(dx, dy, odx, ody)) {
        continue;
      }
      double det = ody * dx - odx * dy;
      if (det == 0) {
        continue;
      }
      // line parameters of the crossing on this line and on the obstacle; the ends don't count
      double t = (odx * (y1 - oy) - ody * (x1 - ox)) / det;
      double s = (dx * (y1 - oy) - dy * (x1 - ox)) / det;
      if (t > 0 && t < 1 && s > 0 && s < 1) {
        double dist = t * len;
        if (dist > 0.1 && dist < len - 0.1) {
          if (nc == crossings.length) {
            crossings = Arrays.copyOf(crossings, nc * 2);
          }
          crossings[nc++] = dist;
        }
      }
    }
    if (nc > 0) {
      Arrays.sort(crossings, 0, nc);
      double ux = dx / len;
      double uy = dy / len;
      // bridges bulge to the upper side of the line, or to its left one when it runs vertically
      double nx = uy;
      double ny = -ux;
      if (ny > 0 || (ny == 0 && nx > 0)) {
        nx = -nx;
        ny = -ny;
      }
      double half = width * 0.5;
      double start = Math.max(0, crossings[0] - half);
      double end = Math.min(len, crossings[0] + half);
      for (int i = 1; i <= nc; i++) {
        if (i < nc && crossings[i] - half <= end) {
          // overlapping bridges merge into one
          end = Math.min(len, crossings[i] + half);
          continue;
        }
        double sx = x1 + ux * start;
        double sy = y1 + uy * start;
        double ex = x1 + ux * end;
        double ey = y1 + uy * end;
        path.lineTo(sx, sy);
        if (height > 0) {
          double c = height * 4 / 3;
          path.cubicTo(sx + nx * c, sy + ny * c, ex + nx * c, ey + ny * c, ex, ey);
        } else {
          path.moveTo(ex, ey);
        }
        if (i < nc) {
          start = Math.max(0, crossings[i] - half);
          end = Math.min(len, crossings[i] + half);
        }
      }
    }
    path.lineTo(x2, y2);
  }

  /**
   * The obstacle lines of one render pass, four coordinates each, and their hash.
   */
  private static final class Obstacles {
    double[] lines = new double[64];
    int count;
    long hash;

    void add(double x1, double y1, double x2, double y2, RectD clip) {
      if ((x1 == x2 && y1 == y2) || !clip.intersectsLine(new PointD(x1, y1), new PointD(x2, y2))) {
        return;
      }
      if (count + 4 > lines.length) {
        lines = Arrays.copyOf(lines, lines.length * 2);
      }
      lines[count++] = x1;
      lines[count++] = y1;
      lines[count++] = x2;
      lines[count++] = y2;
      hash = (((hash * 397L ^ Double.doubleToLongBits(x1)) * 397L ^ Double.doubleToLongBits(y1)) * 397L
          ^ Double.doubleToLongBits(x2)) * 397L ^ Double.doubleToLongBits(y2);
    }
  }

  /**
   * The context of one render pass: it finds the manager and itself in its lookup and keeps the
   * obstacles once they are collected.
   */
  private static final class BridgeRenderContext implements IRenderContext {
    private final IRenderContext wrapped;
    private final BridgeManager manager;
    Obstacles obstacles;

    BridgeRenderContext(IRenderContext wrapped, BridgeManager manager) {
      this.wrapped = wrapped;
      this.manager = manager;
    }

    @Override
    public <T> T lookup(Class<T> type) {
      if (type == BridgeManager.class) {
        return type.cast(manager);
      }
      if (type == BridgeRenderContext.class) {
        return type.cast(this);
      }
      return wrapped.lookup(type);
    }

    @Override
    public double getZoom() {
      return wrapped.getZoom();
    }

    @Override
    public double getHitTestRadius() {
      return wrapped.getHitTestRadius();
    }

    @Override
    public CanvasControl getCanvasControl() {
      return wrapped.getCanvasControl();
    }

    @Override
    public RectD getClip() {
      return wrapped.getClip();
    }

    @Override
    public Transform getViewTransform() {
      return wrapped.getViewTransform();
    }

    @Override
    public PointD toViewCoordinates(PointD point) {
      return wrapped.toViewCoordinates(point);
    }
  }
}
