/*
 * Lets the hierarchic layout read group bounds and edge paths stored for the final orientation
 * while it works in top-to-bottom coordinates. installProviders swaps the providers registered
 * under the two alternative keys for wrappers that convert each value on every lookup, and it
 * keeps the originals in fields. restoreProviders puts those originals back, so the two calls must
 * be paired on the same graph. Both wrappers rely on transformPoint for the coordinate mapping.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IPointCursor;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.EdgeLabelOrientationSupport;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutOrientation;
import com.syvoto.yfiles.layout.MirrorModes;

class OrientationDataProviderInstaller
{

  /**
   * The original data provider for the group bounds.
   */
  private IDataProvider groupBoundsProvider;

  /**
   * The original data provider for the edge paths.
   */
  private IDataProvider edgePathProvider;

  /**
   * Installs specialized data providers that are able to transform the edge paths and the group
   * bounds into the alternative orientation.
   */
  void installProviders(
      LayoutGraph layoutGraph,
      LayoutOrientation layoutOrientation,
      MirrorModes mirrorModes)
  {
    // Top-to-bottom needs no conversion, so nothing is replaced here.
    if ((byte) layoutOrientation.value() != (byte) LayoutOrientation.TOP_TO_BOTTOM.value())
    {
      // Store the original data provider for group bounds and edge paths and install a temporary
      // data provider
      // that transforms the original points to the alternative orientation.

      // Get the original data provider for group bounds and replace it with the rectangle mirror
      // that transforms the bounds
      // to the alternative orientation.
      this.groupBoundsProvider =
          layoutGraph.getDataProvider(HierarchicLayout.ALTERNATIVE_GROUP_BOUNDS_DPKEY);
      // Only a key that already has a provider gets a wrapper; the wrapper reads from the saved
      // original, so replacing the registration under the same key does not lose the data.
      if (this.groupBoundsProvider != null)
      {
        layoutGraph.addDataProvider(
            HierarchicLayout.ALTERNATIVE_GROUP_BOUNDS_DPKEY,
            new RectangleMirrorProvider(
                this.groupBoundsProvider,
                (byte) layoutOrientation.value(),
                mirrorModes.value()));
      }
      // Get the original data provider for edge paths and replace it with the path mirror that
      // transforms the edge paths
      // to the alternative orientation.
      this.edgePathProvider =
          layoutGraph.getDataProvider(HierarchicLayout.ALTERNATIVE_EDGE_PATH_DPKEY);
      if (this.edgePathProvider != null)
      {
        layoutGraph.addDataProvider(
            HierarchicLayout.ALTERNATIVE_EDGE_PATH_DPKEY,
            new PathMirrorProvider(
                this.edgePathProvider,
                (byte) layoutOrientation.value(),
                mirrorModes.value()));
      }
    }
  }

  /**
   * Restores the original data providers for group bounds and edge paths.
   */
  void restoreProviders(LayoutGraph layoutGraph)
  {
    // Restore the original data providers for group bounds and edge paths.
    if (this.groupBoundsProvider != null)
    {
      // Putting the saved original back under the same key replaces the wrapper installed earlier.
      layoutGraph.addDataProvider(
          HierarchicLayout.ALTERNATIVE_GROUP_BOUNDS_DPKEY,
          this.groupBoundsProvider);
    }

    if (this.edgePathProvider != null)
    {
      layoutGraph.addDataProvider(
          HierarchicLayout.ALTERNATIVE_EDGE_PATH_DPKEY,
          this.edgePathProvider);
    }
  }

  /**
   * Transforms the given point coordinates into the specified alternative orientation.
   */
  static final YPoint transformPoint(
      double x,
      double y,
      LayoutOrientation layoutOrientation,
      MirrorModes mirrorModes)
  {
    // In every orientation, the mirrored result differs from the plain one only in the sign of its
    // x coordinate.
    boolean mirrored = isMirrored(layoutOrientation, mirrorModes);

    switch (layoutOrientation)
    {
      // For example, the point (10, 20) maps to (-20, 10) here, or to (20, 10) when mirrored.
      case LEFT_TO_RIGHT:
        return mirrored ? new YPoint(y, x) : new YPoint(-y, x);

      case RIGHT_TO_LEFT:
        return mirrored ? new YPoint(-y, -x) : new YPoint(y, -x);

      case BOTTOM_TO_TOP:
        return mirrored ? new YPoint(x, -y) : new YPoint(-x, -y);

      case TOP_TO_BOTTOM:
        return mirrored ? new YPoint(-x, y) : new YPoint(x, y);

      // Reached only for an orientation outside the four constants handled above.
      default:
        throw new IllegalStateException("Illegal orientation");
    }
  }

  private static boolean isMirrored(
      LayoutOrientation layoutOrientation,
      MirrorModes mirrorModes)
  {
    return EdgeLabelOrientationSupport.isOrientationMirrored(layoutOrientation, mirrorModes);
  }

  /**
   * Handles the transformation of the edge paths to the alternative orientation.
   */
  private static class PathMirrorProvider extends DataProviderAdapter
  {
    private final IDataProvider provider;
    private final byte orientation;
    private final int mirrorMode;

    PathMirrorProvider(IDataProvider provider, byte orientation, int mirrorMode)
    {
      this.provider = provider;
      this.orientation = orientation;
      this.mirrorMode = mirrorMode;
    }

    /**
     * Any stored value that is not a point path, including a missing one, comes back as null.
     */
    @Override
    public Object get(Object dataHolder)
    {
      if (this.provider.get(dataHolder) instanceof YPointPath)
      {
        return mirrorPath((YPointPath) this.provider.get(dataHolder));
      }
      else
        return null;
    }

    /**
     * Builds a new path with every point transformed and the order kept, and only reads the stored
     * path. The array is sized from the path length, which must match the number of points the
     * cursor yields.
     */
    private YPointPath mirrorPath(YPointPath delegateEdgePath)
    {

      final IPointCursor readCursor = delegateEdgePath.points();

      YPoint[] newPoints = new YPoint[delegateEdgePath.length()];
      int index = 0;
      while (readCursor.ok())
      {
        final YPoint point = readCursor.point();
        // The stored byte and int are turned back into enum values for each point.
        newPoints[index++] = transformPoint(
            point.getX(),
            point.getY(),
            LayoutOrientation.fromOrdinal(this.orientation),
            MirrorModes.fromOrdinal(this.mirrorMode));
        readCursor.next();
      }
      return new YPointPath(newPoints);
    }
  }

  /**
   * Handles the transformation of the group bounds to the alternative orientation.
   */
  private static class RectangleMirrorProvider extends DataProviderAdapter
  {
    private final IDataProvider provider;
    private final byte orientation;
    private final int mirrorMode;

    RectangleMirrorProvider(IDataProvider provider, byte orientation, int mirrorMode)
    {
      this.provider = provider;
      this.orientation = orientation;
      this.mirrorMode = mirrorMode;
    }

    @Override
    public Object get(Object dataHolder)
    {
      if (this.provider.get(dataHolder) instanceof YRectangle)
      {
        return mirrorRectangle((YRectangle) this.provider.get(dataHolder));
      }
      else
        return null;
    }

    /**
     * Transforms the centre rather than a corner, because the sign flips would otherwise put the
     * rectangle on the wrong side of the transformed corner.
     */
    private YRectangle mirrorRectangle(YRectangle rectangle)
    {
      YPoint center = transformPoint(
          rectangle.getX() + (rectangle.getWidth() * 0.5),
          rectangle.getY() + (rectangle.getHeight() * 0.5),
          LayoutOrientation.fromOrdinal(this.orientation),
          MirrorModes.fromOrdinal(this.mirrorMode));
      double width;
      double height;
      // Horizontal orientations turn the rectangle by a quarter, so width and height trade places.
      // For example, a 40 by 10 box at (0, 0) under plain left-to-right has its centre (20, 5)
      // moved to (-5, 20) and becomes a 10 by 40 box at (-10, 0).
      if ((this.orientation == (byte) LayoutOrientation.LEFT_TO_RIGHT
          .value()) || (this.orientation == (byte) LayoutOrientation.RIGHT_TO_LEFT.value()))
      {
        width = rectangle.getHeight();
        height = rectangle.getWidth();
      }
      else
      {
        width = rectangle.getWidth();
        height = rectangle.getHeight();
      }

      return new YRectangle(
          center.getX() - width * 0.5,
          center.getY() - height * 0.5,
          width,
          height);
    }
  }
}
