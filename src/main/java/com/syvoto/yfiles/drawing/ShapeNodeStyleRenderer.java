/*
 * Renders nodes that use an IShapeNodeStyle as JavaFX shapes and answers hit, containment, line
 * intersection and outline queries for them. Rectangles, round rectangles and ellipses are built
 * directly as JavaFX Rectangle and Ellipse nodes and tested with GeomSupport helpers. The polygon
 * and star shapes are delegated to a private GeneralPathNodeStyle, and its renderer does that
 * work. The static block builds one shared path per polygon shape, and configure copies the
 * matching path, paint and pen of the current style into the delegate. Every query reads the
 * inherited style and item fields, so results follow whatever style the renderer currently holds.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.geometry.GeomSupport;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.system.Pen;
import com.syvoto.yfiles.system.RectangleExtensions;

import javafx.scene.Node;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Ellipse;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;

/**
 * The default implementation of an {@link INodeStyleRenderer renderer} that is capable of displaying an {@link INode} instance using a {@link ShapeNodeStyle}.
 * <p>
 *   This renderer can display <b>node</b> instances using the following {@link ShapeNodeShape shapes}:
 *   <ul>
 *     <li>
 *       <b>Rectangle</b> - A simple rectangle.
 *     </li>
 *     <li>
 *       <b>RoundRectangle</b> - A rounded rectangle.
 *       The {@link #getRoundRectArcRadius() arc radius} of the corners in each dimension is adjustable by means of the {@link #setRoundRectArcRadius(double) setRoundRectArcRadius} method.
 *       By default, this value is set to <tt>10</tt> pixels.
 *     </li>
 *     <li>
 *       <b>Ellipse</b> - A simple ellipse spanning over the node's layout.
 *     </li>
 *     <li>
 *       <b>Triangle</b> - An upward triangle.
 *     </li>
 *     <li>
 *       <b>ShearedRectangle</b> - A sheared rectangle, inclined by 20 percent to the right from upper left to lower right.
 *     </li>
 *     <li>
 *       <b>Triangle2</b> - A downward triangle.
 *     </li>
 *     <li>
 *       <b>ShearedRectangle2</b> - A sheared rectangle, inclined by 20 percent to the left from upper left to lower right.
 *     </li>
 *     <li>
 *       <b>Trapezoid</b> - A trapeze whose lower edge is shortened to 60 percent.
 *     </li>
 *     <li>
 *       <b>Trapezoid2</b> - A trapeze whose upper edge is shortened to 60 percent.
 *     </li>
 *     <li>
 *       <b>FatArrow</b> - An arrow shaped as a rectangle with a triangle stacked upon it.
 *     </li>
 *     <li>
 *       <b>FatArrow2</b> - A reversed <tt>FatArrow</tt>.
 *     </li>
 *     <li>
 *       <b>Star5</b> - A five-point star.
 *     </li>
 *     <li>
 *       <b>Star6</b> - A six-point star.
 *     </li>
 *     <li>
 *       <b>Star8</b> - A eight-point star.
 *     </li>
 *     <li>
 *       <b>Hexagon</b> - A hexagon.
 *     </li>
 *     <li>
 *       <b>Octagon</b> - An octagon.
 *     </li>
 *     <li>
 *       <b>Diamond</b> - A diamond.
 *     </li>
 *   </ul>
 * </p>
 * @see ShapeNodeStyle
 */
public class ShapeNodeStyleRenderer extends AbstractNodeStyleRenderer<IShapeNodeStyle> 
{
  /**
   * One outline per polygon shape, built once in the static block and shared by every renderer
   * instance; this class only reads them and hands them to the delegate style in configure.
   */
  private static final GeneralPath downTrianglePath;
  private static final GeneralPath upTrianglePath;
  private static final GeneralPath star5Path;
  private static final GeneralPath star6Path;
  private static final GeneralPath star8Path;
  private static final GeneralPath shearedRectanglePath;
  private static final GeneralPath shearedRectangle2Path;
  private static final GeneralPath trapezPath;
  private static final GeneralPath trapez2Path;
  private static final GeneralPath fatArrowPath;
  private static final GeneralPath fatArrow2Path;
  private static final GeneralPath barrelPath;
  private static final GeneralPath octagonPath;
  private static final GeneralPath hexagonPath;
  private static final GeneralPath diamondPath;
      
  /**
   * Builds a closed star with numberOfArms outer points on a circle of radius 0.5 around (0.5,
   * 0.5), plus an inner point of radius 0.3 halfway between each pair, giving 2 * numberOfArms
   * vertices. Angles are measured so that sin gives x and cos gives y, which puts arm 0 at (0.5,
   * 1.0).
   */
  private static final GeneralPath createStarPath( int numberOfArms )
  {
    GeneralPath star = new GeneralPath(numberOfArms + 5);
    for (int i = 0; i < numberOfArms; i++) {
      double m0 = i * Math.PI * 2 / numberOfArms;
      float x0 = (float)(0.5d + 0.5d * Math.sin(m0));
      float y0 = (float)(0.5d + 0.5d * Math.cos(m0));
      // The first outer point starts the subpath, and every later one continues from the previous
      // inner point.
      if (i == 0) {
        star.moveTo(x0, y0);
      } else {
        star.lineTo(x0, y0);
      }
      // The inner vertex is offset by half an arm angle. For 5 arms and i = 0 the angle is PI/5
      // (36 degrees), which gives roughly (0.676, 0.743).
      double m1 = (i * Math.PI * 2 / numberOfArms) + (Math.PI /  numberOfArms);
      star.lineTo((float)(0.5d + 0.3d * Math.sin(m1)), (float)(0.5d + 0.3d * Math.cos(m1)));
    }
    // Closing joins the last inner vertex back to the point of arm 0.
    star.close();
    return star;
  }

  
  /**
   * This block must stay above INSTANCE because static initializers run in textual order.
   * Constructing INSTANCE reads barrelPath for its delegate style, and barrelPath would still be
   * null if this block ran later.
   */
  static
  {
    // create the up triangle path
    GeneralPath upTriangle = new GeneralPath();
    upTriangle.moveTo(0.0, 0.0);
    upTriangle.lineTo(1.0, 0.0);
    // The apex sits at the largest y and the base lies along y = 0.
    upTriangle.lineTo(.5, 1.0);
    upTriangle.close();
    upTrianglePath = upTriangle;
    // create the down triangle path
    GeneralPath downTriangle = new GeneralPath();
    // The apex is at y = 0 and the base lies along y = 1.
    downTriangle.moveTo(.5, 0.0);
    downTriangle.lineTo(1.0, 1.0);
    downTriangle.lineTo(0.0, 1.0);
    downTriangle.close();
    downTrianglePath = downTriangle;
    // create star5Path
    star5Path = createStarPath(5);
    // create star6Path
    star6Path = createStarPath(6);
    // create star8Path
    star8Path = createStarPath(8);
    // create shearedRectanglePath
    GeneralPath shearedRectangle = new GeneralPath();
    // The top edge spans x 0.2 to 1.0 and the bottom edge spans 0.0 to 0.8. Both keep 80 percent
    // of the width and are shifted 0.2 in opposite directions.
    shearedRectangle.moveTo(.2, 0.0);
    shearedRectangle.lineTo(1.0, 0.0);
    shearedRectangle.lineTo(.8, 1.0);
    shearedRectangle.lineTo(0.0, 1.0);
    shearedRectangle.close();
    shearedRectanglePath = shearedRectangle;
    // create shearedRectangle2Path
    GeneralPath shearedRectangle2 = new GeneralPath();
    // This is the mirror image: the top edge spans 0.0 to 0.8 and the bottom edge spans 0.2 to
    // 1.0.
    shearedRectangle2.moveTo(0.0, 0.0);
    shearedRectangle2.lineTo(.8, 0.0);
    shearedRectangle2.lineTo(1.0, 1.0);
    shearedRectangle2.lineTo(.2, 1.0);
    shearedRectangle2.close();
    shearedRectangle2Path = shearedRectangle2;
    // create trapezPath
    GeneralPath trapez = new GeneralPath();
    // The edge at y = 0 is full width, and the edge at y = 1 runs from x 0.2 to 0.8, which is 60
    // percent of the width.
    trapez.moveTo(0.0, 0.0);
    trapez.lineTo(1.0, 0.0);
    trapez.lineTo(.8, 1.0);
    trapez.lineTo(.2, 1.0);
    trapez.close();
    trapezPath = trapez;
    // create trapez2Path
    GeneralPath trapez2 = new GeneralPath();
    // The same trapezoid is flipped vertically, with full width at y = 1 and 60 percent at y = 0.
    trapez2.moveTo(0.0, 1.0);
    trapez2.lineTo(1.0, 1.0);
    trapez2.lineTo(.8, 0.0);
    trapez2.lineTo(.2, 0.0);
    trapez2.close();
    trapez2Path = trapez2;
    // create fatArrowPath
    GeneralPath fatArrow = new GeneralPath();
    // Six points: a tip at (1, 0.5) on the right and a notch of depth 0.1 at (0.1, 0.5) on the
    // left, with the top and bottom edges ending at x = 0.9.
    fatArrow.moveTo(0.0, 0.0);
    fatArrow.lineTo(.9, 0.0);
    fatArrow.lineTo(1.0, .5);
    fatArrow.lineTo(.9, 1.0);
    fatArrow.lineTo(0.0, 1.0);
    fatArrow.lineTo(.1, .5);
    fatArrow.close();
    fatArrowPath = fatArrow;
    // create fatArrow2Path
    GeneralPath fatArrow2 = new GeneralPath();
    // This mirrors fatArrow, with the tip at (0, 0.5) and the notch at (0.9, 0.5).
    fatArrow2.moveTo(.1, 0.0);
    fatArrow2.lineTo(1.0, 0.0);
    fatArrow2.lineTo(.9, .5);
    fatArrow2.lineTo(1.0, 1.0);
    fatArrow2.lineTo(.1, 1.0);
    fatArrow2.lineTo(0.0, .5);
    fatArrow2.close();
    fatArrow2Path = fatArrow2;
    // create pill shaped path
    GeneralPath barrel = new GeneralPath();
    // Each quadratic curve has its control point 0.2 outside the unit square, so its apex lands
    // exactly on the edge. At t = 0.5 the top curve gives y = 0.25*0.2 + 0.5*(-0.2) + 0.25*0.2 =
    // 0. The straight sides run from y = 0.2 to 0.8.
    barrel.moveTo(0.0, .2);
    barrel.quadTo(.5, -.2, 1.0, .2);
    barrel.lineTo(1.0, .8);
    barrel.quadTo(.5, 1.2, 0.0, .8);
    barrel.close();
    barrelPath = barrel;
    // create octagon shaped path
    GeneralPath octagon = new GeneralPath(10);
    // cut = 1 / (2 + sqrt 2), about 0.293, is the corner cut that makes all eight edges equal in a
    // unit square. Straight edges have length 1 - 2*cut and diagonal edges have length cut * sqrt
    // 2, both about 0.414.
    double cut = 1 / (2.0d + Math.sqrt(2));
    double keep = 1 - cut;
    octagon.moveTo(cut, 0.0);
    octagon.lineTo(keep, 0.0);
    octagon.lineTo(1.0, cut);
    octagon.lineTo(1.0, keep);
    octagon.lineTo(keep, 1.0);
    octagon.lineTo(cut, 1.0);
    octagon.lineTo(0.0, keep);
    octagon.lineTo(0.0, cut);
    octagon.close();
    octagonPath = octagon;
    // create hexagon shaped path
    GeneralPath hexagon = new GeneralPath(8);
    // The same locals are reused for the hexagon. It has points at mid-height on the left and
    // right, and top and bottom edges from x 0.25 to 0.75.
    cut = 0.25d;
    keep = 1 - cut;
    hexagon.moveTo(0.0, 0.5);
    hexagon.lineTo(cut, 0.0);
    hexagon.lineTo(keep, 0.0);
    hexagon.lineTo(1.0, 0.5);
    hexagon.lineTo(keep, 1.0);
    hexagon.lineTo(cut, 1.0);
    hexagon.close();
    hexagonPath = hexagon;
    // create diamond shaped path
    GeneralPath diamond = new GeneralPath(6);

    diamond.moveTo(0.5, 0.0);
    // The loop steps a quarter turn at a time from the start (0.5, 0). Edge 1 gives (1, 0.5), edge
    // 2 gives (0.5, 1) and edge 3 gives (0, 0.5); close then joins back to the top.
    for (int diamondEdge = 1; diamondEdge < 4; ++diamondEdge) { diamond.lineTo(0.5 + 0.5 * Math.sin(diamondEdge * 2 * Math.PI / 4), 0.5 - 0.5 * Math.cos(diamondEdge * 2 * Math.PI / 4)); }
    diamond.close();
    diamondPath = diamond;
  }
    
  /**
   * A shared renderer whose arc radius cannot be changed. A style that needs a different radius
   * has to use its own ShapeNodeStyleRenderer.
   */
  public static final ShapeNodeStyleRenderer INSTANCE = new ReadOnlyRenderer();

  private static class ReadOnlyRenderer extends ShapeNodeStyleRenderer
  {
    @Override
    public double getRoundRectArcRadius() {
      return super.getRoundRectArcRadius();
    }

    @Override
    public void setRoundRectArcRadius(double value)
    {
    	// Every write fails, even one that passes the current value. The field is private and only
    	// this setter could change it, so the shared instance always keeps the radius of 10.
    	throw new IllegalStateException("Cannot change the value of the shared renderer instance, use style with a new Renderer instance!");
    }
  }
  
  /**
   * The delegate style for all polygon and star shapes. It starts with the barrel path, and
   * configure replaces its path, paint and pen. There is one per renderer, so its state reflects
   * only the style most recently configured on this renderer.
   */
  private final GeneralPathNodeStyle generalPathStyle = new GeneralPathNodeStyle(ShapeNodeStyleRenderer.barrelPath, null, null);
  
  /**
   * The corner radius in pixels. Visuals use twice this value as the JavaFX arc width and height,
   * while the hit, containment, intersection and outline helpers take it as is.
   */
  private double roundRectArcRadius = 10.0d;
  
  /**
   * Instantiates a new instance of this class.
   */
  public ShapeNodeStyleRenderer() {
    super(IShapeNodeStyle.class);
  }

  public double getRoundRectArcRadius() {
    return roundRectArcRadius;
  }

  public void setRoundRectArcRadius(double value) {
    this.roundRectArcRadius = value;
  }

  /**
   * Builds a new JavaFX node for the current item. Shapes are drawn at the origin in local
   * coordinates and moved to the layout's top-left corner through layoutX and layoutY. Polygon
   * shapes are built by the delegate renderer and depend on configure having set the path for the
   * current shape.
   */
  public Node createVisual(IRenderContext context) {
  	ShapeNodeShape shape = getShape();
  	Pen pen = getPen();
    IRectangle layout = getLayout();

    switch ( shape) {

    case TRIANGLE: 
    case TRIANGLE2: 
    case SHEARED_RECTANGLE: 
    case SHEARED_RECTANGLE2: 
    case TRAPEZ: 
    case TRAPEZ2: 
    case FAT_ARROW: 
    case FAT_ARROW2: 
    case STAR5: 
    case STAR6: 
    case STAR8:  
    case HEXAGON: 
    case OCTAGON:                    
    case DIAMOND:
      return this.generalPathStyle.getRenderer().getVisualCreator(item, this.generalPathStyle).createVisual(context);

    case ELLIPSE:
      {
        // Example: a 40 x 20 layout at (100, 50) gives a center and radii of (20, 10), and the
        // ellipse is then shifted by (100, 50).
        double w = layout.getWidth() / 2;
        double h = layout.getHeight() / 2;
        Ellipse ellipse = new Ellipse( w, h, w, h);
        ellipse.setFill(this.getPaint());
        ellipse.setLayoutX(layout.getX());
        ellipse.setLayoutY(layout.getY());
        // A null pen leaves the stroke untouched, while the fill is always set even when the paint
        // is null.
        if (pen != null) {
        	pen.styleShape(ellipse);
        }
        return ellipse;
      }
    case ROUND_RECTANGLE:
      {
        Rectangle rectangle = new Rectangle( 0, 0, layout.getWidth(), layout.getHeight());
        // JavaFX arc width and height are corner diameters, hence twice the radius: the default 10
        // yields 20.
        rectangle.setArcWidth( this.getRoundRectArcRadius() * 2);
        rectangle.setArcHeight( this.getRoundRectArcRadius() * 2);
        rectangle.setFill(this.getPaint());
        if (pen != null) {
        	pen.styleShape(rectangle);
        }
        rectangle.setLayoutX(layout.getX());
        rectangle.setLayoutY(layout.getY());
        return rectangle;
      }

    // RECTANGLE and any shape not listed above fall back to a plain rectangle.
    default:
      {
        Rectangle rectangle = new Rectangle( 0, 0, layout.getWidth(), layout.getHeight());
        rectangle.setFill(this.getPaint());
        if (pen != null) {
        	pen.styleShape(rectangle);
        }
        rectangle.setLayoutX(layout.getX());
        rectangle.setLayoutY(layout.getY());
        return rectangle;
      }
    }
  }

  /**
   * Updates the visual for the given item.
   */
  @SuppressWarnings("UnnecessaryLocalVariable")
  public Node updateVisual(IRenderContext ctx, Node oldVisual) {
  	// Reuses oldVisual when it already has the JavaFX type the shape needs, and otherwise builds a
  	// new visual through createVisual.
  	ShapeNodeShape shape = getShape();
  	Pen pen = getPen();
    IRectangle layout = getLayout();

    // Paint, pen and position are applied to any Shape before the shape type is checked. This way,
    // reused ellipses and rectangles only need their size updated below.
    if (oldVisual instanceof Shape) {
      Shape s = (Shape) oldVisual;
      s.setFill(this.getPaint());
      if (pen != null) {
      	pen.styleShape(s);
      } else {
      	s.setStroke(null);
      }
      s.setLayoutX(layout.getX());
      s.setLayoutY(layout.getY());
    }

    switch ( shape ) {

    case ELLIPSE:
      {
        // A visual of another type, for example one left over after the shape changed from a
        // rectangle, is replaced by a new one.
        if (oldVisual instanceof Ellipse)
        {
          Ellipse ellipse = (Ellipse)oldVisual;
          double w = layout.getWidth() / 2;
          double h = layout.getHeight() / 2;
          // The center and radii are all half the layout size, matching createVisual.
          ellipse.setCenterX( w);
          ellipse.setCenterY( h);
          ellipse.setRadiusX( w);
          ellipse.setRadiusY( h);
          return ellipse;
        }
        else
        {
          return this.createVisual(ctx);
        }
      }

    case ROUND_RECTANGLE:
      {
        if (oldVisual instanceof Rectangle)
        {
          Rectangle rectangle = (Rectangle)oldVisual;
          rectangle.setWidth( layout.getWidth());
          rectangle.setHeight( layout.getHeight());
          // The arcs are set again because the radius may have changed since the visual was
          // created.
          rectangle.setArcWidth( this.roundRectArcRadius * 2);
          rectangle.setArcHeight( this.roundRectArcRadius * 2);
          return rectangle;
        }
        else
        {
          return this.createVisual(ctx);
        }
      }

    case TRIANGLE: 
    case TRIANGLE2: 
    case SHEARED_RECTANGLE: 
    case SHEARED_RECTANGLE2: 
    case TRAPEZ: 
    case TRAPEZ2: 
    case FAT_ARROW: 
    case FAT_ARROW2: 
    case STAR5: 
    case STAR6: 
    case STAR8:  
    case HEXAGON: 
    case OCTAGON:                    
    case DIAMOND:
      // Polygon shapes are never reused: the delegate builds a new visual and oldVisual is
      // ignored.
      return this.generalPathStyle.getRenderer().getVisualCreator(item, this.generalPathStyle).createVisual(ctx);

    default:
      {
        // Only width, height and arcs are updated here, because position, fill and pen were set above.
        if (oldVisual instanceof Rectangle)
        {
          Rectangle rectangle = (Rectangle)oldVisual;
          rectangle.setWidth( layout.getWidth());
          rectangle.setHeight( layout.getHeight());
          rectangle.setArcWidth( 0);
          rectangle.setArcHeight( 0);

          return rectangle;
        }
        else
        {
          return this.createVisual(ctx);
        }
      }
    }
  }
   
  /**
   * Round rectangles and ellipses use the context's hit test radius as tolerance. Polygon shapes
   * leave the test to the delegate, and all other shapes go to the base class.
   */
  public boolean isHit(PointD p, ICanvasContext context) {
    switch ( this.style.getShape())
    {
      case RECTANGLE:
        return super.isHit(p, context);
      case ROUND_RECTANGLE:
        return com.syvoto.yfiles.geometry.GeomSupport.roundRectIsHit(p, this.getLayout(), this.getRoundRectArcRadius(), context.getHitTestRadius());
      case ELLIPSE:
        return com.syvoto.yfiles.geometry.GeomSupport.ellipseContains(RectangleExtensions.toRectD(getLayout()), p, context.getHitTestRadius());
      case TRIANGLE: 
      case TRIANGLE2: 
      case SHEARED_RECTANGLE: 
      case SHEARED_RECTANGLE2: 
      case TRAPEZ: 
      case TRAPEZ2: 
      case FAT_ARROW: 
      case FAT_ARROW2: 
      case STAR5: 
      case STAR6: 
      case STAR8:  
      case HEXAGON: 
      case OCTAGON:                    
      case DIAMOND:
        // The delegate receives a copy of p, so the caller's point is not shared with it.
        return this.generalPathStyle.getRenderer().getHitTestable(item, this.generalPathStyle).isHit(p.clone(), context);
      default:
        return super.isHit(p, context);
    }
  }

  /**
   * Returns where the line from lineStart to lineEnd meets the outline. RECTANGLE with the enabled
   * flag off reaches the base call after the switch, as does any shape without a case.
   */
  public PointD getIntersection(PointD lineStart, PointD lineEnd) {
    switch ( this.style.getShape()) {
      case RECTANGLE:
      {
        if (AbstractStyleRenderer.enabled)
        {
          // With the flag on, rectangles are intersected as a round rectangle using the current
          // arc radius.
          return com.syvoto.yfiles.geometry.GeomSupport.findeLineIntersectionWithRoundRect(lineStart.clone(), lineEnd, this.getLayout(), this.getRoundRectArcRadius());
        }
        else
        {
          break;
        }
      }
      case ROUND_RECTANGLE:
      {
        return com.syvoto.yfiles.geometry.GeomSupport.findeLineIntersectionWithRoundRect(lineStart.clone(), lineEnd, this.getLayout(), this.getRoundRectArcRadius());
      }
      case ELLIPSE:
      {
        // Both end points are copied before they are passed on.
        return com.syvoto.yfiles.geometry.GeomSupport.findEllipseLineIntersection(RectangleExtensions.toRectD(getLayout()), lineStart.clone(), lineEnd.clone());
      }
      case TRIANGLE:
      case TRIANGLE2:
      case SHEARED_RECTANGLE:
      case SHEARED_RECTANGLE2:
      case TRAPEZ:
      case TRAPEZ2:
      case FAT_ARROW:
      case FAT_ARROW2:
      case STAR5:
      case STAR6:
      case STAR8:
      case HEXAGON:
      case OCTAGON:
      case DIAMOND:
      {
        return this.generalPathStyle.getRenderer().getShapeGeometry(item, this.generalPathStyle).getIntersection(lineStart.clone(), lineEnd.clone());
      }
    }
    return super.getIntersection(lineStart.clone(), lineEnd.clone());
  }

  /**
   * Tests containment without tolerance; for ellipses the tolerance argument is 0.
   */
  public boolean isInside(PointD location) {
    switch ( this.style.getShape()) {
      case ROUND_RECTANGLE:
        return com.syvoto.yfiles.geometry.GeomSupport.roundRectContains(location, this.getLayout(), this.getRoundRectArcRadius());
      case ELLIPSE:
        return com.syvoto.yfiles.geometry.GeomSupport.ellipseContains(RectangleExtensions.toRectD(getLayout()), location, 0d);
      case TRIANGLE:
      case TRIANGLE2:
      case SHEARED_RECTANGLE:
      case SHEARED_RECTANGLE2:
      case TRAPEZ:
      case TRAPEZ2:
      case FAT_ARROW:
      case FAT_ARROW2:
      case STAR5:
      case STAR6:
      case STAR8:
      case HEXAGON:
      case OCTAGON:
      case DIAMOND:
      {
        return this.generalPathStyle.getRenderer().getShapeGeometry(item, this.generalPathStyle).isInside(location.clone());
      }
      default: 
      {
        // RECTANGLE and any other shape reach this branch. With the flag on, they are tested as a
        // round rectangle using the current arc radius.
        if (AbstractStyleRenderer.enabled)
        {
          return com.syvoto.yfiles.geometry.GeomSupport.roundRectContains(location, this.getLayout(), this.getRoundRectArcRadius());
        }
        else
        {
          return super.isInside(location.clone());
        }
	  }
    }
  }

  /**
   * These accessors read the inherited style on every call, so they always return its current
   * values.
   */
  protected final ShapeNodeShape getShape()
  {
    return this.style.getShape();
  }
  
  protected Paint getPaint(){
    return this.style.getPaint();
  }
  
  protected Pen getPen()
  {
    return this.style.getPen();
  }

  /**
   * Visibility depends only on whether the item's layout bounds intersect rect.
   */
  public boolean isVisible(RectD rect, ICanvasContext context){
  	return (rect.intersects(RectangleExtensions.toRectD(item.getLayout())));
  }

  /**
   * Copies the current shape's path, together with the style's paint and pen, into
   * generalPathStyle. Shapes without a path return early and leave the delegate unchanged. With
   * the enabled flag off, each case sets its own path and breaks.
   */
  @Override
  protected void configure() {
    boolean enabled = AbstractStyleRenderer.enabled;
    // with the flag set, each case falls through to the following cases
    switch ( this.style.getShape()) {
        case TRIANGLE:
            // TRIANGLE gets the path whose apex is at y = 0, and TRIANGLE2 gets the one whose apex
            // is at y = 1.
            this.generalPathStyle.setPath(downTrianglePath);
            if (!enabled) {
              break;
            }
        case TRIANGLE2:
            this.generalPathStyle.setPath(upTrianglePath);
            if (!enabled) {
              break;
            }
        case SHEARED_RECTANGLE:
            this.generalPathStyle.setPath(shearedRectanglePath);
            if (!enabled) {
              break;
            }
        case SHEARED_RECTANGLE2:
            this.generalPathStyle.setPath(shearedRectangle2Path);
            if (!enabled) {
              break;
            }
        case TRAPEZ:
            this.generalPathStyle.setPath(trapezPath);
            if (!enabled) {
              break;
            }
        case TRAPEZ2:
            this.generalPathStyle.setPath(trapez2Path);
            if (!enabled) {
              break;
            }
        case FAT_ARROW:
            this.generalPathStyle.setPath(fatArrowPath);
            if (!enabled) {
              break;
            }
        case FAT_ARROW2:
            this.generalPathStyle.setPath(fatArrow2Path);
            if (!enabled) {
              break;
            }
        case STAR5:
            this.generalPathStyle.setPath(star5Path);
            if (!enabled) {
              break;
            }
        case STAR6:
            this.generalPathStyle.setPath(star6Path);
            if (!enabled) {
              break;
            }
        case STAR8:
            this.generalPathStyle.setPath(star8Path);
            if (!enabled) {
              break;
            }
        case HEXAGON:
            this.generalPathStyle.setPath(hexagonPath);
            if (!enabled) {
              break;
            }
        case OCTAGON:
            this.generalPathStyle.setPath(octagonPath);
            if (!enabled) {
              break;
            }
        case DIAMOND:
            this.generalPathStyle.setPath(diamondPath);
            break;
      // Rectangle, round rectangle, ellipse and any other shape have no path, so paint and pen are
      // not copied for them either.
      default:
        return;
    }
    // Paint and pen are refreshed on every call so that the delegate follows later changes to the
    // style.
    this.generalPathStyle.setPaint(this.style.getPaint());
    this.generalPathStyle.setPen(this.style.getPen());
  }
  
  /**
   * Round rectangle and ellipse outlines are built from the layout in its own coordinates. Polygon
   * outlines come from the delegate, and everything else comes from the base class.
   */
  public GeneralPath getOutline() {
    switch ( this.style.getShape()) {
      case ROUND_RECTANGLE:
      {
        IRectangle bounds = this.getLayout();
        return com.syvoto.yfiles.geometry.GeomSupport.createRoundRectPath(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight(), this.getRoundRectArcRadius());
      }
      case ELLIPSE:
      {
        IRectangle bounds = this.getLayout();
  	    GeneralPath ellpsePath = new GeneralPath(6);
  	    ellpsePath.appendEllipse(bounds, false);
  	    return ellpsePath;
      }
      case TRIANGLE:
      case TRIANGLE2:
      case SHEARED_RECTANGLE:
      case SHEARED_RECTANGLE2:
      case TRAPEZ:
      case TRAPEZ2:
      case FAT_ARROW:
      case FAT_ARROW2:
      case STAR5:
      case STAR6:
      case STAR8:
      case HEXAGON:
      case OCTAGON:
      case DIAMOND:
      {
        return this.generalPathStyle.getRenderer().getShapeGeometry(item, this.generalPathStyle).getOutline();
      }
      default:
      return super.getOutline();
    }
  }
}
