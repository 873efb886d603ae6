/*
 * Builds the built-in edge arrows. create maps each ArrowType to a TemplatedArrow that loads a
 * path template from GraphResources and fixes its length, bounding box and offset. The arrow is
 * placed by rotating and scaling that path along the edge direction at the anchor point. The
 * public constants are shared instances made once with the black pen and black fill. Callers first
 * pass anchor and direction through getVisualCreator or getBoundsProvider, which store them on the
 * arrow, and then call createVisual or getBounds.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.util.annotation.TypeConverter;
import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.yfiles.geometry.Matrix2D;
import com.syvoto.yfiles.geometry.MatrixOrder;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.SingletonSerialization;
import com.syvoto.yfiles.i18n.GraphResources;
import com.syvoto.yfiles.markup.ui.ArrowExtension;
import com.syvoto.yfiles.markup.ui.GenericConverter;
import com.syvoto.yfiles.markup.ui.IMarkupExtensionFactory;
import com.syvoto.yfiles.support.DataTemplate;
import com.syvoto.yfiles.system.FreezableExtensions;
import com.syvoto.yfiles.system.Pen;
import com.syvoto.yfiles.system.ResourceKey;

/**
 * Default implementation of {@link com.syvoto.yfiles.drawing.IArrow} which knows how
 * to create visuals for builtin {@link ArrowType arrow types}.
 */
@Obfuscation(stripAfterObfuscation=false, exclude=true, applyToMembers=false)
public abstract class DefaultArrow
    implements IArrow
{
  /**
   * Stored as given; the constructor does not multiply it by scale.
   */
  protected final double cropLength;

  /**
   * Fixed per arrow type by create, e.g. 5 for TRIANGLE and 10 for DIAMOND, and also stored
   * unscaled.
   */
  protected final double length;

  /**
   * Factor applied to the template geometry in TemplatedArrow; always greater than zero once
   * construction succeeds.
   */
  protected final double scale;

  /**
   * Creates a new instance with the given parameters.
   * @param length The length to use.
   * @param cropLength The crop length to use.
   * @param scale The scale to use
   */
  protected DefaultArrow(double length, double cropLength, double scale)
  {
    // A zero scale would collapse the arrow and a negative one would mirror it, so both are
    // rejected with IllegalArgumentException before any field is set.
    if(scale <= 0)
      throw com.syvoto.util.ExceptionHelper.createIllegalArgumentException("scale", "The scale must be positive.");
    this.cropLength = cropLength;
    this.length = length;
    this.scale = scale;
  }

  /**
   * Gets the crop length of the edge.
   * @return The crop length of the edge.
   */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public double getCropLength()
  {
    return this.cropLength;
  }

  /**
   * Gets the IVisualCreator that is responsible for creating the arrow visual for
   * the provided edge.
   * @param edge The edge where the <see cref="T:com.syvoto.yfiles.drawing.IArrow">IArrow</see> will be placed.
   * @param atSource
   * 			If this value is <b>true</b> the <see cref="T:com.syvoto.yfiles.drawing.IArrow">IArrow</see> will be placed at the source of the edge,
   * 			if the value is <b>false</b> at the target.
   * @param anchor The anchor location where this IArrow should be placed.
   * @param direction The direction where the edge leaves its endNode.
   * @return A <see cref="T:com.syvoto.yfiles.drawing.IVisualCreator">IVisualCreator</see> that is responsible to generate the IArrow visual.
   */
  public abstract IVisualCreator getVisualCreator(com.syvoto.yfiles.graph.IEdge edge, boolean atSource, com.syvoto.yfiles.geometry.PointD anchor, com.syvoto.yfiles.geometry.PointD direction);

  /**
   * Gets a <see cref="T:com.syvoto.yfiles.drawing.IBoundsProvider">IBoundsProvider</see> instance that is responsible for
   * providing the bounds of this IArrow.
   * @param edge The edge where the <see cref="T:com.syvoto.yfiles.drawing.IArrow">IArrow</see> will be placed.
   * @param atSource
   * 			If this value is <b>true</b> the <see cref="T:com.syvoto.yfiles.drawing.IArrow">IArrow</see> will be placed at the source of the edge,
   * 			if the value is <b>false</b> at the target.
   * @param anchor The anchor location where this IArrow should be placed.
   * @param direction The direction where the edge leaves its endNode.
   * @return  A <see cref="T:com.syvoto.yfiles.drawing.IBoundsProvider">IBoundsProvider</see> instance that is responsible for
   * 			providing the bounds of this IArrow.
   */
  public abstract IBoundsProvider getBoundsProvider(com.syvoto.yfiles.graph.IEdge edge, boolean atSource, com.syvoto.yfiles.geometry.PointD anchor, com.syvoto.yfiles.geometry.PointD direction);

  /**
   * Gets the length of the arrow.
   * @return The length of the arrow.
   */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final double getLength()
  {
    return this.length;
  }

  /**
   * The default arrow type.
   */
  @GraphML(name = "Default")
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public static final DefaultArrow DEFAULT = create(ArrowType.DEFAULT);
  /**
   * The short arrow type.
   */
  @GraphML(name = "Short")
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public static final IArrow SHORT = create(ArrowType.SHORT);
  /**
   * The cross arrow type.
   */
  @GraphML(name = "Cross")
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public static final IArrow CROSS = create(ArrowType.CROSS);
  /**
   * The simple arrow type.
   */
  @GraphML(name = "Simple")
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public static final IArrow SIMPLE = create(ArrowType.SIMPLE);
  /**
   * The circle arrow type.
   */
  @GraphML(name = "Circle")
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public static final IArrow CIRCLE = create(ArrowType.CIRCLE);
  /**
   * The none arrow type.
   */
  @GraphML(name = "None")
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public static final IArrow NONE = new NoneDefaultArrow(0.0, 0.0);
  /**
   * The diamond arrow type.
   */
  @GraphML(name = "Diamond")
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public static final IArrow DIAMOND = create(ArrowType.DIAMOND);
  /**
   * The triangle arrow type.
   */
  @GraphML(name = "Triangle")
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public static final IArrow TRIANGLE = create(ArrowType.TRIANGLE);

  /**
   * Gets an arrow of the given {@link com.syvoto.yfiles.drawing.ArrowType type} with the given {@link com.syvoto.yfiles.system.Pen outline pen} and {@link javafx.scene.paint.Color fill color}.
   * @param type The type or the created arrow.
   * @param outlinePen The outline pen for the arrow. (uses defaults if omitted)
   * @param fillColor The fill color for the arrow.  (uses defaults if omitted)
   * @param cropLength The crop length for the arrow.  (uses defaults if omitted)
   * @param scale The scale factor to use
   * @return The created arrow.
   */
  public static final DefaultArrow create(ArrowType type, Pen outlinePen, javafx.scene.paint.Paint fillColor, double cropLength, double scale)
  {
    // NONE is answered here before the switch, with zero length and the crop length as given. A
    // null type passes this test and then makes the switch throw NullPointerException.
    if(ArrowType.NONE.equals(type))
    {
      return new NoneDefaultArrow(0d, cropLength);
    }

    // Each branch looks up its template under its own resource key, leaving it null when the
    // resource is not a DataTemplate. It then passes a type-specific length, offset and box in
    // template units.
    switch(type)
    {
    case SIMPLE:
    {
      Object template = GraphResources.getResources().get(new ResourceKey("ArrowType.Simple"));
      // SIMPLE gets a null fill, so its path has only the outline; its length is 0 and its 10 by
      // 10 box spans y -5 to 5 around the edge axis.
      return new TemplatedArrow(outlinePen, null, cropLength, scale, template instanceof DataTemplate ? (DataTemplate) template : null, 0,
          PointD.getOrigin(), new RectD(0, -5, 10, 10), type);
    }
    case SHORT:
    {
      Object template = GraphResources.getResources().get(new ResourceKey("ArrowType.Short"));
      // SHORT keeps the 10 high box but is only 5 long, with length 3.
      return new TemplatedArrow(outlinePen, fillColor, cropLength, scale, template instanceof DataTemplate ? (DataTemplate) template : null, 3,
          PointD.getOrigin(), new RectD(0, -5, 5, 10), type);
    }
    case DIAMOND:
    {
      Object template = GraphResources.getResources().get(new ResourceKey("ArrowType.Diamond"));
      // DIAMOND is 10 long and 6 high, spanning y -3 to 3, and has the largest length, 10.
      return new TemplatedArrow(outlinePen, fillColor, cropLength, scale, template instanceof DataTemplate ? (DataTemplate) template : null, 10,
          PointD.getOrigin(), new RectD(0, -3, 10, 6), type);
    }
    case NONE:
      return new NoneDefaultArrow(0.0, cropLength * scale);
    case CIRCLE:
    {
      Object template = GraphResources.getResources().get(new ResourceKey("ArrowType.Circle"));
      // CIRCLE's box starts at y 0, so the offset (0, -3) shifts the 6 by 6 circle to span y -3 to
      // 3 around the edge axis before rotation.
      return new TemplatedArrow(outlinePen, fillColor, cropLength, scale, template instanceof DataTemplate ? (DataTemplate) template : null, 3, new PointD(
          0.0, -3), new RectD(0, 0, 6, 6), type);
    }
    case CROSS:
    {
      Object template = GraphResources.getResources().get(new ResourceKey("ArrowType.Cross"));
      // CROSS, like SIMPLE, is unfilled and has length 0.
      return new TemplatedArrow(outlinePen, null, cropLength, scale, template instanceof DataTemplate ? (DataTemplate) template : null, 0,
          PointD.getOrigin(), new RectD(0, -5, 10, 10), type);
    }
    case TRIANGLE:
    {
      Object template = GraphResources.getResources().get(new ResourceKey("ArrowType.Triangle"));
      return new TemplatedArrow(outlinePen, fillColor, cropLength, scale, template instanceof DataTemplate ? (DataTemplate) template : null, 5,
          PointD.getOrigin(), new RectD(0, -5, 10, 10), type);
    }
    // Reached by ArrowType.DEFAULT and any type without its own case; it uses the same length 5
    // and box as TRIANGLE, but the default template.
    default:
    {
      Object template = GraphResources.getResources().get(new ResourceKey("ArrowType.Default"));
      return new TemplatedArrow(outlinePen, fillColor, cropLength, scale, template instanceof DataTemplate ? (DataTemplate) template : null, 5,
          PointD.getOrigin(), new RectD(0, -5, 10, 10), type);
    }
    }
  }

  public static final DefaultArrow create(ArrowType type, javafx.scene.paint.Color color, double scale)
  {
    // The same color serves as outline and fill. The pen is one unit wide and frozen, and the crop
    // length is 0.
    javafx.scene.paint.Color pen_color = color;
    FreezableExtensions.freeze(pen_color);
    Pen pen = new Pen(pen_color, 1);
    pen.freeze();
    return create(type, pen, pen_color, 0, scale);
  }

  public static final DefaultArrow create(ArrowType type, javafx.scene.paint.Color color)
  {
    javafx.scene.paint.Color pen_color = color;
    FreezableExtensions.freeze(pen_color);
    Pen pen = new Pen(pen_color, 1);
    pen.freeze();
    // Same as the three-argument overload with scale 1.
    return create(type, pen, pen_color, 0, 1);
  }

  /**
   * Gets a black arrow of the given Type.
   * @param type The Type of the created Arrow.
   * @return A black arrow of the given Type.
   */
  public static final DefaultArrow create(ArrowType type)
  {
    // Uses the shared black pen and black fill, with crop length 0, and scale 1 through the
    // four-argument overload.
    return create(type, Pens.getBlack(), javafx.scene.paint.Color.BLACK, 0);
  }
  
  public static final DefaultArrow create(ArrowType type, Pen outlinePen, javafx.scene.paint.Paint fillColor, double cropLength) {
    // Scale 1 leaves the template geometry at its natural size.
    return create(type, outlinePen, fillColor, cropLength, 1d);
  }

  /**
   * Internal implementation of IArrow that supports templated arrows
   */
  @SingletonSerialization(DefaultArrow.class)
  @TypeConverter(GenericConverter.class)
  static final class TemplatedArrow
      extends DefaultArrow
      implements IVisualCreator, IBoundsProvider, IMarkupExtensionFactory
  {
    /**
     * Null for SIMPLE and CROSS; createVisual passes it to setFill as is.
     */
    private final javafx.scene.paint.Paint paint;
    private final Pen pen;
    private final DataTemplate template;
    /**
     * Applied in template coordinates before rotation; the origin means no shift.
     */
    private final PointD offset;
    /**
     * Box in template space, transformed the same way as the path to give getBounds.
     */
    private final RectD bounds;
    /**
     * Written by getVisualCreator and getBoundsProvider and read by createTransform, so a shared
     * instance such as a static constant holds whatever the last call stored.
     */
    private PointD anchor = new PointD();
    private PointD direction = new PointD();
    /**
     * Kept for createMarkupExtension, which exports the type instead of the geometry.
     */
    private final ArrowType arrowType;

    public TemplatedArrow(Pen pen, javafx.scene.paint.Paint color, double cropLength, double scale, DataTemplate template, int length, PointD offset, RectD bounds, ArrowType type)
    {
      // The int length widens to double here.
      super(length,cropLength, scale);
      this.arrowType = type;
      this.pen = pen;
      this.bounds = bounds.clone();
      this.offset = offset.clone();
      this.paint = color;
      this.template = template;
    }

    /**
     * Stores the anchor and direction and returns this.
     * @param atSource
     * 			If this value is <b>true</b> the <see cref="T:com.syvoto.yfiles.drawing.IArrow">IArrow</see> will be placed at the source of the edge,
     * 			if the value is <b>false</b> at the target.
     * @param anchor The anchor location where this IArrow should be placed.
     * @param direction The direction where the edge leaves its endNode.
     * @return this
     */
    public IVisualCreator getVisualCreator(com.syvoto.yfiles.graph.IEdge edge, boolean atSource, com.syvoto.yfiles.geometry.PointD anchor, com.syvoto.yfiles.geometry.PointD direction)
    {
      // createVisual uses whatever was stored last, so it must run after the matching call for
      // this edge and before the next edge's call.
      this.anchor = anchor;
      this.direction =  direction;
      return this;
    }

    /**
     * Stores the anchor and direction and returns this.
     * @param edge The edge where the <see cref="T:com.syvoto.yfiles.drawing.IArrow">IArrow</see> will be placed.
     * @param atSource
     * 			If this value is <b>true</b> the <see cref="T:com.syvoto.yfiles.drawing.IArrow">IArrow</see> will be placed at the source of the edge,
     * 			if the value is <b>false</b> at the target.
     * @param anchor The anchor location where this IArrow should be placed.
     * @param direction The direction where the edge leaves its endNode.
     * @return this
     */
    public IBoundsProvider getBoundsProvider(com.syvoto.yfiles.graph.IEdge edge, boolean atSource, com.syvoto.yfiles.geometry.PointD anchor, com.syvoto.yfiles.geometry.PointD direction)
    {
      // Shares the stored state with getVisualCreator; getBounds reads it.
      this.anchor = anchor;
      this.direction = direction;
      return this;
    }

    /**
     * Creates a path that represents the arrow.
     * @param context The context for which the visualisation is requested.
     * @return A new visualization of the arrow
     */
    public final javafx.scene.Node createVisual(IRenderContext context)
    {
	    // A new Path is built from the template on every call; the cast requires the template to
	    // produce a javafx Path.
	    javafx.scene.shape.Path path = (javafx.scene.shape.Path)this.template.createInstance();
	    // Maps template coordinates onto the edge: turned to face back along the direction,
	    // scaled, and moved to the anchor.
	    path.getTransforms().add(createTransform().toTransform());
	    path.setFill(this.paint);
	    // Only the pen's paint is used here; other pen settings are not applied to the path.
	    path.setStroke(this.pen.getPaint());
	    return path;
    }

    private final Matrix2D createTransform()
    {
      // Example: direction (1, 0), scale 1 and anchor (10, 20) give the entries (-1, 0, 0, -1, 10,
      // 20), a half turn about the origin followed by a move to the anchor.
      double scale = this.scale;
      if(PointD.equals(offset, PointD.getOrigin()))
      {
        return new Matrix2D(scale*-direction.x, scale*direction.y, -scale*direction.y, scale*-direction.x, anchor.x, anchor.y);
      }
      else
      {
        // Builds the same matrix as the first branch, then prepends the offset so the shift acts
        // in template coordinates before the turn and scale.
        Matrix2D trans = new Matrix2D(scale*-direction.x, scale*direction.y, scale*-direction.y, scale*-direction.x, anchor.x, anchor.y);
        trans.translate(offset, MatrixOrder.PREPEND);
        return trans;
      }
    }

    /**
     * Updates the visualization of the arrow by creating a new one.
     * @param  context The context for which the visualisation is updated.
     * @param oldVisual
     * 				The visualization previously created by {@link #createVisual createVisual}.
     * @return The visual that will be used to render the arrow from now on.
     */
    public final javafx.scene.Node updateVisual(IRenderContext context, javafx.scene.Node oldVisual)
    {
      // The old visual is ignored, and every update returns a new path.
      return createVisual(context);
    }

    /**
     * Calculates the bounds of this arrow
     * @param context The context for which the bounds query is performed
     * @return Returns the bounds
     */
    public final com.syvoto.yfiles.geometry.RectD getBounds(com.syvoto.yfiles.canvas.ICanvasContext context)
    {
      // With the example above, the default box (0, -5, 10, 10) maps to x 0 to 10 and y 15 to 25.
      return this.bounds.getTransformed(createTransform());
    }

    /**
     * Returns a {@link com.syvoto.yfiles.markup.ui.ArrowExtension}
     * configured to create this arrow instance
     */
    public final com.syvoto.yfiles.system.MarkupExtension createMarkupExtension(ITypeDescriptorContext context)
    {
      // The fixed length, offset and box are not exported, since create derives them from
      // arrowType alone.
      return new ArrowExtension(arrowType, pen, paint, scale, cropLength);
    }

  }
}
