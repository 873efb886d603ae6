/*
 * Creates a dynamic port location parameter of the shared AnchoredPortLocationModel from an IPoint
 * anchor. Unlike AnchoredParameterExtension, which copies its PointD at every step, this class
 * stores the IPoint reference as given and passes that same reference to createDynamicParameter.
 * It never copies the point at any step.
 */
package com.syvoto.yfiles.markup.ui;

import com.syvoto.util.ServiceProvider;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.drawing.AnchoredPortLocationModel;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.ImmutablePoint;
import com.syvoto.yfiles.graph.IPortLocationModelParameter;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.MarkupExtensionReturnType;

/**
 * Markup extension that returns a dynamic parameter of {@link com.syvoto.yfiles.drawing.AnchoredPortLocationModel}.
 */
@MarkupExtensionReturnType(IPortLocationModelParameter.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public class DynamicAnchoredParameterExtension extends MarkupExtension
{
  /**
   * Defaults to the shared origin constant, so a bare extension anchors at (0,0).
   */
  private IPoint anchor = ImmutablePoint.ORIGIN;

  /**
   * Creates an instance of {@link DynamicAnchoredParameterExtension}.
   */
  public DynamicAnchoredParameterExtension()
  {
  }

  /**
   * Creates an instance of {@link DynamicAnchoredParameterExtension} with the given anchor.
   * @param anchor The anchor point.
   */
  public DynamicAnchoredParameterExtension( final IPoint anchor )
  {
    // Stored by reference. The caller's IPoint object is the one that later reaches the model.
    this.anchor = anchor;
  }

  /**
   * The anchor location point relative to the owner node layout
   * @return the anchor point.
   */
  public final IPoint getAnchor()
  {
    return anchor;
  }

  /**
   * The anchor location point relative to the owner node layout
   * @param anchor The anchor point.
   */
  public final void setAnchor( final IPoint anchor )
  {
    this.anchor = anchor;
  }

  @Override
  public Object provideValue( final ServiceProvider serviceProvider )
  {
    // A new parameter is created on each call, always from whatever anchor reference is current at
    // that moment.
    return AnchoredPortLocationModel.INSTANCE.createDynamicParameter(anchor);
  }
}
