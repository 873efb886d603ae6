/*
 * Stores the settings of an edge drawn as a circular arc: the pen, the height, whether the height
 * is absolute or relative to the edge length, and whether a handle for changing the height is
 * offered. Drawing and installation go to the ArcEdgeStyleRenderer passed to the base class. Every
 * constructor ends in the four-argument one, which also turns the height handle on. The setters
 * store values without checks or change events.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graphml.FrameworkDefaultValueConverterHolder;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.model.IInstallerContext;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.system.Pen;

/**
 * An edge style that draws a circular arc from the source port to the target port
 * using an {@link ArcEdgeStyleRenderer}.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public class ArcEdgeStyle extends AbstractEdgeStyle implements IArcEdgeStyle {

  /**
   * Always overwritten by the constructor chain, which assigns the pen argument.
   */
  private Pen pen = Pens.getBlack();
  private double height = 0;
  private boolean ratio = false;
  /**
   * The field starts false, but every constructor sets it true, which matches the declared default
   * of true.
   */
  private boolean heightHandleProviderEnabled;

  /**
   * Initializes a new instance of the {@link ArcEdgeStyle} class.
   *
   */
  public ArcEdgeStyle() {
    // A new renderer, a black pen and a height of zero.
    this(new ArcEdgeStyleRenderer(), Pens.getBlack(), 0);
  }

  /**
   * Initializes a new instance of the {@link ArcEdgeStyle} class.
   * @param renderer The renderer.
   *
   */
  public ArcEdgeStyle(ArcEdgeStyleRenderer renderer) {
    this(renderer, Pens.getBlack(), 0);
  }

  /**
   * Initializes a new instance of the {@link ArcEdgeStyle} class.
   * @param pen The pen.
   * @param height The height.
   *
   */
  public ArcEdgeStyle(Pen pen, double height) {
    this(new ArcEdgeStyleRenderer(), pen, height);
  }

  /**
   * Initializes a new instance of the {@link ArcEdgeStyle} class.
   * @param renderer The custom edge renderer.
   * @param pen The pen used to draw the arc.
   * @param height The initial height.
   *
   */
  public ArcEdgeStyle(ArcEdgeStyleRenderer renderer, Pen pen, double height) {
    super(renderer);
    // Stored as passed; a null pen is not replaced.
    this.pen = pen;
    this.height = height;
    // Runs in the one constructor every other constructor calls, so every new instance starts with
    // the handle enabled.
    setHeightHandleProviderEnabled(true);
  }

  /**
   * Gets the pen that is used by this style.
   */
  @Override
  @DefaultValue(stringValue="System.Drawing.Pens.Black", classValue=FrameworkDefaultValueConverterHolder.class)
  public final Pen getPen() {
    return pen;
  }

  /**
   * Sets the pen that is used by this style.
   */
  @DefaultValue(stringValue="System.Drawing.Pens.Black", classValue=FrameworkDefaultValueConverterHolder.class)
  public final void setPen(Pen value) {
    pen = value;
  }

  /**
   * Gets the actual height of the arc.
   *
   * This is the distance of the center of the edge arc to the arc itself
   *
   */
  @Override
  @DefaultValue(intValue=0, valueType= DefaultValue.ValueType.INT_TYPE)
  public final double getHeight() {
    return height;
  }

  /**
   * Sets the actual height of the arc.
   *
   * This is the distance of the center of the edge arc to the arc itself
   *
   */
  @DefaultValue(intValue=0, valueType= DefaultValue.ValueType.INT_TYPE)
  public final void setHeight(double value) {
    height = value;
  }

  /**
   * Gets whether the {@link ArcEdgeStyle#getHeight() Height} is absolute or relative to the edge length.
   *
   */
  @Override
  @DefaultValue(booleanValue=false, valueType= DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isRatio() {
    return ratio;
  }

  /**
   * Sets whether the {@link ArcEdgeStyle#getHeight() Height} is absolute or relative to the edge length.
   *
   */
  @DefaultValue(booleanValue=false, valueType= DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setRatio(boolean value) {
    ratio = value;
  }

  /**
   * Gets whether a handle is provided that allows the user to change the height of this style.
   */
  @DefaultValue(booleanValue=true, valueType= DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name = "ProvideHeightHandle")
  public final boolean isHeightHandleProviderEnabled() {
    return heightHandleProviderEnabled;
  }

  /**
   * Sets whether a handle is provided that allows the user to change the height of this style.
   */
  @DefaultValue(booleanValue=true, valueType= DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setHeightHandleProviderEnabled(boolean value) {
    heightHandleProviderEnabled = value;
  }

  @Override
  public ArcEdgeStyle clone() {
    // Only narrows the return type; which fields are copied or shared is decided by the base
    // class.
    return (ArcEdgeStyle)super.clone();
  }

  /**
   * The cast holds for renderers passed in through these constructors, which accept only
   * ArcEdgeStyleRenderer; the edge is passed on as a plain model item.
   */
  @Override
  public void install(IInstallerContext context, IEdge edge) {
    ((ArcEdgeStyleRenderer)getRenderer()).install(context, edge);
  }
}
