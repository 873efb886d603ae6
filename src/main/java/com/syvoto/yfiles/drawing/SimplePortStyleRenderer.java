/*
 * Draws a port as a small filled circle of radius portRadius centered on the port location,
 * reading the location and paint from the item and style fields. Hit testing uses the exact circle
 * with the context's hit radius as tolerance. Marquee tests use the circle's bounding square
 * against a rectangle grown by that radius. The reported bounds are one unit larger on every side.
 * Updates reuse an existing Ellipse by moving and refilling it.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.canvas.ICanvasObjectDescriptor;
import com.syvoto.yfiles.geometry.GeomSupport;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.IPort;

import javafx.scene.Node;
import javafx.scene.shape.Ellipse;

public  class SimplePortStyleRenderer extends AbstractStyleRenderer<IPort,IPortStyle,ISimplePortStyle>  implements IPortStyleRenderer 
{
  /**
   * Static and shared by all instances; every piece of geometry below derives from it.
   */
  private static double portRadius = 2;

  /**
   * Creates a new instance of {@link com.syvoto.yfiles.drawing.SimplePortStyleRenderer}.
   */
  public SimplePortStyleRenderer() {
    super(ISimplePortStyle.class);
  }

  /**
   * Returns <code>true</code> if the port is hit by the coordinate.
   */
  @Override
public boolean isHit(PointD p, ICanvasContext context) {
    IPoint location = item.getLocation();
    // The circle is given by its bounding square. Location (10,10) gives the square (8,8) of size
    // 4 by 4, and points within the hit radius of that circle count as hits.
    return GeomSupport.ellipseContains(
        new RectD(location.getX() - portRadius, location.getY() - portRadius, 2*portRadius, 2*portRadius),
        p, context.getHitTestRadius());
  }

  /**
   * Returns <code>true</code> if the box intersects the port.
   */
  @Override
public boolean isInBox(RectD rectangle, ICanvasContext context) {
    IPoint location = item.getLocation();
    // The rectangle is grown by the hit radius, so a marquee that stops just short of a port still
    // selects it.
    return new RectD (location.getX() - portRadius, location.getY() - portRadius, 2*portRadius, 2*portRadius
                ).intersects(rectangle.getEnlarged(context.getHitTestRadius()));
  }

  /**
   * Returns the bounding box.
   */
  @Override
public RectD getBounds(ICanvasContext context) {
    IPoint location = item.getLocation();
    // Location (10,10) gives (7,7) with size 6 by 6, one unit beyond the circle on each side.
    return new RectD(location.getX() - (portRadius + 1), location.getY() - (portRadius + 1), 2*portRadius + 2, 2*portRadius + 2);
  }

  @Override
protected ICanvasObjectDescriptor createStyleDescriptor() {
    return PortStyleDescriptor.INSTANCE;
  }

  /**
   * Nothing to prepare; all values are read directly from item and style while drawing.
   */
  @Override
protected void configure() {
  }

  @Override
public Node createVisual(IRenderContext context) {
    return createEllipse();
  }

  @Override
public Node updateVisual(IRenderContext context, Node oldVisual) {            
    // Old visuals that are not ellipses are returned unchanged rather than replaced.
    final Ellipse ellipse = (oldVisual instanceof Ellipse) ? (Ellipse) oldVisual : null;
    if(ellipse == null) {
      return oldVisual;
    }
    ellipse.setLayoutX(item.getLocation().getX() - portRadius);
    ellipse.setLayoutY(item.getLocation().getY() - portRadius);
    ellipse.setFill(style.getPaint());
    return ellipse;
  }

  private final Node createEllipse() {
    // The center lies at (portRadius, portRadius) locally and the layout offset subtracts
    // portRadius, so the center lands on the port location. Location (10,10) gives layout (8,8).
    Ellipse ellipse = new Ellipse(portRadius, portRadius, portRadius, portRadius);
    ellipse.setLayoutX(item.getLocation().getX() - portRadius);
    ellipse.setLayoutY(item.getLocation().getY() - portRadius);
    ellipse.setFill(style.getPaint());
    return ellipse;
  }
}
