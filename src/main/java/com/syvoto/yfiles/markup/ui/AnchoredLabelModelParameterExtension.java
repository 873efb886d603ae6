/*
 * Builds a label model parameter that places a label at a fixed anchor point with a given rotation
 * angle. Anchor, angle and an optional model come from the constructors or the setters.
 * provideValue turns them into a parameter of a FreeLabelModel. Each call creates a new parameter,
 * so changing the properties afterwards does not affect parameters that were already produced.
 */
package com.syvoto.yfiles.markup.ui;

import com.syvoto.util.ServiceProvider;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.drawing.FreeLabelModel;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.ImmutablePoint;
import com.syvoto.yfiles.graph.ILabelModel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.MarkupExtensionReturnType;

@MarkupExtensionReturnType(ILabelModelParameter.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public final class AnchoredLabelModelParameterExtension extends MarkupExtension
{

  /**
   * Starts at the shared origin point, so an extension built with the no-argument constructor
   * anchors its label at (0,0).
   */
  private IPoint anchorLocation = ImmutablePoint.ORIGIN;
  /**
   * The field's implicit 0.0 matches the declared markup default, so an omitted Angle attribute
   * and a default-constructed extension give the same result.
   */
  private double angle;
  /**
   * Stays null unless the markup sets it; provideValue then falls back to the shared
   * FreeLabelModel instance.
   */
  private ILabelModel model;

  /**
   * Creates a new instance of {@link AnchoredLabelModelParameterExtension}.
   */
  public AnchoredLabelModelParameterExtension()
  {
  }

  /**
   * Creates a new instance of <code>AnchoredLabelModelParameterExtension</code>.
   * @param anchorLocation the <code>anchorLocation</code> to set.
   * @param angle the <code>angle</code> to set.
   */
  public AnchoredLabelModelParameterExtension( final IPoint anchorLocation, final double angle )
  {
    // The anchor is stored as given and not copied; the same IPoint reference later goes to
    // createAnchored.
    this.anchorLocation = anchorLocation;
    this.angle = angle;
  }

  /**
   * Creates a new instance of <code>AnchoredLabelModelParameterExtension</code>.
   * @param anchorLocation the <code>anchorLocation</code> to set.
   * @param angle the <code>angle</code> to set.
   * @param model the <code>model</code> to set.
   */
  public AnchoredLabelModelParameterExtension( final IPoint anchorLocation, final double angle, final ILabelModel model )
  {
    this.anchorLocation = anchorLocation;
    this.angle = angle;
    this.model = model;
  }

  /**
   * Gets the <code>anchorLocation</code> property.
   */
  public final IPoint getAnchorLocation()
  {
    return anchorLocation;
  }

  /**
   * Sets the <code>anchorLocation</code> property.
   * @param anchorLocation the <code>anchorLocation</code> to set.
   */
  public final void setAnchorLocation( final IPoint anchorLocation )
  {
    this.anchorLocation = anchorLocation;
  }

  /**
   * Gets the <code>angle</code> property.
   */
  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final double getAngle()
  {
    return angle;
  }

  /**
   * Sets the <code>angle</code> property.
   * @param angle the <code>angle</code> to set.
   */
  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final void setAngle( final double angle )
  {
    this.angle = angle;
  }

  /**
   * Gets the <code>model</code> property.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final ILabelModel getModel()
  {
    return model;
  }

  /**
   * Sets the <code>model</code> property.
   * @param model the <code>model</code> to set.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final void setModel( final ILabelModel model )
  {
    this.model = model;
  }

  @Override
  public Object provideValue( final ServiceProvider serviceProvider )
  {
    FreeLabelModel labelModel = null;
    // Only a FreeLabelModel can create anchored parameters. A model of any other type is silently
    // ignored, just like a null model, and the shared instance is used instead.
    if (model instanceof FreeLabelModel) {
        labelModel =  (FreeLabelModel)model;
    }

    if (labelModel == null) {
      labelModel = FreeLabelModel.INSTANCE;
    }
    // For example, an anchor of (10,20) and an angle of 0.5 give a FreeLabelModel parameter
    // anchored at (10,20) with a rotation of 0.5.
    return labelModel.createAnchored(anchorLocation,angle);
  }
}
