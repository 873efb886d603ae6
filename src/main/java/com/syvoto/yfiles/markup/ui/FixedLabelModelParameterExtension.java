/*
 * Builds a label model parameter that places a label at a fixed location with a given rotation
 * angle. provideValue turns location, angle and an optional model into an absolute parameter of a
 * FreeLabelModel; each call creates a new parameter.
 */
package com.syvoto.yfiles.markup.ui;

import com.syvoto.util.ServiceProvider;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.drawing.FreeLabelModel;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILabelModel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.MarkupExtensionReturnType;

@MarkupExtensionReturnType(ILabelModelParameter.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public final class FixedLabelModelParameterExtension extends MarkupExtension
{
  private PointD location = new PointD(0, 0);
  private double angle;
  /**
   * Stays null unless set; provideValue then falls back to the shared FreeLabelModel instance.
   */
  private ILabelModel model;

  /**
   * Creates a new instance of {@link FixedLabelModelParameterExtension}.
   */
  public FixedLabelModelParameterExtension()
  {
  }

  /**
   * Creates a new instance of <code>FixedLabelModelParameterExtension</code>.
   * @param location the <code>location</code> to set.
   * @param angle the <code>angle</code> to set.
   * @param model the <code>model</code> to set, or <code>null</code>.
   */
  public FixedLabelModelParameterExtension( final PointD location, final double angle, final ILabelModel model )
  {
    this.location = location;
    this.angle = angle;
    this.model = model;
  }

  public final PointD getLocation()
  {
    return location;
  }

  public final void setLocation( final PointD location )
  {
    this.location = location;
  }

  public final double getAngle()
  {
    return angle;
  }

  public final void setAngle( final double angle )
  {
    this.angle = angle;
  }

  public final ILabelModel getModel()
  {
    return model;
  }

  public final void setModel( final ILabelModel model )
  {
    this.model = model;
  }

  @Override
  public Object provideValue( final ServiceProvider serviceProvider )
  {
    // Only a FreeLabelModel can create absolute parameters; any other or no model means the
    // shared instance.
    FreeLabelModel labelModel = model instanceof FreeLabelModel ? (FreeLabelModel) model : FreeLabelModel.INSTANCE;
    return labelModel.createAbsolute(location, angle);
  }
}
