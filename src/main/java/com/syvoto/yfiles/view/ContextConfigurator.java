package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;

import javafx.geometry.Point2D;
import javafx.scene.transform.Affine;
import javafx.scene.transform.NonInvertibleTransformException;
import javafx.scene.transform.Transform;

/**
 * A class used for configuring {@link com.syvoto.yfiles.view.CanvasControl} for rendering.
 * It provides methods for adjusting the visible area.
 */
public class ContextConfigurator
{

  private RectD worldBounds;

  /**
   * The currently active scaling factor.
   */
  private double scale = 1.0;

  /**
   * The desired zoom value.
   */
  private double zoom = 1.0;

  /**
   * The blank space around the
   * visible area of the {@link com.syvoto.yfiles.view.CanvasControl}.
   */
  private InsetsD margins = InsetsD.fromLTRB(0, 0, 0, 0);

  /**
   * Initializes a new instance of the ContextConfigurator class.
   * @param worldBounds The bounds of the world coordinates to be painted to the view coordinate system of the ContextConfigurator
   */
  public ContextConfigurator(final RectD worldBounds)
  {
    // Starts at scale 1.0, so the view shows the world bounds at their own size until the scale is
    // changed.
    this(worldBounds, 1.0);
  }

  /**
   * Gets or sets the bounds in world coordinates to be shown by the
   * {@link com.syvoto.yfiles.view.CanvasControl}.
   */
  public RectD getWorldBounds()
  {
    return this.worldBounds;
  }

  public void setWorldBounds(RectD worldBounds)
  {
    this.worldBounds = worldBounds;
  }

  /**
   * Initializes a new instance of the ContextConfigurator class with given scale.
   * @param worldBounds The bounds of the world coordinates to be painted to the view coordinate system of the ContextConfigurator.
   * @param scale The initial scale value.
   */
  public ContextConfigurator(final RectD worldBounds, double scale)
  {
    // The scale passed here is stored without the greater-than-zero check of setScale, so zero or
    // a negative value is kept as given.
    this.worldBounds = worldBounds;
    this.scale = scale;
  }

  /**
   * The scaling factor used.
   */
  public double getScale()
  {
    return this.scale;
  }

  /**
   * Sets the scale of this configurator.
   * @param value The given scale value; must be greater than 0.
   * @see ContextConfigurator#getScale()
   */
  public final void setScale(double value)
  {
    // The test also turns away NaN, because every comparison with NaN is false.
    if (value > 0)
    {
      this.scale = value;
    }
    else
    {
      throw new IllegalArgumentException("value needs to be greater than 0, was: " + value);
    }
  }

  /**
   * Gets the zoom value.
   * @see ContextConfigurator#getScale()
   */
  public final double getZoom()
  {
    return this.zoom;
  }

  /**
   * Sets a new Zoom value; must be greater than 0.
   * @see ContextConfigurator#getScale()
   */
  public final void setZoom(double value)
  {
    // Zoom is checked the same way as scale, but nothing in this class reads it when building a
    // render context; that context receives the scale instead.
    if (value > 0)
    {
      this.zoom = value;
    }
    else
    {
      throw new IllegalArgumentException("value needs to be greater than 0, was " + value);
    }
  }

  /**
   * Gets or sets the blank space around the
   * visible area of the {@link com.syvoto.yfiles.view.CanvasControl}.
   */
  public final InsetsD getMargins()
  {
    return this.margins;
  }

  public final void setMargins(InsetsD value)
  {
    margins = value;
  }


  /**
   * Determines the width of the canvas component.
   * The width is the worldBounds width multiplied with the <code>scale</code>,
   * plus the left and right <code>margins</code>, truncated to int.
   */
  public int getViewWidth()
  {
    // Truncation drops the fraction, so a scale of 1.5 on a world width of 101 with margins of 5
    // and 5 gives 151.5 + 10 = 161.5, reported as 161.
    return (int)(getScale() * getWorldBounds().getWidth() + getMargins().getLeft() + getMargins().getRight());
  }

  /**
   * Determines the height of the canvas component.
   * The height is the worldBounds height multiplied with the <code>scale</code>,
   * plus the top and bottom <code>margins</code>, truncated to int.
   */
  public int getViewHeight()
  {
    return (int)(getScale() * getWorldBounds().getHeight() + getMargins().getTop() + getMargins().getBottom());
  }

  /**
   * Returns the scale at which the width of the world bounds equals the given width.
   * @see ContextConfigurator#getScale()
   */
  public double calculateScaleForWidth(double width)
  {
    // A world width of zero gives infinity, or NaN for a width of zero, and setScale rejects NaN.
    return width / getWorldBounds().width;
  }

  /**
   * Returns the scale at which the height of the world bounds equals the given height.
   * @see ContextConfigurator#getScale()
   */
  public double calculateScaleForHeight(double height)
  {
    return height / getWorldBounds().height;
  }

  /**
   * Creates a rendering context for the given canvas that maps the world bounds
   * with the current scale, the top left corner of the world bounds being the origin.
   */
  public IRenderContext createRenderContext(CanvasControl canvas)
  {
    // The clip passed on is the full world bounds, so everything inside them counts as visible.
    RectD contentRect = getWorldBounds();

    // this is the current top left corner
    PointD viewPosition = contentRect.getTopLeft();

    // scale the content
    double scale = getScale();
    // Moves the world's top-left corner to the view origin: with a scale of 2 and a corner at (10,
    // 5), the world point (10, 5) maps to (0, 0) and (12, 5) maps to (4, 0).
    Affine transform = Transform.affine(scale, 0, 0, scale, -viewPosition.getX()*scale, -viewPosition.getY()*scale);

    // The scale is handed over as the context's zoom, so the hit-test radius is divided by the
    // scale.
    return new ViewRenderContext(canvas, transform, scale, contentRect, this);
  }

  /**
   * The implementation of the IRenderContext interface
   * created by {@link ContextConfigurator#createRenderContext(CanvasControl)}.
   */
  static class ViewRenderContext implements IRenderContext
  {
    /**
     * The {@link com.syvoto.yfiles.view.CanvasControl} this context is associated with.
     */
    private final CanvasControl canvasControl;

    private Transform worldTransform;
    private Transform viewTransform;

    /**
     * The clip rectangle in world coordinates.
     */
    private RectD clip;
    private double zoom;

    private final ContextConfigurator configurator;

    public ViewRenderContext(CanvasControl control)
    {
      // An identity transform with zoom 1 leaves world and view coordinates equal; lookups for the
      // configurator return null here.
      this(control, new Affine(), 1.0, RectD.EMPTY, null);
    }

    public ViewRenderContext(
      CanvasControl canvasControl,
      Transform worldTransform,
      double zoom,
      RectD clip,
      ContextConfigurator configurator)
    {
      this.canvasControl = canvasControl;
      this.worldTransform = worldTransform;
      try {
        // The inverse is computed once, so replacing worldTransform later would leave
        // viewTransform stale.
        this.viewTransform = this.worldTransform.createInverse();
      } catch (NonInvertibleTransformException e) {
        throw new IllegalArgumentException("worldTransform is not invertible", e);
      }
      this.zoom = zoom;
      this.clip = clip;
      this.configurator = configurator;
    }

    @Override
    public PointD toViewCoordinates(final PointD point) {
      Point2D fxp = worldTransform.transform(point.getX(), point.getY());
      return new PointD(fxp.getX(), fxp.getY());
    }

    @Override
    public final Transform getViewTransform() {
      return this.viewTransform;
    }

    @Override
    public RectD getClip() {
      return this.clip;
    }

    @Override
    public double getZoom() {
      return this.zoom;
    }

    @Override
    public double getHitTestRadius() {
      // Divides the control's radius by the zoom so the hit area keeps the same size on screen; a
      // zoom of 2 halves it in world units.
      return getCanvasControl().getHitTestRadius() / this.zoom;
    }

    @Override
    public CanvasControl getCanvasControl()
    {
      return canvasControl;
    }

    /**
     * Provides the canvas control and the configurator of this context.
     */
    @Override
    public <T> T lookup(final Class<T> type)
    {
      // Exact class comparison, so a subtype of CanvasControl or of ContextConfigurator asked for
      // by its own class is not matched.
      if (type == CanvasControl.class)
      {
        return (T) getCanvasControl();
      }

      if (type == ContextConfigurator.class) {
        return (T) configurator;
      }
      return null;
    }
  }
}
