/*
 * Pairs an inner label model parameter with a RotatedSideSliderEdgeLabelModel. The inner parameter
 * stays the source for support checks and markup, while getModel hands out the pairing model, so
 * placement is routed through it. The GenericConverter annotation ties the class into markup
 * conversion.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.annotation.TypeConverter;
import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelModel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.markup.ui.GenericConverter;
import com.syvoto.yfiles.markup.ui.IMarkupExtensionFactory;
import com.syvoto.yfiles.system.MarkupExtension;

/**
 * Wraps an existing {@link ILabelModelParameter}.
 * Delegates support checks and markup extension creation to the wrapped parameter but
 * reports the owning {@link RotatedSideSliderEdgeLabelModel} as its model.
 */
@TypeConverter(GenericConverter.class) class RotatedSideSliderParameter
  implements ILabelModelParameter, IMarkupExtensionFactory
{
  private ILabelModelParameter wrappedParameter;
  private final RotatedSideSliderEdgeLabelModel model;


  public final ILabelModelParameter getWrappedParameter() {
    return wrappedParameter;
  }

  /**
   * Replacing the wrapped parameter changes the behaviour seen by every holder of this instance,
   * since clone hands out the same object.
   */
  public final void setWrappedParameter(ILabelModelParameter value) {
    wrappedParameter = value;
  }

  public RotatedSideSliderParameter(ILabelModelParameter wrappedParameter, RotatedSideSliderEdgeLabelModel model) {
    this.wrappedParameter = wrappedParameter;
    this.model = model;
  }

  @Override
  public final ILabelModel getModel() {
    return model;
  }

  @Override
  public final boolean supports(ILabel layout) {
    return wrappedParameter.supports(layout);
  }

  /**
   * Returns the same instance instead of a copy, so all clones share one wrapped parameter.
   */
  @Override
  public final RotatedSideSliderParameter clone() {
    return this;
  }

  @Override
  public final MarkupExtension createMarkupExtension(ITypeDescriptorContext context) {
    if (wrappedParameter instanceof IMarkupExtensionFactory) {
      return ((IMarkupExtensionFactory)wrappedParameter).createMarkupExtension(context);
    }
    // A wrapped parameter that is not a markup extension factory yields null here.
    return null;
  }
}
