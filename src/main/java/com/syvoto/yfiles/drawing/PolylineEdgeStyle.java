/*
 * Holds the settings for drawing an edge as a polyline through its bends: the pen and a smoothing
 * factor. Drawing is delegated to a PolylineEdgeStyleRenderer, which every constructor hands to
 * the superclass. Installing an edge casts the style's renderer back to that type and passes the
 * edge on to it.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graphml.FrameworkDefaultValueConverterHolder;
import com.syvoto.yfiles.model.IInstallerContext;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.system.Pen;

/**
 * Renders potentially bent edges with a {@link #getPen() pen} as colored lines. Each bend
 * is joined by a straight line segment.
 *
 * @see IArrow
 * @see AbstractEdgeStyle#setSourceArrow(IArrow)
 * @see AbstractEdgeStyle#setTargetArrow(IArrow)
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public class PolylineEdgeStyle extends AbstractEdgeStyle implements IPolylineEdgeStyle
{
  private Pen pen = Pens.getBlack();

  
  /**
   * Not set by any constructor, so a new style starts at 0.0, which matches the default value
   * declared on its accessors.
   */
  private double smoothing;

  /**
   * Creates a new instance of <code>PolylineEdgeStyle</code>.
   */
  public PolylineEdgeStyle() 
  {
      this(new PolylineEdgeStyleRenderer(), Pens.getBlack());
  }

  /**
   * Creates a new instance of <code>PolylineEdgeStyle</code>.
   * @param p the pen used to render the edge
   * @see #setPen(Pen)
   */
  public PolylineEdgeStyle(Pen p) 
  {
      this(new PolylineEdgeStyleRenderer(), p);
  }

  /**
   * Creates a new instance of <code>PolylineEdgeStyle</code>.
   * @param r the edge renderer used to visualize the edge   */
  public PolylineEdgeStyle(PolylineEdgeStyleRenderer r) 
  {
     this(r, Pens.getBlack());
  }
  
  
  /**
   * Creates a new instance of <code>PolylineEdgeStyle</code>.
    * @param r the edge renderer used to visualize the edge
   * @param p the pen used to render the edge
   * @see #setPen(Pen)
   */
  public PolylineEdgeStyle(PolylineEdgeStyleRenderer r, Pen p) {
      // super must be the first call, so the renderer is stored before the pen is assigned. The
      // other constructors all chain here, which means every instance carries a
      // PolylineEdgeStyleRenderer.
      super(r);
    // The pen is taken as given without a null check, so a null pen stays null until setPen
    // replaces it.
    pen = p;
  }

  /**
   * The pen used for rendering the edges path.
   * @return the pen used to render the edge
   */
  @Override
  @DefaultValue(stringValue = "System.Drawing.Pens.Black", classValue = FrameworkDefaultValueConverterHolder.class)
  public final Pen getPen() {
    return pen;
  }

  /**
   * Sets the pen used for rendering the edge.
   * @param v the pen used to render the edge
   */
  @DefaultValue(stringValue = "System.Drawing.Pens.Black", classValue = FrameworkDefaultValueConverterHolder.class)
  public final void setPen(Pen v) {
    pen = v;
  }


  /**
   * The smoothing factor.
   * @return the smoothing factor
   */
  @Override
  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final double getSmoothing() {
    return smoothing;
  }

  /**
   * Sets the smoothing factor.
   * The smoothing factor specifies how curved the path through
   * the bend points appears.
   * @see #getSmoothing()
   */
  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final void setSmoothing(double v) {
      smoothing = v;
  }

  /**
   * Narrows the return type of the superclass copy so callers get a PolylineEdgeStyle without
   * casting.
   */
  @Override
  public PolylineEdgeStyle clone() 
  {
    return (PolylineEdgeStyle) super.clone();
  }

  /**
   * Relies on getRenderer() returning a PolylineEdgeStyleRenderer, which the constructors
   * guarantee. A renderer of any other type would make the cast throw ClassCastException. The edge
   * is passed on for the renderer to install.
   */
  @Override
  public void install(IInstallerContext ctx, IEdge edge)
  {
      ((PolylineEdgeStyleRenderer)getRenderer()).install(ctx, edge);
  }
}
