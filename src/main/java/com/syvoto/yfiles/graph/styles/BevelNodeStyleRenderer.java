/*
 * Renders a node as a rounded rectangle with a vertical two-tone gradient fill, a thin double
 * outline and an optional drop shadow, and answers geometry, hit, marquee, visibility and bounds
 * queries for the same shape. Each getter that takes a node and a style stores both in the shared
 * style and node fields and returns this same instance, so every later query answers for whichever
 * pair was stored last. The configuring getters and lookup call configure, which clears the cached
 * outline. Drawing goes through the nested GradientBevelVisual, which keeps its shapes when only
 * the position changed. Lookup creates new insets, size constraint and radius handle providers on
 * each call.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.GeomUtilities;
import com.syvoto.yfiles.geometry.IMutablePoint;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.ImageSupport;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.utils.SingleEnumerable;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.input.HandleTypes;
import com.syvoto.yfiles.view.input.IHandle;
import com.syvoto.yfiles.view.input.IHandleProvider;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.IMarqueeTestable;
import com.syvoto.yfiles.view.input.INodeInsetsProvider;
import com.syvoto.yfiles.view.input.INodeSizeConstraintProvider;
import com.syvoto.yfiles.view.input.PointHandle;

import java.util.Objects;

import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeType;

/**
 * Renderer implementation for {@link BevelNodeStyle}.
 * @see BevelNodeStyle
 */
public class BevelNodeStyleRenderer implements INodeStyleRenderer, IShapeGeometry, IBoundsProvider, IVisibilityTestable, IMarqueeTestable, IHitTestable, ILookup, IVisualCreator {
  /**
   * Style and node from the most recent getter call. Every query method reads these, so they must
   * be set before createVisual, getBounds, isHit and the other queries run.
   */
  private BevelNodeStyle style;
  private INode node;

  /**
   * Gets the style currently associated with this renderer.
  */
  protected final BevelNodeStyle getStyle() {
    return style;
  }

  /**
   * Sets the style currently associated with this renderer.
   * @param style The style.
  */
  protected final void setStyle(BevelNodeStyle style) {
    this.style = style;
  }

  /**
   * Gets the node currently associated with this renderer.
  */
  protected final INode getNode() {
    return node;
  }

  /**
   * Sets the node currently associated with this renderer.
   * @param node The node.
  */
  protected final void setNode(INode node) {
    this.node = node;
  }

  /**
   * Gets an {@link IVisualCreator} implementation that will be used to create the visual appearance
   * for the given style instance and the given node.
   * @return An {@link IVisualCreator} implementation that can create the visual appearance.
   * @param node The node to be rendered.
   * @param style The style associated with this instance.
  */
  @Override
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public IVisualCreator getVisualCreator(INode node, INodeStyle style) {
    // A style that is not a BevelNodeStyle yields the shared empty creator and leaves the stored
    // style and node untouched.
    BevelNodeStyle newStyle = style instanceof BevelNodeStyle ? (BevelNodeStyle)style : null;
    if ( newStyle != null ) {
      setStyle(newStyle); 
      setNode(node); 
      // Clears the cached outline so that getOutline rebuilds it for the newly stored node.
      configure(); 
      return this;
    }
    return VoidVisualCreator.INSTANCE;
  }

  /**
   * Gets the bounds for the given style instance and the given node.
   * @return An {@link IBoundsProvider} implementation that can provide the bounds for this visual.
   * @param node The node to be rendered.
   * @param style The style associated with this instance.
  */
  @Override
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public IBoundsProvider getBoundsProvider(INode node, INodeStyle style) {
    BevelNodeStyle newStyle = style instanceof BevelNodeStyle ? (BevelNodeStyle)style : null;
    if ( newStyle != null ) {
      setStyle(newStyle); 
      setNode(node); 
      configure(); 
      return this;
    }
    return IBoundsProvider.EMPTY;
  }

  /**
   * Gets an {@link IHitTestable} implementation that can perform a hit test for the given style instance and the given node.
   * @return An {@link IHitTestable} implementation that can perform a hit test for the given style instance.
   * @param node The node to be rendered.
   * @param style The style associated with this instance.
  */
  @Override
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public IHitTestable getHitTestable(INode node, INodeStyle style) {
    BevelNodeStyle newStyle = style instanceof BevelNodeStyle ? (BevelNodeStyle)( style ) : null;
    if ( newStyle != null ) {
      setStyle(newStyle); 
      setNode(node); 
      configure(); 
      return this;
    }
    return IHitTestable.NEVER;
  }

  /**
   * Gets an {@link IMarqueeTestable} implementation that can perform a hit test for the given style instance and the given node.
   * @return An {@link IMarqueeTestable} implementation that can perform a hit test for the given style instance.
   * @param node The node to be rendered.
   * @param style The style associated with this instance.
  */
  @Override
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public IMarqueeTestable getMarqueeTestable(INode node, INodeStyle style) {
    BevelNodeStyle newStyle = style instanceof BevelNodeStyle ? (BevelNodeStyle)style : null;
    if ( newStyle != null ) {
      setStyle(newStyle); 
      setNode(node); 
      configure(); 
      return this;
    }
    return IMarqueeTestable.NEVER;
  }

  /**
   * Gets an {@link IVisibilityTestable} implementation that can perform a visibility test for the given style instance and the given node.
   * @return An {@link IVisibilityTestable} implementation that can perform a visibility test for the given style instance.
   * @param node The node to be rendered.
   * @param style The style associated with this instance.
  */
  @Override
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public IVisibilityTestable getVisibilityTestable(INode node, INodeStyle style) {
    BevelNodeStyle s = style instanceof BevelNodeStyle ? (BevelNodeStyle)style : null;
    // Unlike the other configuring getters, this one and getContext store the pair without calling
    // configure, so any previously cached outline is kept.
    if ( s != null ) {
      setStyle(s); 
      setNode(node); 
      return this;
    }
    return IVisibilityTestable.NEVER;
  }

  /**
   * Gets an {@link ILookup} object that can be used to query various services for the node that is to be drawn.
   * @return An {@link ILookup} implementation that can be used to query various services for the node.
   * @param node The node to be rendered.
   * @param style The style associated with this instance.
  */
  @Override
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public ILookup getContext(INode node, INodeStyle style) {
    BevelNodeStyle s = style instanceof BevelNodeStyle ? (BevelNodeStyle)style : null;
    if ( s != null ) {
      setStyle(s); 
      setNode(node); 
      return this;
    }
    return ILookup.EMPTY;
  }

  /**
   * Returns whether or not the shape is in the box coordinates.
   * @param context The context of the input mode.
   * @param bounds The box to be intersected with.
   * @return Whether or not the shape is in the box coordinates.
  */
  @Override
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public boolean isInBox(IInputModeContext context, RectD bounds) {
    // The marquee test uses only the plain layout rectangle and ignores the rounded corners and
    // the shadow, so a box that touches only a corner's cut-away area still counts.
    IRectangle layout = getLayout();
    return bounds.intersects(new RectD(layout));
  }

  /**
   * Returns whether or not the shape is visible in the context coordinates.
   * @param context The rendering context.
   * @param bounds The box to be intersected with.
   * @return Whether or not the shape is visible in the context coordinates.
  */
  @Override
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public boolean isVisible(ICanvasContext context, RectD bounds) {
    // With a shadow, visibility is tested against the layout rectangle enlarged by the shared
    // ShadowBounds, so a node whose body is off screen but whose shadow is on screen still counts
    // as visible.
    if( style.isShadowDrawingEnabled() ) {
      RectD layoutBounds = RectangleExtensions.toRectD(getLayout());
      return bounds.intersects(shadowBounds.getBounds(layoutBounds));
    }
    else {
      return bounds.intersects(new RectD(getLayout()));
    }
  }

  /**
   * Returns the bounds of the associated node style as a rough estimate.
   * @param canvasContext Usually a {@link ICanvasContext}
   * @return An estimate of the bounds of this visual in <em>world</em> coordinates.
  */
  @Override
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public RectD getBounds(ICanvasContext canvasContext) {
    // Uses the same enlargement as isVisible, so the reported bounds include the shadow whenever
    // shadow drawing is on.
    if( style.isShadowDrawingEnabled() ) {
      RectD layoutBounds = RectangleExtensions.toRectD(getLayout());
      return shadowBounds.getBounds(layoutBounds);
    }
    else {
      return new RectD(getLayout());
    }
  }

  /**
   * Gets an {@link IShapeGeometry} that represents the shape geometry for the given style instance and the given node.
   * @param node The node to be checked.
   * @param style The style that is used for drawing the node.
   * @return An {@link IShapeGeometry} instance that represents the shape of the given node.
  */
  @Override
  public IShapeGeometry getShapeGeometry(INode node, INodeStyle style) {
    BevelNodeStyle newStyle = style instanceof BevelNodeStyle ? (BevelNodeStyle)style : null;
    if ( newStyle != null ) {
      setStyle(newStyle); 
      setNode(node); 
      configure(); 
      return this;
    }
    return VoidShapeGeometry.INSTANCE;
  }

  /**
   * Gets the layout information for this node style.
  */
  public final IRectangle getLayout() {
    // Reads the node's layout on each call, so a moved or resized node is picked up without
    // reconfiguring.
    return node.getLayout();
  }

  /**
   * Gets the color of this node style instance.
  */
  protected Color getColor() {
    return style.getColor();
  }

  /**
   * Gets the insets of the colored rectangle to the layout.
  */
  protected double getInset() {
    return style.getInset();
  }

  /**
   * Creates the visual for a node.
   * @param context The render context.
   * @return the visual for the given node.
  */
  @Override
  public Node createVisual(IRenderContext context) {
    // Builds a fresh visual and lets refresh create its shapes from the current style values.
    return new GradientBevelVisual().refresh(getColor(), getInset(), getLayout(), getRadius(), style.isShadowDrawingEnabled(), context);
  }

  /**
   * Re-renders the node using the old visual for performance reasons.
   * @param context The render context.
   * @param oldVisual The visual that was created in the call to {@link #createVisual(IRenderContext)} .
   * @return The passed <code>oldvisual</code> instance if possible, a new visual otherwise.
  */
  @Override
  public Node updateVisual(IRenderContext context, Node oldVisual) {
    // Only a GradientBevelVisual can be refreshed in place. Any other old visual is dropped and
    // replaced by a new one.
    Node v = oldVisual instanceof GradientBevelVisual ? (GradientBevelVisual)oldVisual : null;
    if (v != null) {
      return ((GradientBevelVisual) v).refresh(getColor(), getInset(), getLayout(), getRadius(), style.isShadowDrawingEnabled(), context);
    } else {
      return createVisual(context);
    }
  }

  /**
   * Creates a path of a round rectangle, rounded only at the bottom corners.
   * @param path The GeneralPath to be reused and returned.
   * @param x The x.
   * @param y The y.
   * @param width The width.
   * @param height The height.
   * @param arcSize The arc size.
   * @return This round rectangle path.
  */
  static final GeneralPath createBottomRoundRectPath(GeneralPath path, double x, double y, double width, double height, double arcSize) {
    // Clears the passed path so it can be reused. The caller's path object is modified and
    // returned.
    path.clear();
    // The horizontal corner extent is capped at half the width so the two bottom arcs never
    // overlap, and the vertical extent is capped at the full height. For example, width 10, height
    // 4 and arcSize 6 give arcSizeHalf 5 and arcY 4, so the right side has no straight part and
    // its curve runs from (x+10, y) to (x+5, y+4).
    double arcSizeHalf = Math.min(.5 * width, arcSize);
    double arcY = Math.min(height, arcSize);
    // Traces clockwise: the straight top edge, the right side, a quadratic curve into the bottom
    // edge with the corner point as control, the bottom edge, then the mirrored curve up the left
    // side. Close adds the straight left side back to the start.
    path.moveTo( x , y);
    path.lineTo( x + width , y);
    path.lineTo( x + width, y + height - arcY);
    path.quadTo( x + width , y + height, x + width - arcSizeHalf , y + height);
    path.lineTo( x + arcSizeHalf , y + height);
    path.quadTo( x , y + height, x , y + height - arcY);
    path.close();
    return path;
  }

  /**
   * Creates a path of a round rectangle, rounded only at the top corners.
   * @param path The GeneralPath to be reused and returned.
   * @param x The x.
   * @param y The y.
   * @param width The width.
   * @param height The height.
   * @param arcSize The arc size.
   * @return This round rectangle path.
  */
  static final GeneralPath createTopRoundRectPath(GeneralPath path, double x, double y, double width, double height, double arcSize) {
    path.clear();
    // Applies the same capping as createBottomRoundRectPath, here to the top corners.
    double arcSizeHalf = Math.min(.5 * width, arcSize);
    double arcY = Math.min(height, arcSize);
    // Starts on the left side below the top-left arc, curves into the top edge, crosses to the
    // top-right arc, then runs straight down the right side and along the flat bottom.
    path.moveTo( x , y + arcY);
    path.quadTo( x , y , x + arcSizeHalf , y);
    path.lineTo( x + width - arcSizeHalf , y);
    path.quadTo( x + width , y ,  x + width , y + arcY);
    path.lineTo( x + width , y + height);
    path.lineTo( x  , y + height);
    path.close();
    return path;
  }

  /**
   * Configures this renderer.
  */
  protected void configure() {
    // Only resets the cached outline. The style and node must already be stored, because
    // getOutline reads them when it rebuilds.
    outline = null;
  }

  /**
   * Gets the radius of the rounded corners of this instance.
  */
  protected double getRadius() {
     return style.getRadius();
  }

  /**
   * Calculates the intersection between the round rect and a line from <code>point</code> to <code>to</code> .
   * @param point The start point of the line.
   * @param to The end point of the line.
   * @return The intersection point on the border of this round rect.
  */
  @Override
  public PointD getIntersection(PointD point, PointD to) {
     // The radius comes from the style and the rectangle from the node's current layout. isInside,
     // isHit and getOutline use the same pair, so all geometry queries agree.
     return GeomUtilities.findeLineIntersectionWithRoundRect(point, to, getLayout(), getRadius());
  }

  /**
   * Returns whether the given point is contained within the round rect area.
   * @param point The point to test.
   * @return <code>True</code> if the point is contained, <code>false</code> otherwise.
  */
  @Override
  public boolean isInside(PointD point) {
     return GeomUtilities.roundRectContains(point, getLayout(), getRadius());
  }

  /**
   * Returns whether the given point is inside the round rect area plus the hit test radius.
   * @param context the input mode context
   * @param point The point to test.
   * @return <code>True</code> if the point is contained, <code>false</code> otherwise.
  */
  @Override
  public boolean isHit(IInputModeContext context, PointD point) {
     // The context's hit test radius widens the shape, so points slightly outside the border still
     // hit.
     return GeomUtilities.roundRectIsHit(point, getLayout(), getRadius(), context.getHitTestRadius());
  }

  /**
   * Cached result of getOutline for the current node. Null means it has not been built since the
   * last configure.
   */
  private GeneralPath outline;

  /**
   * Returns the outline of this round rect.
   * @return The outline of this round rect as a path.
  */
  @Override
  public GeneralPath getOutline() {
    // Only configure clears the cache. The path reflects the layout and radius read on the first
    // call after that.
    if (outline != null) {
      return outline;
    }
    IRectangle rect = getLayout();
    return outline = GeneralPath.createRoundRectanglePath(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight(), getRadius());
  }

  /**
   * Returns an implementation of the given type, e.g. a node insets provider that queries the associated style
   * for its radius.
   * @return the given type or null.
   * @see INodeInsetsProvider
  */
  @Override
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    // Each service request creates a new provider bound to the current style. The checks compare
    // exact interface classes, so a request for any other type falls through to the isInstance
    // test.
    if (type == INodeInsetsProvider.class) {
      return (TLookup) new NodeInsetsProvider(style);
    }
    if (type == INodeSizeConstraintProvider.class) {
      return (TLookup) new SizeConstraintProvider(style);
    }
    // The radius handle is offered only when it is enabled on this renderer and a style is stored.
    // Dragging it edits the stored style itself, so every node sharing that style instance
    // changes.
    if( type == IHandleProvider.class && isRadiusHandleProviderEnabled() && style != null ) {
      return (TLookup) new RadiusHandleProvider(style, node);
    }
    // Any other interface this renderer implements is served by the renderer itself. The cached
    // outline is cleared first so it matches the stored node.
    if( type.isInstance( this ) ) {
      configure(); 
      return (TLookup) this;
    }
    // Unknown types yield null and are not delegated anywhere.
    return null;
  }

  /**
   * Created by the first visual that draws a shadow and then shared by all visuals of all
   * renderers. Its radius is overwritten before each use.
   */
  private static ShinyPlateGlossFactory shadowFactory;
  /**
   * Shared by all renderers. It enlarges a layout rectangle to include the shadow for isVisible
   * and getBounds.
   */
  private static ShadowBounds shadowBounds = new ShadowBounds();
  /**
   * Off by default, matching the annotation, so lookup offers no radius handle unless this is set.
   */
  private boolean radiusHandleProviderEnabled;

  /**
   * Gets whether a handle provider for changing the corner radius is returned by {@link #lookup(Class)}.
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isRadiusHandleProviderEnabled() {
    return radiusHandleProviderEnabled;
  }

  /**
   * Sets whether a handle provider for changing the corner radius is returned by {@link #lookup(Class)}.
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setRadiusHandleProviderEnabled(boolean radiusHandleProviderEnabled) {
    this.radiusHandleProviderEnabled = radiusHandleProviderEnabled;
  }

   
   /**
    * Exposes one warp handle at the node's top edge, shifted right from the left edge by the style
    * radius. Moving it horizontally rewrites the radius.
    */
   private static class RadiusHandleProvider implements IHandleProvider, IMutablePoint
   {
       private final BevelNodeStyle style;
       private final INode node;

       RadiusHandleProvider(BevelNodeStyle style, INode node) {
           this.style = style;
           this.node = node;
       }

       @Override
       public final double getX() {
           return node.getLayout().getX() + style.getRadius();
       }

       @Override
       public final void setX(double value) {
           // The new radius is the handle's distance from the node's left edge, but never less
           // than the inset. For example, layout x 100, inset 5 and a drag to x 103 give 3, which
           // is raised to 5.
           double newValue = value - node.getLayout().getX();
           if (newValue < style.getInset()) {
               newValue = style.getInset();
           }
           style.setRadius(newValue);
       }

       @Override
       public final double getY() {
           return node.getLayout().getY();
       }

       /**
        * Vertical movement is ignored, so the handle stays on the top edge.
        */
       @Override
       public final void setY(double value) {
       }

       @Override
       public final Iterable<IHandle> getHandles(IInputModeContext context) {
           // Supplies a single handle that reads and writes its position through this provider's
           // getters and setters.
           return new SingleEnumerable<>(new PointHandle(this, HandleTypes.WARP, Cursor.HAND));
       }
   }
   
   private static class NodeInsetsProvider implements INodeInsetsProvider
   {
       private final BevelNodeStyle style;

       NodeInsetsProvider(BevelNodeStyle style) {
           this.style = style;
       }

       @Override
       public final InsetsD getInsets(INode node) {
           // Uses the same inset on every side, one more than the corner radius. For example,
           // radius 10 gives insets of 11 all round.
           double inset = style.getRadius() + 1;
           return new InsetsD(inset);
       }
   }
   
   /**
    * Size constraint provider whose minimum size fits the rounded corners of the style; the maximum size is unbounded.
    */
   private static class SizeConstraintProvider implements INodeSizeConstraintProvider
   {
       private final BevelNodeStyle style;

       SizeConstraintProvider(BevelNodeStyle style) {
           this.style = style;
       }

       @Override
       public final SizeD getMinimumSize(INode node) {
           // The minimum edge is twice the radius plus two, so both corner arcs fit with one unit
           // to spare. For example, radius 10 gives 22 by 22. The node argument is not used.
           double minSize = style.getRadius() * 2 + 2;
           return new SizeD(minSize, minSize);
       }

       @Override
       public final SizeD getMaximumSize(INode node) {
           return SizeD.INFINITE;
       }

       @Override
       public final RectD getMinimumEnclosedArea(INode node) {
           // An empty rectangle, so this provider sets no enclosed-area limit.
           return RectD.EMPTY;
       }
   }
   
   /**
    * A group holding the shadow and three rounded rectangles in local coordinates, placed on the
    * canvas through layoutX and layoutY. It remembers the last drawing values so refresh can skip
    * rebuilding.
    */
   static final class GradientBevelVisual extends ResizableGroup{
     private Color color;
     private double radius;
     private double inset;
     private boolean shadowDrawingEnabled;

     /**
      * Kept across rebuilds even though the children are cleared, so the shadow factory updates
      * the existing shadow node instead of creating a new one each time.
      */
     private Node shadowVisual;
    
     public GradientBevelVisual(){
       
     }
     
     public Node refresh(Color color, double inset, IRectangle layout, double radius, boolean shadowDrawingEnabled, IRenderContext context){
       // The fast path needs every drawing input and the size to be unchanged. Position is left
       // out of the check because a move only shifts the group.
       if(Objects.equals(color, this.color) && this.radius == radius && this.inset == inset && shadowDrawingEnabled == this.shadowDrawingEnabled && getSize().getWidth() == layout.getWidth() && getSize().getHeight() == layout.getHeight()){
         //just update layout
         setLayoutX(layout.getX());
         setLayoutY(layout.getY());
         return this;
       }
       
       // The values are stored before drawing, so the next refresh compares against what is now
       // rendered.
       this.color = color;
       this.radius = radius;
       this.shadowDrawingEnabled = shadowDrawingEnabled;
       this.inset = inset;
        
       // The stored size is what the next refresh compares with the layout's width and height.
       setSize(layout.toSizeD());
       
       //remove old shapes
       getChildren().clear();
       
       // Shapes are built at the origin, and the group translation below places them at the node's
       // position.
       createShapes(layout, color, inset, radius, shadowDrawingEnabled, context);
      
       
       //set the layout position
       setLayoutX(layout.getX());
       setLayoutY(layout.getY());
       return this;
     }
     private void createShapes(IRectangle layout, Color color, double inset, double radius, boolean shadowDrawingEnabled, IRenderContext context){
       double x = 0;
       double y = 0;
       double w = layout.getWidth();
       double h = layout.getHeight();
       
       // A proportional gradient running from the top (0,0) to the bottom (0,1) of the shape's own
       // bounds. The two stops at 0.5 make a hard edge at mid-height: the upper half runs between
       // two mixes of white and the color, and the lower half is the plain color.
       LinearGradient gradient = new LinearGradient(0, 0, 0, 1, true,CycleMethod.NO_CYCLE,
       new Stop(0, ImageSupport.mix(Color.WHITE, color, 0.75)),
       new Stop(0.5, ImageSupport.mix(Color.WHITE, color, 0.20000000298023224)),
       new Stop(0.5, color),
       new Stop(1, color)
       );
       
       // Both outline rectangles are inset equally on every side. For example, width 100, height
       // 40 and inset 3 give 94 by 34 placed at (3, 3), while the gradient rectangle fills the
       // full 100 by 40.
       RectD outerRect = new RectD(x+inset, y+inset, w-(2*inset), h-(2*inset));
       RectD innerRect = new RectD(x+inset, y+inset, w-(2*inset), h-(2*inset));
       RectD gradientRect = new RectD(x, y, w-(2*0), h-(2*0));
       
       Pen colorPen = new Pen(color);
       colorPen.setThickness(1);
       colorPen.setStrokeType(StrokeType.CENTERED);
       // The 2-wide centered highlight stroke lies under the 1-wide color stroke on a rectangle of
       // the same size, which leaves half a unit of highlight visible on each side of the colored
       // line.
       Pen highlightPen = new Pen(ImageSupport.mix(Color.WHITE, color, 0.85));
       highlightPen.setThickness(2);
       highlightPen.setStrokeType(StrokeType.CENTERED);
       
       if(shadowDrawingEnabled){
         // The factory is created once, with the first visual that needs it, and reused for every
         // later shadow.
         if(shadowFactory == null){
           shadowFactory = new ShinyPlateGlossFactory(this);
         }
         // The radius must be set before creating or updating, because the factory is shared and
         // the previous caller may have used another radius.
         shadowFactory.setRadius(radius);
         if(shadowVisual == null){
           shadowVisual = shadowFactory.createVisual(context, this);
           // A freshly created shadow gets an immediate update only when the AbstractTemplateStyle
           // flag is set.
           if(AbstractTemplateStyle.refreshNewShadows){
             shadowVisual = shadowFactory.updateVisual(context, shadowVisual, this);
           }
         }
         else{
           shadowVisual = shadowFactory.updateVisual(context, shadowVisual, this);
         }
         // Added first, so it is painted behind the body.
         getChildren().add(shadowVisual);
       }
       
       Rectangle bottomRoundRect = new Rectangle();
       bottomRoundRect.setWidth(outerRect.getWidth());
       bottomRoundRect.setHeight(outerRect.getHeight());
       highlightPen.styleShape(bottomRoundRect);
       // JavaFX arc sizes are diameters, so twice the radius gives corners with the style's
       // radius.
       bottomRoundRect.setArcWidth(2*radius);
       bottomRoundRect.setArcHeight(2*radius);
       //outline only
       bottomRoundRect.setFill(null);
       bottomRoundRect.setLayoutX(inset);
       bottomRoundRect.setLayoutY(inset);
       
       Rectangle topRoundRect = new Rectangle();
       topRoundRect.setWidth(innerRect.getWidth());
       topRoundRect.setHeight(innerRect.getHeight());
       colorPen.styleShape(topRoundRect);
       topRoundRect.setArcWidth(2*radius);
       topRoundRect.setArcHeight(2*radius);
       //outline only
       topRoundRect.setFill(null);
       topRoundRect.setLayoutX(inset);
       topRoundRect.setLayoutY(inset);
       
       // The gradient-filled body spans the whole layout with no stroke, so the outlines drawn
       // over it form the only border.
       Rectangle backgroundRoundRect = new Rectangle();
       backgroundRoundRect.setWidth(gradientRect.getWidth());
       backgroundRoundRect.setHeight(gradientRect.getHeight());
       backgroundRoundRect.setFill(gradient);
       backgroundRoundRect.setStroke(null);
       backgroundRoundRect.setArcWidth(2*radius);
       backgroundRoundRect.setArcHeight(2*radius);
       backgroundRoundRect.setLayoutX(0);
       backgroundRoundRect.setLayoutY(0);
       
       // Child order sets the painting order: the body first, then the wide highlight, then the
       // thin color outline on top.
       getChildren().addAll(backgroundRoundRect,bottomRoundRect,topRoundRect);
     }
   }
}
