/*
 * Holds the fill paint of a port together with the renderer that draws it, defaulting to dark gray
 * and a new SimplePortStyleRenderer. Installing the style casts the renderer to an installer for
 * ports, so a renderer passed to the two-argument constructor must also implement
 * IModelItemInstaller. Cloning is shallow, so clones share the renderer.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.model.IInstallerContext;
import com.syvoto.yfiles.model.IModelItemInstaller;

import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

@Obfuscation(stripAfterObfuscation=false, exclude=true, applyToMembers=true)
public  class SimplePortStyle  implements ISimplePortStyle, Cloneable 
{
  /**
   * Final, so no setter can change the renderer; each style built through the shorter constructors
   * gets its own instance.
   */
  private final IPortStyleRenderer renderer;
  private Paint paint;

  /**
   * Creates a new instance of {@link com.syvoto.yfiles.drawing.SimplePortStyle}, using <code>Color.DARKGRAY</code>.
   */
  public SimplePortStyle() {
    this(Color.DARKGRAY);
  }

  /**
   * Creates a new instance of {@link com.syvoto.yfiles.drawing.SimplePortStyle}.
   * @param paint The color which will be used to paint the port
   */
  public SimplePortStyle(Paint paint) {
    this(paint, new SimplePortStyleRenderer());
  }

  public SimplePortStyle(Paint paint, IPortStyleRenderer renderer) {
    this.paint = paint;
    this.renderer = renderer;
  }

  /**
   * Gets the style rendering implementation.
   */
  @Override
public final IPortStyleRenderer getRenderer() {
    return this.renderer;
  }

  /**
   * Gets the color which will be used to paint the port.
   */
  @Override
  @GraphML(name="Brush")
  public final Paint getPaint() {
    return this.paint;
  }

  /**
   * Sets the color which will be used to paint the port.
   */
  public final void setPaint(Paint paint) {
    // Null is accepted and reaches the ellipse fill, where JavaFX draws no fill; the renderer
    // picks up the new paint at its next create or update.
    this.paint = paint;
  }

  /**
   * Installs this style implementation on the given {@code port} by delegating to the renderer.
   * @param context The installation context to use.
   */
  @Override
  public void install(IInstallerContext context, IPort port) {
    ((IModelItemInstaller<IPort>)this.renderer).install(context, port);
  }

  /**
   * Creates a clone of this visualization.
   */
  @Override
public SimplePortStyle clone() {
    try {
      return (SimplePortStyle)super.clone();
    } catch (CloneNotSupportedException ex) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }
}
