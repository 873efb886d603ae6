package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.VisualGroup;

import javafx.scene.shape.Line;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

/**
 * Abstract base class for displays that visualize the result of snapping.
 */
abstract class SnapIndicatorBase extends VisualGroup {
    private Pen pen;

    /**
     * This helper method updates the values of the set up objects
     * (e.g. the length of the children to change if the zoom level changes).
     * This method must be implemented in subclasses.
     * @param context The context
     * @param result The current snap result
     */

    public abstract void updateValues(IRenderContext context, SnapResult result);


    /**
     * Transforms the world coordinates (x, y) to view coordinates.
     * @param context The context
     * @param x The world x coordinate
     * @param y The world y coordinate
     * @return the transformed view coordinates
     */
    final PointD toViewPoint(IRenderContext context, double x, double y) {
        return context.toViewCoordinates(new PointD(x, y));
    }

    /**
     * Gets the pen to use for all visuals of this instance.
     * If <code>null</code> (the default value), the value of the
     * <code>IRenderContext.CanvasControl.Properties</code> entry
     * <seealso cref="SnapLine.SNAP_LINE_PEN_KEY"/> is used.
     */
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final Pen getPen() {
        return pen;
    }

    /**
     * Sets the pen to use for all visuals of this instance.
     * If <code>null</code> (the default value), the value of the
     * <code>IRenderContext.CanvasControl.Properties</code> entry
     * <seealso cref="SnapLine.SNAP_LINE_PEN_KEY"/> is used.
     */
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final void setPen(Pen value) {
        pen = value;
    }

    /**
     * Determines which pen to use for the creation of the visuals.
     * If <seealso cref="SnapIndicatorBase.getPen()"/> is <code>null</code>, the value of the
     * <code>IRenderContext.CanvasControl.Properties</code> entry with key
     * <seealso cref="SnapLine.SNAP_LINE_PEN_KEY"/> is used.
     *
     * @return a <seealso cref="Pen"/> used for the creation
     * of visuals or <code>null</code> if no <seealso cref="Pen"/> is configured at all
     */
    public Pen resolvePen(IRenderContext context) {
        Pen pen;
        // A pen set on the instance takes priority over the canvas-wide one.
        pen = this.getPen();
        if (pen != null) {
            return pen;
        }

        Object penObject = context.getCanvasControl().getProperties().get(SnapLine.SNAP_LINE_PEN_KEY);
        // An entry of any other type is treated the same as a missing one.
        return penObject instanceof Pen? (Pen)penObject : null;
    }

    /**
     * Creates a line.
     * @param pen the pen to use for drawing
     * @param start the starting point
     * @param end the end point
     * @return the line or <code>null</code> if no pen is available
     */
    public static Line createLine(Pen pen, PointD start, PointD end) {
        // Without a pen, nothing is drawn and callers get null.
        if (pen != null) {
            Line lineShape = new Line(start.getX(), start.getY(), end.getX(), end.getY());
            pen.styleShape(lineShape);
            return lineShape;
        }
        return null;
    }
    /**
     * Creates a cross of the two diagonals.
     * @param pen the pen to use for drawing
     * @param center the center of the cross
     * @param length the length of the lines
     * @return the path or <code>null</code> if no pen is available
     */
    public static Path createCross(Pen pen, PointD center, double length) {
        if (pen != null) {
            // Each diagonal runs half the length from the center along both axes. Example: length
            // 10 gives corners at plus and minus 5 in x and y.
            double len2 = 0.5d * length;
            Path crossLine0 = new Path();
            crossLine0.getElements().add(new MoveTo(center.getX() - len2,center.getY() - len2));
            crossLine0.getElements().add(new LineTo(center.getX() + len2,center.getY() + len2));
            crossLine0.getElements().add(new MoveTo(center.getX() + len2,center.getY() - len2));
            crossLine0.getElements().add(new LineTo(center.getX() - len2,center.getY() + len2));
            pen.styleShape(crossLine0);
            return crossLine0;
        }
        return null;
    }


    /**
     * Creates a plus of a horizontal and a vertical line.
     * @param pen the pen to use for drawing
     * @param center the center of the plus
     * @param length the length of the lines
     * @return the path or <code>null</code> if no pen is available
     */
    public static Path createPlus(Pen pen, PointD center, double length) {
        if (pen != null) {
            // Both arms extend half the length on each side of the center. Example: length 20
            // spans from center - 10 to center + 10.
            double len2 = 0.5d * length;
            Path crossLine0 = new Path();
            crossLine0.getElements().add(new MoveTo(center.getX()-len2,center.getY()));
            crossLine0.getElements().add(new LineTo(center.getX()+len2,center.getY()));
            crossLine0.getElements().add(new MoveTo(center.getX(),center.getY()-len2));
            crossLine0.getElements().add(new LineTo(center.getX(),center.getY()+len2));
            pen.styleShape(crossLine0);
            return crossLine0;
        }
        return null;
    }

    /**
     * Creates a vertical guide if both points share the x coordinate, else a horizontal one.
     */
    public static Path createGuide(PointD start, PointD end, Pen pen, double guideLength){
        // Exactly equal x values give a vertical guide. Any other pair is drawn horizontally at
        // start.y, even when the y values differ.
        if (start.x == end.x)
            return createVerticalArrow(start.y,start.x, end.y, pen, guideLength);
        else return createHorizontalArrow(start.x,start.y, end.x, pen, guideLength);
    }

    private static Path createHorizontalArrow(double x0, double y0, double x1, Pen pen, double guideLength){
      Path result;
      // c is half the guide length. It sets the end bar half-height and the arrowhead size.
      // Example: guideLength 10 gives 10-long end bars and arrow arms reaching 5 back along the
      // line.
      double c = guideLength/2.0;
      result = new Path();
      result.getElements().add(new MoveTo(x0, y0 - c));
      result.getElements().add(new LineTo(x0, y0 + c));
      //arrow at left
      result.getElements().add(new MoveTo(x0, y0));
      result.getElements().add(new LineTo(x0 + c, y0 - c));
      result.getElements().add(new MoveTo(x0, y0));
      result.getElements().add(new LineTo(x0 + c, y0 + c));
      //line
      result.getElements().add(new MoveTo(x0, y0));
      result.getElements().add(new LineTo(x1, y0));
      //arrow at right
      result.getElements().add(new LineTo(x1-c, y0-c));
      result.getElements().add(new MoveTo(x1, y0));
      result.getElements().add(new LineTo(x1-c, y0+c));
      //guide line
      result.getElements().add(new MoveTo(x1, y0-c));
      result.getElements().add(new LineTo(x1, y0 + c));
      // The pen is required; unlike createLine, there is no null check here.
      pen.styleShape(result);
      return result;
    }


    private static Path createVerticalArrow(double y0, double x0, double y1, Pen pen, double guideLength){
        Path result;
        // Same layout as the horizontal arrow, turned by ninety degrees, with end bars c to either
        // side of x0.
        double c = guideLength/2.0;
        result = new Path();
        result.getElements().add(new MoveTo(x0-c, y0));
        result.getElements().add(new LineTo(x0+c, y0));
        //arrow at top
        result.getElements().add(new MoveTo(x0, y0));
        result.getElements().add(new LineTo(x0 - c, y0 + c));
        result.getElements().add(new MoveTo(x0, y0));
        result.getElements().add(new LineTo(x0 + c, y0 + c));
        //line
        result.getElements().add(new MoveTo(x0, y0));
        result.getElements().add(new LineTo(x0, y1));
        //arrow at bottom
        result.getElements().add(new LineTo(x0-c, y1-c));
        result.getElements().add(new MoveTo(x0, y1));
        result.getElements().add(new LineTo(x0+c, y1-c));
        //guide line
        result.getElements().add(new MoveTo(x0-c, y1));
        result.getElements().add(new LineTo(x0+c, y1));
        pen.styleShape(result);
        return result;
    }

    /**
     * The length of the lines to draw.
     */
    public final double getLength() {
        return length;
    }

    /**
     * The length of the lines to draw.
     */
    public final void setLength(double value) {
        length = value;
    }

    /**
     * Backing field for property Length.
     */
    private double length = 10;

    /**
     * Gets the style class to set on the created visuals.
     * <p>
     * Default is "snap-result".
     * </p>
     */
    public String getIndicatorStyleClass() {
        return styleClass;
    }

    /**
     * Sets the style class to set on the created visuals.
     */
    public void setIndicatorStyleClass(String value) {
        styleClass = value;
    }

    /**
     * Gets the style class to set on the created visuals; the same as
     * <seealso cref="SnapIndicatorBase.getIndicatorStyleClass()"/>.
     */
    public String getStyleClassName() {
        return getIndicatorStyleClass();
    }

    /**
     * Backing field for property StyleClass.
     */
    private String styleClass = "snap-result";
}
