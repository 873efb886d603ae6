/*
 * Creates a port location parameter of the shared AnchoredPortLocationModel from a single anchor
 * point. Every entry and exit path copies the PointD: the constructor, the getter, the setter, and
 * the point passed to createParameter. As a result, no caller ever holds a reference to the stored
 * point.
 */
package com.syvoto.yfiles.markup.ui;

import com.syvoto.util.ServiceProvider;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.drawing.AnchoredPortLocationModel;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IPortLocationModelParameter;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.MarkupExtensionReturnType;

/**
 * Markup extension that returns a parameter of {@link com.syvoto.yfiles.drawing.AnchoredPortLocationModel}.
 */
@MarkupExtensionReturnType(IPortLocationModelParameter.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public class AnchoredParameterExtension extends MarkupExtension
{
  /**
   * The default-constructed point is what the declared markup default "0,0" describes.
   */
  private PointD anchor = new PointD();

  /**
   * Creates an instance of {@link AnchoredParameterExtension}.
   */
  public AnchoredParameterExtension()
  {
  }

  /**
   * Creates an instance of {@link AnchoredParameterExtension} with the given anchor.
   * @param anchor The anchor point.
   */
  public AnchoredParameterExtension( final PointD anchor )
  {
    // Copying keeps later changes to the caller's point from altering this extension. The argument
    // must be non-null, because clone is called on it.
    this.anchor = anchor.clone();
  }

  /**
   * The anchor location point relative to the owner node layout
   * @return a copy of the anchor point.
   */
  @DefaultValue(classValue = PointD.class, stringValue = "0,0")
  public final PointD getAnchor()
  {
    // A caller that modifies the returned point does not change the anchor stored here.
    return anchor.clone();
  }

  /**
   * The anchor location point relative to the owner node layout
   * @param anchor The anchor point.
   */
  @DefaultValue(classValue = PointD.class, stringValue = "0,0")
  public final void setAnchor( final PointD anchor )
  {
    // The setter copies its argument as the constructor does, so a null anchor is not accepted
    // here either.
    this.anchor = anchor.clone();
  }

  @Override
  public Object provideValue( final ServiceProvider serviceProvider )
  {
    // The model receives its own copy, so the parameter it returns never shares a point with this
    // extension.
    return AnchoredPortLocationModel.INSTANCE.createParameter(anchor.clone());
  }
}
