package com.syvoto.yfiles.drawing;

import com.syvoto.util.Bridge;
import com.syvoto.util.ILookup;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelModel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.graph.ILabelModelParameterFinder;
import com.syvoto.yfiles.graph.ILabelModelParameterProvider;
import com.syvoto.yfiles.support.Lookups;
import com.syvoto.yfiles.system.OrientedRectangleExtensions;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An edge label model that places labels on either side of the edge path.
 * It combines two {@link RotatedSliderEdgeLabelModel} instances, one using the
 * positive and one using the negated distance, and offers the candidate parameters
 * of both.
 */
@Obfuscation(stripAfterObfuscation=false, exclude=true, applyToMembers=false)
public class RotatedSideSliderEdgeLabelModel implements ILabelModel, ILabelModelParameterProvider, ILabelModelParameterFinder
{
  private final RotatedSliderEdgeLabelModel negativeSideModel;
  private final RotatedSliderEdgeLabelModel positiveSideModel;

  public RotatedSideSliderEdgeLabelModel()
  {
    this(0d, 0d, true, true);
  }

  public RotatedSideSliderEdgeLabelModel(double distance, double angle, boolean distanceRelativeToEdge, boolean autoRotationEnabled)
  {
    //a distance of exactly zero is nudged so that the two side models stay on different sides
    if (distance == 0) {
      // Double.MIN_VALUE is the smallest positive double, about 4.9E-324. The side models
      // therefore get +4.9E-324 and -4.9E-324, which have opposite signs but no visible offset.
      // Because -0.0 == 0 is true, a negative zero is nudged the same way.
      distance += Double.MIN_VALUE;
    }
    // The negative side model always gets the negated distance. A negative argument therefore
    // makes the positive side model place labels opposite to the negative one.
    negativeSideModel = new RotatedSliderEdgeLabelModel(-distance, angle, distanceRelativeToEdge, autoRotationEnabled);
    positiveSideModel = new RotatedSliderEdgeLabelModel(distance, angle, distanceRelativeToEdge, autoRotationEnabled);
  }

  /**
   * The distance of the label to the edge.
   */
  @DefaultValue(doubleValue = 0d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final double getDistance()
  {
    // The setters always update both side models together, so reading the positive side is
    // representative. After setting zero, this returns Double.MIN_VALUE, not 0.
    return positiveSideModel.getDistance();
  }

  @DefaultValue(doubleValue = 0d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final void setDistance(double value)
  {
    double distanceTmp = value;
    //a distance of exactly zero is nudged so that the two side models stay on different sides
    if (distanceTmp == 0) {
      // This follows the same rule as the constructor: an exact zero or negative zero becomes
      // Double.MIN_VALUE.
      distanceTmp += Double.MIN_VALUE;
    }
    // This keeps the invariant that the negative side distance equals minus the positive side
    // distance.
    negativeSideModel.setDistance(-distanceTmp);
    positiveSideModel.setDistance(distanceTmp);
  }

  /**
   * The angle of the label with respect to the underlying edge path.
   */
  @DefaultValue(doubleValue = 0d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final double getAngle()
  {
    return positiveSideModel.getAngle();
  }

  @DefaultValue(doubleValue = 0d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final void setAngle(double value)
  {
    // The angle, relative-distance and auto-rotation settings are mirrored on both side models, so
    // candidates on either side differ only in the sign of the distance.
    negativeSideModel.setAngle(value);
    positiveSideModel.setAngle(value);
  }

  /**
   * Whether the label {@link RotatedSideSliderEdgeLabelModel#getDistance()} is interpreted relative to the edge.
   * The default is <code>true</code>.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final boolean isDistanceRelativeToEdge()
  {
    return positiveSideModel.isDistanceRelativeToEdge();
  }

  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final void setDistanceRelativeToEdge(boolean value)
  {
    negativeSideModel.setDistanceRelativeToEdge(value);
    positiveSideModel.setDistanceRelativeToEdge(value);
  }

  /**
   * Indicates whether the label is automatically rotated depending
   * on the underlying edge's orientation.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final boolean isAutoRotationEnabled()
  {
    return positiveSideModel.isAutoRotationEnabled();
  }

  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final void setAutoRotationEnabled(boolean value)
  {
    negativeSideModel.setAutoRotationEnabled(value);
    positiveSideModel.setAutoRotationEnabled(value);
  }

  public final <TLookup> TLookup lookup(Class<TLookup> type)
  {
    // This returns this instance for ILabelModel, ILabelModelParameterProvider,
    // ILabelModelParameterFinder or any supertype of this class. Any other type gives null.
    if (type.isInstance(this)) {
      return (TLookup)(Object)this;
    }
    return null;
  }

  /**
   * Determines the {@link IOrientedRectangle} for a given parameter and a given
   * label by delegating to the model of the wrapped parameter.
   * @return The calculated {@link IOrientedRectangle}.
   */
  public final IOrientedRectangle getGeometry(com.syvoto.yfiles.graph.ILabelModelParameter parameter, com.syvoto.yfiles.graph.ILabel label)
  {
    // Only parameters of type RotatedSideSliderParameter are accepted; any other type fails this
    // cast. The geometry comes from the inner parameter's own model, so the side it was created on
    // decides the placement.
    final RotatedSideSliderParameter p = (RotatedSideSliderParameter)parameter;
    return p.getWrappedParameter().getModel().getGeometry(p.getWrappedParameter(), label);
  }

  /**
   * Returns the default parameter, which wraps the default parameter of the
   * positive side model.
   * @return The default parameter of this model.
   */
  public final ILabelModelParameter createDefaultParameter()
  {
    return new RotatedSideSliderParameter(positiveSideModel.createDefaultParameter(), this);
  }

  /**
   * Returns context information on how to draw labels for the given parameter.
   * @return An empty lookup
   */
  public final ILookup getContext(com.syvoto.yfiles.graph.ILabel label, com.syvoto.yfiles.graph.ILabelModelParameter parameter)
  {
    return Lookups.EMPTY;
  }

  /**
   * Returns the candidate parameters of both side models.
   * @return The candidate parameters of the positive side followed by those of the negative side.
   */
  public final Iterable<ILabelModelParameter> getParameters(ILabel context, ILabelModel modelDecorator)
  {
    // If a decorating instance of this type is passed, its side models supply the candidates and
    // the wrappers refer to it. Otherwise this model is used.
    RotatedSideSliderEdgeLabelModel map = modelDecorator instanceof RotatedSideSliderEdgeLabelModel ? (RotatedSideSliderEdgeLabelModel)modelDecorator : null;
    if (map == null) {
      map = this;
    }
    RotatedSliderEdgeLabelModel mapPositiveModel = map.positiveSideModel;
    RotatedSliderEdgeLabelModel mapNegativeModel = map.negativeSideModel;
    ArrayList _parameters = new ArrayList();
    ILabelModelParameterProvider provider;

    if (mapPositiveModel != null) {
      provider = mapPositiveModel.lookup(ILabelModelParameterProvider.class);
      if (provider != null) {
        // Each side model is passed as its own model argument, so the inner parameters belong to
        // that side model.
        Iterator iterator = Bridge.wrapIterable(provider.getParameters(context, mapPositiveModel)).iterator();
        while (iterator.hasNext()) {
          _parameters.add(new RotatedSideSliderParameter((ILabelModelParameter)iterator.next(), map));
        }
      }
    }

    // Negative-side candidates are appended after all positive-side ones, so the list always
    // starts with the positive side.
    if (mapNegativeModel != null) {
      provider = mapNegativeModel.lookup(ILabelModelParameterProvider.class);
      if (provider != null) {
        Iterator iterator = Bridge.wrapIterable(provider.getParameters(context, mapNegativeModel)).iterator();
        while (iterator.hasNext()) {
          _parameters.add(new RotatedSideSliderParameter((ILabelModelParameter)iterator.next(), map));
        }
      }
    }
    return _parameters;
  }

  /**
   * Creates a parameter on the given side that is measured from the source end of the edge.
   */
  public final ILabelModelParameter createParameterFromSource(int segmentIndex, double distance, boolean positiveSide)
  {
    // Passing false for positiveSide selects the model with the negated distance.
    RotatedSliderEdgeLabelModel side = positiveSide ? positiveSideModel : negativeSideModel;
    return new RotatedSideSliderParameter(side.createParameterFromSource(segmentIndex, distance), this);
  }

  /**
   * Creates a parameter on the given side that is measured from the target end of the edge.
   */
  public final ILabelModelParameter createParameterFromTarget(int segmentIndex, double distance, boolean positiveSide)
  {
    RotatedSliderEdgeLabelModel side = positiveSide ? positiveSideModel : negativeSideModel;
    return new RotatedSideSliderParameter(side.createParameterFromTarget(segmentIndex, distance), this);
  }

  /**
   * Returns the candidate parameter that is closest to a given proposed label geometry.
   * This implementation asks both side models for their best parameter and returns the one
   * whose label geometry center is closer to the center of the proposal.
   * @return A parameter instance that might produce a label geometry close to the supplied geometry
   */
  public final ILabelModelParameter findBestParameter(ILabel label, ILabelModel model, IOrientedRectangle preferredGeometry)
  {
    ILabelModelParameter pn = negativeSideModel.findBestParameter(label, negativeSideModel, preferredGeometry);
    ILabelModelParameter pp = positiveSideModel.findBestParameter(label, positiveSideModel, preferredGeometry);

    // Each side's best parameter is turned into a geometry by the side model that produced it.
    IOrientedRectangle geometryn = negativeSideModel.getGeometry(pn, label);
    IOrientedRectangle geometryp = positiveSideModel.getGeometry(pp, label);

    final PointD x = OrientedRectangleExtensions.getCenter(preferredGeometry);
    // This is the difference of the two plain center distances, not of squared distances. For
    // example, centers 3 and 5 away from the proposal give 3 - 5 = -2, so the negative side wins.
    double distanceSq1 = OrientedRectangleExtensions.getCenter(geometryn).distanceTo(x) - OrientedRectangleExtensions.getCenter(geometryp).distanceTo(x);

    // The negative side wins only when its distance is strictly smaller. A tie returns the
    // positive-side parameter.
    if (distanceSq1 < 0) {
      return new RotatedSideSliderParameter(pn, this);
    } else {
      return new RotatedSideSliderParameter(pp, this);
    }
  }

}
