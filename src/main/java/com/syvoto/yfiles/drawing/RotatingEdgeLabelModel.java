/*
 * Places an edge label at a fraction of the edge's path length, turns it to follow the path there,
 * and can shift it sideways by a distance. The model holds the distance, angle and side-rule
 * settings. Each EdgeRatioParameter holds only the ratio. getGeometry hands a rectangle to the
 * parameter's setGeometry, which gets the point and normal from locateOnEdge. locateOnEdge first
 * tries the edge style's path geometry and otherwise walks the straight polyline from the source
 * port through the bends to the target port.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.DoubleReference;
import com.syvoto.util.IListEnumerable;
import com.syvoto.util.ILookup;
import com.syvoto.util.ObjectReference;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.util.annotation.TypeConverter;
import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.yfiles.geometry.IMutableOrientedRectangle;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.AbstractLabelModelParameter;
import com.syvoto.yfiles.graph.DefaultLabelModelParameterFinder;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelModel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.graph.ILabelModelParameterFinder;
import com.syvoto.yfiles.graph.ILabelModelParameterProvider;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.markup.ui.GenericConverter;
import com.syvoto.yfiles.markup.ui.IMarkupExtensionFactory;
import com.syvoto.yfiles.markup.ui.RotatingEdgeLabelModelParameterExtension;
import com.syvoto.yfiles.support.Lookups;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.OrientedRectangleExtensions;

import java.util.ArrayList;

/**
 * This provider implements a simple {@link ILabelModel} whose parameters
 * are based on a ratio on the edge's path.
 * This ratio determines the point on the edge that the label will be placed at (or, to be more
 * exact - the center of each label).
 * The label will also be rotated so that it's aligned with the edge.
 * 
 */
@Obfuscation(stripAfterObfuscation=false, exclude=true, applyToMembers=false)
public class RotatingEdgeLabelModel implements ILabelModel, ILabelModelParameterProvider
{
  /**
   * Offset of the label center along the unit normal of the path; when it is zero, setGeometry
   * skips the offset and the label sits on the path.
   */
  private double distance;
  /**
   * When false, setGeometry negates the distance whenever the normalized normal points toward
   * positive y. For example, on horizontal edges a positive distance then moves the label toward
   * smaller y for both left-to-right and right-to-left edges.
   */
  private boolean distanceRelativeToEdge = true;
  /**
   * Added to the path angle computed from atan2, so it is in radians.
   */
  private double angle;

  public RotatingEdgeLabelModel()
  {
  }

  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final double getDistance()
  {
    return distance;
  }
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final void setDistance(double value)
  {
    distance = value;
  }

  @GraphML(name="EdgeRelativeDistance")
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final boolean isDistanceRelativeToEdge()
  {
    return distanceRelativeToEdge;
  }
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final void setDistanceRelativeToEdge(boolean value)
  {
    distanceRelativeToEdge = value;
  }

  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final double getAngle()
  {
    return angle;
  }
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final void setAngle(double value)
  {
    angle = value;
  }

  /**
   * Only two lookup types are answered; parameter finding goes to the shared default finder, and
   * every other type yields null.
   */
  public final <TLookup> TLookup lookup(Class<TLookup> type)
  {
    if (type == ILabelModelParameterProvider.class) {
      return (TLookup)(Object)this;
    } else if (type == ILabelModelParameterFinder.class) {
      return (TLookup)(Object)DefaultLabelModelParameterFinder.INSTANCE;
    } else {
      return null;
    }
  }


  public ILookup getContext(ILabel label, ILabelModelParameter parameter)
  {
    // returns an empty ILookup instance.
    return Lookups.EMPTY;
  }

  /**
   * Offers eleven candidates at ratios 0.0, 0.1, …, 1.0. Each ratio is computed as i * step rather
   * than by summing, so no rounding error builds up. The candidates are bound to the passed model,
   * which must be a RotatingEdgeLabelModel, so its distance and angle settings apply.
   */
  public Iterable<ILabelModelParameter> getParameters(ILabel label, ILabelModel model)
  {
    final double step = 0.10;
    final RotatingEdgeLabelModel _model = (RotatingEdgeLabelModel)model;
    final ArrayList parameters = new ArrayList();
    for (int i = 0; i <= 10; i++) {
      parameters.add(new RotatingEdgeLabelModel.EdgeRatioParameter(_model, i * step));
    }

    return parameters;
  }

  public final IOrientedRectangle getGeometry(ILabelModelParameter parameter, ILabel label)
  {
    // The placeholder bounds are overwritten by setGeometry. The parameter must be an
    // AbstractLabelModelParameter.
    final OrientedRectangle oriented = OrientedRectangle.create(0, 0, 10, 10);
    ((AbstractLabelModelParameter)parameter).setGeometry(this, label, oriented);

    return oriented;
  }


  public final ILabelModelParameter createDefaultParameter()
  {
    // The default places the label at the middle of the path.
    return createRatio(0.5d);
  }

  /**
   * Creates a ratio parameter that matches a position at the given ratio of the edge's path length.
   * @param ratio The relative position on the edge's path.
   */
  public final ILabelModelParameter createRatio(double ratio)
  {
    return new RotatingEdgeLabelModel.EdgeRatioParameter(this, ratio);
  }

  @TypeConverter(GenericConverter.class)
  private static class EdgeRatioParameter extends AbstractLabelModelParameter<RotatingEdgeLabelModel> implements IMarkupExtensionFactory
  {
    /**
     * Fraction of the path length: 0 is the source end and 1 the target end. It is not clamped, so
     * on the polyline fallback values outside that range extrapolate along the first or last
     * segment.
     */
    private final double ratio;

    public EdgeRatioParameter(RotatingEdgeLabelModel model, double r)
    {
      super(model);
      ratio = r;
    }

    /**
     * Returns true if the given label is an edge label.
     */
    public boolean supports(ILabel label)
    {
      return label.getOwner() instanceof IEdge;
    }

    public EdgeRatioParameter clone()
    {
      // Returning the same instance works because the parameter's only own state is the final
      // ratio.
      return this;
    }

    public void setGeometry(RotatingEdgeLabelModel model, ILabel label, IMutableOrientedRectangle rect)
    {
      final IEdge edge = (IEdge)label.getOwner();

      final DoubleReference normalX = new DoubleReference();
      final DoubleReference normalY = new DoubleReference();
      final DoubleReference pointX = new DoubleReference();
      final DoubleReference pointY = new DoubleReference();

      // A width and height of -1 mark that no geometry could be found.
      if (edge == null || !locateOnEdge(edge, normalX, normalY, pointX, pointY)) {
        rect.setWidth(-1d);
        rect.setHeight(-1d);
        return;
      }
      // Since sin equals nx/|n| and cos equals -ny/|n|, the up vector set below equals the unit
      // normal when the model angle is zero.
      double angle = Math.atan2(normalX.value, -normalY.value);

      angle += model.angle;
      double dist = model.distance;

      if (dist != 0d) {
        // The normal is normalized here so the offset equals the configured distance. A
        // zero-length normal leaves the point unshifted.
        double length = Math.sqrt(normalX.value * normalX.value + normalY.value * normalY.value);
        if (length > 0) {
          normalX.value = normalX.value / length;
          normalY.value = normalY.value / length;
          if (model.distanceRelativeToEdge == false && normalY.value > 0) {
            dist = -dist;
          }
          pointX.value += dist * normalX.value;
          pointY.value += dist * normalY.value;
        }
      }
      rect.setUpVector(Math.sin(angle), -Math.cos(angle));
      // The size comes from the label's preferred size. The center is set after the up vector and
      // size so that it is positioned with the final orientation.
      double width = label.getPreferredSize().width;
      double height = label.getPreferredSize().height;
      rect.setWidth(width);
      rect.setHeight(height);
      OrientedRectangleExtensions.setCenter(rect, new PointD(pointX.value, pointY.value));
    }

    /**
     * Determines the point at the ratio of the edge's path and the normal of the path there.
     * Returns false if no such position could be determined.
     */
    private boolean locateOnEdge(IEdge edge, DoubleReference normalX, DoubleReference normalY, DoubleReference pointX, DoubleReference pointY)
    {
      // A style that supplies path geometry takes precedence, so curved paths are followed. The
      // straight polyline below is used only when that is unavailable or getTangent fails.
      IEdgeStyle edgeStyle = edge.getStyle();
      if (edgeStyle != null) {
        IPathGeometry pathGeometry = edgeStyle.getRenderer().getPathGeometry(edge, edgeStyle);
        ObjectReference point = new ObjectReference();
        ObjectReference tangent = new ObjectReference();
        if (pathGeometry != null && pathGeometry.getTangent(ratio, point, tangent)) {
          // The normal is the tangent turned by 90 degrees, (-ty, tx).
          normalX.value = -((PointD)tangent.value).y;
          normalY.value = ((PointD)tangent.value).x;
          pointX.value = ((PointD)point.value).x;
          pointY.value = ((PointD)point.value).y;
          return true;
        }
      }

      // The first pass sums the lengths of the straight segments between source port, bends and
      // target port.
      double length = 0;
      double tmpLength;

      //calculate the total length of the edge, also calculate important segment points
      IPoint srcLoc = edge.getSourcePort().getLocation();
      double x1 = srcLoc.getX();
      double y1 = srcLoc.getY();
      IPoint tgtLoc = edge.getTargetPort().getLocation();
      double x4 = tgtLoc.getX();
      double y4 = tgtLoc.getY();
      double x2 = x1;
      double y2 = y1;
      IListEnumerable<IBend> bends = edge.getBends();
      for (int i = 0; i < bends.size(); i++) {
        IBend bend = bends.getItem(i);
        double x3 = bend.getLocation().getX();
        double y3 = bend.getLocation().getY();

        tmpLength = x3 - x2;
        double tmpHeight = y3 - y2;
        length += Math.sqrt(tmpLength * tmpLength + tmpHeight * tmpHeight);
        x2 = x3;
        y2 = y3;
      }
      tmpLength = x4 - x2;
      double tmpHeight = y4 - y2;
      length += Math.sqrt(tmpLength * tmpLength + tmpHeight * tmpHeight);

      //now do the positioning
      double distance = ratio * length;

      // An edge of zero length has no direction. Default values are still written, but returning
      // false makes setGeometry mark the rectangle as invalid.
      if (length == 0) {
        normalX.value = 0;
        normalY.value = -1;
        pointX.value = x1;
        pointY.value = y1;
        return false;
      } else {//length != 0

        //now we have length as total length and distance as pos of the label
        double actLen = 0d;
        x2 = x1;
        y2 = y1;
        // walk the segments
        bends = edge.getBends();
        for (int i = 0; i < bends.size(); i++) {
          IBend bend = bends.getItem(i);
          double x3 = bend.getLocation().getX();
          double y3 = bend.getLocation().getY();
          tmpLength = x3 - x2;
          tmpHeight = y3 - y2;
          double l = Math.sqrt(tmpLength * tmpLength + tmpHeight * tmpHeight);
          // Zero-length segments are skipped to avoid dividing by zero. For example, with source
          // (0,0), bend (30,0), target (30,40) and ratio 0.5, the distance is 35. The first
          // segment (length 30) falls short, so the last segment gets f = 5, giving point (30,5)
          // and normal (-40,0).
          if (l > 0.0d && actLen + l >= distance) {//position found
            double f = distance - actLen;
            pointX.value = x2 + f * tmpLength / l;
            pointY.value = y2 + f * tmpHeight / l;

            // This normal is not normalized; its length equals the segment length.
            normalX.value = -tmpHeight;
            normalY.value = tmpLength;
            return true;
          }
          actLen += l;
          x2 = x3;
          y2 = y3;
        }
        // we have not yet found the position - lets try with last segment
        tmpLength = x4 - x2;
        tmpHeight = y4 - y2;
        double l = Math.sqrt(tmpLength * tmpLength + tmpHeight * tmpHeight);
        if (l > 0.0d) {
          double f = distance - actLen;
          pointX.value = x2 + f * tmpLength / l;
          pointY.value = y2 + f * tmpHeight / l;
          normalX.value = -tmpHeight;
          normalY.value = tmpLength;
          return true;
        }
        // Reached only when the final segment has zero length.
        normalX.value = 0;
        normalY.value = -1;
        pointX.value = x1;
        pointY.value = y1;
        return false;
      }
    }

    public final MarkupExtension createMarkupExtension(ITypeDescriptorContext context)
    {
      // Serializes the parameter as a markup extension carrying the ratio and the owning model.
      return new RotatingEdgeLabelModelParameterExtension(ratio, getModel());
    }
  }

}
