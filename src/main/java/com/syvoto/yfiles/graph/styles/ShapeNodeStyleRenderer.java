/*
 * Draws, hit-tests and measures a node according to a ShapeNodeStyle's shape, paint and pen. Each
 * factory method binds the given node and style to this one instance, usually calls configure, and
 * then returns the instance itself. Every answer therefore comes from the last bound pair, and a
 * returned view must be used before the next query rebinds it. Rectangles, rounded rectangles and
 * ellipses are computed directly from the node layout using JavaFX shapes and geometry helpers.
 * All other shapes are forwarded to a private GeneralPathNodeStyle, whose path, paint and pen
 * configure takes from unit-square paths built once in the static initializer. Bounds, visibility
 * and marquee tests use the layout rectangle for every shape.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.GeomUtilities;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.IMarqueeTestable;

import javafx.scene.Node;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Ellipse;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;

/**
 * Default renderer for {@link ShapeNodeStyle} instances that supports the different node shapes.
 * Rectangles, rounded rectangles and ellipses are handled directly, all other shapes are delegated to a
 * {@link GeneralPathNodeStyle} configured with a matching path.
 */
public class ShapeNodeStyleRenderer
        implements INodeStyleRenderer, IShapeGeometry, IBoundsProvider, IVisibilityTestable, IMarqueeTestable,
        IHitTestable, ILookup, IVisualCreator
{

  /**
   * The style bound by the most recent factory or lookup call. Drawing and geometry methods read
   * shape, paint and pen from it, so it must be set before they run.
   */
  private ShapeNodeStyle style;
  /**
   * The node bound together with the style. Its layout gives position and size for every shape,
   * and it is passed unchanged to the delegate renderer for path-based shapes.
   */
  private INode node;

  protected final ShapeNodeStyle getStyle() {
    return style;
  }

  /**
   * Only stores the value and does not reconfigure the delegate, so a caller that changes the
   * style this way must call configure afterwards for path-based shapes to follow.
   */
  protected final void setStyle(ShapeNodeStyle value) {
    style = value;
  }

  protected final INode getNode() {
    return node;
  }

  protected final void setNode(INode value) {
    node = value;
  }

  /**
   * Returns itself if the style argument is an instance of {@link ShapeNodeStyle}, otherwise returns a {@link VoidVisualCreator}.
   * @param node The node for which the visual is queried.
   * @param style The style to be used for the visual creation.
   * @return {@code this} if {@code style} is an instance of {@link ShapeNodeStyle}, otherwise a {@link VoidVisualCreator}.
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IVisualCreator getVisualCreator(INode node, INodeStyle style) {
    // The instance check also covers null: a null or foreign style returns the void creator and
    // leaves the previously bound node and style in place.
    ShapeNodeStyle castStyle = style instanceof ShapeNodeStyle ? (ShapeNodeStyle) style : null;
    if (castStyle != null) {
      setStyle(castStyle);
      setNode(node);
      // configure must run after both setters, because it reads the shape, paint and pen of the
      // newly bound style. Without it, a path-based shape would be drawn with the path left from
      // the previous style.
      configure();
      return this;
    } else {
      return VoidVisualCreator.INSTANCE;
    }
  }

  /**
   * Returns itself if the style argument is an instance of {@link ShapeNodeStyle}, otherwise returns {@link IBoundsProvider#EMPTY}.
   * @param node The node for which the bounds are queried.
   * @param style The style to be used for the calculation of the bounds.
   * @return {@code this} if {@code style} is an instance of {@link ShapeNodeStyle}, otherwise {@link IBoundsProvider#EMPTY}.
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IBoundsProvider getBoundsProvider(INode node, INodeStyle style) {
    // Uses the same bind-and-configure sequence as getVisualCreator, although the bounds returned
    // later depend only on the node layout.
    ShapeNodeStyle castStyle = style instanceof ShapeNodeStyle ? (ShapeNodeStyle) style : null;
    if (castStyle != null) {
      setStyle(castStyle);
      setNode(node);
      configure();
      return this;
    } else {
      return IBoundsProvider.EMPTY;
    }
  }

  /**
   * Returns itself if the style argument is an instance of {@link ShapeNodeStyle}, otherwise returns
   * {@link IHitTestable#NEVER}.
   * @param node The node for which the hit test is queried.
   * @param style The style to be used for the hit test.
   * @return {@code this} if {@code style} is an instance of {@link ShapeNodeStyle}, otherwise
   * {@link IHitTestable#NEVER}.
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IHitTestable getHitTestable(INode node, INodeStyle style) {
    // Binding and configuring here is what lets isHit forward path-based shapes to the delegate
    // with the matching path.
    ShapeNodeStyle castStyle = style instanceof ShapeNodeStyle ? (ShapeNodeStyle) style : null;
    if (castStyle != null) {
      setStyle(castStyle);
      setNode(node);
      configure();
      return this;
    } else {
      return IHitTestable.NEVER;
    }
  }

  /**
   * Returns itself if the style argument is an instance of {@link ShapeNodeStyle}, otherwise returns
   * {@link IMarqueeTestable#NEVER}.
   * @param node The node for which the marquee test is queried.
   * @param style The style to be used for the marquee test.
   * @return {@code this} if {@code style} is an instance of {@link ShapeNodeStyle}, otherwise
   * {@link IMarqueeTestable#NEVER}.
   */

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IMarqueeTestable getMarqueeTestable(INode node, INodeStyle style) {
    // configure runs here as well, although isInBox reads only the layout.
    ShapeNodeStyle castStyle = style instanceof ShapeNodeStyle ? (ShapeNodeStyle) style : null;
    if (castStyle != null) {
      setStyle(castStyle);
      setNode(node);
      configure();
      return this;
    } else {
      return IMarqueeTestable.NEVER;
    }
  }

  /**
   * Returns itself if the style argument is an instance of {@link ShapeNodeStyle}, otherwise returns
   * {@link IVisibilityTestable#NEVER}.
   * @param node The node for which the visibility test is queried.
   * @param style The style to be used for the visibility test.
   * @return {@code this} if {@code style} is an instance of {@link ShapeNodeStyle}, otherwise
   * {@link IVisibilityTestable#NEVER}.
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IVisibilityTestable getVisibilityTestable(INode node, INodeStyle style) {
    // Unlike most factories this one skips configure, because isVisible reads only the node layout
    // and never the delegate.
    ShapeNodeStyle castStyle = style instanceof ShapeNodeStyle ? (ShapeNodeStyle) style : null;
    if (castStyle != null) {
      setStyle(castStyle);
      setNode(node);
      return this;
    } else {
      return IVisibilityTestable.NEVER;
    }
  }

  /**
   * Returns itself if the style argument is an instance of {@link ShapeNodeStyle}, otherwise returns
   * {@link ILookup#EMPTY EMPTY}.
   * @param node The node for which the lookup is queried.
   * @param style The style to be used for the lookup.
   * @return {@code this} if {@code style} is an instance of {@link ShapeNodeStyle}, otherwise {@link ILookup#EMPTY
   * EMPTY}.
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public ILookup getContext(INode node, INodeStyle style) {
    // configure is skipped here too; lookup calls it when it hands this instance out, so services
    // fetched through the returned lookup see a configured delegate.
    ShapeNodeStyle castStyle = style instanceof ShapeNodeStyle ? (ShapeNodeStyle) style : null;
    if (castStyle != null) {
      setStyle(castStyle);
      setNode(node);
      return this;
    } else {
      return ILookup.EMPTY;
    }
  }

  /**
   * Looks up instance of the given service type.
   *
   * @param type The service type
   * @return An instance of the service or {@code null} if no such instance could be found.
   */
  @Override
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    // Matches any type this class implements, such as IShapeGeometry, IHitTestable or
    // IVisualCreator, as well as their supertypes. Any other type returns null.
    if (type.isInstance(this)) {
      // Configuring on each successful lookup keeps the delegate's path, paint and pen in step
      // with the style bound by getContext, which does not configure.
      this.configure();
      return (TLookup)((Object)this) ;
    }
    return null;
  }

  /**
   * Determines whether the geometry of the shape node style intersects with the given rectangle defining the selection
   * rectangle.
   * @param context The input mode context.
   * @param selectionRectangle The selection rectangle of the input mode.
   * @return <code>true</code> if the shape node's geometry intersects with the rectangle, otherwise
   * <code>false</code>.
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public boolean isInBox(IInputModeContext context, RectD selectionRectangle) {
    // Uses the layout rectangle for every shape, so a marquee touching only an empty corner of a
    // diamond's or ellipse's bounds still selects the node.
    IRectangle layout = getLayout();
    return selectionRectangle.intersects(new RectD(layout));
  }

  /**
   * @see Specified by {@link IVisibilityTestable#isVisible(ICanvasContext, RectD)}.
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public boolean isVisible(ICanvasContext context, RectD clip) {
    // Visibility is decided by the layout rectangle alone against the clip, with no extra margin
    // added for the pen.
    IRectangle bounds = getLayout();
    return RectangleExtensions.rectangleIntersects(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight(), clip.x, clip.y, clip.width, clip.height);
  }

  /**
   * Implements <code>IBoundsProvider.GetBounds</code> by returning the current bounds of the shape node style.
   * @param context The context that is used for obtaining the bounds.
   * @return an instance of {@link com.syvoto.yfiles.geometry.RectD} describing the bounds of the node style using the
   * specified parameters.
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public RectD getBounds(ICanvasContext context) {
    // Bounds equal the layout rectangle for every shape; a stroke drawn outside the layout is not
    // included.
    IRectangle layout = getLayout();
    return new RectD(layout);
  }

  /**
   * Binds and configures like the other factories, and a foreign style gives
   * VoidShapeGeometry.INSTANCE. The returned instance answers getIntersection, isInside and
   * getOutline for the bound node.
   */
  @Override
  public IShapeGeometry getShapeGeometry(INode node, INodeStyle style) {
    ShapeNodeStyle castStyle = style instanceof ShapeNodeStyle ? (ShapeNodeStyle) style : null;
    if (castStyle != null) {
      setStyle(castStyle);
      setNode(node);
      configure();
      return this;
    } else {
      return VoidShapeGeometry.INSTANCE;
    }
  }

  /**
   * Read live from the bound node on every call and never cached. Before any factory has bound a
   * node, getNode returns null and this call fails.
   */
  public final IRectangle getLayout() {
    return getNode().getLayout();
  }

  /**
   * Unit-square paths created once for the whole class; configure passes these same objects to the
   * delegate of every renderer instance.
   */
  private static final GeneralPath downTrianglePath;
  private static final GeneralPath upTrianglePath;
  private static final GeneralPath flower5Path;
  private static final GeneralPath flower6Path;
  private static final GeneralPath flower8Path;
  private static final GeneralPath slantedRectanglePath;
  private static final GeneralPath invertedSlantedRectanglePath;
  private static final GeneralPath trapezoidPath;
  private static final GeneralPath invertedTrapezoidPath;
  private static final GeneralPath fatArrowPath;
  private static final GeneralPath invertedFatArrowPath;
  private static final GeneralPath bulgingRectanglePath;
  private static final GeneralPath octagonPath;
  private static final GeneralPath hexagonPath;
  private static final GeneralPath diamondPath;
  /**
   * One delegate per renderer instance, starting with the bulging-rectangle path and no paint or
   * pen. The static initializer has already run when this field initializer executes, so
   * bulgingRectanglePath is set. configure replaces the path for every path-based shape.
   */
  private final GeneralPathNodeStyle delegateStyle = clearPaintAndPen(
          new GeneralPathNodeStyle(bulgingRectanglePath, (GeneralPathNodeStyleRenderer) null));

  /**
   * Leaves the delegate holding no paint or pen until configure copies them from the bound style.
   */
  private static GeneralPathNodeStyle clearPaintAndPen(GeneralPathNodeStyle delegateStyle) {
    delegateStyle.setPaint(null);
    delegateStyle.setPen(null);
    return delegateStyle;
  }

  static {
    // Prepare paths that are used later on, normalized to the unit square.

    GeneralPath downTriangle = new GeneralPath(3);
    // Vertices (0,0), (1,0) and (0.5,1). Because y grows downward, this triangle points down, and
    // configure uses it for TRIANGLE2.
    downTriangle.moveTo(0, 0);
    downTriangle.lineTo(1, 0);
    downTriangle.lineTo(0.5, 1);
    downTriangle.close();
    downTrianglePath = downTriangle;

    GeneralPath upTriangle = new GeneralPath(3);
    // Apex at top centre with the base along y = 1; configure uses it for TRIANGLE.
    upTriangle.moveTo(0.5, 0);
    upTriangle.lineTo(1, 1);
    upTriangle.lineTo(0, 1);
    upTriangle.close();
    upTrianglePath = upTriangle;

    // Five, six and eight tips, used for STAR5, STAR6 and STAR8 respectively.
    flower5Path = createFlowerPath(5);
    flower6Path = createFlowerPath(6);
    flower8Path = createFlowerPath(8);

    GeneralPath slantedRectangle = new GeneralPath(4);
    // The top edge starts at x = 0.2 and the bottom edge ends at x = 0.8, giving a parallelogram
    // leaning right. It is used for SHEARED_RECTANGLE, and its mirror below for
    // SHEARED_RECTANGLE2.
    slantedRectangle.moveTo(0.2, 0);
    slantedRectangle.lineTo(1, 0);
    slantedRectangle.lineTo(0.8, 1);
    slantedRectangle.lineTo(0, 1);
    slantedRectangle.close();
    slantedRectanglePath= slantedRectangle;

    GeneralPath invertedSlantedRectangle = new GeneralPath(4);
    invertedSlantedRectangle.moveTo(0, 0);
    invertedSlantedRectangle.lineTo(0.8, 0);
    invertedSlantedRectangle.lineTo(1, 1);
    invertedSlantedRectangle.lineTo(0.2, 1);
    invertedSlantedRectangle.close();
    invertedSlantedRectanglePath = invertedSlantedRectangle;

    GeneralPath trapezoid = new GeneralPath(4);
    // Full-width top edge (0 to 1) and narrower bottom edge (0.2 to 0.8), used for TRAPEZ. The
    // vertically flipped version below is used for TRAPEZ2.
    trapezoid.moveTo(0, 0);
    trapezoid.lineTo(1, 0);
    trapezoid.lineTo(0.8, 1);
    trapezoid.lineTo(0.2, 1);
    trapezoid.close();
    trapezoidPath =   trapezoid;

    GeneralPath invertedTrapezoid = new GeneralPath(4);
    invertedTrapezoid.moveTo(0, 1);
    invertedTrapezoid.lineTo(1, 1);
    invertedTrapezoid.lineTo(0.8, 0);
    invertedTrapezoid.lineTo(0.2, 0);
    invertedTrapezoid.close();
    invertedTrapezoidPath =  invertedTrapezoid;

    GeneralPath fatArrow = new GeneralPath(6);
    // Notch at (0.1,0.5) on the left and point at (1,0.5) on the right, each 0.1 deep. FAT_ARROW
    // points right; the inverted path for FAT_ARROW2 points left.
    fatArrow.moveTo(0.0, 0.0);
    fatArrow.lineTo(0.9, 0.0);
    fatArrow.lineTo(1.0, 0.5);
    fatArrow.lineTo(0.9, 1.0);
    fatArrow.lineTo(0, 1.0);
    fatArrow.lineTo(0.1, 0.5);
    fatArrow.close();
    fatArrowPath = fatArrow;

    GeneralPath invertedFatArrow  = new GeneralPath(6);
    invertedFatArrow.moveTo(0.1, 0);
    invertedFatArrow.lineTo(1, 0);
    invertedFatArrow.lineTo(0.9, 0.5);
    invertedFatArrow.lineTo(1, 1);
    invertedFatArrow.lineTo(0.1, 1.0);
    invertedFatArrow.lineTo(0.0, 0.5);
    invertedFatArrow.close();
    invertedFatArrowPath = invertedFatArrow;

    GeneralPath bulgingRectangle = new GeneralPath(6);
    // Each quadTo places its control point 0.2 outside the square, so at the curve midpoint y =
    // 0.25·0.2 + 0.5·(−0.2) + 0.25·0.2 = 0 on top (and 1 on the bottom). The bulges just touch the
    // unit square's edges.
    bulgingRectangle.moveTo(0, 0.2);
    bulgingRectangle.quadTo(0.5, -0.2, 1.0, 0.2);
    bulgingRectangle.lineTo(1, 0.8);
    bulgingRectangle.quadTo(0.5, 1.2, 0.0, 0.8);
    bulgingRectangle.close();
    bulgingRectanglePath = bulgingRectangle;

    GeneralPath octagon = new GeneralPath(8);
    // With cut = 1/(2+√2) ≈ 0.293, the straight edges measure 1 − 2·cut ≈ 0.414 and the corner
    // edges cut·√2 ≈ 0.414, so the octagon is regular on a square node.
    final double cut = 1.0 / (2 + Math.sqrt(2));
    final double ncut = 1.0 - cut;

    octagon.moveTo(cut, 0);
    octagon.lineTo(ncut, 0);
    octagon.lineTo(1, cut);
    octagon.lineTo(1, ncut);
    octagon.lineTo(ncut, 1);
    octagon.lineTo(cut, 1);
    octagon.lineTo(0, ncut);
    octagon.lineTo(0, cut);
    octagon.close();
    octagonPath =  octagon;

    GeneralPath hexagon = new GeneralPath(6);
    // Pointed ends at (0,0.5) and (1,0.5), with flat top and bottom edges running from x = 0.25 to
    // 0.75.
    final double hcut = 0.25;
    final double nhcut = 1.0-hcut;
    hexagon.moveTo(0, 0.5);
    hexagon.lineTo(hcut, 0);
    hexagon.lineTo(nhcut, 0);
    hexagon.lineTo(1.0, 0.5);
    hexagon.lineTo(nhcut, 1.0);
    hexagon.lineTo(hcut, 1.0);
    hexagon.close();
    hexagonPath = hexagon;

    GeneralPath diamond = new GeneralPath(4);
    diamond.moveTo(0.5, 0);
    // Steps a quarter turn from the top vertex (0.5,0): i = 1 gives (1,0.5), i = 2 gives (0.5,1)
    // and i = 3 gives (0,0.5), up to floating-point rounding of sin and cos.
    for (int i = 1; i < 4; i++) {
      diamond.lineTo(0.5 + 0.5 * Math.sin(i * 2 * Math.PI / 4), 0.5 - 0.5 * Math.cos(i * 2 * Math.PI / 4));
    }
    diamond.close();
    diamondPath =  diamond;
  }

  /**
   * Alternates numberOfTips outer points at radius 0.5 with inner points at radius 0.3 around the
   * centre (0.5,0.5), producing 2·numberOfTips vertices in one closed polygon.
   */
  private static GeneralPath createFlowerPath(int numberOfTips) {
    GeneralPath path = new GeneralPath(numberOfTips * 2);
    for (int i = 0; i < numberOfTips; i++) {
      // x uses sin and y uses cos, so the first tip (i = 0) lies at (0.5,1), the bottom centre,
      // and the tips are spaced 2π/numberOfTips apart.
      double angle = i * Math.PI * 2 / numberOfTips;
      // The float casts round each coordinate to single precision before it enters the path.
      float x = (float)(0.5 + 0.5 * Math.sin(angle));
      float y = (float)(0.5 + 0.5 * Math.cos(angle));
      if (i == 0) {
        path.moveTo(x, y);
      } else {
        path.lineTo(x, y);
      }
      // Shifted by half a tip spacing so each inner point lies between two tips. For 5 tips the
      // first inner point is at 36°, about (0.676, 0.743).
      angle = i * Math.PI * 2 / numberOfTips + Math.PI / numberOfTips;
      x = (float)(0.5 + 0.3 * Math.sin(angle));
      y = (float)(0.5 + 0.3 * Math.cos(angle));
      path.lineTo(x, y);
    }
    path.close();
    return path;
  }


  /**
   * Defaults to 10. JavaFX arc sizes are diameters, so drawing doubles the radius (arcs of 20 by
   * default). Hit tests, intersections, containment and outline use the radius for
   * ROUND_RECTANGLE, and for RECTANGLE when AbstractTemplateStyle.controlFlowFlag is set.
   */
  private double roundRectArcRadius = 10.0d;

  /**
   * Gets the corner radius of the rounded rectangle.
   * <p>This property only applies if the {@link #getShape() shape} is
   * set to round rectangle.</p>
   */
  public double getRoundRectArcRadius() {
    return roundRectArcRadius;
  }

  /**
   * Sets the corner radius of the rounded rectangle.
   * <p>This property only applies if the {@link #getShape() shape} is
   * set to round rectangle.</p>
   */
  public void setRoundRectArcRadius(double roundRectArcRadius) {
    this.roundRectArcRadius = roundRectArcRadius;
  }

  @Override
  public Node createVisual(IRenderContext ctx) {
    // Shapes without a listed case fall into the default branch and are drawn as a plain
    // rectangle.
    ShapeNodeShape s = getShape();
    IRectangle bounds = getLayout();
    Pen pen = getPen();
    switch (s) {
      default:
      case RECTANGLE: {
        // Shapes are built at local origin (0,0) and moved with layoutX/layoutY, so updateVisual
        // can reposition them without rebuilding. A layout of (100,50,80,40) gives an 80×40
        // rectangle with layoutX 100 and layoutY 50.
        Rectangle rectangle = new Rectangle(0, 0, bounds.getWidth(), bounds.getHeight());
        rectangle.setFill(getPaint());
        if (pen != null) {
          // Without a pen no stroke is applied; the fill still comes from the bound style's paint.
          pen.styleShape(rectangle);
        }
        rectangle.setLayoutX(bounds.getX());
        rectangle.setLayoutY(bounds.getY());
        return rectangle;
      }
      case ROUND_RECTANGLE: {
        Rectangle rectangle = new Rectangle(0, 0, bounds.getWidth(), bounds.getHeight());
        rectangle.setArcWidth(getRoundRectArcRadius() * 2);
        rectangle.setArcHeight(getRoundRectArcRadius() * 2);
        rectangle.setFill(getPaint());
        if (pen != null) {
          pen.styleShape(rectangle);
        }
        rectangle.setLayoutX(bounds.getX());
        rectangle.setLayoutY(bounds.getY());
        return rectangle;
      }
      case ELLIPSE: {
        double rx = bounds.getWidth() / 2;
        double ry = bounds.getHeight() / 2;
        // Placing the centre at (rx, ry) keeps the ellipse's local box at (0,0) to (width,height).
        // A 60×40 layout gives centre (30,20) and radii 30 and 20 before the layout offset.
        Ellipse ellipse = new Ellipse(rx, ry, rx, ry);
        ellipse.setFill(getPaint());
        ellipse.setLayoutX(bounds.getX());
        ellipse.setLayoutY(bounds.getY());
        if (pen != null) {
          pen.styleShape(ellipse);
        }
        return ellipse;
      }
      case DIAMOND:
      case STAR6:
      case STAR8:
      case STAR5:
      case TRIANGLE:
      case TRIANGLE2:
      case HEXAGON:
      case OCTAGON:
      case TRAPEZ:
      case TRAPEZ2:
      case FAT_ARROW:
      case FAT_ARROW2:
      case SHEARED_RECTANGLE:
      case SHEARED_RECTANGLE2:
        // Relies on configure having set the delegate's path, paint and pen for the current shape,
        // and asks the delegate's renderer for a visual of the same node.
        return delegateStyle.getRenderer().getVisualCreator(node, delegateStyle).createVisual(ctx);
    }
  }

  @Override
  public Node updateVisual(IRenderContext ctx, Node oldVisual) {
    ShapeNodeShape s = getShape();
    Pen pen = getPen();
    IRectangle bounds = getLayout();
    // if we get a shape as the old visual we can simply update it
    if (oldVisual instanceof Shape) {
      // This common update runs before the shape switch, so fill, stroke and position are
      // refreshed even when a branch below discards the old visual and creates a new one.
      Shape shape = (Shape)oldVisual;
      shape.setFill(getPaint());
      if (pen != null) {
        pen.styleShape(shape);
      }
      shape.setLayoutX(bounds.getX());
      shape.setLayoutY(bounds.getY());
    }
    // An old visual of the wrong JavaFX type, for example a Rectangle after the shape changed to
    // ELLIPSE, falls back to createVisual.
    switch (s) {
      default:
      case RECTANGLE: {
        if (oldVisual instanceof Rectangle) {
          Rectangle rectangle = (Rectangle)oldVisual;
          rectangle.setWidth(bounds.getWidth());
          rectangle.setHeight(bounds.getHeight());
          rectangle.setArcWidth(0);
          rectangle.setArcHeight(0);
          return rectangle;
        } else {
          return createVisual(ctx);
        }
      }
      case ROUND_RECTANGLE: {
        if (oldVisual instanceof Rectangle) {
          Rectangle rectangle = (Rectangle)oldVisual;
          rectangle.widthProperty().setValue(bounds.getWidth());
          rectangle.heightProperty().setValue(bounds.getHeight());
          rectangle.arcWidthProperty().setValue(roundRectArcRadius * 2);
          rectangle.arcHeightProperty().setValue(roundRectArcRadius * 2);
          return rectangle;
        } else {
          return createVisual(ctx);
        }
      }
      case ELLIPSE: {
        if (oldVisual instanceof Ellipse) {
          Ellipse ellipse = (Ellipse)oldVisual;
          double rx = bounds.getWidth() / 2;
          double ry = bounds.getHeight() / 2;
          // Only centre and radii change here; the position was already set from the layout above.
          ellipse.setCenterX(rx);
          ellipse.setCenterY(ry);
          ellipse.setRadiusX(rx);
          ellipse.setRadiusY(ry);
          return ellipse;
        } else {
          return createVisual(ctx);
        }
      }
      case DIAMOND:
      case STAR6:
      case STAR8:
      case STAR5:
      case TRIANGLE:
      case TRIANGLE2:
      case HEXAGON:
      case OCTAGON:
      case TRAPEZ:
      case TRAPEZ2:
      case FAT_ARROW:
      case FAT_ARROW2:
      case SHEARED_RECTANGLE:
      case SHEARED_RECTANGLE2:
        // Path-based shapes never reuse the old visual; every update creates a new one through the
        // delegate.
        return delegateStyle.getRenderer().getVisualCreator(node, delegateStyle).createVisual(ctx);
    }
  }

  /**
   * Rectangle, rounded-rectangle and ellipse tests are widened by the context's hit-test radius,
   * so a click slightly outside the outline can still count.
   */
  @Override
  public boolean isHit(IInputModeContext canvasContext, PointD point) {
    IRectangle bounds = getLayout();
    switch (style.getShape()) {
      default:
      case RECTANGLE:
        return RectangleExtensions.rectangleContains(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight(), point.x, point.y, canvasContext.getHitTestRadius());
      case ROUND_RECTANGLE:
        return GeomUtilities.roundRectIsHit(point, bounds, getRoundRectArcRadius(),
                canvasContext.getHitTestRadius());
      case ELLIPSE:
        return GeomUtilities.ellipseContains(RectangleExtensions.toRectD(bounds), point, canvasContext.getHitTestRadius());
      case DIAMOND:
      case STAR6:
      case STAR8:
      case STAR5:
      case TRIANGLE:
      case TRIANGLE2:
      case HEXAGON:
      case OCTAGON:
      case TRAPEZ:
      case TRAPEZ2:
      case FAT_ARROW:
      case FAT_ARROW2:
      case SHEARED_RECTANGLE:
      case SHEARED_RECTANGLE2:
        // Forwards to the delegate's hit testable for the same node, relying on the path
        // configured for the current shape.
        return delegateStyle.getRenderer().getHitTestable(node, delegateStyle).isHit(canvasContext, point);
    }
  }

  @Override
  public PointD getIntersection(PointD inner, PointD outer) {
    IRectangle bounds = getLayout();

    switch (style.getShape()) {
      case RECTANGLE:
        // When AbstractTemplateStyle.controlFlowFlag is set, a RECTANGLE is measured as a rounded
        // rectangle with the current radius. Otherwise it breaks out to the plain-rectangle code
        // after the switch, as unlisted shapes do through default.
        if (AbstractTemplateStyle.controlFlowFlag) {
          return GeomUtilities.findeLineIntersectionWithRoundRect(inner, outer, bounds, getRoundRectArcRadius());
        }
        break;
      case ROUND_RECTANGLE:
        return GeomUtilities.findeLineIntersectionWithRoundRect(inner, outer, bounds, getRoundRectArcRadius());
      case ELLIPSE:
        return GeomUtilities.findEllipseLineIntersection(RectangleExtensions.toRectD(bounds), inner, outer);
      case DIAMOND:
      case STAR6:
      case STAR8:
      case STAR5:
      case TRIANGLE:
      case TRIANGLE2:
      case HEXAGON:
      case OCTAGON:
      case TRAPEZ:
      case TRAPEZ2:
      case FAT_ARROW:
      case FAT_ARROW2:
      case SHEARED_RECTANGLE:
      case SHEARED_RECTANGLE2:
        return delegateStyle.getRenderer().getShapeGeometry(node, delegateStyle).getIntersection(inner, outer);
      default:
        break;
    }

    // An inner point that lies outside the bounds is returned unchanged.
    if (!RectangleExtensions.contains(bounds, inner)) {
      return inner;
    }
    // When both points lie inside the bounds the segment never crosses the border, and null
    // signals that no intersection exists.
    if (RectangleExtensions.contains(bounds, outer)) {
      return null;
    }
    // Otherwise returns the crossing with the rectangle's border. For bounds (0,0,100,50), inner
    // (50,25) and outer (150,25), the crossing is at (100,25).
    return RectangleExtensions.toRectD(bounds).findLineIntersection(inner, outer);
  }

  @Override
  public boolean isInside(PointD point) {
    switch (style.getShape()) {
      default:
      case RECTANGLE:
        // Makes the same flag choice as getIntersection, so containment and intersection agree for
        // RECTANGLE.
        if (AbstractTemplateStyle.controlFlowFlag) {
          return GeomUtilities.roundRectContains(point, getLayout(), getRoundRectArcRadius());
        } else {
          return RectangleExtensions.contains(getLayout(), point);
        }
      case ROUND_RECTANGLE:
        return GeomUtilities.roundRectContains(point, getLayout(), getRoundRectArcRadius());
      case ELLIPSE:
        // Zero tolerance makes containment exact, unlike isHit, which adds the hit-test radius.
        return GeomUtilities.ellipseContains(RectangleExtensions.toRectD(getLayout()), point, 0);
      case DIAMOND:
      case STAR6:
      case STAR8:
      case STAR5:
      case TRIANGLE:
      case TRIANGLE2:
      case HEXAGON:
      case OCTAGON:
      case TRAPEZ:
      case TRAPEZ2:
      case FAT_ARROW:
      case FAT_ARROW2:
      case SHEARED_RECTANGLE:
      case SHEARED_RECTANGLE2:
        // Forwards to the delegate's shape geometry for the same node, relying on configure having
        // set the path for the current shape.
        return delegateStyle.getRenderer().getShapeGeometry(node, delegateStyle).isInside(point);
    }
  }

  /**
   * Reads from the bound style, so it can be called only after a factory or setStyle has bound
   * one.
   */
  protected final ShapeNodeShape getShape() {
    return getStyle().getShape();
  }

  protected Paint getPaint() {
    return getStyle().getPaint();
  }

  protected Pen getPen() {
    return getStyle().getPen();
  }

  /**
   * Must run whenever the bound style or its shape, paint or pen changes, because the delegate
   * keeps the values set by the last call. Only path-based shapes update the delegate.
   */
  protected void configure() {
    switch (getShape()) {
      // Returning here skips copying paint and pen, so the delegate keeps whatever the last
      // path-based configuration set.
      default:
        // rectangles, rounded rectangles and ellipses are drawn without the delegate style
        return;
      case TRIANGLE:
        this.delegateStyle.setPath(upTrianglePath);
        break;
      case DIAMOND:
        this.delegateStyle.setPath(diamondPath);
        break;
      case STAR5:
        this.delegateStyle.setPath(flower5Path);
        break;
      case STAR6:
        this.delegateStyle.setPath(flower6Path);
        break;
      case STAR8:
        this.delegateStyle.setPath(flower8Path);
        break;
      case HEXAGON:
        this.delegateStyle.setPath(hexagonPath);
        break;
      case OCTAGON:
        this.delegateStyle.setPath(octagonPath);
        break;
      case TRAPEZ:
        this.delegateStyle.setPath(trapezoidPath);
        break;
      case TRAPEZ2:
        this.delegateStyle.setPath(invertedTrapezoidPath);
        break;
      case FAT_ARROW:
        this.delegateStyle.setPath(fatArrowPath);
        break;
      case FAT_ARROW2:
        this.delegateStyle.setPath(invertedFatArrowPath);
        break;
      case SHEARED_RECTANGLE:
        this.delegateStyle.setPath(slantedRectanglePath);
        break;
      case SHEARED_RECTANGLE2:
        this.delegateStyle.setPath(invertedSlantedRectanglePath);
        break;
      case TRIANGLE2:
        this.delegateStyle.setPath(downTrianglePath);
        break;
    }
    // Copies paint and pen onto the delegate, so it renders the current shape with the bound
    // style's appearance.
    delegateStyle.setPaint(getStyle().getPaint());
    delegateStyle.setPen(getStyle().getPen());
  }


  /**
   * Built in absolute coordinates from the layout, unlike the visuals, which are local shapes
   * offset through layoutX/layoutY.
   */
  @Override
  public GeneralPath getOutline() {
    switch (style.getShape()) {
      case ROUND_RECTANGLE:
        IRectangle bounds = this.getLayout();
        return GeneralPath.createRoundRectanglePath(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight(),
            getRoundRectArcRadius());
      case ELLIPSE:
        IRectangle layout = this.getLayout();
        GeneralPath path = new GeneralPath(13);
        path.appendEllipse(layout, false);
        return path;
      case DIAMOND:
      case STAR6:
      case STAR8:
      case STAR5:
      case TRIANGLE:
      case TRIANGLE2:
      case HEXAGON:
      case OCTAGON:
      case TRAPEZ:
      case TRAPEZ2:
      case FAT_ARROW:
      case FAT_ARROW2:
      case SHEARED_RECTANGLE:
      case SHEARED_RECTANGLE2:
        return delegateStyle.getRenderer().getShapeGeometry(node, delegateStyle).getOutline();
      case RECTANGLE:
      default:
        // RECTANGLE and unlisted shapes get a plain rectangle outline taken straight from the
        // bound node's layout.
        GeneralPath path2 = new GeneralPath(4);
        path2.appendRectangle(this.node.getLayout(), false);
        return path2;
    }
  }
}
