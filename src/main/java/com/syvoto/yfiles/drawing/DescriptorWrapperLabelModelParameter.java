/*
 * The parameter of a DescriptorWrapperLabelModel: it carries a parameter of the inner model and
 * reports the wrapper as its model. Support checks go to the inner parameter.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.annotation.TypeConverter;
import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelModel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.markup.ui.DescriptorWrapperLabelModelParameterExtension;
import com.syvoto.yfiles.markup.ui.GenericConverter;
import com.syvoto.yfiles.markup.ui.IMarkupExtensionFactory;
import com.syvoto.yfiles.system.MarkupExtension;

/**
 * The parameter used by {@link DescriptorWrapperLabelModel}.
 */
@TypeConverter(GenericConverter.class)
public class DescriptorWrapperLabelModelParameter implements ILabelModelParameter, IMarkupExtensionFactory {
  private final ILabelModelParameter innerParameter;
  private final DescriptorWrapperLabelModel wrapperModel;

  /**
   * @param innerParameter the parameter of the inner model
   * @param wrapperModel the owning model
   */
  public DescriptorWrapperLabelModelParameter(ILabelModelParameter innerParameter, DescriptorWrapperLabelModel wrapperModel) {
    this.innerParameter = innerParameter;
    this.wrapperModel = wrapperModel;
  }

  final ILabelModelParameter getInnerParameter() {
    return innerParameter;
  }

  @Override
  public final ILabelModel getModel() {
    return wrapperModel;
  }

  @Override
  public final boolean supports(ILabel label) {
    return innerParameter.supports(label);
  }

  /**
   * Both fields are final, so the instance serves as its own clone.
   */
  @Override
  public final DescriptorWrapperLabelModelParameter clone() {
    return this;
  }

  @Override
  public final MarkupExtension createMarkupExtension(ITypeDescriptorContext context) {
    return new DescriptorWrapperLabelModelParameterExtension(innerParameter, wrapperModel);
  }
}
