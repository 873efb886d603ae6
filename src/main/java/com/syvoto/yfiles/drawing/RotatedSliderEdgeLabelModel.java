/*
 * Places an edge label at a segment index and a ratio within that segment of its edge's path, like
 * SliderEdgeLabelModel, but turns the label with the path. With auto rotation the label's up
 * vector is the left normal of the path's tangent at that point, turned further by the angle;
 * without it the angle alone gives the up vector. A nonzero distance moves the label beside the
 * path so that its nearer side keeps that distance from the path; the sign of the distance picks
 * the side. Target-relative positions are stored as negative indices with mirrored ratios.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.ILookup;
import com.syvoto.util.ObjectReference;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.util.annotation.TypeConverter;
import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelModel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.graph.ILabelModelParameterFinder;
import com.syvoto.yfiles.graph.ILabelModelParameterProvider;
import com.syvoto.yfiles.markup.ui.GenericConverter;
import com.syvoto.yfiles.markup.ui.IMarkupExtensionFactory;
import com.syvoto.yfiles.markup.ui.RotatedSliderLabelModelParameterExtension;
import com.syvoto.yfiles.support.Lookups;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.OrientedRectangleExtensions;

import java.util.ArrayList;

/**
 * An edge label model that places labels at a ratio position on a segment of the edge's path and
 * rotates them with the path.
 */
@Obfuscation(applyToMembers = false, stripAfterObfuscation = false, exclude = true)
public class RotatedSliderEdgeLabelModel implements ILabelModel, ILabelModelParameterProvider, ILabelModelParameterFinder {
  /**
   * Immutable parameter that places a label at a segment index and a ratio on an edge's path.
   */
  @TypeConverter(GenericConverter.class)
  static class RotatedSliderParameter implements ILabelModelParameter, IMarkupExtensionFactory, Cloneable {
    private final RotatedSliderEdgeLabelModel model;

    /**
     * The segment index along the edge's path; negative values count from the target end.
     */
    public final int segmentIndex;

    /**
     * The ratio within the segment.
     */
    public final double segmentRatio;

    public RotatedSliderParameter(RotatedSliderEdgeLabelModel model, int segmentIndex, double segmentRatio) {
      this.model = model;
      this.segmentIndex = segmentIndex;
      this.segmentRatio = segmentRatio;
    }

    @Override
    public final ILabelModel getModel() {
      return model;
    }

    @Override
    public final boolean supports(ILabel label) {
      return label.getOwner() instanceof IEdge;
    }

    @Override
    public final RotatedSliderParameter clone() {
      // All fields are final, so the instance itself serves as its clone.
      return this;
    }

    @Override
    public final MarkupExtension createMarkupExtension(ITypeDescriptorContext context) {
      // Undoes the encoding of createParameterFromTarget.
      if (segmentIndex < 0) {
        return new RotatedSliderLabelModelParameterExtension(SliderParameterLocation.FROM_TARGET, -1 - segmentIndex, 1.0 - segmentRatio, model);
      } else {
        return new RotatedSliderLabelModelParameterExtension(SliderParameterLocation.FROM_SOURCE, segmentIndex, segmentRatio, model);
      }
    }
  }

  private double distance;
  private double angle;
  private boolean distanceRelativeToEdge = true;
  private boolean autoRotationEnabled = true;

  public RotatedSliderEdgeLabelModel() {
    this(0, 0, true, true);
  }

  public RotatedSliderEdgeLabelModel(double distance, double angle, boolean distanceRelativeToEdge, boolean autoRotationEnabled) {
    this.distance = distance;
    this.angle = angle;
    this.distanceRelativeToEdge = distanceRelativeToEdge;
    this.autoRotationEnabled = autoRotationEnabled;
  }

  /**
   * Gets the distance between the label and the edge's path.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @DefaultValue(doubleValue = 0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final double getDistance() {
    return distance;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @DefaultValue(doubleValue = 0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final void setDistance(double value) {
    distance = value;
  }

  /**
   * Gets the angle in radians by which labels are turned, relative to the path if auto rotation
   * is enabled.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @DefaultValue(doubleValue = 0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final double getAngle() {
    return angle;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @DefaultValue(doubleValue = 0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final void setAngle(double value) {
    angle = value;
  }

  /**
   * Whether the distance is relative to the edge's direction. If not, a positive distance never
   * moves the label toward larger y.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isDistanceRelativeToEdge() {
    return distanceRelativeToEdge;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setDistanceRelativeToEdge(boolean value) {
    distanceRelativeToEdge = value;
  }

  /**
   * Whether labels are turned with the edge's path.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isAutoRotationEnabled() {
    return autoRotationEnabled;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setAutoRotationEnabled(boolean value) {
    autoRotationEnabled = value;
  }

  /**
   * Returns this instance for {@link ILabelModelParameterProvider} and
   * {@link ILabelModelParameterFinder}, <code>null</code> otherwise.
   */
  @Override
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    if (type == ILabelModelParameterProvider.class || type == ILabelModelParameterFinder.class) {
      return (TLookup)(Object)this;
    }
    return null;
  }

  @Override
  public ILookup getContext(ILabel label, ILabelModelParameter parameter) {
    return Lookups.EMPTY;
  }

  @Override
  public final ILabelModelParameter createDefaultParameter() {
    // The middle of the first segment, counted from the source.
    return new RotatedSliderParameter(this, 0, 0.5);
  }

  /**
   * Creates a parameter at a segment index and a ratio counted from the source end.
   */
  public final ILabelModelParameter createParameterFromSource(int segmentIndex, double segmentRatio) {
    return new RotatedSliderParameter(this, segmentIndex, segmentRatio);
  }

  /**
   * Creates a parameter at a segment index and a ratio counted from the target end, so (0, 0) is
   * the end of the path.
   */
  public final ILabelModelParameter createParameterFromTarget(int segmentIndex, double segmentRatio) {
    return new RotatedSliderParameter(this, -1 - segmentIndex, 1.0 - segmentRatio);
  }

  @Override
  public final IOrientedRectangle getGeometry(ILabelModelParameter parameter, ILabel label) {
    RotatedSliderParameter p = (RotatedSliderParameter)parameter;
    OrientedRectangle result = new OrientedRectangle(0, 0, -1, -1);
    IEdge edge = label.getOwner() instanceof IEdge ? (IEdge)label.getOwner() : null;
    if (edge == null) {
      return result;
    }
    IPathGeometry pathGeometry = SliderEdgeLabelModel.getPathGeometry2(edge);
    if (pathGeometry == null || pathGeometry.getSegmentCount() == 0) {
      return result;
    }
    int segmentCount = pathGeometry.getSegmentCount();
    int segmentIndex = p.segmentIndex;
    // negative indices count from the end of the path; out-of-range indices are clamped
    if (segmentIndex < 0) {
      segmentIndex += segmentCount;
    }
    segmentIndex = Math.max(0, Math.min(segmentCount - 1, segmentIndex));
    ObjectReference<PointD> point = new ObjectReference<PointD>();
    ObjectReference<PointD> tangent = new ObjectReference<PointD>();
    if (!pathGeometry.getTangent(segmentIndex, p.segmentRatio, point, tangent)) {
      return result;
    }
    double tx = tangent.value.x;
    double ty = tangent.value.y;
    double length = Math.sqrt(tx * tx + ty * ty);
    if (length > 0) {
      tx /= length;
      ty /= length;
    } else {
      tx = 1;
      ty = 0;
    }
    // (ty, -tx) is the left normal of the path; for a path running to the right it points up.
    double nx = ty;
    double ny = -tx;
    double labelAngle = autoRotationEnabled ? Math.atan2(nx, -ny) + angle : angle;
    double upX = Math.sin(labelAngle);
    double upY = -Math.cos(labelAngle);

    SizeD size = label.getPreferredSize();
    result.setWidth(size.width);
    result.setHeight(size.height);
    result.setUpVector(upX, upY);

    double dist = distance;
    if (!distanceRelativeToEdge && ny > 0) {
      dist = -dist;
    }
    double cx = point.value.x;
    double cy = point.value.y;
    if (dist != 0) {
      // half the extent of the turned label along the normal, so its nearer side keeps the
      // distance from the path
      double halfExtent = 0.5 * (Math.abs(nx * upX + ny * upY) * size.height + Math.abs(nx * -upY + ny * upX) * size.width);
      double offset = dist + Math.signum(dist) * halfExtent;
      cx += offset * nx;
      cy += offset * ny;
    }
    OrientedRectangleExtensions.setCenter(result, new PointD(cx, cy));
    return result;
  }

  /**
   * Returns the parameters at the start, the middle and the end of each segment, created by the
   * given model.
   */
  @Override
  public Iterable<ILabelModelParameter> getParameters(ILabel label, ILabelModel model) {
    RotatedSliderEdgeLabelModel creator = model instanceof RotatedSliderEdgeLabelModel ? (RotatedSliderEdgeLabelModel)model : this;
    ArrayList<ILabelModelParameter> result = new ArrayList<ILabelModelParameter>();
    if (label.getOwner() instanceof IEdge) {
      IPathGeometry pathGeometry = SliderEdgeLabelModel.getPathGeometry2((IEdge)label.getOwner());
      if (pathGeometry != null) {
        int segmentCount = pathGeometry.getSegmentCount();
        for (int i = 0; i < segmentCount; i++) {
          result.add(creator.createParameterFromSource(i, 0));
          result.add(creator.createParameterFromSource(i, 0.5));
          result.add(creator.createParameterFromSource(i, 1));
        }
      }
    }
    return result;
  }

  /**
   * Projects the center of the given geometry onto each segment of the path, between the
   * segment's end points, and returns the parameter of the segment whose label geometry center
   * lies closest to that center.
   */
  @Override
  public ILabelModelParameter findBestParameter(ILabel label, ILabelModel model, IOrientedRectangle layout) {
    RotatedSliderEdgeLabelModel creator = model instanceof RotatedSliderEdgeLabelModel ? (RotatedSliderEdgeLabelModel)model : this;
    IPathGeometry pathGeometry = label.getOwner() instanceof IEdge ? SliderEdgeLabelModel.getPathGeometry2((IEdge)label.getOwner()) : null;
    if (pathGeometry == null) {
      return creator.createDefaultParameter();
    }
    PointD center = OrientedRectangleExtensions.getCenter(layout);
    ILabelModelParameter best = null;
    double bestDistance = Double.POSITIVE_INFINITY;
    ObjectReference<PointD> start = new ObjectReference<PointD>();
    ObjectReference<PointD> end = new ObjectReference<PointD>();
    ObjectReference<PointD> tangent = new ObjectReference<PointD>();
    for (int i = 0; i < pathGeometry.getSegmentCount(); i++) {
      if (!pathGeometry.getTangent(i, 0, start, tangent) || !pathGeometry.getTangent(i, 1, end, tangent)) {
        continue;
      }
      double dx = end.value.x - start.value.x;
      double dy = end.value.y - start.value.y;
      double lengthSq = dx * dx + dy * dy;
      double ratio = lengthSq > 0 ? ((center.x - start.value.x) * dx + (center.y - start.value.y) * dy) / lengthSq : 0;
      ratio = Math.max(0, Math.min(1, ratio));
      ILabelModelParameter candidate = creator.createParameterFromSource(i, ratio);
      double d = OrientedRectangleExtensions.getCenter(creator.getGeometry(candidate, label)).distanceTo(center);
      if (d < bestDistance) {
        bestDistance = d;
        best = candidate;
      }
    }
    return best != null ? best : creator.createDefaultParameter();
  }
}
