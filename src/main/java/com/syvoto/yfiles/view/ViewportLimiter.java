/*
 * Adjusts a requested world-space viewport so it stays inside limiting bounds, taken from
 * setBounds or from a subclass's getCurrentBounds. A viewport that fits is only shifted inside.
 * One larger in some dimension is shrunk, keeping its own aspect ratio when both dimensions are
 * honored, or otherwise taking the aspect ratio of the control's inner size.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graphml.DefaultValue;

/**
 * A default implementation to control scroll and zoom range.
 * Clients may subclass this class to provide their own scroll and zoom behavior as needed.
 * @see com.syvoto.yfiles.view.CanvasControl#getViewportLimiter()
 */
public class ViewportLimiter {
  private boolean honoringBothDimensions;
  private RectD bounds;

  public ViewportLimiter() {
    setHonoringBothDimensionsEnabled(true);
  }

  /**
   * Limits the given viewport to the {@link #getCurrentBounds(CanvasControl, RectD) current bounds}.
   * If there are no current bounds, the viewport is returned unchanged.
   * @param canvasControl the control whose viewport is limited
   * @param viewport the requested viewport in world coordinates
   * @return the limited viewport
   */
  public RectD limitViewport(CanvasControl canvasControl, RectD viewport) {
    // Subclasses can compute bounds per request here; the default returns getBounds.
    RectD currentBounds = getCurrentBounds(canvasControl, viewport);

    if (currentBounds == null) {
      return viewport;
    }
    RectD bb = currentBounds;
    RectD result = viewport;

    // Larger than the bounds in at least one dimension: the extent must shrink, not only the
    // position.
    if (viewport.width > bb.width || viewport.height > bb.height) {
      // sx and sy are the factors that would shrink each side to the bounds; the smaller one marks
      // the tighter axis.
      double sx = bb.width / viewport.width;
      double sy = bb.height / viewport.height;
      if (isHonoringBothDimensionsEnabled()) {
        // Width is tighter: the result spans the full bounds width and the height shrinks by the
        // same factor sx, keeping the aspect ratio. Example: bounds (0,0,100,100) and viewport
        // (-50,0,200,100) give sx 0.5, so width 100 and height 50.
        if (sx < sy) {
          // clamp extent
          result = new RectD(bb.x, result.y, bb.width, Math.min(bb.height, viewport.height * sx));
          // The viewport overhangs the bounds both above and below, so the shrunk rectangle is
          // first centered on the viewport center and then pushed inside the bounds.
          if (viewport.y < bb.y && viewport.getMaxY() > bb.getMaxY()) {
            // can clamp based on zoom
            viewport = RectD.fromCenter(viewport.getCenter(), result.getSize());
            result = new RectD(result.x, viewport.getCenterY() - result.height * 0.5, result.width, result.height);
            // clamp the new rect
            if (result.y < bb.y) {
              result = new RectD(result.x, bb.y, result.width, result.height);
              return result;
            }
            if (result.getMaxY() > bb.getMaxY()) {
              result = new RectD(result.x, bb.getMaxY() - result.height, result.width, result.height);
              return result;
            }
            // center the final rect
            result = new RectD(result.x, bb.getCenterY() - result.height * 0.5, result.width, result.height);
            return result;
          }
          // clamp position
          if (viewport.y < bb.y) {
            // Otherwise at most one side overhangs: align to that edge, or keep the viewport's
            // vertical center. In the example, y already lies within 0..100, so the result is (0,
            // 25, 100, 50).
            result = new RectD(result.x, bb.y, result.width, result.height);
            return result;
          }
          if (viewport.getMaxY() > bb.getMaxY()) {
            result = new RectD(result.x, bb.getMaxY() - result.height, result.width, result.height);
            return result;
          }
          // center the final rect
          result = new RectD(result.x, viewport.getCenterY() - result.height * 0.5, result.width, result.height);
          return result;
        } else {
          // clamp extent
          result = new RectD(result.x, bb.y, Math.min(bb.width, viewport.width * sy), bb.height);
          // Height is tighter or equal: the result spans the full bounds height with width scaled
          // by sy, and the steps mirror the branch above with x in place of y.
          if (viewport.x < bb.x && viewport.getMaxX() > bb.getMaxX()) {
            // can clamp based on zoom
            viewport = RectD.fromCenter(viewport.getCenter(), result.getSize());
            result = new RectD(viewport.getCenterX() - result.width * 0.5, result.y, result.width, result.height);
            // clamp the new rect
            if (result.x < bb.x) {
              result = new RectD(bb.x, result.y, result.width, result.height);
              return result;
            }
            if (result.getMaxX() > bb.getMaxX()) {
              result = new RectD(bb.getMaxX() - result.width, result.y, result.width, result.height);
              return result;
            }
            // center the final rect
            result = new RectD(bb.getCenterX() - result.width * 0.5, result.y, result.width, result.height);
            return result;
          }
          // clamp position
          if (viewport.x < bb.x) {
            result = new RectD(bb.x, result.y, result.width, result.height);
            return result;
          }
          if (viewport.getMaxX() > bb.getMaxX()) {
            result = new RectD(bb.getMaxX() - result.width, result.y, result.width, result.height);
            return result;
          }
          // center the final rect
          result = new RectD(viewport.getCenterX() - result.width * 0.5, result.y, result.width, result.height);
          return result;
        }
      } else {
        // Not honoring both dimensions: one side keeps or takes a bounds-limited length, and the
        // other follows the inner size's aspect ratio, with a zero divisor replaced by 1.
        SizeD contentSize = canvasControl.getInnerSize();
        if (viewport.width > bb.width) {
          // interested in height
          if (viewport.height < bb.height) {
            // Only the width overflows: keep the viewport height and clamp y into the bounds. The
            // width comes from the aspect ratio, capped at the bounds width, and is centered on
            // the bounds.
            double height = viewport.height;
            double y = Math.min(bb.getMaxY() - viewport.height, Math.max(bb.y, viewport.y));
            double width = Math.min(height * (contentSize.width) / (contentSize.height != 0.0 ? contentSize.height : 1), bb.width);
            double x = bb.getCenterX() - width * 0.5;
            return new RectD(x, y, width, height);
          }
        } else if (viewport.width < bb.width) {
          // interested in width
          double width = viewport.width;
          // The width is smaller, so only the height overflows: keep the width, clamp x, derive
          // the height from the aspect ratio and center it vertically.
          double x = Math.min(bb.getMaxX() - viewport.width, Math.max(bb.x, viewport.x));
          double height = Math.min(width * (contentSize.height) / (contentSize.width != 0.0 ? contentSize.width : 1), bb.height);
          double y = bb.getCenterY() - height * 0.5;
          return new RectD(x, y, width, height);
        }
        // Remaining cases overflow both sides or match one exactly. The result takes the inner
        // aspect ratio and spans one full side, so the other side is at least the bounds length.
        // Example: inner 800x400 and bounds 100x100 give 8 < 4 false, hence height 100 and width
        // 200, centered.
        if (contentSize.width / bb.width < contentSize.height / bb.height) {
          // use the full width of the bounds
          double width = bb.width;
          double height = width * (contentSize.height) / (contentSize.width != 0.0 ? contentSize.width : 1);
          double y = bb.getCenterY() - height * 0.5;
          return new RectD(bb.x, y, width, height);
        } else {
          // use the full height of the bounds
          double height = bb.height;
          double width = height * (contentSize.width) / (contentSize.height != 0.0 ? contentSize.height : 1);
          double x = bb.getCenterX() - width * 0.5;
          return new RectD(x, bb.y, width, height);
        }
      }
    }
    // the viewport fits into the bounds: only clamp its position
    if (viewport.x < bb.x) {
      result = new RectD(bb.x, result.y, result.width, result.height);
    } else if (viewport.getMaxX() > bb.getMaxX()) {
      result = new RectD(bb.getMaxX() - viewport.width, result.y, result.width, result.height);
    }
    // y is clamped independently of x; since the viewport is no larger than the bounds here,
    // aligning it to one edge cannot push it past the opposite one.
    if (viewport.y < bb.y) {
      result = new RectD(result.x, bb.y, result.width, result.height);
    } else if (viewport.getMaxY() > bb.getMaxY()) {
      result = new RectD(result.x, bb.getMaxY() - viewport.height, result.width, result.height);
    }
    return result;
  }

  /**
   * Returns the bounds in content space coordinates that the viewport is limited to.
   * @param canvasControl   current instance of {@link com.syvoto.yfiles.view.CanvasControl}
   * @param newViewport the new viewport that is currently applied to the <code>canvasControl</code>
   * @return current bounding box of limited content space.
   * @see com.syvoto.yfiles.view.ViewportLimiter#getBounds()
   */
  protected RectD getCurrentBounds( CanvasControl canvasControl, RectD newViewport ) {
    // The default ignores newViewport and returns the fixed bounds; overrides may derive bounds
    // from the control or the request.
    return getBounds();
  }

  /**
   * Defines whether or not width and height should be clamped together to ensure that the current zoom level is maintained
   * when limiting the viewport.
   * The default value is <b>true</b>.
   */
  @DefaultValue(valueType=DefaultValue.ValueType.BOOLEAN_TYPE, booleanValue=true)
  public final boolean isHonoringBothDimensionsEnabled() {
    return honoringBothDimensions;
  }

  /**
   * Defines whether or not width and height should be clamped together to ensure that the current zoom level is maintained
   * when limiting the viewport.
   * The default value is <b>true</b>.
   */
  @DefaultValue(valueType=DefaultValue.ValueType.BOOLEAN_TYPE, booleanValue=true)
  public final void setHonoringBothDimensionsEnabled( boolean value ) {
    honoringBothDimensions = value;
  }

  /**
   * Returns the bounds in content space coordinates that the viewport is limited to.
   */
  public final RectD getBounds() {
    RectD val = bounds;
    return (val != null) ? val : null;
  }

  /**
   * Sets the bounds in content space coordinates that the viewport is limited to.
   */
  public final void setBounds( RectD value ) {
    bounds = (value != null) ? value : null;
  }
}
