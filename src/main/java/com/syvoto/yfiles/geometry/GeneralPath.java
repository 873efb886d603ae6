/*
 * Holds a 2D outline as two parallel growable arrays: one of operations (move, line, quadratic,
 * cubic, close) and one of float coordinates. Each operation owns 2, 2, 4, 6 or 0 consecutive
 * coordinates in order, so the coordinate offset of any operation is the sum of the sizes of the
 * operations before it. Builder methods append to both arrays and bump a modification counter, and
 * the nested cursor walks both arrays in step and fails fast when that counter changes under it.
 * Every geometric query replays the operations while tracking the current point and the subpath
 * start, raising each quadratic to a cubic so that one family of recursive midpoint-subdivision
 * helpers handles all curves. A converter builds JavaFX path elements from the path.
 */
package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.utils.ICloneable;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.ObjectReference;
import com.syvoto.yfiles.view.Pen;

import javafx.collections.ObservableList;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.CubicCurveTo;
import javafx.scene.shape.Line;
import javafx.scene.shape.Path;
import javafx.scene.shape.QuadCurveTo;

/*
 * A general path stores a sequence of path operations together with their
 * coordinates in float arrays.
*/
public class GeneralPath implements ICloneable, Cloneable {
  // Stores the coordinates of all operations
  private float[] coords;
  // Stores the operations and therefore implicitly the number of coordinates
  private PathType[] operations;
  // Number of coordinates in {@code coords}
  private int coordCount;
  // Number of operations in {@code operations}
  private int opCount;
  // counts the number of modifications so a PathCursor can detect them
  private int modCount;
  /**
   * Class used to efficiently iterate over the coordinates and operations of a
   * path.
   */
  public static class PathCursor {
    /**
     * The path being walked. Its arrays are read directly, so the cursor sees in-place coordinate
     * writes that do not bump the counter.
     */
    final GeneralPath path;
    /**
     * Snapshot of the path's modCount. Every navigation and read compares against it, so any
     * builder call made after the cursor was created raises IllegalStateException; cropAfter and
     * cropBefore resync it.
     */
    int expectedModCount;
    /**
     * Index of the current operation. The value -1 means before the first, so moveNext must
     * succeed (or toLast be called) before any getter, otherwise the getters index the operations
     * array with -1.
     */
    int index;
    /**
     * Offset in coords of the first coordinate of the current operation. It is kept in step with
     * index by adding or subtracting the size of the operation being left or entered.
     */
    int coordOffset;

    /**
     * Starts before the first operation. Example: for ops [MOVE_TO, CUBIC_TO] the first moveNext
     * gives index 0 at offset 0, and the second gives index 1 at offset 2.
     */
    public PathCursor( final GeneralPath path ) {
      this.path = path;
      this.expectedModCount = path.modCount;
      this.index = -1;
      this.coordOffset = 0;
    }

    /**
     * Throws when the path's counter differs from the snapshot, for example after lineTo, clear or
     * append was called on the path since this cursor was created or last resynced.
     */
    final void checkModCount() {
      if( path.modCount != expectedModCount ) {
        throw new IllegalStateException( "Path has been modified concurrently!" );
      }
    }

    /// Moves this cursor forward.
    public final boolean moveNext() {
      checkModCount();
      // At start of cursor?
      if( index < 0 ) {
        // An empty path has nothing to visit, so the cursor stays before the start and reports
        // false.
        if( path.opCount < 1 ) {
          return false;
        }
        index = 0;
        return true;
        // has next operation?
      } else if( index < path.opCount - 1 ) {
        // The offset advances past the coordinates of the operation being left, not the one being
        // entered, and CLOSE owns none so it leaves the offset unchanged. Example: leaving a
        // QUAD_TO at offset 2 puts the next operation at offset 6.
        switch ( path.operations[index] ) {
          case LINE_TO:
          case MOVE_TO:
            coordOffset += 2;
            break;
          case QUAD_TO:
            coordOffset += 4;
            break;
          // CUBIC_TO reaches the default branch, which only breaks, so the offset still grows by
          // exactly six.
          case CUBIC_TO:
            coordOffset += 6;
          default:
            break;
        }
        ++index;
        return true;
      }
      // At the end of cursor!
      return false;
    }

    /// Moves this cursor to the start of the path.
    public final void reset() {
      checkModCount();
      index = -1;
      coordOffset = 0;
    }

    /**
     * Moves this cursor to the last element of the path.
     */
    public final boolean toLast() {
      checkModCount();
      // goto last
      if( path.opCount > 0 ) {
        index = path.opCount - 1;
        // Subtracting the last operation's size from the total coordinate count yields its start
        // offset. Example: coordCount 10 with a final CUBIC_TO gives offset 4, while a final CLOSE
        // leaves the offset at 10.
        coordOffset = path.coordCount;
        switch ( path.operations[index] ) {
          case LINE_TO:
          case MOVE_TO:
            coordOffset -= 2;
            break;
          case QUAD_TO:
            coordOffset -= 4;
            break;
          case CUBIC_TO:
            coordOffset -= 6;
          default:
            break;
        }
        return true;
      }
      return false;
    }

    /**
     * Moves the cursor to the previous operation.
     */
    public final boolean movePrevious() {
      checkModCount();
      // has previous operation?
      if( index > 0 ) {
        --index;
        // Unlike moveNext, the index is decremented first, so the size subtracted is that of the
        // operation being entered, whose coordinates lie just before the old offset.
        switch ( path.operations[index] ) {
          case LINE_TO:
          case MOVE_TO:
            coordOffset -= 2;
            break;
          case QUAD_TO:
            coordOffset -= 4;
            break;
          case CUBIC_TO:
            coordOffset -= 6;
          default:
            break;
        }
        return true;
      }
      // At start of iteration!
      return false;
    }

    /**
     * Copies all coordinates of the current operation in stored order, controls first and end
     * point last, into the caller's array, which must hold six values for a cubic. For CLOSE the
     * array is left untouched.
     */
    public final PathType getCurrent( final double[] coordinates ) {
      checkModCount();
      switch ( path.operations[index] ) {
        case MOVE_TO:
          coordinates[0] = path.coords[coordOffset];
          coordinates[1] = path.coords[coordOffset + 1];
          return PathType.MOVE_TO;
        case LINE_TO:
          coordinates[0] = path.coords[coordOffset];
          coordinates[1] = path.coords[coordOffset + 1];
          return PathType.LINE_TO;
        case QUAD_TO:
          coordinates[0] = path.coords[coordOffset];
          coordinates[1] = path.coords[coordOffset + 1];
          coordinates[2] = path.coords[coordOffset + 2];
          coordinates[3] = path.coords[coordOffset + 3];
          return PathType.QUAD_TO;
        case CUBIC_TO:
          coordinates[0] = path.coords[coordOffset];
          coordinates[1] = path.coords[coordOffset + 1];
          coordinates[2] = path.coords[coordOffset + 2];
          coordinates[3] = path.coords[coordOffset + 3];
          coordinates[4] = path.coords[coordOffset + 4];
          coordinates[5] = path.coords[coordOffset + 5];
          return PathType.CUBIC_TO;
        default:
          return PathType.CLOSE;
      }
    }

    /**
     * Same selection as getCurrentEndPointX but returned as a point; CLOSE yields the origin.
     */
    public final PointD getCurrentEndPoint() {
      checkModCount();
      switch ( path.operations[index] ) {
        default:
          return PointD.ORIGIN;
        case CUBIC_TO:
          return new PointD( path.coords[coordOffset + 4], path.coords[coordOffset + 5] );
        case MOVE_TO:
        case LINE_TO:
          return new PointD( path.coords[coordOffset], path.coords[coordOffset + 1] );
        case QUAD_TO:
          return new PointD( path.coords[coordOffset + 2], path.coords[coordOffset + 3] );
      }
    }

    /**
     * Writes only the end pair into the first two slots. With CLOSE nothing is written, so the
     * caller sees whatever the array held before.
     */
    public final PathType getCurrentEndPoint( final double[] coordinates ) {
      checkModCount();
      switch ( path.operations[index] ) {
        case MOVE_TO:
          coordinates[0] = path.coords[coordOffset];
          coordinates[1] = path.coords[coordOffset + 1];
          return PathType.MOVE_TO;
        case LINE_TO:
          coordinates[0] = path.coords[coordOffset];
          coordinates[1] = path.coords[coordOffset + 1];
          return PathType.LINE_TO;
        case QUAD_TO:
          coordinates[0] = path.coords[coordOffset + 2];
          coordinates[1] = path.coords[coordOffset + 3];
          return PathType.QUAD_TO;
        case CUBIC_TO:
          coordinates[0] = path.coords[coordOffset + 4];
          coordinates[1] = path.coords[coordOffset + 5];
          return PathType.CUBIC_TO;
        default:
          return PathType.CLOSE;
      }
    }

  }

  /**
   * Creates a new GeneralPath of default capacity.
   */
  public GeneralPath() {
    // A default capacity of 32 operations allocates 64 floats and 33 operation slots.
    this( 32 );
  }

  /**
   * Creates a new GeneralPath of given capacity.
   */
  public GeneralPath( final int capacity ) {
    // Each operation is budgeted two coordinates plus one spare operation slot. Curves need more
    // and trigger growth through ensureCapacity.
    this( capacity * 2, capacity + 1 );
  }

  /**
   * Allocates exact array sizes with both counts at zero. createGeneralPath uses it to size a copy
   * precisely.
   */
  private GeneralPath( final int coordCapacity, final int opCapacity ) {
    coords = new float[coordCapacity];
    operations = new PathType[opCapacity];
  }

  @Override
  public boolean equals( final Object obj ) {
    // Two paths are equal only when their operation and coordinate sequences match up to the used
    // counts. Capacities and stale slots are ignored, and coordinates are compared as floats with
    // !=, so NaN never matches.
    if( obj == this ) {
      return true;
    }
    if( obj == null || !(obj instanceof GeneralPath) ) {
      return false;
    }
    final GeneralPath path = (GeneralPath) obj;
    // Counts are compared first so that the loops below never read past either path's used range.
    if( path.coordCount != coordCount || path.opCount != opCount ) {
      return false;
    }
    final PathType[] otherOperations = path.operations;
    final PathType[] myOperations = operations;
    for( int i = 0; i < opCount; i++ ) {
      if( !otherOperations[i].equals( myOperations[i] ) ) {
        return false;
      }
    }
    final float[] myCoords = coords;
    final float[] otherCoords = path.coords;
    for( int j = 0; j < coordCount; j++ ) {
      if( myCoords[j] != otherCoords[j] ) {
        return false;
      }
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Uses the same used ranges as equals; zero is hashed alike for both signs.
    int hash = opCount;
    for( int i = 0; i < opCount; i++ ) {
      hash = 31 * hash + operations[i].ordinal();
    }
    for( int j = 0; j < coordCount; j++ ) {
      hash = 31 * hash + ( coords[j] == 0 ? 0 : Float.floatToIntBits( coords[j] ) );
    }
    return hash;
  }

  /**
   * Returns the last X coordinate of the polyline marked by the currently set
   * segments.
   */
  public final double getLastX() {
    // Returns the x of the last stored coordinate pair when the last operation has one. After
    // CLOSE, or on an empty path, it returns 0.
    if( opCount <= 0 ) {
      return 0;
    }
    switch ( operations[opCount - 1] ) {
      case CUBIC_TO:
      case QUAD_TO:
      case LINE_TO:
      case MOVE_TO:
        // Every coordinate-bearing operation stores its end point last, so the final pair is the
        // current end point.
        return coords[coordCount - 2];
      default:
        return 0;
    }
  }

  /**
   * Returns the last Y coordinate of the polyline marked by the currently set
   * segments.
   */
  public final double getLastY() {
    if( opCount <= 0 ) {
      return 0;
    }
    switch ( operations[opCount - 1] ) {
      case CUBIC_TO:
      case QUAD_TO:
      case LINE_TO:
      case MOVE_TO:
        return coords[coordCount - 1];
      default:
        return 0;
    }
  }

  /**
   * Finds the first intersection of this path with a ray. The ray starts at
   * {@code start} and points in the direction given by
   * {@code end} .
   */
  public final double findRayIntersection( final PointD start, final PointD end ) {
    // Uses a curve-flatness tolerance of 0.5.
    return findRayIntersection( start, end, 0.5 );
  }

  /**
   * Finds the first intersection of this path with a ray. The ray starts at
   * {@code start} and points in the direction given by
   * {@code end} .
   */
  public final double findRayIntersection( final PointD start, final PointD end,
                                           final double tolerance ) {
    // The coordinates of end are passed on as the ray direction vector, not as a target point. The
    // result is the ray parameter v of the nearest hit, so the hit lies at start + v * end, or it
    // is POSITIVE_INFINITY when nothing is hit.
    final double node1x = start.x;
    final double node1y = start.y;
    final double node2x = end.x;
    final double node2y = end.y;

    double startX = 0;
    double startY = 0;
    double lastX = 0;
    double lastY = 0;
    // Starts at infinity so any finite hit replaces it; the minimum over all segments is kept.
    double ip = Double.POSITIVE_INFINITY;
    double temp;
    // i walks coords and op walks operations. Each case consumes exactly its operation's
    // coordinates, so the two stay aligned.
    for( int i = 0, op = 0; op < opCount; op++ ) {
      switch ( operations[op] ) {
        case CLOSE:
          // CLOSE tests the implicit segment back to the subpath start and then moves the current
          // point there.
          temp = findRayIntersection( lastX, lastY, startX, startY, node1x, node1y, node2x,
                                      node2y );
          if( temp < ip ) {
            ip = temp;
          }
          lastX = startX;
          lastY = startY;
          break;
        case MOVE_TO:
          startX = lastX = coords[i++];
          startY = lastY = coords[i++];
          break;
        case LINE_TO:
          // Java evaluates arguments left to right, so the old lastX and lastY are read as the
          // segment start before the assignments inside the call update them to the new end.
          temp = findRayIntersection( lastX, lastY, lastX = coords[i++], lastY = coords[i++],
                                      node1x, node1y, node2x, node2y );
          if( temp < ip ) {
            ip = temp;
          }
          break;
        case QUAD_TO: {
          final double x0 = lastX;
          final double y0 = lastY;
          final double x1 = coords[i++];
          final double y1 = coords[i++];
          final double x2 = lastX = coords[i++];
          final double y2 = lastY = coords[i++];
          // Degree elevation: a quadratic with control P1 equals a cubic with controls P0/3 +
          // 2P1/3 and P2/3 + 2P1/3. Example: P0=(0,0), P1=(3,0) and P2=(6,0) give controls of
          // about (2,0) and (4,0).
          final double cx1 = x0 * 0.33333333 + x1 * 0.66666666;
          final double cy1 = y0 * 0.33333333 + y1 * 0.66666666;
          final double cx2 = x2 * 0.33333333 + x1 * 0.66666666;
          final double cy2 = y2 * 0.33333333 + y1 * 0.66666666;
          // A subdivision limit of 10 allows eleven levels of splitting, at most 2048 leaf chords
          // per curve.
          temp = findCurveRayIntersection( x0, y0, cx1, cy1, cx2, cy2, x2, y2, node1x, node1y,
                                           node2x, node2y, 10, tolerance );
          if( temp < ip ) {
            ip = temp;
          }
          break;
        }
        case CUBIC_TO:
          temp = findCurveRayIntersection( lastX, lastY, coords[i++], coords[i++],
                                           coords[i++], coords[i++], lastX = coords[i++],
                                           lastY = coords[i++], node1x, node1y, node2x, node2y,
                                           10, tolerance );
          if( temp < ip ) {
            ip = temp;
          }
          break;
        default:
          // Any other entry ends the query with an exception rather than a silently wrong result.
          throw new RuntimeException( "Bad type!" );
      }
    }
    return ip;
  }

  /**
   * Creates a JavaFX path from this path, applying the given matrix beforehand.
   * @param matrix the transformation, or <code>null</code> for none
   * @return the new path node
   */
  public final Path createPath( final Matrix2D matrix ) {
    final Path path = new Path();
    updatePath( path, matrix );
    return path;
  }

  /**
   * Replaces the elements of a JavaFX path by those of this path, applying the given matrix
   * beforehand.
   * @param targetpath the path node to update
   * @param matrix the transformation, or <code>null</code> for none
   */
  public final void updatePath( final Path targetpath, final Matrix2D matrix ) {
    // The target's old elements are removed first, so the same Path node can be refreshed
    // repeatedly.
    targetpath.getElements().clear();
    // create default matrix if it's null
    final Matrix2D theMatrix = matrix == null ? new Matrix2D() : matrix;
    // index into the coordinate array
    int index = 0;
    // iterate over all operations
    for( int i = 0; i < opCount; ++i ) {
      // index walks coords in step with the operations, advancing by each operation's coordinate
      // count.
      final PathType operation = operations[i];
      switch ( operation ) {
        case MOVE_TO: {
          // get and transform the moveto coordinates
          final PointD p1 = theMatrix.transform( new PointD( coords[index++], coords[index++] ) );
          targetpath.getElements().add( new javafx.scene.shape.MoveTo( p1.getX(), p1.getY() ) );
          break;
        }
        case LINE_TO: {
          // get and transform the lineto coordinates
          final PointD p1 = theMatrix.transform( new PointD( coords[index++], coords[index++] ) );
          // draw a new line to the point
          targetpath.getElements().add( new javafx.scene.shape.LineTo( p1.getX(), p1.getY() ) );
          break;
        }
        case CLOSE:
          // close the path, meaning draw another line to the last point where the
          // cursor stood during moveto
          targetpath.getElements().add( new ClosePath() );
          break;
        case QUAD_TO: {
          // get and transform the quad to coordinates (one controlpoint and one endpoint)
          final PointD p1 = theMatrix.transform( new PointD( coords[index++], coords[index++] ) );
          final PointD p2 = theMatrix.transform( new PointD( coords[index++], coords[index++] ) );
          targetpath.getElements().add( new QuadCurveTo( p1.getX(), p1.getY(), p2.getX(),
                                                         p2.getY() ) );
          break;
        }
        case CUBIC_TO: {
          // get and transform three coordinates for the curveto (two controlpoints and
          // one endpoint)
          final PointD p1 = theMatrix.transform( new PointD( coords[index++], coords[index++] ) );
          final PointD p2 = theMatrix.transform( new PointD( coords[index++], coords[index++] ) );
          final PointD p3 = theMatrix.transform( new PointD( coords[index++], coords[index++] ) );
          targetpath.getElements().add( new CubicCurveTo( p1.getX(), p1.getY(), p2.getX(),
                                                          p2.getY(), p3.getX(), p3.getY() ) );
          break;
        }
        default:
          break;
      }
    }
  }

  /**
   * Finds the first intersection of this path with a line through {@code start} and {@code end}. Only intersections
   * infront of {@code start} are considered.
   *
   * @param start One point of the line.
   * @param end Some other point on the line.
   * @return The first positive intersection (distance start -&gt; intersection / distance start -&gt; end), or
   * {@code Double.POSITIVE_INFINITY}.
   */
  public final double findLineIntersection( final PointD start, final PointD end ) {
    // Uses a curve-flatness tolerance of 0.5.
    return findLineIntersection( start.x, start.y, end.x, end.y, 0.5 );
  }

  /**
   * Finds the first intersection of this path with a line through {@code start} and {@code end}. Only intersections
   * infront of {@code start} are considered.
   *
   * @param start One point of the line.
   * @param end Some other point on the line.
   * @param tolerance The tolerance distance for the hit test.
   * @return the first positive intersection (distance start -&gt; intersection / distance start -&gt; end), or {@code Double.POSITIVE_INFINITY}.
   */
  public final double findLineIntersection( final PointD start, final PointD end, final double tolerance ) {
    return findLineIntersection( start.x, start.y, end.x, end.y, tolerance );
  }

  /**
   * Finds the first intersection of this path with a line through {@code start} and {@code end}. Only intersections
   * infront of {@code start} are considered.
   *
   * @param startX The X-coordinate of the starting point of the line.
   * @param startY The Y-coordinate of the starting point of the line.
   * @param endX The X-coordinate of the end point of the line.
   * @param endY The Y-coordinate of the end point of the line.
   * @param tolerance The tolerance distance for the hit test.
   * @return the first positive intersection (distance start -&gt; intersection / distance start -&gt; end), or {@code Double.POSITIVE_INFINITY}.
   */
  @Deprecated
  @Internal
  public final double findLineIntersection( final double startX, final double startY, final double endX, final double endY, final double tolerance ) {
    // Unlike findRayIntersection, hits come from segmentRayIntersection, so only points between
    // start and end count and the result is the fraction along start to end, in [0, 1]. Example: a
    // path edge crossed halfway along gives 0.5.
    double lastX = 0, lastY = 0;
    double firstX = 0, firstY = 0;
    double hit, hitAlpha = Double.POSITIVE_INFINITY;
    for( int i = 0, op = 0; op < opCount; ++op ) {
      switch ( operations[op] ) {
        case CLOSE:
          // The closing segment runs from the current point back to the subpath start, which then
          // becomes the current point.
          hit = segmentRayIntersection( lastX, lastY, firstX, firstY, startX, startY, endX, endY );
          if( hit < hitAlpha ) {
            hitAlpha = hit;
          }
          lastX = firstX;
          lastY = firstY;
          break;
        case MOVE_TO:
          firstX = lastX = coords[i++];
          firstY = lastY = coords[i++];
          break;
        case LINE_TO:
          hit = segmentRayIntersection( lastX, lastY, lastX = coords[i++], lastY = coords[i++], startX, startY, endX, endY );
          if( hit < hitAlpha ) {
            hitAlpha = hit;
          }
          break;
        case QUAD_TO: {
          final double x0 = lastX;
          final double y0 = lastY;
          final double x1 = coords[i++];
          final double y1 = coords[i++];
          final double x2 = lastX = coords[i++];
          final double y2 = lastY = coords[i++];
          final double cx1 = 0.33333333 * x0 + 0.66666666 * x1;
          final double cy1 = 0.33333333 * y0 + 0.66666666 * y1;
          final double cx2 = 0.33333333 * x2 + 0.66666666 * x1;
          final double cy2 = 0.33333333 * y2 + 0.66666666 * y1;
          // Curves are pruned by their control-point box widened by tol and subdivided up to depth
          // 10 before their chords are tested.
          hit = findCurveBoxIntersection( x0, y0, cx1, cy1, cx2, cy2, x2, y2, startX, startY, endX, endY, 10, tolerance );
          if( hit < hitAlpha ) {
            hitAlpha = hit;
          }
          break;
        }
        case CUBIC_TO: {
          hit = findCurveBoxIntersection( lastX, lastY, coords[i++], coords[i++], coords[i++], coords[i++], lastX = coords[i++], lastY = coords[i++], startX, startY, endX, endY, 10, tolerance );
          if( hit < hitAlpha ) {
            hitAlpha = hit;
          }
          break;
        }
        default:
          throw new RuntimeException( "Bad type!" );
      }
    }
    return hitAlpha;
  }

  /**
   * tests if the path is empty.
   */
  public final boolean isEmpty() {
    // A lone MOVE_TO counts as empty because it draws nothing; a MOVE_TO followed by CLOSE does
    // not.
    return opCount == 0 || opCount == 1 && PathType.MOVE_TO.equals( operations[0] );
  }

  /**
   * tests if the path contains any visible ops.
   */
  public final boolean isVisible() {
    // Fewer than two operations are reported invisible without scanning.
    if( opCount < 2 ) {
      return false;
    }
    // The scan covers the used operations and skips null slots. Any LINE_TO, QUAD_TO or
    // CUBIC_TO found makes the path visible.
    for( int i = 0; i < opCount; i++ ) {
      final PathType operation = operations[i];
      // anything other than move or close ... this looks like a shape.
      if( operation != null && !( PathType.MOVE_TO.equals( operation ) || PathType.CLOSE.equals( operation ) ) ) {
        return true;
      }
    }
    return false;
  }

  /**
   * Moves the cursor to the given point.
   */
  public final void moveTo( final double x, final double y ) {
    // Capacity is ensured before anything is written. The double is narrowed to float, which keeps
    // only about seven significant digits.
    ensureCapacity( 2 );
    // Bumping modCount makes every existing cursor throw on its next call.
    ++modCount;
    coords[coordCount++] = (float) x;
    coords[coordCount++] = (float) y;
    operations[opCount++] = PathType.MOVE_TO;
  }

  /**
   * Moves the cursor to the given point.
   */
  public final void moveTo( final IPoint p ) {
    moveTo( p.getX(), p.getY() );
  }

  /**
   * Moves the cursor to the given point.
   */
  public final void moveTo( final PointD p ) {
    moveTo( p.x, p.y );
  }

  /**
   * Appends the given {@link IRectangle} to the GeneralPath.
   * @param connectBefore if set to {@code true} a line is drawn from the last
   * point of the path to the conner point of given rectangle, otherwise if set
   * to {@code false} the point of the rectangle will be moved without connection
   * it with the path.
   */
  public final void appendRectangle( final IRectangle r, final boolean connectBefore ) {
    // Empty rectangles add nothing at all, not even a move.
    if( RectangleExtensions.isEmpty( r ) ) {
      return;
    }
    // Reserves room up front; each following builder still checks capacity for itself.
    ensureCapacity( 4 );
    // the infinite rectangle is handled explicitly
    if( r.equals( RectD.getInfinite() ) || r.equals( ImmutableRectangle.INFINITE ) ) {
      if( opCount > 0 && connectBefore ) {
        lineTo( Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY );
      } else {
        moveTo( Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY );
      }
      lineTo( Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY );
      lineTo( Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY );
      lineTo( Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY );
      close();
      return;
    }

    final double x = r.getX();
    final double y = r.getY();

    // The rectangle is joined to the previous outline only when one exists. On an empty path
    // connectBefore is ignored and a move starts the outline.
    if( opCount > 0 && connectBefore ) {
      lineTo( x, y );
    } else {
      moveTo( x, y );
    }
    final double w = r.getWidth();
    // Corners follow (x,y), (x+w,y), (x+w,y+h), (x,y+h), then close. Example: x=1, y=2, w=3, h=4
    // gives (1,2), (4,2), (4,6), (1,6).
    lineTo( x + w, y );
    final double h = r.getHeight();
    lineTo( x + w, y + h );
    lineTo( x, y + h );
    close();
  }

  /**
   * Appends the given general path to the GeneralPath.
   * @param before GeneralPath to append to end of this path
   * @param connectBefore flag indicating to draw a line segment from the current point to the supplied geometry
   */
  public final void append( final GeneralPath before, final boolean connectBefore ) {
    // An empty source leaves this path and its counter untouched.
    if( before.opCount < 1 ) {
      return;
    }
    ++modCount;
    // The array grows only when the combined operations exceed it, adding ten spare slots.
    // Existing entries are copied before the new ones are placed after opCount.
    if( operations.length < opCount + before.opCount ) {
      final PathType[] nops = new PathType[opCount + before.opCount + 10];
      System.arraycopy( operations, 0, nops, 0, operations.length );
      operations = nops;
    }
    // Both arrays are filled in step, so the offsets of the appended operations line up with their
    // coordinates.
    System.arraycopy( before.operations, 0, operations, opCount, before.opCount );
    // operations[opCount] is the first appended operation. Turning its MOVE_TO into LINE_TO joins
    // the two outlines without moving any coordinates, since both take one pair; nothing is
    // converted when this path was empty.
    if( connectBefore && opCount > 0 && PathType.MOVE_TO.equals( operations[opCount] ) ) {
      operations[opCount] = PathType.LINE_TO;
    }
    opCount += before.opCount;
    if( coords.length < coordCount + before.coordCount ) {
      // Coordinates get twenty spare slots when grown. The source arrays are only read.
      final float[] ncoords = new float[coordCount + before.coordCount + 20];
      System.arraycopy( coords, 0, ncoords, 0, coords.length );
      coords = ncoords;
    }
    System.arraycopy( before.coords, 0, coords, coordCount, before.coordCount );
    coordCount += before.coordCount;
  }

  /**
   * Appends a portion of the given general path to the GeneralPath.
   * @param before GeneralPath to append to end of this path
   * @param connectBefore flag indicating to draw a line segment from the current point to the supplied geometry
   */
  public final void append( final GeneralPath before, final int beginIndex, final int endIndex, final boolean connectBefore ) {
    // beginIndex must name an existing operation. endIndex is exclusive and may equal the source's
    // operation count, but not be less than beginIndex.
    if( beginIndex < 0 || beginIndex >= before.opCount ) {
      throw new IllegalArgumentException( "beginIndex" );
    }
    if( endIndex < 0 || endIndex > before.opCount || endIndex < beginIndex ) {
      throw new IllegalArgumentException( "endIndex" );
    }
    // The coordinate range is found by summing operation sizes up to each index. Example: ops
    // [MOVE_TO, LINE_TO, QUAD_TO, CLOSE] with begin 1 and end 3 give beginCoord 2 and endCoord 8,
    // so six coordinates are copied.
    int beginCoord = 0;
    final PathType[] ops = before.operations;
    for( int i = 0; i < beginIndex; ++i ) {
      switch ( ops[i] ) {
        case MOVE_TO:
        case LINE_TO:
          beginCoord += 2;
          break;
        case QUAD_TO:
          beginCoord += 4;
          break;
        case CUBIC_TO:
          beginCoord += 6;
          break;
        default:
          break;
      }
    }
    int endCoord;
    // When the range runs to the end, the source's coordinate count is the end offset, which saves
    // a second scan.
    if( endIndex == before.opCount ) {
      endCoord = before.coordCount;
    } else {
      endCoord = 0;
      for( int i = 0; i < endIndex; ++i ) {
        switch ( ops[i] ) {
          case MOVE_TO:
          case LINE_TO:
            endCoord += 2;
            break;
          case QUAD_TO:
            endCoord += 4;
            break;
          case CUBIC_TO:
            endCoord += 6;
            break;
          default:
            break;
        }
      }
    }
    final int coordCountToAdd = endCoord - beginCoord;
    ++modCount;
    // The <= comparisons keep at least one free slot after the copy, matching the rule in
    // ensureCapacity.
    if( operations.length <= opCount + ( endIndex - beginIndex ) ) {
      final PathType[] nops = new PathType[opCount + ( endIndex - beginIndex ) + 10];
      System.arraycopy( operations, 0, nops, 0, operations.length );
      operations = nops;
    }
    if( coords.length <= coordCount + coordCountToAdd ) {
      final float[] ncoords = new float[coordCount + coordCountToAdd + 10];
      System.arraycopy( coords, 0, ncoords, 0, coords.length );
      coords = ncoords;
    }
    System.arraycopy( before.operations, beginIndex, operations, opCount, endIndex - beginIndex );
    // Joining converts the first copied MOVE_TO into LINE_TO, but only when this path already held
    // at least two operations.
    if( opCount > 1 && connectBefore && PathType.MOVE_TO.equals( operations[opCount] ) ) {
      operations[opCount] = PathType.LINE_TO;
    }
    opCount += endIndex - beginIndex;
    // Copies exactly the coordinates owned by the chosen operations.
    System.arraycopy( before.coords, beginCoord, coords, coordCount, endCoord - beginCoord );
    coordCount += endCoord - beginCoord;
  }

  /**
   * Draws a line from the current point to the given point and moves the
   * current point to p2.
   */
  public final void lineTo( final double x, final double y ) {
    // Same capacity, counter and float-narrowing rules as moveTo.
    ensureCapacity( 2 );
    ++modCount;
    coords[coordCount++] = (float) x;
    coords[coordCount++] = (float) y;
    operations[opCount++] = PathType.LINE_TO;
  }

  /**
   * Draws a line from the current point to the given point and moves the
   * current point to p2.
   */
  public final void lineTo( final IPoint p ) {
    lineTo( p.getX(), p.getY() );
  }

  /**
   * Draws a line from the current point to the given point and moves the
   * current point to p2.
   */
  public final void lineTo( final PointD p ) {
    lineTo( p.x, p.y );
  }

  /**
   * Draws a quadratic curve starting from the current point, being influenced by
   * the control point (cx, cy) and ending at the point (x, y).
   */
  public final void quadTo( final double cx, final double cy, final double x, final double y ) {
    ensureCapacity( 4 );
    ++modCount;
    // The control pair is stored before the end pair, the order every reader of QUAD_TO relies on.
    coords[coordCount++] = (float) cx;
    coords[coordCount++] = (float) cy;
    coords[coordCount++] = (float) x;
    coords[coordCount++] = (float) y;
    operations[opCount++] = PathType.QUAD_TO;
  }

  /**
   * Draws a quadratic curve starting from the current point, being influenced by
   * the control point p1 and ending at the point p2.
   */
  public final void quadTo( final IPoint p1, final IPoint p2 ) {
    quadTo( p1.getX(), p1.getY(), p2.getX(), p2.getY() );
  }

  /**
   * Draws a quadratic curve starting from the current point, being influenced by
   * the control point p1 and ending at the point p2.
   */
  public final void quadTo( final PointD p1, final PointD p2 ) {
    quadTo( p1.x, p1.y, p2.x, p2.y );
  }

  /**
   * Returns a Flat GeneralPath with no curve instructions.
   */
  public final GeneralPath flatten( final double tol ) {
    // The result holds only MOVE_TO, LINE_TO and CLOSE operations, and the receiver is not
    // changed. The initial capacity grows as curve pieces are added.
    final GeneralPath flatPath = new GeneralPath( opCount + 16 );
    double lastX = 0;
    double lastY = 0;
    for( int i = 0, op = 0; op < opCount; op++ ) {
      switch ( operations[op] ) {
        case CLOSE:
          flatPath.close();
          break;
        case MOVE_TO:
          lastX = coords[i++];
          lastY = coords[i++];
          flatPath.moveTo( lastX, lastY );
          break;
        case LINE_TO:
          lastX = coords[i++];
          lastY = coords[i++];
          flatPath.lineTo( lastX, lastY );
          break;
        case QUAD_TO: {
          final double x0 = lastX;
          final double y0 = lastY;
          final double x1 = coords[i++];
          final double y1 = coords[i++];
          final double x2 = lastX = coords[i++];
          final double y2 = lastY = coords[i++];
          // Quadratics are raised to cubics and flattened with depth 8; cubics below use depth 10.
          final double cx1 = 0.33333333 * x0 + 0.66666666 * x1;
          final double cy1 = 0.33333333 * y0 + 0.66666666 * y1;
          final double cx2 = 0.33333333 * x2 + 0.66666666 * x1;
          final double cy2 = 0.33333333 * y2 + 0.66666666 * y1;
          // flattenCubic emits only interior points, so the curve's end point is added explicitly
          // afterwards.
          flattenCubic( x0, y0, cx1, cy1, cx2, cy2, x2, y2, tol, 8, flatPath );
          flatPath.lineTo( x2, y2 );
          break;
        }
        case CUBIC_TO:
          final double x0 = lastX;
          final double y0 = lastY;
          final double cx1 = coords[i++];
          final double cy1 = coords[i++];
          final double cx2 = coords[i++];
          final double cy2 = coords[i++];
          final double x2 = lastX = coords[i++];
          final double y2 = lastY = coords[i++];
          flattenCubic( x0, y0, cx1, cy1, cx2, cy2, x2, y2, tol, 10, flatPath );
          flatPath.lineTo( x2, y2 );
          break;
        default:
          throw new RuntimeException( "Bad type!" );
      }
    }
    return flatPath;
  }

  /**
   * Starts from the empty rectangle and adds every end point. A curve is subdivided only when a
   * control point lies outside the box so far, because a Bézier curve stays inside the convex hull
   * of its control points.
   */
  private final RectD computeBounds( final double tol ) {
    final ObjectReference<RectD> r = new ObjectReference<RectD>( RectD.getEmpty() );
    int i = 0;
    double lastX = 0, lastY = 0;
    for( int op = 0; op < opCount; op++ ) {
      switch ( operations[op] ) {
        case CLOSE:
          break;
        case MOVE_TO:
          lastX = coords[i++];
          lastY = coords[i++];
          r.value = RectD.add( r.value, new PointD( lastX, lastY ) );
          break;
        case LINE_TO:
          lastX = coords[i++];
          lastY = coords[i++];
          r.value = RectD.add( r.value, new PointD( lastX, lastY ) );
          break;
        case QUAD_TO:
          final double x0 = lastX;
          final double y0 = lastY;
          final double x1 = coords[i++];
          final double y1 = coords[i++];
          final double x2 = lastX = coords[i++];
          final double y2 = lastY = coords[i++];
          final double cx1 = 0.33333333 * x0 + 0.66666666 * x1;
          final double cy1 = 0.33333333 * y0 + 0.66666666 * y1;
          final double cx2 = 0.33333333 * x2 + 0.66666666 * x1;
          final double cy2 = 0.33333333 * y2 + 0.66666666 * y1;
          // The curve's start point is already in the box from the previous operation, so only its
          // end point is added here.
          r.value = RectD.add( r.value, new PointD( lastX, lastY ) );
          // Quadratics are checked with their raised cubic controls; both curve kinds are
          // subdivided to depth 8.
          if( !r.value.contains( new PointD( cx1, cy1 ) ) || !r.value.contains( new PointD( cx2, cy2 ) ) ) {
            expandBoundsCubic( x0, y0, cx1, cy1, cx2, cy2, x2, y2, tol, 8, r );
          }
          break;
        case CUBIC_TO:
          final double xx0 = lastX;
          final double yy0 = lastY;
          final double xx1 = coords[i++];
          final double yy1 = coords[i++];
          final double xx2 = coords[i++];
          final double yy2 = coords[i++];
          final double xx3 = lastX = coords[i++];
          final double yy3 = lastY = coords[i++];
          r.value = RectD.add( r.value, new PointD( lastX, lastY ) );
          if( !r.value.contains( new PointD( xx1, yy1 ) ) || !r.value.contains( new PointD( xx2, yy2 ) ) ) {
            expandBoundsCubic( xx0, yy0, xx1, yy1, xx2, yy2, xx3, yy3, tol, 8, r );
          }
          break;
        default:
          throw new RuntimeException( "Bad type!" );
      }
    }
    return r.value.clone();
  }

  /**
   * Recursive de Casteljau split at t = 0.5: m01, m12 and m23 are the first midpoints, m012 and
   * m123 the second, and (mx, my) is the point on the curve. A flat enough piece contributes its
   * midpoint as a line, and a piece reached once the limit is exhausted contributes nothing.
   */
  static final void flattenCubic( double x0, double y0, double x1, double y1, double x2, double y2, double x3, double y3, double tol, int limit, GeneralPath path ) {
    // limit is decremented after the test, so a starting limit of 8 allows nine levels of
    // splitting and at most 512 pieces.
    if( limit-- < 0 ) {
      return;
    }
    double m01x = 0.5 * ( x0 + x1 );
    double m01y = 0.5 * ( y0 + y1 );
    double m12x = 0.5 * ( x1 + x2 );
    double m12y = 0.5 * ( y1 + y2 );
    double m23x = 0.5 * ( x2 + x3 );
    double m23y = 0.5 * ( y2 + y3 );
    double m012x = 0.5 * ( m01x + m12x );
    double m012y = 0.5 * ( m01y + m12y );
    double m123x = 0.5 * ( m12x + m23x );
    double m123y = 0.5 * ( m12y + m23y );
    double mx = 0.5 * ( m012x + m123x );
    double my = 0.5 * ( m012y + m123y );

    // "maximum distance" of the control points to the baseline of the curve
    double dx0 = x3 - x0;
    double dy0 = y3 - y0;
    // distA and distB are cross products of each control point's offset from the end with the
    // baseline, that is, the perpendicular distance times the baseline length.
    double distA = Math.abs( ( x1 - x3 ) * dy0 - ( y1 - y3 ) * dx0 );
    double distB = Math.abs( ( x2 - x3 ) * dy0 - ( y2 - y3 ) * dx0 );

    // Dividing both sides by the squared baseline length turns the test into (dA + dB)^2 < tol,
    // with dA and dB the perpendicular distances. Example: distances 0.2 and 0.3 give 0.25, which
    // is flat for tol 0.5. A zero-length baseline gives 0 < 0, which fails, so such pieces are
    // split until the limit.
    if( ( distA + distB ) * ( distA + distB ) < tol * ( dx0 * dx0 + dy0 * dy0 ) ) {
      path.lineTo( mx, my );
    } else {
      // if the middle point is not enough use subdivision
      flattenCubic( x0, y0, m01x, m01y, m012x, m012y, mx, my, tol, limit, path );
      // Emitting the left half before the right keeps the generated points in curve order.
      flattenCubic( mx, my, m123x, m123y, m23x, m23y, x3, y3, tol, limit, path );
    }
  }

  /**
   * At the depth limit the piece's end points are added; otherwise its midpoint always is. Each
   * half is recursed into only while one of its inner control points still lies outside the
   * rectangle, since a half whose controls are inside cannot enlarge it.
   */
  static final void expandBoundsCubic( double x0, double y0, double x1, double y1, double x2, double y2, double x3, double y3, double tol, int limit, ObjectReference<RectD> r ) {
    if( limit-- < 0 ) {
      r.value = RectD.add( r.value, new PointD( x0, y0 ) );
      r.value = RectD.add( r.value, new PointD( x3, y3 ) );
      return;
    }
    double m01x = 0.5 * ( x0 + x1 );
    double m01y = 0.5 * ( y0 + y1 );
    double m12x = 0.5 * ( x1 + x2 );
    double m12y = 0.5 * ( y1 + y2 );
    double m23x = 0.5 * ( x2 + x3 );
    double m23y = 0.5 * ( y2 + y3 );
    double m012x = 0.5 * ( m01x + m12x );
    double m012y = 0.5 * ( m01y + m12y );
    double m123x = 0.5 * ( m12x + m23x );
    double m123y = 0.5 * ( m12y + m23y );
    double mx = 0.5 * ( m012x + m123x );
    double my = 0.5 * ( m012y + m123y );

    // "maximum distance" of the control points to the baseline of the curve
    double dx0 = x3 - x0;
    double dy0 = y3 - y0;
    double distA = Math.abs( ( x1 - x3 ) * dy0 - ( y1 - y3 ) * dx0 );
    double distB = Math.abs( ( x2 - x3 ) * dy0 - ( y2 - y3 ) * dx0 );

    r.value = RectD.add( r.value, new PointD( mx, my ) );
    // Flat pieces stop here; their end points were added already by the caller or as a parent's
    // midpoint.
    if( ( distA + distB ) * ( distA + distB ) < tol * ( dx0 * dx0 + dy0 * dy0 ) ) {
      return;
    } else {
      // if the middle point is not enough use subdivision
      if( !r.value.contains( new PointD( m01x, m01y ) ) || !r.value.contains( new PointD( m012x, m012y ) ) ) {
        expandBoundsCubic( x0, y0, m01x, m01y, m012x, m012y, mx, my, tol, limit, r );
      }
      if( !r.value.contains( new PointD( m123x, m123y ) ) || !r.value.contains( new PointD( m23x, m23y ) ) ) {
        expandBoundsCubic( mx, my, m123x, m123y, m23x, m23y, x3, y3, tol, limit, r );
      }
    }
  }

  /**
   * Draws a cubic curve starting from the last point connecting it with the
   * given point. The curve is influenced by two control points.
   */
  public final void cubicTo( final double cx1, final double cy1, final double cx2, final double cy2, final double x, final double y ) {
    ensureCapacity( 6 );
    ++modCount;
    coords[coordCount++] = (float) cx1;
    coords[coordCount++] = (float) cy1;
    coords[coordCount++] = (float) cx2;
    coords[coordCount++] = (float) cy2;
    coords[coordCount++] = (float) x;
    coords[coordCount++] = (float) y;
    operations[opCount++] = PathType.CUBIC_TO;
  }

  /**
   * Draws a cubic curve starting from the last point connecting it with the
   * given point. The curve is influenced by two control points.
   */
  public final void cubicTo( final PointD cp1, final PointD cp2, final PointD to ) {
    cubicTo( cp1.x, cp1.y, cp2.x, cp2.y, to.x, to.y );
  }

  /**
   * Draws a cubic curve starting from the last point connecting it with the
   * given point. The curve is influenced by two control points.
   */
  public final void cubicTo( final IPoint cp1, final IPoint cp2, final IPoint to ) {
    cubicTo( cp1.getX(), cp1.getY(), cp2.getX(), cp2.getY(), to.getX(), to.getY() );
  }

  /**
   * Closes the current sub path.
   */
  public final void close() {
    // ensureCapacity(0) still guarantees an operation slot; CLOSE stores no coordinates.
    ensureCapacity( 0 );
    ++modCount;
    operations[opCount++] = PathType.CLOSE;
  }

  /**
   * creates a cursor to move on the points of this path.
   */
  public final PathCursor createCursor() {
    // Each call creates an independent cursor bound to the current modification count.
    return new PathCursor( this );
  }

  /**
   * ensure that coords and operation array can host the given number of
   * additional coordinates and one operation.
   */
  final protected void ensureCapacity( final int capLen ) {
    // Operations grow when no slot is free, to twice the old size plus ten, so zero-length arrays
    // left by clone also grow. Coordinates grow once by the same rule when fewer than
    // capLen + 1 slots remain; callers that append in several steps rely on each builder checking
    // again.
    if( operations.length <= opCount ) {
      final PathType[] nops = new PathType[operations.length * 2 + 10];
      System.arraycopy( operations, 0, nops, 0, operations.length );
      operations = nops;
    }
    if( coords.length <= coordCount + capLen ) {
      final float[] ncoords = new float[coords.length * 2 + 10];
      System.arraycopy( coords, 0, ncoords, 0, coords.length );
      coords = ncoords;
    }
  }

  /**
   * clears this path, marking it as empty.
   */
  public final void clear() {
    // Only the counts are reset, so the arrays keep their contents and capacity. The counter bump
    // invalidates every cursor.
    opCount = 0;
    coordCount = 0;
    ++modCount;
  }

  /**
   * Gets the point and the normalized tangent at the given ratio of the path's length.
   */
  private boolean getTangent( final double gp, final ObjectReference<PointD> point, final ObjectReference<PointD> tangent ) {
    // The end of the path is handled separately, so at ratio 1 the tangent follows the last
    // segment into its end point instead of the walk below running off the end.
    if( gp == 1.0 ) {
      double lastX = 0, lastY = 0;
      double startX = 0, startY = 0;
      int i = 0;
      // walk up to the last operation
      for( int op = 0; op < opCount - 1; op++ ) {
        switch ( operations[op] ) {
          case CLOSE:
            lastX = startX;
            lastY = startY;
            break;
          case MOVE_TO:
            startX = lastX = coords[i++];
            startY = lastY = coords[i++];
            break;
          case LINE_TO:
            lastX = coords[i++];
            lastY = coords[i++];
            break;
          case QUAD_TO:
            i += 2;
            lastX = coords[i++];
            lastY = coords[i++];
            break;
          case CUBIC_TO:
            i += 4;
            lastX = coords[i++];
            lastY = coords[i++];
            break;
          default:
            throw new RuntimeException( "Bad type!" );
        }
      }
      // With a single operation there is no segment, so the last point and a default tangent are
      // reported with false.
      if( opCount > 1 ) {
        double endX = lastX;
        double endY = lastY;
        // the tangent runs from the previous (control) point to the end point
        switch ( operations[opCount - 1] ) {
          // For curves, lastX and lastY are replaced by the control point nearest the end, so the
          // tangent follows the curve's end direction. A final MOVE_TO keeps end equal to last and
          // yields the default (1,0).
          case LINE_TO:
            endX = coords[i++];
            endY = coords[i++];
            break;
          case QUAD_TO:
            lastX = coords[i++];
            lastY = coords[i++];
            endX = coords[i++];
            endY = coords[i++];
            break;
          case CUBIC_TO:
            i += 2;
            lastX = coords[i++];
            lastY = coords[i++];
            endX = coords[i++];
            endY = coords[i++];
            break;
          case CLOSE:
            endX = startX;
            endY = startY;
            break;
          default:
            break;
        }
        final double dx = endX - lastX;
        final double dy = endY - lastY;
        final double len = Math.sqrt( dx * dx + dy * dy );
        // A zero-length final segment cannot be normalised, so (1,0) is used, but the end point is
        // still reported as found.
        if( len > 0 ) {
          point.value = new PointD( endX, endY );
          tangent.value = new PointD( dx / len, dy / len );
          return true;
        } else {
          point.value = new PointD( endX, endY );
          tangent.value = new PointD( 1, 0 );
          return true;
        }
      }
      point.value = new PointD( lastX, lastY );
      tangent.value = new PointD( 1, 0 );
      return false;
    }
    // Lengths are chord lengths from getLength, so curves are measured and interpolated as
    // straight lines between their end points.
    final double length = getLength();
    if( length <= 0 ) {
      point.value = PointD.ORIGIN;
      tangent.value = new PointD( 1, 0 );
      return false;
    }
    // Example: M(0,0), L(10,0), L(10,10) with gp 0.75 gives length 20 and target 15. The first
    // segment ends at 10, and the second reaches the target, yielding point (10,5) with tangent
    // (0,1).
    final double len = length * gp;
    double sl = 0;
    double lastX = 0, lastY = 0;
    double startX = 0, startY = 0;
    for( int i = 0, op = 0; op < opCount; op++ ) {
      switch ( operations[op] ) {
        case MOVE_TO:
          startX = lastX = coords[i++];
          startY = lastY = coords[i++];
          break;
        case LINE_TO: {
          final double x1 = coords[i++];
          final double y1 = coords[i++];
          final double dx = x1 - lastX;
          final double dy = y1 - lastY;
          final double l = Math.sqrt( dx * dx + dy * dy );
          // The strict > means a target lying exactly at a segment end is taken from the following
          // segment. A target at the total length finds none and falls through.
          if( sl + l > len ) {
            // del is the distance still to go along this segment.
            double del = len - sl;
            tangent.value = new PointD( dx / l, dy / l );
            point.value = new PointD( lastX + del * dx / l, lastY + del * dy / l );
            return true;
          }
          sl += l;
          lastX = x1;
          lastY = y1;
          break;
        }
        case CLOSE: {
          // The closing segment counts toward the length like a line back to the subpath start.
          final double l = Math.sqrt( ( startX - lastX ) * ( startX - lastX ) + ( startY - lastY ) * ( startY - lastY ) );
          if( sl + l > len ) {
            final double del = len - sl;
            tangent.value = new PointD( ( startX - lastX ) / l, ( startY - lastY ) / l );
            point.value = new PointD( lastX + del * ( startX - lastX ) / l, lastY + del * ( startY - lastY ) / l );
            return true;
          }
          sl += l;
          lastX = startX;
          lastY = startY;
          break;
        }
        case QUAD_TO: {
          final double x1 = coords[i++];
          final double y1 = coords[i++];
          final double x2 = coords[i++];
          final double y2 = coords[i++];
          final double dx = x2 - lastX;
          final double dy = y2 - lastY;
          final double l = Math.sqrt( dx * dx + dy * dy );
          if( sl + l > len ) {
            final double del = len - sl;
            tangent.value = new PointD( dx / l, dy / l );
            point.value = new PointD( lastX + del * dx / l, lastY + del * dy / l );
            return true;
          }
          sl += l;
          lastX = x2;
          lastY = y2;
          break;
        }
        case CUBIC_TO: {
          final double x1 = coords[i++];
          final double y1 = coords[i++];
          final double c2x = coords[i++];
          final double c2y = coords[i++];
          final double x2 = coords[i++];
          final double y2 = coords[i++];
          final double dx = x2 - lastX;
          final double dy = y2 - lastY;
          final double l = Math.sqrt( dx * dx + dy * dy );
          if( sl + l > len ) {
            final double del = len - sl;
            tangent.value = new PointD( dx / l, dy / l );
            point.value = new PointD( lastX + del * dx / l, lastY + del * dy / l );
            return true;
          }
          sl += l;
          lastX = x2;
          lastY = y2;
          break;
        }
        default:
          throw new RuntimeException( "Bad type!" );
      }
    }
    // Reached when the target lies at or beyond the total length; the current point is returned
    // with a default tangent and false.
    point.value = new PointD( lastX, lastY );
    tangent.value = new PointD( 1, 0 );
    return false;
  }

  /**
   * Gets the point and the tangent at the given ratio of the given line or close segment.
   */
  private boolean getTangent( int segmentIndex, final double gp, final ObjectReference<PointD> point, final ObjectReference<PointD> tangent ) {
    // Segments are numbered over LINE_TO and CLOSE only, matching getSegmentCount, and curves
    // advance the current point without using up an index. The tangent is the raw segment vector,
    // with (1,0) substituted for a zero-length segment. Example: segment (0,0)-(4,2) with gp 0.5
    // gives point (2,1) and tangent (4,2).
    double lastX = 0, lastY = 0;
    double startX = 0, startY = 0;
    for( int i = 0, op = 0; op < opCount; op++ ) {
      switch ( operations[op] ) {
        case MOVE_TO:
          startX = lastX = coords[i++];
          startY = lastY = coords[i++];
          break;
        case LINE_TO:
          final double nx = coords[i++];
          final double ny = coords[i++];
          if( segmentIndex == 0 ) {
            final double dx = nx - lastX;
            final double dy = ny - lastY;
            point.value = new PointD( lastX + gp * dx, lastY + gp * dy );
            tangent.value = new PointD( ( dx != 0 || dy != 0 ) ? dx : 1, dy );
            return true;
          } else {
            segmentIndex--;
            lastX = nx;
            lastY = ny;
          }
          break;
        case QUAD_TO:
          i += 2;
          final double ex = coords[i++];
          final double ey = coords[i++];
          final double dx1 = ex - lastX;
          final double dy1 = ey - lastY;
          lastX = ex;
          lastY = ey;
          break;
        case CLOSE:
          if( segmentIndex == 0 ) {
            final double dx = startX - lastX;
            final double dy = startY - lastY;
            point.value = new PointD( lastX + gp * dx, lastY + gp * dy );
            tangent.value = new PointD( ( dx != 0 || dy != 0 ) ? dx : 1, dy );
            return true;
          } else {
            segmentIndex--;
            lastX = startX;
            lastY = startY;
          }
          break;
        case CUBIC_TO:
          i += 4;
          final double endX = coords[i++];
          final double endY = coords[i++];
          final double dx2 = endX - lastX;
          final double dy2 = endY - lastY;
          lastX = endX;
          lastY = endY;
          break;
        default:
          throw new RuntimeException( "Bad type!" );
      }
    }
    // An index beyond the last segment reports the final current point, a default tangent and
    // false.
    point.value = new PointD( lastX, lastY );
    tangent.value = new PointD( 1, 0 );
    return false;
  }

  /**
   * Counts the line and close segments of this path.
   */
  public final int getSegmentCount() {
    // Only LINE_TO and CLOSE count: the same segments the indexed getTangent can address.
    int count = 0;
    for( int op = 0; op < opCount; op++ ) {
      switch ( operations[op] ) {
        case LINE_TO:
          count++;
          break;
        case CLOSE:
          count++;
          break;
        default:
          break;
      }
    }
    return count;
  }

  /**
   * Gets the length of the path, measuring curves by the distance of their end points.
   */
  public final double getLength() {
    // Sums straight distances of lines, closing segments and the chords of curves; a chord is
    // never longer than its curve. MOVE_TO adds nothing, so separate subpaths are not joined.
    double length = 0;
    double lastX = 0, lastY = 0;
    double startX = 0, startY = 0;
    for( int i = 0, op = 0; op < opCount; op++ ) {
      switch ( operations[op] ) {
        case MOVE_TO:
          startX = lastX = coords[i++];
          startY = lastY = coords[i++];
          break;
        case LINE_TO: {
          final double x1 = coords[i++];
          final double y1 = coords[i++];
          final double ldx = x1 - lastX;
          final double ldy = y1 - lastY;
          length += Math.sqrt( ldx * ldx + ldy * ldy );
          lastX = x1;
          lastY = y1;
          break;
        }
        case CLOSE: {
          final double ldx = lastX - startX;
          final double ldy = lastY - startY;
          length += Math.sqrt( ldx * ldx + ldy * ldy );
          lastX = startX;
          lastY = startY;
          break;
        }
        case QUAD_TO: {
          final double x1 = coords[i++];
          final double y1 = coords[i++];
          final double x2 = coords[i++];
          final double y2 = coords[i++];
          final double dx = lastX - x2;
          final double dy = lastY - y2;
          length += Math.sqrt( dx * dx + dy * dy );
          lastX = x2;
          lastY = y2;
          break;
        }
        case CUBIC_TO: {
          final double x1 = coords[i++];
          final double y1 = coords[i++];
          final double x2 = coords[i++];
          final double y2 = coords[i++];
          final double x3 = coords[i++];
          final double y3 = coords[i++];
          final double ldx = lastX - x3;
          final double ldy = lastY - y3;
          length += Math.sqrt( ldx * ldx + ldy * ldy );
          lastX = x3;
          lastY = y3;
          break;
        }
        default:
          throw new RuntimeException( "Bad type!" );
      }
    }
    return length;
  }

  /**
   * Gets the bounds of the path, approximating the curves with the given tolerance.
   */
  public final RectD getBounds( final double tol ) {
    return computeBounds( tol );
  }

  /**
   * Gets the bounds of the path.
   */
  public final RectD getBounds() {
    // Control points are included, so the box contains every curve but can be larger than the
    // tight bounds. Each curve's start is the previous end point and is already counted.
    double minX = java.lang.Double.MAX_VALUE;
    double minY = java.lang.Double.MAX_VALUE;
    double maxX = -java.lang.Double.MAX_VALUE;
    double maxY = -java.lang.Double.MAX_VALUE;

    for( int i = 0, op = 0; op < opCount; op++ ) {
      switch ( operations[op] ) {
        case CLOSE:
          break;
        case MOVE_TO: {
          final double x = coords[i++];
          final double y = coords[i++];
          if( x < minX ) {
            minX = x;
          }
          if( x > maxX ) {
            maxX = x;
          }
          if( y < minY ) {
            minY = y;
          }
          if( y > maxY ) {
            maxY = y;
          }
          break;
        }
        case LINE_TO: {
          final double x = coords[i++];
          final double y = coords[i++];
          if( x < minX ) {
            minX = x;
          }
          if( x > maxX ) {
            maxX = x;
          }
          if( y < minY ) {
            minY = y;
          }
          if( y > maxY ) {
            maxY = y;
          }
          break;
        }
        case QUAD_TO:
          final double x0 = coords[i++];
          final double y0 = coords[i++];
          if( x0 < minX ) {
            minX = x0;
          }
          if( x0 > maxX ) {
            maxX = x0;
          }
          if( y0 < minY ) {
            minY = y0;
          }
          if( y0 > maxY ) {
            maxY = y0;
          }
          final double x1 = coords[i++];
          final double y1 = coords[i++];
          if( x1 < minX ) {
            minX = x1;
          }
          if( x1 > maxX ) {
            maxX = x1;
          }
          if( y1 < minY ) {
            minY = y1;
          }
          if( y1 > maxY ) {
            maxY = y1;
          }
          break;
        case CUBIC_TO:
          final double px0 = coords[i++];
          final double py0 = coords[i++];
          if( px0 < minX ) {
            minX = px0;
          }
          if( px0 > maxX ) {
            maxX = px0;
          }
          if( py0 < minY ) {
            minY = py0;
          }
          if( py0 > maxY ) {
            maxY = py0;
          }
          final double px1 = coords[i++];
          final double py1 = coords[i++];
          if( px1 < minX ) {
            minX = px1;
          }
          if( px1 > maxX ) {
            maxX = px1;
          }
          if( py1 < minY ) {
            minY = py1;
          }
          if( py1 > maxY ) {
            maxY = py1;
          }
          final double px2 = coords[i++];
          final double py2 = coords[i++];
          if( px2 < minX ) {
            minX = px2;
          }
          if( px2 > maxX ) {
            maxX = px2;
          }
          if( py2 < minY ) {
            minY = py2;
          }
          if( py2 > maxY ) {
            maxY = py2;
          }
          break;
        default:
          break;
      }
    }
    // minX stays at MAX_VALUE only when no coordinate was read, so an empty path, or one of only
    // CLOSE operations, yields the empty rectangle.
    return minX != java.lang.Double.MAX_VALUE ? new RectD( minX, minY, maxX - minX, maxY - minY ) : RectD.getEmpty();
  }

  /**
   * Tests whether the horizontal ray from (x, y) toward positive x crosses the segment. The y test
   * counts the end with the smaller y but not the one with the larger y, so a vertex shared by two
   * edges counts once; horizontal segments never count.
   */
  private final static boolean rayCrossesSegment( double x0, double y0, double x1, double y1, double x, double y ) {
    if( y0 < y1 ) {
      if( y < y0 || y == y1 ) {
        return false;
      }
    } else {
      if( y < y1 || y == y0 ) {
        return false;
      }
    }
    // A segment lying wholly to the left of the point cannot be hit by a ray pointing right.
    if( x0 < x1 ) {
      if( x > x1 ) {
        return false;
      }
    } else {
      if( x > x0 ) {
        return false;
      }
    }
    final double dx1 = x1 - x0;
    final double dy1 = y1 - y0;
    final double t = -dy1;
    if( t != 0 ) {
      // u is the fraction along the segment at height y, and the returned expression simplifies to
      // the crossing's x minus the point's x. Example: segment (0,0)-(0,10) and point (-5,5) give
      // u 0.5 and 5 >= 0, so it crosses.
      final double u = ( y0 - y ) / t;
      if( u >= 0 && u <= 1 ) {
        return ( dx1 * ( y0 - y ) - dy1 * ( x0 - x ) ) / t >= 0;
      }
    }
    return false;
  }

  /**
   * Tests if the given point is contained in the area of the path.
   * This is only supported for closed paths.
   * The algorithm is based on using a ray test to the right.
   */
  public final boolean areaContains( final PointD p ) {
    // Uses a curve-flatness tolerance of 0.5.
    return areaContainsTolerant( p.x, p.y, 0.5 );
  }

  /**
   * Tests if the given point is contained in the area of the path.
   * This is only supported for closed paths.
   * The algorithm is based on using a ray test to the right.
   */
  public final boolean areaContains( final IPoint p ) {
    return areaContainsTolerant( p.getX(), p.getY(), 0.5 );
  }

  /**
   * Tests if the given point is contained in the area of the path.
   * This is only supported for closed paths.
   * The algorithm is based on using a ray test to the right.
   */
  public final boolean areaContains( final PointD p, final double tol ) {
    return areaContainsTolerant( p.x, p.y, tol );
  }

  private final boolean areaContainsTolerant( final double x, final double y, final double tol ) {
    // Counts crossings of a rightward ray from the point with every segment, closing ones
    // included, and applies the even-odd rule. tol only controls how finely curves are flattened,
    // and open subpaths contribute no closing edge.
    int crossingCount = 0;
    double lastX = 0, lastY = 0;
    double startX = 0, startY = 0;
    for( int i = 0, op = 0; op < opCount; op++ ) {
      switch ( operations[op] ) {
        case CLOSE:
          if( rayCrossesSegment( lastX, lastY, startX, startY, x, y ) ) {
            crossingCount++;
          }
          lastX = startX;
          lastY = startY;
          break;
        case MOVE_TO:
          startX = lastX = coords[i++];
          startY = lastY = coords[i++];
          break;
        case LINE_TO:
          if( rayCrossesSegment( lastX, lastY, lastX = coords[i++], lastY = coords[i++], x, y ) ) {
            crossingCount++;
          }
          break;
        case QUAD_TO: {
          final double x0 = lastX;
          final double y0 = lastY;
          final double x1 = coords[i++];
          final double y1 = coords[i++];
          final double x2 = lastX = coords[i++];
          final double y2 = lastY = coords[i++];
          final double cx1 = x0 * 0.33333333 + x1 * 0.66666666;
          final double cy1 = y0 * 0.33333333 + y1 * 0.66666666;
          final double cx2 = x2 * 0.33333333 + x1 * 0.66666666;
          final double cy2 = y2 * 0.33333333 + y1 * 0.66666666;
          // Curves add the crossings of their flattened pieces, subdivided to depth 10.
          crossingCount += countCurveCrossings( x0, y0, cx1, cy1, cx2, cy2, x2, y2, x, y, 10, tol );
          break;
        }
        case CUBIC_TO:
          crossingCount += countCurveCrossings( lastX, lastY, coords[i++], coords[i++], coords[i++], coords[i++], lastX = coords[i++], lastY = coords[i++], x, y, 10, tol );
          break;
        default:
          throw new RuntimeException( "Bad type!" );
      }
    }
    // An odd count means inside under the even-odd rule.
    return ( crossingCount % 2 == 1 );
  }

  /**
   * Tests if the given point is contained in the path, with respect to the
   * tolerance value for line and curves.
   * @param pointToTest the point to be tested.
   * @param tol a tolerance value for line and curves.
   */
  public final boolean pathContains( final PointD pointToTest, final double tol ) {
    // Tests the outline, not the enclosed area: the point matches when it lies within tol of any
    // line, closing segment or curve, and the method returns at the first such hit.
    double lastX = 0, lastY = 0;
    double startX = 0, startY = 0;
    final double x = pointToTest.x;
    final double y = pointToTest.y;
    for( int i = 0, op = 0; op < opCount; op++ ) {
      switch ( operations[op] ) {
        case CLOSE: {
          // test the closing line back to the start point
          final double x0 = lastX;
          final double y0 = lastY;
          lastX = startX;
          lastY = startY;
          if( lineContains( x0, y0, startX, startY, x, y, tol ) ) {
            return true;
          }
          break;
        }
        case MOVE_TO:
          startX = lastX = coords[i++];
          startY = lastY = coords[i++];
          break;
        case LINE_TO:
          if( lineContains( lastX, lastY, lastX = coords[i++], lastY = coords[i++], x, y, tol ) ) {
            return true;
          }
          break;
        case QUAD_TO: {
          final double x0 = lastX;
          final double y0 = lastY;
          final double x1 = coords[i++];
          final double y1 = coords[i++];
          final double x2 = lastX = coords[i++];
          final double y2 = lastY = coords[i++];
          final double cx1 = x0 * 0.33333333 + x1 * 0.66666666;
          final double cy1 = y0 * 0.33333333 + y1 * 0.66666666;
          final double cx2 = x2 * 0.33333333 + x1 * 0.66666666;
          final double cy2 = y2 * 0.33333333 + y1 * 0.66666666;
          if( curveContainsPoint( x0, y0, cx1, cy1, cx2, cy2, x2, y2, x, y, 10, tol ) ) {
            return true;
          }
          break;
        }
        case CUBIC_TO:
          // Cubics are subdivided to depth 12 here, quadratics to depth 10.
          if( curveContainsPoint( lastX, lastY, coords[i++], coords[i++], coords[i++], coords[i++], lastX = coords[i++], lastY = coords[i++], x, y, 12, tol ) ) {
            return true;
          }
          break;
        default:
          throw new RuntimeException( "Bad type!" );
      }
    }
    return false;
  }

  /**
   * Tests whether the cubic curve contains the given point with respect to the
   * tolerance, using recursive subdivision.
   */
  static final boolean curveContainsPoint( double x0, double y0, double x1, double y1, double x2, double y2, double x3, double y3, double xToFind, double yToFind, int limit, double tol ) {
    // Rejects early when the point lies outside the control points' bounding box widened by tol, a
    // box that also contains the curve.
    if( xToFind < Math.min( Math.min( x2, x3 ), Math.min( x0, x1 ) ) - tol ) {
      return false;
    }
    if( xToFind > Math.max( Math.max( x2, x3 ), Math.max( x0, x1 ) ) + tol ) {
      return false;
    }
    if( yToFind < Math.min( Math.min( y2, y3 ), Math.min( y0, y1 ) ) - tol ) {
      return false;
    }
    if( yToFind > Math.max( Math.max( y2, y3 ), Math.max( y0, y1 ) ) + tol ) {
      return false;
    }
    // At the depth limit the chord stands in for the curve.
    if( limit-- < 0 ) {
      return lineContains( x0, y0, x3, y3, xToFind, yToFind, tol );
    }
    double m01x = 0.5 * ( x0 + x1 );
    double m01y = 0.5 * ( y0 + y1 );
    double m12x = 0.5 * ( x1 + x2 );
    double m12y = 0.5 * ( y1 + y2 );
    double m23x = 0.5 * ( x2 + x3 );
    double m23y = 0.5 * ( y2 + y3 );
    double m012x = 0.5 * ( m01x + m12x );
    double m012y = 0.5 * ( m01y + m12y );
    double m123x = 0.5 * ( m12x + m23x );
    double m123y = 0.5 * ( m12y + m23y );
    double mx = 0.5 * ( m012x + m123x );
    double my = 0.5 * ( m012y + m123y );
    // compute "maximum distance" of the control points to the baseline of the curve
    double dx0 = x3 - x0;
    double dy0 = y3 - y0;
    double distA = Math.abs( ( x1 - x3 ) * dy0 - ( y1 - y3 ) * dx0 );
    double distB = Math.abs( ( x2 - x3 ) * dy0 - ( y2 - y3 ) * dx0 );
    // flat enough: test the baseline only
    if( ( distA + distB ) * ( distA + distB ) < 0.3 * tol * ( dx0 * dx0 + dy0 * dy0 ) ) {
      return lineContains( x0, y0, x3, y3, xToFind, yToFind, tol );
    }
    // use subdivision
    return curveContainsPoint( x0, y0, m01x, m01y, m012x, m012y, mx, my, xToFind, yToFind, limit, tol ) || curveContainsPoint( mx, my, m123x, m123y, m23x, m23y, x3, y3, xToFind, yToFind, limit, tol );
  }

  /**
   * Returns the intersection of a ray with a line segment (x0/y0-x1/y1).
   * Only points in front of the ray are considered. If no intersection
   * is found the return value is {@code Double.POSITIVE_INFINITY}.
   * @param x0    x-coordinate of the startpoint of the line
   * @param y0    y-coordinate of the startpoint of the line
   * @param x1    x-coordinate of the endpoint of the line
   * @param y1    y-coordinate of the endpoint of the line
   * @param rx    x-coordinate of the startpoint of the ray
   * @param ry    y-coordinate of the startpoint of the ray
   * @param dx    x-coordinate of the direction of the ray
   * @param dy    y-coordinate of the direction of the ray
   * @return The parameter on the ray of the hit,
   *         or {@code Double.POSITIVE_INFINITY} if no
   *         valid hit was found.
   */
  @Deprecated
  @Internal
  public final static double findRayIntersection( final double x0, final double y0, final double x1, final double y1, final double rx, final double ry, final double dx, final double dy ) {
    // Solves start + u * (end - start) = r + v * d, with t the cross product of direction and
    // segment. t == 0 means parallel, collinear overlap included, and reports no hit. Example:
    // segment (0,-1)-(0,1) and a ray from (-2,0) with d (1,0) give t -2, u 0.5 and v 2, the hit
    // (0,0).
    final double ls_x = x1 - x0;
    final double ls_y = y1 - y0;
    final double t = dy * ls_x - dx * ls_y;
    if( t != 0 ) {
      final double u = ( dx * ( y0 - ry ) - dy * ( x0 - rx ) ) / t;
      // u \in [0;1] \iff hit somewhere on the segment (start<->end)
      if( u >= 0 && u <= 1 ) {
        final double v = ( ls_x * ( y0 - ry ) - ls_y * ( x0 - rx ) ) / t;
        // v \ge 0 \iff hit in front of the ray start
        if( v >= 0 ) {
          return v;
        }
      }
    }
    // We did not detect a valid hit.
    return Double.POSITIVE_INFINITY;
  }

  /**
   * Returns the intersection of two line segments. Only hits within both
   * segments are considered. If no intersection is found the return value
   * is {@code Double.POSITIVE_INFINITY}.
   * @param x0    x-coordinate of the startpoint of the first segment
   * @param y0    y-coordinate of the startpoint of the first segment
   * @param x1    x-coordinate of the endpoint of the first segment
   * @param y1    y-coordinate of the endpoint of the first segment
   * @param rx    x-coordinate of the startpoint of the second segment
   * @param ry    y-coordinate of the startpoint of the second segment
   * @param dx    x-coordinate of the endpoint of the second segment
   * @param dy    y-coordinate of the endpoint of the second segment
   * @return The parameter {@code v} on the second segment of the hit,
   *         or {@code Double.POSITIVE_INFINITY} if no
   *         valid hit was found.
   */
  static final double segmentRayIntersection( final double x0, final double y0, final double x1, final double y1, final double rx, final double ry, final double dx, final double dy ) {
    // Same solution as findRayIntersection, with the direction taken as end minus start of the
    // second segment, so v is the fraction along it and must also lie in [0, 1]. Example:
    // (0,-1)-(0,1) against (-2,0)-(2,0) gives t -8, u 0.5 and v 0.5.
    final double ls_x = x1 - x0;
    final double ls_y = y1 - y0;
    final double ls_x2 = dx - rx;
    final double ls_y2 = dy - ry;
    // Test if lines are intersecting (or the segments overlap)
    final double t = ls_y2 * ls_x - ls_x2 * ls_y;
    if( t != 0 ) {
      final double u = ( ls_x2 * ( y0 - ry ) - ls_y2 * ( x0 - rx ) ) / t;
      // u \in [0;1] \iff hit somewhere on the segment [start<->end]
      if( u >= 0 && u <= 1 ) {
        final double v = ( ls_x * ( y0 - ry ) - ls_y * ( x0 - rx ) ) / t;
        // v \in [0;1] \iff hit within the second segment
        if( v >= 0 && v <= 1 ) {
          // We found a valid hit.
          return v;
        }
      }
    }
    // We did not detect a valid hit.
    return Double.POSITIVE_INFINITY;
  }

  /**
   * Determines if a line segment contains a point.
   * @param x0 the X coordinate of the 1st point of the line.
   * @param y0 the Y coordinate of the 1st point of the line.
   * @param x1 the X coordinate of the 2nd point of the line.
   * @param y1 the Y coordinate of the 2nd point of the line.
   * @param x the X coordinate of the point.
   * @param y the Y coordinate of the point.
   * @param tol a tolerance value.
   * @return {@code true} if the point is at most {@code tol} far away, {@code false} otherwise.
   */
  @Deprecated
  @Internal
  public final static boolean lineContains( final double x0, final double y0, final double x1, final double y1, final double x, final double y, final double tol ) {
    // the we are outside the bounding box of the line expanded at the extremes by tol.
    if( x + tol < Math.min( x0, x1 ) || y + tol < Math.min( y0, y1 ) || x - tol > Math.max( x0, x1 ) || y - tol > Math.max( y0, y1 ) ) {
      return false;
    }
    // Squared distances avoid square roots until the projection is needed.
    double t0d = ( x - x0 ) * ( x - x0 ) + ( y - y0 ) * ( y - y0 );
    // the point is contained inside the circle centered in one of the two line points
    // and with radius tolerance, set first point of the segment as the center
    if( t0d <= tol * tol ) {
      return true;
    }
    double t1d = ( x - x1 ) * ( x - x1 ) + ( y - y1 ) * ( y - y1 );
    // set second point of the segment as the center
    if( t1d <= tol * tol ) {
      return true;
    }
    final double ls2x = x1 - x0;
    final double ls2y = y1 - y0;
    // A zero-length segment was fully handled by the end point circles, so it ends here.
    final double l2d = Math.sqrt( ls2x * ls2x + ls2y * ls2y );
    if( l2d == 0 ) {
      return false;
    }
    // p is the signed distance of the point's projection from (x0,y0) along the segment. A
    // projection up to tol beyond either end is still accepted.
    final double p = ( ls2x * ( x - x0 ) + ls2y * ( y - y0 ) ) / l2d;
    if( p > -tol && p < l2d + tol ) {
      // distance from the line
      final double d = t0d - p * p;
      // By Pythagoras, t0d - p^2 is the squared perpendicular distance. Example: segment
      // (0,0)-(10,0), point (5,0.4) and tol 0.5 give p 5 and d 0.16 <= 0.25, a hit.
      return ( d <= tol * tol );
    }
    // the point does not project on the line.
    return false;
  }

  /**
   * Count the number of forward crossings.
   */
  final static int countCurveCrossings( double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4, double x, double y, int limit, double tol ) {
    // The control points bound the curve, so a curve wholly left of the point or outside its y
    // range cannot be crossed by the rightward ray.
    if( x > Math.max( Math.max( x3, x4 ), Math.max( x1, x2 ) ) ) {
      return 0;
    }
    if( y < Math.min( Math.min( y3, y4 ), Math.min( y1, y2 ) ) ) {
      return 0;
    }
    if( y > Math.max( Math.max( y3, y4 ), Math.max( y1, y2 ) ) ) {
      return 0;
    }
    // At the depth limit the chord alone is tested for a crossing.
    if( limit-- < 0 ) {
      return rayCrossesSegment( x1, y1, x4, y4, x, y ) ? 1 : 0;
    }
    double m01x = 0.5 * ( x1 + x2 );
    double m01y = 0.5 * ( y1 + y2 );
    double m12x = 0.5 * ( x2 + x3 );
    double m12y = 0.5 * ( y2 + y3 );
    double m23x = 0.5 * ( x3 + x4 );
    double m23y = 0.5 * ( y3 + y4 );
    double m012x = 0.5 * ( m01x + m12x );
    double m012y = 0.5 * ( m01y + m12y );
    double m123x = 0.5 * ( m12x + m23x );
    double m123y = 0.5 * ( m12y + m23y );
    double mx = 0.5 * ( m012x + m123x );
    double my = 0.5 * ( m012y + m123y );
    // compute "maximum distance" of the control points to the baseline of the curve
    double dx0 = x4 - x1;
    double dy0 = y4 - y1;
    double distA = Math.abs( ( x2 - x4 ) * dy0 - ( y2 - y4 ) * dx0 );
    double distB = Math.abs( ( x3 - x4 ) * dy0 - ( y3 - y4 ) * dx0 );
    // flat enough: test the baseline only
    if( ( distA + distB ) * ( distA + distB ) < 0.3 * tol * ( dx0 * dx0 + dy0 * dy0 ) ) {
      return rayCrossesSegment( x1, y1, x4, y4, x, y ) ? 1 : 0;
    }
    // otherwise use subdivision
    return countCurveCrossings( x1, y1, m01x, m01y, m012x, m012y, mx, my, x, y, limit, tol ) + countCurveCrossings( mx, my, m123x, m123y, m23x, m23y, x4, y4, x, y, limit, tol );
  }

  /**
   * Returns the intersection of a ray with a cubic bezierCurve.
   * Only *the first* point in front of the ray is returned.
   * Only points fulfing {@code t \ge 0} are reported.
   * If no intersection is found the return value is {@code Double.POSITIVE_INFINITY}.
   */
  final static double findCurveRayIntersection( double x0, double y0, double x1, double y1, double x2, double y2, double x3, double y3, double rx0, double ry0, double rx1, double ry1, int limit, double tol ) {
    // If the bounding box does not intersect the ray we do not need to recourse.
    double minX = Math.min( Math.min( x2, x3 ), Math.min( x0, x1 ) ) - tol;
    // Each quick reject needs the ray start beyond one side of the tol-widened box with the
    // direction not pointing back toward it.
    if( rx0 < minX && rx1 <= 0 ) {
      return Double.POSITIVE_INFINITY;
    }
    double maxX = Math.max( Math.max( x2, x3 ), Math.max( x0, x1 ) ) + tol;
    if( rx0 > maxX && rx1 >= 0 ) {
      return Double.POSITIVE_INFINITY;
    }
    double minY = Math.min( Math.min( y2, y3 ), Math.min( y0, y1 ) ) - tol;
    if( ry0 < minY && ry1 <= 0 ) {
      return Double.POSITIVE_INFINITY;
    }
    double maxY = Math.max( Math.max( y2, y3 ), Math.max( y0, y1 ) ) + tol;
    if( ry0 > maxY && ry1 >= 0 ) {
      return Double.POSITIVE_INFINITY;
    }
    // test for intersection of the ray with the bbox,
    // if no intersection occurs, we are done
    if( !boxIntersectsRay( minX, minY, maxX - minX, maxY - minY, rx0, ry0, rx1, ry1 ) ) {
      return Double.POSITIVE_INFINITY;
    }
    // The depth limit and the flatness test both fall back to the chord, whose ray parameter is
    // directly comparable with those of line segments.
    if( limit-- < 0 ) {
      return findRayIntersection( x0, y0, x3, y3, rx0, ry0, rx1, ry1 );
    }
    double m01x = 0.5 * ( x0 + x1 );
    double m01y = 0.5 * ( y0 + y1 );
    double m12x = 0.5 * ( x1 + x2 );
    double m12y = 0.5 * ( y1 + y2 );
    double m23x = 0.5 * ( x2 + x3 );
    double m23y = 0.5 * ( y2 + y3 );
    double m012x = 0.5 * ( m01x + m12x );
    double m012y = 0.5 * ( m01y + m12y );
    double m123x = 0.5 * ( m12x + m23x );
    double m123y = 0.5 * ( m12y + m23y );
    double mx = 0.5 * ( m012x + m123x );
    double my = 0.5 * ( m012y + m123y );
    // compute "maximum distance" of the control points to the baseline of the curve
    double dx0 = x3 - x0;
    double dy0 = y3 - y0;
    double distA = Math.abs( ( x1 - x3 ) * dy0 - ( y1 - y3 ) * dx0 );
    double distB = Math.abs( ( x2 - x3 ) * dy0 - ( y2 - y3 ) * dx0 );
    // flat enough: test the baseline only
    if( ( distA + distB ) * ( distA + distB ) < 0.3 * tol * ( dx0 * dx0 + dy0 * dy0 ) ) {
      return findRayIntersection( x0, y0, x3, y3, rx0, ry0, rx1, ry1 );
    }
    // otherwise use subdivision
    return Math.min(
        findCurveRayIntersection( x0, y0, m01x, m01y, m012x, m012y, mx, my, rx0, ry0, rx1, ry1, limit, tol ),
        findCurveRayIntersection( mx, my, m123x, m123y, m23x, m23y, x3, y3, rx0, ry0, rx1, ry1, limit, tol ) );
  }

  /**
   * Returns the intersection of a line segment with a cubic bezier curve.
   * If no intersection is found the return value is {@code Double.POSITIVE_INFINITY}.
   */
  final static double findCurveBoxIntersection( double x0, double y0, double x1, double y1, double x2, double y2, double x3, double y3, double rx0, double ry0, double rx1, double ry1, int limit, double tol ) {
    // If the bounding box does not intersect the line we do not need to recourse.
    double minX = Math.min( Math.min( x2, x3 ), Math.min( x0, x1 ) ) - tol;
    double maxX = Math.max( Math.max( x2, x3 ), Math.max( x0, x1 ) ) + tol;
    double minY = Math.min( Math.min( y2, y3 ), Math.min( y0, y1 ) ) - tol;
    double maxY = Math.max( Math.max( y2, y3 ), Math.max( y0, y1 ) ) + tol;
    // The control points' box widened by tol must meet the line segment for any piece of the curve
    // to be hit. The answer is the smallest fraction along (rx0,ry0)-(rx1,ry1) over all leaf
    // chords.
    if( !RectangleExtensions.rectangleIntersectsLine( minX, minY, maxX - minX, maxY - minY, rx0, ry0, rx1, ry1 ) ) {
      return Double.POSITIVE_INFINITY;
    }
    if( limit-- < 0 ) {
      return segmentRayIntersection( x0, y0, x3, y3, rx0, ry0, rx1, ry1 );
    }
    double m01x = 0.5 * ( x0 + x1 );
    double m01y = 0.5 * ( y0 + y1 );
    double m12x = 0.5 * ( x1 + x2 );
    double m12y = 0.5 * ( y1 + y2 );
    double m23x = 0.5 * ( x2 + x3 );
    double m23y = 0.5 * ( y2 + y3 );
    double m012x = 0.5 * ( m01x + m12x );
    double m012y = 0.5 * ( m01y + m12y );
    double m123x = 0.5 * ( m12x + m23x );
    double m123y = 0.5 * ( m12y + m23y );
    double mx = 0.5 * ( m012x + m123x );
    double my = 0.5 * ( m012y + m123y );
    // compute "maximum distance" of the control points to the baseline of the curve
    double dx0 = x3 - x0;
    double dy0 = y3 - y0;
    double distA = Math.abs( ( x1 - x3 ) * dy0 - ( y1 - y3 ) * dx0 );
    double distB = Math.abs( ( x2 - x3 ) * dy0 - ( y2 - y3 ) * dx0 );
    // flat enough: test the baseline only
    if( ( distA + distB ) * ( distA + distB ) < 0.3 * tol * ( dx0 * dx0 + dy0 * dy0 ) ) {
      return segmentRayIntersection( x0, y0, x3, y3, rx0, ry0, rx1, ry1 );
    }
    // otherwise use subdivision
    return Math.min( findCurveBoxIntersection( x0, y0, m01x, m01y, m012x, m012y, mx, my, rx0, ry0, rx1, ry1, limit, tol ), findCurveBoxIntersection( mx, my, m123x, m123y, m23x, m23y, x3, y3, rx0, ry0, rx1, ry1, limit, tol ) );
  }

  /**
   * After the containment and pointing-away rejects, the ray hits the box exactly when it hits one
   * of the four edges, each tested with the segment form of findRayIntersection.
   */
  final static boolean boxIntersectsRay( double pos_x_rect, double pos_y_rect, double w_rect, double h_rect, double rx, double ry, double dx, double dy ) {
    // If the start point of the ray is contained in the rectangle, we are done.
    if( RectangleExtensions.containsPoint( pos_x_rect, pos_y_rect, w_rect, h_rect, rx, ry ) ) {
      return true;
    }
    // If the ray points away from the rectangle there is no intersection.
    if( rx < pos_x_rect && dx <= 0 ) {
      return false;
    }
    if( rx > pos_x_rect + w_rect && dx >= 0 ) {
      return false;
    }
    if( ry < pos_y_rect && dy <= 0 ) {
      return false;
    }
    if( ry > pos_y_rect + h_rect && dy >= 0 ) {
      return false;
    }
    return findRayIntersection( pos_x_rect, pos_y_rect, pos_x_rect + w_rect, pos_y_rect, rx, ry, dx, dy ) < Double.POSITIVE_INFINITY
        || findRayIntersection( pos_x_rect, pos_y_rect, pos_x_rect, pos_y_rect + h_rect, rx, ry, dx, dy ) < Double.POSITIVE_INFINITY
        || findRayIntersection( pos_x_rect + w_rect, pos_y_rect, pos_x_rect + w_rect, pos_y_rect + h_rect, rx, ry, dx, dy ) < Double.POSITIVE_INFINITY
        || findRayIntersection( pos_x_rect, pos_y_rect + h_rect, pos_x_rect + w_rect, pos_y_rect + h_rect, rx, ry, dx, dy ) < Double.POSITIVE_INFINITY;
  }

  /**
   * End points inside the rectangle give an immediate hit. Otherwise the curve is rejected when
   * the rectangle misses the tol-widened control box, and each half is tried in turn.
   */
  final static boolean curveIntersectsRect( double x0, double y0, double x1, double y1, double x2, double y2, double x3, double y3, double pos_x_rect, double pos_y_rect, double w_rect, double h_rect, int limit, double tol ) {
    // If the start point of the segment is contained in the rectangle, we are done.
    if( RectangleExtensions.rectangleContains( pos_x_rect, pos_y_rect, w_rect, h_rect, x0, y0, tol ) ) {
      return true;
    }
    // If the end point of the segment is contained in the rectangle, we are done.
    if( RectangleExtensions.rectangleContains( pos_x_rect, pos_y_rect, w_rect, h_rect, x3, y3, tol ) ) {
      return true;
    }
    // If the bounding box does not intersect the rectangle we do not need to recourse.
    if( pos_x_rect + w_rect < Math.min( Math.min( x2, x3 ), Math.min( x0, x1 ) ) - tol ) {
      return false;
    }
    if( pos_x_rect > Math.max( Math.max( x2, x3 ), Math.max( x0, x1 ) ) + tol ) {
      return false;
    }
    if( pos_y_rect + h_rect < Math.min( Math.min( y2, y3 ), Math.min( y0, y1 ) ) - tol ) {
      return false;
    }
    if( pos_y_rect > Math.max( Math.max( y2, y3 ), Math.max( y0, y1 ) ) + tol ) {
      return false;
    }
    // If we are close to the bottom of the recursion, we check for the intersection
    // with the line segment.
    if( limit-- < 0 ) {
      // At the depth limit the chord and the two inner control points are all tested against the
      // rectangle with tol.
      return RectangleExtensions.intersectsSegmentInflated( x0, y0, x3, y3, pos_x_rect, pos_y_rect, w_rect, h_rect, tol )
          || RectangleExtensions.rectangleContains( pos_x_rect, pos_y_rect, w_rect, h_rect, x1, y1, tol )
          || RectangleExtensions.rectangleContains( pos_x_rect, pos_y_rect, w_rect, h_rect, x2, y2, tol );
    }
    double m01x = 0.5 * ( x0 + x1 );
    double m01y = 0.5 * ( y0 + y1 );
    double m12x = 0.5 * ( x1 + x2 );
    double m12y = 0.5 * ( y1 + y2 );
    double m23x = 0.5 * ( x2 + x3 );
    double m23y = 0.5 * ( y2 + y3 );
    double m012x = 0.5 * ( m01x + m12x );
    double m012y = 0.5 * ( m01y + m12y );
    double m123x = 0.5 * ( m12x + m23x );
    double m123y = 0.5 * ( m12y + m23y );
    double mx = 0.5 * ( m012x + m123x );
    double my = 0.5 * ( m012y + m123y );
    // compute "maximum distance" of the control points to the baseline of the curve
    double dx0 = x3 - x0;
    double dy0 = y3 - y0;
    double distA = Math.abs( ( x1 - x3 ) * dy0 - ( y1 - y3 ) * dx0 );
    double distB = Math.abs( ( x2 - x3 ) * dy0 - ( y2 - y3 ) * dx0 );
    // flat enough: test the baseline only
    if( ( distA + distB ) * ( distA + distB ) < 0.3 * tol * ( dx0 * dx0 + dy0 * dy0 ) ) {
      return RectangleExtensions.intersectsSegmentInflated( x0, y0, x3, y3, pos_x_rect, pos_y_rect, w_rect, h_rect, tol );
    }
    // use subdivision
    return curveIntersectsRect( x0, y0, m01x, m01y, m012x, m012y, mx, my, pos_x_rect, pos_y_rect, w_rect, h_rect, limit, tol ) || curveIntersectsRect( mx, my, m123x, m123y, m23x, m23y, x3, y3, pos_x_rect, pos_y_rect, w_rect, h_rect, limit, tol );
  }

  /**
   * Removes the entire sub path after the cursor.
   */
  public final void cropAfter( final PathCursor cp ) {
    // Keeps the operations up to and including the cursor's current one and drops the rest; the
    // cursor must belong to this path and be current. A cursor before the start clears the path,
    // and one on the last operation changes nothing.
    if( cp.path != this ) {
      throw new IllegalArgumentException();
    }
    cp.checkModCount();
    if( cp.index < opCount ) {
      if( cp.index < 0 ) {
        clear();
      } else {
        final int ind0 = cp.index;
        final int co0 = cp.coordOffset;
        // moveNext is called before modCount changes so its check passes, and its new index and
        // offset are exactly the counts to keep. Example: on ops [M, L, L] with the cursor at
        // index 1, moveNext gives index 2 and offset 4, so two operations and four coordinates
        // remain.
        if( cp.moveNext() ) {
          ++modCount;
          opCount = cp.index;
          coordCount = cp.coordOffset;
        }
        // The cursor is put back on the operation it was on, which is now the last one.
        cp.index = ind0;
        cp.coordOffset = co0;
      }
      // Resyncing the snapshot keeps this cursor usable, while other cursors on the path become
      // invalid.
      cp.expectedModCount = modCount;
    }
  }

  /**
   * Removes the sub path before the cursor. The remaining path starts with a
   * move to the end point of the cursor's current operation.
   * Afterwards the cursor is reset and moved to the first operation.
   */
  public final void cropBefore( final PathCursor cp ) {
    if( cp.path != this ) {
      throw new IllegalArgumentException();
    }
    cp.checkModCount();
    // A cursor at index 0, or before the start, leaves the path as it is.
    if( cp.index > 0 ) {
      if( cp.index > opCount ) {
        clear();
      } else {
        final double[] endPoint = new double[2];
        // The end point of the current operation becomes the new start. For CLOSE the array stays
        // zero, so the new start is the origin.
        cp.getCurrentEndPoint( endPoint );
        if( cp.moveNext() ) {
          // The operations after the current one move to index 1, behind a slot kept for the new
          // MOVE_TO. Example: ops [M, L, L, L] with the cursor on index 1 become [M, L, L], the
          // move going to the end of the former index 1.
          System.arraycopy( operations, cp.index, operations, 1, opCount - cp.index );
          opCount -= cp.index - 1;
          System.arraycopy( coords, cp.coordOffset, coords, 2, coordCount - cp.coordOffset );
          coordCount -= cp.coordOffset - 2;
        } else {
          // When the current operation was the last, only the new start point remains.
          opCount = 1;
          coordCount = 2;
        }
        ++modCount;
        operations[0] = PathType.MOVE_TO;
        coords[0] = (float) endPoint[0];
        coords[1] = (float) endPoint[1];
      }
      // The cursor is resynced and placed on the new leading MOVE_TO.
      cp.expectedModCount = modCount;
      cp.reset();
      cp.moveNext();
    }
  }

  /**
   * Tests if this path intersects the given rectangle.
   */
  public final boolean intersects( final RectD r, final double tol ) {
    // Checks segment by segment and returns at the first hit: a subpath start inside the
    // rectangle, a line or closing segment meeting it, or a curve whose end lies inside or which
    // meets it under subdivision to depth 10.
    final double pos_x_rect = r.x;
    final double pos_y_rect = r.y;
    final double w_rect = r.width;
    final double h_rect = r.height;
    // Negative width or height makes no sense.
    if( w_rect < 0 || h_rect < 0 ) {
      return false;
    }
    double lastX = 0, lastY = 0;
    double startX = 0, startY = 0;
    for( int i = 0, op = 0; op < opCount; op++ ) {
      switch ( operations[op] ) {
        case CLOSE: {
          // test the closing line back to the start point
          final double x0 = lastX;
          final double y0 = lastY;
          lastX = startX;
          lastY = startY;
          if( RectangleExtensions.rectangleIntersectsLine( pos_x_rect, pos_y_rect, w_rect, h_rect, x0, y0, startX, startY ) ) {
            return true;
          }
          break;
        }
        case MOVE_TO:
          startX = lastX = coords[i++];
          startY = lastY = coords[i++];
          // A subpath start inside the rectangle counts as a hit on its own, before any of its
          // segments are examined.
          if( RectangleExtensions.containsPoint( pos_x_rect, pos_y_rect, w_rect, h_rect, lastX, lastY ) ) {
            return true;
          }
          break;
        case LINE_TO:
          if( RectangleExtensions.rectangleIntersectsLine( pos_x_rect, pos_y_rect, w_rect, h_rect, lastX, lastY, lastX = coords[i++], lastY = coords[i++] ) ) {
            return true;
          }
          break;
        case QUAD_TO: {
          final double x0 = lastX;
          final double y0 = lastY;
          final double x1 = coords[i++];
          final double y1 = coords[i++];
          final double x2 = lastX = coords[i++];
          final double y2 = lastY = coords[i++];
          final double cx1 = 0.33333333 * x0 + 0.66666666 * x1;
          final double cy1 = 0.33333333 * y0 + 0.66666666 * y1;
          final double cx2 = 0.33333333 * x2 + 0.66666666 * x1;
          final double cy2 = 0.33333333 * y2 + 0.66666666 * y1;
          if( RectangleExtensions.containsPoint( pos_x_rect, pos_y_rect, w_rect, h_rect, lastX, lastY ) ) {
            return true;
          }
          if( curveIntersectsRect( x0, y0, cx1, cy1, cx2, cy2, x2, y2, pos_x_rect, pos_y_rect, w_rect, h_rect, 10, tol ) ) {
            return true;
          }
          break;
        }
        case CUBIC_TO: {
          final double x0 = lastX;
          final double y0 = lastY;
          final double cx1 = coords[i++];
          final double cy1 = coords[i++];
          final double cx2 = coords[i++];
          final double cy2 = coords[i++];
          final double x2 = lastX = coords[i++];
          final double y2 = lastY = coords[i++];
          if( RectangleExtensions.containsPoint( pos_x_rect, pos_y_rect, w_rect, h_rect, lastX, lastY ) ) {
            return true;
          }
          if( curveIntersectsRect( x0, y0, cx1, cy1, cx2, cy2, x2, y2, pos_x_rect, pos_y_rect, w_rect, h_rect, 10, tol ) ) {
            return true;
          }
          break;
        }
        default:
          throw new RuntimeException( "Bad type!" );
      }
    }
    return false;
  }

  /**
   * Tests conservatively whether this path may intersect the given rectangle
   * enlarged by the tolerance, using the control points of the curves.
   */
  public final boolean mayIntersectClip( final RectD r, final double tol ) {
    // The rectangle is widened by tol on every side. Curves are judged by their control points and
    // control-point box, so the answer may be true for a curve that only comes near, but a curve
    // entering the widened rectangle always yields true.
    final double pos_x_rect = r.x - tol;
    final double pos_y_rect = r.y - tol;
    // We want the tolerance border on both sides.
    final double w_rect = r.width + tol + tol;
    final double h_rect = r.height + tol + tol;
    double lastX = 0, lastY = 0;
    double startX = 0, startY = 0;
    for( int i = 0, op = 0; op < opCount; op++ ) {
      switch ( operations[op] ) {
        case CLOSE: {
          // test the closing line back to the start point
          final double x0 = lastX;
          final double y0 = lastY;
          lastX = startX;
          lastY = startY;
          if( RectangleExtensions.rectangleIntersectsLine( pos_x_rect, pos_y_rect, w_rect, h_rect, x0, y0, startX, startY ) ) {
            return true;
          }
          break;
        }
        case MOVE_TO:
          startX = lastX = coords[i++];
          startY = lastY = coords[i++];
          if( RectangleExtensions.containsPoint( pos_x_rect, pos_y_rect, w_rect, h_rect, lastX, lastY ) ) {
            return true;
          }
          break;
        case LINE_TO:
          if( RectangleExtensions.rectangleIntersectsLine( pos_x_rect, pos_y_rect, w_rect, h_rect, lastX, lastY, lastX = coords[i++], lastY = coords[i++] ) ) {
            return true;
          }
          break;
        case QUAD_TO: {
          final double x0 = lastX;
          final double y0 = lastY;
          final double x1 = coords[i++];
          final double y1 = coords[i++];
          final double x2 = lastX = coords[i++];
          final double y2 = lastY = coords[i++];
          if( RectangleExtensions.containsPoint( pos_x_rect, pos_y_rect, w_rect, h_rect, lastX, lastY ) ) {
            return true;
          }
          final double cx1 = 0.33333333 * x0 + 0.66666666 * x1;
          final double cy1 = 0.33333333 * y0 + 0.66666666 * y1;
          final double cx2 = 0.33333333 * x2 + 0.66666666 * x1;
          final double cy2 = 0.33333333 * y2 + 0.66666666 * y1;
          // A control point inside the widened rectangle already counts as a possible hit.
          if( RectangleExtensions.containsPoint( pos_x_rect, pos_y_rect, w_rect, h_rect, cx1, cy1 ) ) {
            return true;
          }
          if( RectangleExtensions.containsPoint( pos_x_rect, pos_y_rect, w_rect, h_rect, cx2, cy2 ) ) {
            return true;
          }
          double tmin_x = Math.min( Math.min( x0, cx1 ), Math.min( cx2, x2 ) );
          double tmin_y = Math.min( Math.min( y0, cy1 ), Math.min( cy2, y2 ) );
          double tmax_x = Math.max( Math.max( x0, cx1 ), Math.max( cx2, x2 ) );
          double tmax_y = Math.max( Math.max( y0, cy1 ), Math.max( cy2, y2 ) );
          // The control-point box meeting the rectangle is the final and coarsest test.
          if( RectangleExtensions.rectangleIntersects( pos_x_rect, pos_y_rect, w_rect, h_rect, tmin_x, tmin_y, tmax_x - tmin_x, tmax_y - tmin_y ) ) {
            return true;
          }
          break;
        }
        case CUBIC_TO: {
          final double x0 = lastX;
          final double y0 = lastY;
          final double cx1 = coords[i++];
          final double cy1 = coords[i++];
          final double cx2 = coords[i++];
          final double cy2 = coords[i++];
          final double x2 = lastX = coords[i++];
          final double y2 = lastY = coords[i++];
          if( RectangleExtensions.containsPoint( pos_x_rect, pos_y_rect, w_rect, h_rect, lastX, lastY ) ) {
            return true;
          }
          if( RectangleExtensions.containsPoint( pos_x_rect, pos_y_rect, w_rect, h_rect, cx1, cy1 ) ) {
            return true;
          }
          if( RectangleExtensions.containsPoint( pos_x_rect, pos_y_rect, w_rect, h_rect, cx2, cy2 ) ) {
            return true;
          }
          double tmin_x = Math.min( Math.min( x0, cx1 ), Math.min( cx2, x2 ) );
          double tmin_y = Math.min( Math.min( y0, cy1 ), Math.min( cy2, y2 ) );
          double tmax_x = Math.max( Math.max( x0, cx1 ), Math.max( cx2, x2 ) );
          double tmax_y = Math.max( Math.max( y0, cy1 ), Math.max( cy2, y2 ) );
          if( RectangleExtensions.rectangleIntersects( pos_x_rect, pos_y_rect, w_rect, h_rect, tmin_x, tmin_y, tmax_x - tmin_x, tmax_y - tmin_y ) ) {
            return true;
          }
          break;
        }
        default:
          throw new RuntimeException( "Bad type!" );
      }
    }
    return false;
  }

  /**
   * Creates a transformed copy of this path.
   */
  public final GeneralPath createGeneralPath( final Matrix2D matrix ) {
    // Produces a separate copy sized exactly to the used counts, mapping every coordinate pair
    // with the matrix's six elements, the last two acting as the translation. The receiver is not
    // changed, and the copy starts with a fresh modification count.
    final double[] elements = matrix.getElements();
    final double m00 = elements[0];
    final double m10 = elements[1];
    final double m01 = elements[2];
    final double m11 = elements[3];
    final double m02 = elements[4];
    final double m12 = elements[5];
    final GeneralPath generalPath1 = new GeneralPath( coordCount, opCount );
    final float[] targetCoords = generalPath1.coords;
    final float[] coords1 = coords;
    for( int i = 0; i < coordCount; i += 2 ) {
      final float x = coords1[i];
      final float y = coords1[i + 1];
      targetCoords[i] = (float) ( x * m00 + y * m10 + m02 );
      targetCoords[i + 1] = (float) ( x * m01 + y * m11 + m12 );
    }
    // Operations are copied unchanged, because an affine map does not change which coordinates
    // belong to which operation.
    System.arraycopy( operations, 0, generalPath1.operations, 0, opCount );
    generalPath1.opCount = opCount;
    generalPath1.coordCount = coordCount;
    return generalPath1;
  }

  /**
   * Transforms the GeneralPath object in place.
   */
  public final void transform( final Matrix2D matrix ) {
    // Rewrites coords in place without bumping modCount, so existing cursors keep working and read
    // the new values. The matrix elements are narrowed to float first.
    final double[] elements = matrix.getElements();
    final float m00 = (float) elements[0];
    final float m10 = (float) elements[1];
    final float m01 = (float) elements[2];
    final float m11 = (float) elements[3];
    final float m02 = (float) elements[4];
    final float m12 = (float) elements[5];
    final float[] source = coords;
    final float[] coords1 = coords;
    // if it is a translation operation
    if( m00 == 1 && m10 == 0 && m01 == 0 && m11 == 1 ) {
      // Example: elements 1, 0, 0, 1, 5, -2 move every point by (5,-2), so (1,1) becomes (6,-1).
      for( int i = 0; i < coordCount; ) {
        coords1[i++] += m02;
        coords1[i++] += m12;
      }
    } else {
      for( int i = 0; i < coordCount; i += 2 ) {
        final float x = source[i];
        final float y = source[i + 1];
        coords1[i] = x * m00 + y * m10 + m02;
        coords1[i + 1] = x * m01 + y * m11 + m12;
      }
    }
  }

  /**
   * Appends the given ellipse outline to the GeneralPath.
   */
  public final void appendEllipse( final IRectangle bounds, final boolean connectBefore ) {
    if( RectangleExtensions.isEmpty( bounds ) ) {
      return;
    }
    // Reserves twelve coordinate slots up front; each builder call still checks capacity on its
    // own.
    ensureCapacity( 12 );
    // An infinite ellipse is written with infinite coordinates, since no finite radius describes
    // it.
    if( bounds.equals( RectD.getInfinite() ) || bounds.equals( ImmutableRectangle.INFINITE ) ) {
      if( opCount > 0 && connectBefore ) {
        lineTo( 0, Double.POSITIVE_INFINITY );
      } else {
        moveTo( 0, Double.POSITIVE_INFINITY );
      }
      cubicTo( Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, 0 );
      cubicTo( Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, 0, Double.NEGATIVE_INFINITY );
      cubicTo( Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, 0 );
      cubicTo( Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, 0, Double.POSITIVE_INFINITY );
      close();
      return;
    }

    // the ellipse is approximated by four cubic bezier curves, one per quadrant
    final double quarterWidth = bounds.getWidth() * 0.5;
    // quarterWidth and quarterHeight hold half the width and half the height, the radii, and (mx,
    // my) is the centre.
    final double mx = bounds.getX() + quarterWidth;
    final double quarterHeight = bounds.getHeight() * 0.5;
    final double my = bounds.getY() + quarterHeight;
    //compute control points
    final double kappa = 0.5522;
    // 0.5522 approximates the ratio 4(√2−1)/3 ≈ 0.5523 for drawing a quarter ellipse as one cubic.
    // Each control point sits that fraction of the radius from its quadrant end point, along the
    // tangent there.
    final double kappaWidth = kappa * quarterWidth;
    final double kappaHeight = kappa * quarterHeight;
    //draw the ellipse, starting at the bottom point
    if( opCount > 0 && connectBefore ) {
      lineTo( mx, my + quarterHeight );
    } else {
      moveTo( mx, my + quarterHeight );
    }
    // The curves visit the points of largest y, smallest x, smallest y and largest x before
    // returning. Example: bounds (0,0,20,10) give centre (10,5) and radii 10 and 5, and the first
    // curve runs from (10,10) with controls (4.478,10) and (0,7.761) to (0,5).
    cubicTo( mx - kappaWidth, my + quarterHeight, mx - quarterWidth, my + kappaHeight, mx - quarterWidth, my );
    cubicTo( mx - quarterWidth, my - kappaHeight, mx - kappaWidth, my - quarterHeight, mx, my - quarterHeight );
    cubicTo( mx + kappaWidth, my - quarterHeight, mx + quarterWidth, my - kappaHeight, mx + quarterWidth, my );
    cubicTo( mx + quarterWidth, my + kappaHeight, mx + kappaWidth, my + quarterHeight, mx, my + quarterHeight );
    //close
    close();
  }

  /**
   * Gets the point and the normalized tangent at the given ratio of the path's length.
   * @param ratio the position along the path, from <code>0</code> at its start to <code>1</code>
   * at its end
   * @return the tangent, or <code>null</code> if the path has no segment there
   */
  public final Tangent getTangent( final double ratio ) {
    final ObjectReference<PointD> point = new ObjectReference<PointD>();
    final ObjectReference<PointD> tangent = new ObjectReference<PointD>();
    return getTangent( ratio, point, tangent ) ? new Tangent( point.value, tangent.value ) : null;
  }

  /**
   * Gets the point and the normalized tangent at the given ratio of the length of one segment.
   * @param segmentIndex the index of the segment
   * @param ratio the position along the segment, from <code>0</code> to <code>1</code>
   * @return the tangent, or <code>null</code> if the path has no such segment
   */
  public final Tangent getTangent( final int segmentIndex, final double ratio ) {
    final ObjectReference<PointD> point = new ObjectReference<PointD>();
    final ObjectReference<PointD> tangent = new ObjectReference<PointD>();
    return getTangent( segmentIndex, ratio, point, tangent ) ? new Tangent( point.value, tangent.value ) : null;
  }

  /**
   * Gets the number of operations of this path.
   * @return the number of operations
   */
  public final int getCount() {
    return opCount;
  }

  /**
   * Checks whether the other path has the same operations with the same coordinates.
   * @param other the other path
   * @return <code>true</code> if both paths describe the same outline in the same way
   */
  public final boolean isEquivalentTo( final GeneralPath other ) {
    return equals( other );
  }

  /**
   * Shows the straight segments of this path as JavaFX lines in the group, styled by the pen.
   * Curves are flattened first. Lines that are already children of the group are reused, and
   * children beyond the last segment are removed.
   * @param group the group whose children are replaced by the lines
   * @param pen the pen that styles the lines, or <code>null</code> to leave their style alone
   */
  public final void updateLineGroup( final Group group, final Pen pen ) {
    GeneralPath lines = this;
    for( int op = 0; op < opCount; op++ ) {
      if( operations[op] == PathType.QUAD_TO || operations[op] == PathType.CUBIC_TO ) {
        lines = flatten( 1 );
        break;
      }
    }
    final ObservableList<Node> children = group.getChildren();
    int count = 0;
    double lastX = 0, lastY = 0, startX = 0, startY = 0;
    int i = 0;
    for( int op = 0; op < lines.opCount; op++ ) {
      final double x;
      final double y;
      switch ( lines.operations[op] ) {
        case MOVE_TO:
          startX = lastX = lines.coords[i++];
          startY = lastY = lines.coords[i++];
          continue;
        case LINE_TO:
          x = lines.coords[i++];
          y = lines.coords[i++];
          break;
        case CLOSE:
          x = startX;
          y = startY;
          break;
        default:
          throw new RuntimeException( "Bad type!" );
      }
      final Line line;
      if( count < children.size() && children.get( count ) instanceof Line ) {
        line = (Line) children.get( count );
      } else {
        line = new Line();
        if( count < children.size() ) {
          children.set( count, line );
        } else {
          children.add( line );
        }
      }
      line.setStartX( lastX );
      line.setStartY( lastY );
      line.setEndX( x );
      line.setEndY( y );
      if( pen != null ) {
        pen.styleShape( line );
      }
      count++;
      lastX = x;
      lastY = y;
    }
    if( children.size() > count ) {
      children.remove( count, children.size() );
    }
  }

  /**
   * Creates the closed outline of a rectangle with rounded corners. The corners are quarter
   * circles, approximated by cubic curves.
   * @param x the x coordinate of the rectangle
   * @param y the y coordinate of the rectangle
   * @param width the width of the rectangle
   * @param height the height of the rectangle
   * @param radius the radius of the corners; it is limited to half the width and height
   * @return the outline, running clockwise from the upper edge
   */
  public static GeneralPath createRoundRectanglePath( final double x, final double y, final double width,
                                                      final double height, final double radius ) {
    final GeneralPath path = new GeneralPath( 16 );
    final double r = Math.max( 0, Math.min( radius, Math.min( width, height ) * 0.5 ) );
    final double maxX = x + width;
    final double maxY = y + height;
    if( r <= 0 ) {
      path.moveTo( x, y );
      path.lineTo( maxX, y );
      path.lineTo( maxX, maxY );
      path.lineTo( x, maxY );
      path.close();
      return path;
    }
    // distance of the control points of a cubic curve that approximates a quarter circle
    final double k = r * 4 * (Math.sqrt( 2 ) - 1) / 3;
    path.moveTo( x + r, y );
    path.lineTo( maxX - r, y );
    path.cubicTo( maxX - r + k, y, maxX, y + r - k, maxX, y + r );
    path.lineTo( maxX, maxY - r );
    path.cubicTo( maxX, maxY - r + k, maxX - r + k, maxY, maxX - r, maxY );
    path.lineTo( x + r, maxY );
    path.cubicTo( x + r - k, maxY, x, maxY - r + k, x, maxY - r );
    path.lineTo( x, y + r );
    path.cubicTo( x, y + r - k, x + r - k, y, x + r, y );
    path.close();
    return path;
  }

  /**
   * Removes the segments that do not intersect the clip rectangle. The kept segments keep their
   * shape; where segments were removed the path starts anew with a move.
   * @param clip the clip rectangle
   * @return this path if all segments intersect the clip, <code>null</code> if none does, else a
   * new path with the intersecting segments
   */
  public final GeneralPath clipPath( final RectD clip ) {
    if( clip.isEmpty() ) {
      return null;
    }
    final double cx = clip.x;
    final double cy = clip.y;
    final double cw = clip.width;
    final double ch = clip.height;
    final boolean[] keep = new boolean[opCount];
    int kept = 0;
    int segments = 0;
    double lastX = 0, lastY = 0, startX = 0, startY = 0;
    int i = 0;
    for( int op = 0; op < opCount; op++ ) {
      boolean hit;
      switch ( operations[op] ) {
        case MOVE_TO:
          startX = lastX = coords[i++];
          startY = lastY = coords[i++];
          continue;
        case LINE_TO: {
          final double x = coords[i++];
          final double y = coords[i++];
          hit = RectangleExtensions.rectangleIntersectsLine( cx, cy, cw, ch, lastX, lastY, x, y );
          lastX = x;
          lastY = y;
          break;
        }
        case QUAD_TO: {
          final double x1 = coords[i++];
          final double y1 = coords[i++];
          final double x = coords[i++];
          final double y = coords[i++];
          hit = curveIntersectsRect( lastX, lastY, lastX / 3 + x1 * 2 / 3, lastY / 3 + y1 * 2 / 3,
                                     x / 3 + x1 * 2 / 3, y / 3 + y1 * 2 / 3, x, y, cx, cy, cw, ch, 10, 0 );
          lastX = x;
          lastY = y;
          break;
        }
        case CUBIC_TO: {
          final double x1 = coords[i++];
          final double y1 = coords[i++];
          final double x2 = coords[i++];
          final double y2 = coords[i++];
          final double x = coords[i++];
          final double y = coords[i++];
          hit = curveIntersectsRect( lastX, lastY, x1, y1, x2, y2, x, y, cx, cy, cw, ch, 10, 0 );
          lastX = x;
          lastY = y;
          break;
        }
        case CLOSE:
          hit = RectangleExtensions.rectangleIntersectsLine( cx, cy, cw, ch, lastX, lastY, startX, startY );
          lastX = startX;
          lastY = startY;
          break;
        default:
          throw new RuntimeException( "Bad type!" );
      }
      segments++;
      if( hit ) {
        keep[op] = true;
        kept++;
      }
    }
    if( kept == segments ) {
      return this;
    }
    if( kept == 0 ) {
      return null;
    }
    final GeneralPath result = new GeneralPath( opCount );
    // whether the pen of the result stands at the start of the current segment
    boolean connected = false;
    i = 0;
    lastX = lastY = startX = startY = 0;
    for( int op = 0; op < opCount; op++ ) {
      final PathType type = operations[op];
      if( type == PathType.MOVE_TO ) {
        startX = lastX = coords[i++];
        startY = lastY = coords[i++];
        connected = false;
        continue;
      }
      if( keep[op] && !connected ) {
        result.moveTo( lastX, lastY );
        connected = true;
      }
      switch ( type ) {
        case LINE_TO:
          if( keep[op] ) {
            result.lineTo( coords[i], coords[i + 1] );
          }
          lastX = coords[i++];
          lastY = coords[i++];
          break;
        case QUAD_TO:
          if( keep[op] ) {
            result.quadTo( coords[i], coords[i + 1], coords[i + 2], coords[i + 3] );
          }
          i += 2;
          lastX = coords[i++];
          lastY = coords[i++];
          break;
        case CUBIC_TO:
          if( keep[op] ) {
            result.cubicTo( coords[i], coords[i + 1], coords[i + 2], coords[i + 3], coords[i + 4], coords[i + 5] );
          }
          i += 4;
          lastX = coords[i++];
          lastY = coords[i++];
          break;
        case CLOSE:
          if( keep[op] ) {
            result.lineTo( startX, startY );
          }
          lastX = startX;
          lastY = startY;
          break;
        default:
          break;
      }
      if( !keep[op] ) {
        connected = false;
      }
    }
    return result;
  }

  /**
   * Creates a copy of this path whose corners between two straight segments are rounded by
   * quadratic curves. Each curve starts and ends at most <code>smoothingLength</code> before and
   * after the corner, and at most half-way along each of the two segments.
   * @param smoothingLength the distance from the corner where the rounding starts
   * @return the smoothed path, or this path if <code>smoothingLength</code> is not positive
   */
  public final GeneralPath createSmoothedPath( final double smoothingLength ) {
    if( smoothingLength <= 0 ) {
      return this;
    }
    final GeneralPath result = new GeneralPath( opCount * 2 );
    double lastX = 0, lastY = 0;
    // the point the result has been drawn to, which lies before the current corner
    double drawnX = 0, drawnY = 0;
    // whether the segment into the current point is a straight line whose end is not yet drawn
    boolean pendingLine = false;
    int i = 0;
    for( int op = 0; op < opCount; op++ ) {
      final PathType type = operations[op];
      if( type == PathType.LINE_TO ) {
        final double x = coords[i++];
        final double y = coords[i++];
        if( pendingLine ) {
          // round the corner at (lastX, lastY) between the pending line and this one
          final double inLength = Math.hypot( lastX - drawnX, lastY - drawnY );
          final double outLength = Math.hypot( x - lastX, y - lastY );
          final double d1 = Math.min( smoothingLength, inLength * 0.5 );
          final double d2 = Math.min( smoothingLength, outLength * 0.5 );
          if( d1 > 0 && d2 > 0 ) {
            final double ax = lastX - (lastX - drawnX) * d1 / inLength;
            final double ay = lastY - (lastY - drawnY) * d1 / inLength;
            final double bx = lastX + (x - lastX) * d2 / outLength;
            final double by = lastY + (y - lastY) * d2 / outLength;
            result.lineTo( ax, ay );
            result.quadTo( lastX, lastY, bx, by );
            drawnX = bx;
            drawnY = by;
          } else {
            result.lineTo( lastX, lastY );
            drawnX = lastX;
            drawnY = lastY;
          }
        }
        pendingLine = true;
        lastX = x;
        lastY = y;
        continue;
      }
      if( pendingLine ) {
        result.lineTo( lastX, lastY );
        pendingLine = false;
      }
      switch ( type ) {
        case MOVE_TO:
          lastX = coords[i++];
          lastY = coords[i++];
          result.moveTo( lastX, lastY );
          break;
        case QUAD_TO:
          result.quadTo( coords[i], coords[i + 1], coords[i + 2], coords[i + 3] );
          i += 2;
          lastX = coords[i++];
          lastY = coords[i++];
          break;
        case CUBIC_TO:
          result.cubicTo( coords[i], coords[i + 1], coords[i + 2], coords[i + 3], coords[i + 4], coords[i + 5] );
          i += 4;
          lastX = coords[i++];
          lastY = coords[i++];
          break;
        case CLOSE:
          result.close();
          break;
        default:
          break;
      }
      drawnX = lastX;
      drawnY = lastY;
    }
    if( pendingLine ) {
      result.lineTo( lastX, lastY );
    }
    return result;
  }

  @Override
  public GeneralPath clone() {
    // super.clone copies the counts, then fresh arrays trimmed to the used sizes replace the
    // shared ones, so edits to either path never reach the other.
    try {
      final GeneralPath newPath = (GeneralPath) super.clone();
      newPath.coords = new float[coordCount];
      System.arraycopy( coords, 0, newPath.coords, 0, coordCount );
      newPath.operations = new PathType[opCount];
      System.arraycopy( operations, 0, newPath.operations, 0, opCount );
      // The copy starts with its own counter. Cursors are bound to a path object, so cursors of
      // the original never apply to the copy.
      newPath.modCount = -1;
      return newPath;
    } catch( CloneNotSupportedException e ) {
      throw new RuntimeException( "Class doesn't implement java.lang.Cloneable" );
    }
  }
}
