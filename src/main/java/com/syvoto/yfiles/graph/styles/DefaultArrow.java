package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.Matrix2D;
import com.syvoto.yfiles.geometry.MatrixOrder;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.GraphResources;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.IVisualTemplate;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.ResourceKey;

import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Path;

/**
 * Abstract base implementation for the {@link IArrow} interface.
 * @see IVisualCreator
 * @see IArrow
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
abstract class DefaultArrow implements IArrow {
  protected final double cropLength;
  protected final double length;
  protected final double scale;

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public double getCropLength() {
    return cropLength;
  }

  /**
   * Returns an {@link IVisualCreator} that is responsible for creating the visualization of the <i>arrow</i>.
   * @param owner the edge on which the <i>arrow</i> will be displayed
   * @param atSource whether the arrow is located at the edge's source port, or at the target port
   * @param position the position where the <i>arrow</i>'s tip will be placed
   * @param direction the direction the <i>arrow</i> will point to
   */
  @Override
  public abstract IVisualCreator getVisualCreator(IEdge owner, boolean atSource, PointD position, PointD direction);

  /**
   * Returns a {@link IBoundsProvider} that is responsible for determining the bounds of the visual
   * representation of the <i>arrow</i>.
   * @param owner the edge on which the <i>arrow</i> will be displayed
   * @param atSource whether the arrow is located at the edge's source port, or at the target port
   * @param position the position where the <i>arrow</i>'s tip will be placed
   * @param direction the direction the <i>arrow</i> will point to
   */
  @Override
  public abstract IBoundsProvider getBoundsProvider(IEdge owner, boolean atSource, PointD position, PointD direction);

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final double getLength(){
    return length;
  }

  /**
   * Returns a frozen Arrow with a black fill and a black pen for the given type.
   */
  public static final IArrow createBlackArrow(ArrowType arrowType) {
    Arrow a = new Arrow();
    a.setPaint(Color.BLACK);
    a.setPen(Pen.getBlack());
    a.setType(arrowType);
    return a.getAsFrozen();
  }

  /**
   * Each visible type loads its template from GraphResources under "ArrowType.<Name>"; any
   * non-template resource yields a null template. The int is the unscaled length, and the offset
   * and bounds are in unscaled template units.
   */
  public static final IArrow createArrow(final ArrowType arrowType, Pen pen, Paint fill, double cropLength, double scale) {
    // NONE returns here before the switch, with length 0 and the crop length unscaled.
    if (arrowType == ArrowType.NONE) {
      return new EmptyArrow(0, cropLength);
    }
    switch (arrowType) {
    default:  {
        Object resource = GraphResources.getResources().get(new ResourceKey("ArrowType.Default"));
        return new ArrowVisual(pen, fill, cropLength, scale, resource instanceof IVisualTemplate ? (IVisualTemplate)resource : null,
                5, PointD.ORIGIN, new RectD(0, -5, 10, 10), arrowType);
      }
    case TRIANGLE:
      {
        Object resource = GraphResources.getResources().get(new ResourceKey("ArrowType.Triangle"));
        return new ArrowVisual(pen, fill, cropLength, scale, resource instanceof IVisualTemplate ? (IVisualTemplate)resource : null,
                5, PointD.ORIGIN, new RectD(0, -5, 10, 10), arrowType);
      }
    case SIMPLE:
      {
        Object resource = GraphResources.getResources().get(new ResourceKey("ArrowType.Simple"));
        // SIMPLE and CROSS get no fill and length 0, so the edge is shortened only by the crop
        // length.
        return new ArrowVisual(pen, null, cropLength, scale, resource instanceof IVisualTemplate ? (IVisualTemplate)resource : null,
                0, PointD.ORIGIN, new RectD(0, -5, 10, 10), arrowType);
      }
    case SHORT:
      {
        Object resource = GraphResources.getResources().get(new ResourceKey("ArrowType.Short"));
        // SHORT uses half the usual width (5) and length 3.
        return new ArrowVisual(pen, fill, cropLength, scale, resource instanceof IVisualTemplate ? (IVisualTemplate)resource : null,
                3, PointD.ORIGIN, new RectD(0, -5, 5, 10), arrowType);
      }
    case DIAMOND: {
        Object resource = GraphResources.getResources().get(new ResourceKey("ArrowType.Diamond"));
        // DIAMOND's length equals its bounds width (10), so the edge stops at the far end of the
        // diamond.
        return new ArrowVisual(pen, fill, cropLength, scale, resource instanceof IVisualTemplate ? (IVisualTemplate)resource : null,
                10, PointD.ORIGIN, new RectD(0, -3, 10, 6), arrowType);
      }
    case NONE:
      return new EmptyArrow(0, cropLength * scale);
    case CIRCLE:  {
        Object resource = GraphResources.getResources().get(new ResourceKey("ArrowType.Circle"));
        // CIRCLE shifts its template by (0,-3) and has bounds that start at the origin with a size
        // of 6x6.
        return new ArrowVisual(pen, fill, cropLength, scale, resource instanceof IVisualTemplate ? (IVisualTemplate)resource : null,
                3, new PointD(0, -3), new RectD(0, 0, 6, 6), arrowType);
      }
    case CROSS: {
        Object resource = GraphResources.getResources().get(new ResourceKey("ArrowType.Cross"));
        return new ArrowVisual(pen, null, cropLength, scale, resource instanceof IVisualTemplate ? (IVisualTemplate)resource : null,
                0, PointD.ORIGIN, new RectD(0, -5, 10, 10), arrowType);
      }
    }
  }

  /**
   * Rejects a non-positive scale. The length is stored already multiplied by scale, while
   * cropLength is kept as given; for example, length 5 with scale 1.5 gives getLength() 7.5.
   */
  protected DefaultArrow(double length, double cropLength, double scale) {
    if (scale <= 0) {
      throw ExceptionHelper.createArgumentNullException("scale", "The scale must be positive.");
    }
    this.cropLength = cropLength;
    this.length = length * scale;
    this.scale = scale;
  }

  @GraphML(singletonContainers = IArrow.class)
  static final class ArrowVisual extends  DefaultArrow implements IVisualCreator, IBoundsProvider {
    private final Pen pen;
    private final Paint fill;
    private final RectD bounds;
    private PointD position = new PointD();
    private PointD direction = new PointD();
    private final PointD offset;

    private final IVisualTemplate template;

    public ArrowVisual(Pen pen, Paint fill, double cropLength, double scale, IVisualTemplate template,
                       int length, PointD offset, RectD bounds, ArrowType arrowType) {
      super(length, cropLength, scale);
      this.pen = pen;
      this.bounds = bounds;
      this.offset = offset;
      this.fill = fill;
      this.template = template;
    }

    @Override
    public IVisualCreator getVisualCreator(IEdge owner, boolean atSource, PointD position, PointD direction) {
      // Position and direction are stored on this shared instance, so the visual and bounds
      // reflect the most recent call of either getter.
      this.position = position;
      this.direction = direction;
      return this;
    }

    @Override
    public IBoundsProvider getBoundsProvider(IEdge owner, boolean atSource, PointD position, PointD direction) {
      this.position = position;
      this.direction = direction;
      return this;
    }

    /**
     * Creates a visual representation of a arrow that points from <code>source</code> to <code>target</code>.
     * @param context The context that will be used for the creation process.
     * @return The visual representation of the arrow.
     */
    @Override
    public final Node createVisual(final IRenderContext context) {
      // The template's visual must be a Path. Placement comes only from the transform added next,
      // so empty bounds are passed.
      Path renderTarget = (Path) template.createVisual(context, RectD.EMPTY, null);
      renderTarget.getTransforms().add(createTransform().toTransform());
      renderTarget.setFill(fill);
      if (pen != null) {
        pen.styleShape(renderTarget);
      }
      return renderTarget;
    }

    /**
     * Maps template coordinates so that the template's x axis points against the direction, scaled
     * by scale, with the origin at the tip. With direction (1,0) and scale 1, template point
     * (10,0) lands at position + (-10,0), behind the tip.
     */
    private Matrix2D createTransform() {
      // prepare transformation
      double sc = scale;
      Matrix2D mat;
      if (PointD.equals(offset, PointD.ORIGIN)) {
        mat = new Matrix2D(sc * -direction.x, sc * direction.y, -sc * direction.y, sc * -direction.x, position.x, position.y);
      } else {
        mat = new Matrix2D(sc * -direction.x, sc * direction.y, sc * -direction.y, sc * -direction.x, position.x, position.y);
        // The offset is prepended, so it is applied in unscaled template units before scaling and
        // rotation.
        mat.translate(offset, MatrixOrder.PREPEND);
      }
      return mat;
    }

    /**
     * Updates a visual representation of a arrow that points from <code>source</code> to <code>target</code>.
     * This implementation always creates a new visual.
     * @param context The context that will be used for the update process.
     * @param oldVisual The visual that has been created in the call to {@link #createVisual(IRenderContext)}.
     * @return The visual representation of the arrow.
     */
    @Override
    public final Node updateVisual(final IRenderContext context, final Node oldVisual) {
      return createVisual(context);
    }

    /**
     * Gets the layout information of the arrow contained at the given anchor.
     */
    @Override
    public final RectD getBounds(final ICanvasContext context) {
      // Uses the same transform as the visual, so the bounds follow the last stored position and
      // direction.
      return bounds.getTransformed(createTransform());
    }
  }
}
