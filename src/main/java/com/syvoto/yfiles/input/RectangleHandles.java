/*
 * Provides resize handles for a mutable rectangle, one for each position flag set in
 * handlePositions, and builds them through RectangleHandle.create. The collection is built on the
 * first getHandles call and then cached. Changing the positions discards the cache, so the next
 * call rebuilds it.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.IMutableRectangle;

import java.util.ArrayList;
import java.util.Collection;

/**
 Provides {@link RectangleHandle} instances for an {@link IMutableRectangle}.
 */
public final class RectangleHandles
implements IHandleProvider
{
  private final IMutableRectangle rectangle;
  private Collection<IHandle> handles;
  private HandlePositions handlePositions = HandlePositions.NONE;

  /**
   Initializes a new instance of this class with the given rectangle.
   @param rectangle The rectangle for which handles are to be provided.
   */
  public RectangleHandles(IMutableRectangle rectangle) {
    // Defaults to handles on the four corners.
    this(rectangle, RectangleHandle.CORNERS);
  }

  /**
   Initializes a new instance of this class with the given rectangle.
   @param rectangle The rectangle for which handles are to be provided.
   @param handlePositions The positions where the handles are created.
   */
  public RectangleHandles(IMutableRectangle rectangle, HandlePositions handlePositions) {
    this.rectangle = rectangle;
    this.handlePositions = handlePositions;
  }

  /**
   Gets the rectangles that the handles are meant for.
   */
  public final IMutableRectangle getRectangle() {
    return rectangle;
  }

  /**
   Gets the positions where handles are provided.
   */
  public final HandlePositions getHandlePositions() {
    return handlePositions;
  }

  /**
   Sets the positions where handles are provided.
   */
  public final void setHandlePositions(HandlePositions value) {
    // Clearing the cache forces the next getHandles call to build handles for the new positions.
    handlePositions = value;
    //invalidate
    handles = null;
  }

  /**
   Gets the handles for the {@link RectangleHandles#getRectangle() rectangle}.

   @param context The context to get the handles for.
   @return A collection containing the handles.
   */
  @Override
  public final Collection<IHandle> getHandles(IInputModeContext context) {
    // Later calls return the same cached collection instance until the positions change.
    if (handles == null) {
      handles = new ArrayList<IHandle>(4);
      // Walks the single-bit values 1, 2, 4 and so on up to 512, which covers ten flags. Each flag
      // whose bit is fully contained in handlePositions gets one handle, so bit 4 set yields
      // exactly one handle for that position.
      for (int i = 1; i < 1024; i *= 2) {
        if (handlePositions.and(HandlePositions.fromOrdinal(i)).equals(HandlePositions.fromOrdinal(i))) {
          handles.add(RectangleHandle.create(HandlePositions.fromOrdinal(i), rectangle));
        }
      }
    }
    return handles;
  }
}
