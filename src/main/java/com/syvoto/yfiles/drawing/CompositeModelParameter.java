/*
 * Immutable pairing of an owning label model with one inner parameter. The composite model uses it
 * to record which child parameter a label uses. Support checks, cloning and markup export all work
 * from the stored pair.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.annotation.Internal;
import com.syvoto.util.annotation.TypeConverter;
import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.markup.ui.CompositeLabelModelParameterExtension;
import com.syvoto.yfiles.markup.ui.GenericConverter;
import com.syvoto.yfiles.markup.ui.IMarkupExtensionFactory;

/**
 * A {@link ILabelModelParameter} implementation that is used with the {@link CompositeLabelModel}.
 * It wraps an arbitrary parameter.
 */
@Deprecated
@TypeConverter(GenericConverter.class)
@Internal
public class CompositeModelParameter
    implements com.syvoto.yfiles.graph.ILabelModelParameter, IMarkupExtensionFactory
{
  /**
   * The owner, normally the CompositeLabelModel that created this wrapper; geometry is computed
   * through the inner parameter's model instead.
   */
  private final com.syvoto.yfiles.graph.ILabelModel model;
  private final com.syvoto.yfiles.graph.ILabelModelParameter parameter;

  public CompositeModelParameter(com.syvoto.yfiles.graph.ILabelModel model, com.syvoto.yfiles.graph.ILabelModelParameter parameter)
  {
    this.model = model;
    this.parameter = parameter;
  }

  public final com.syvoto.yfiles.graph.ILabelModel getModel()
  {
    return this.model;
  }

  public final boolean supports(com.syvoto.yfiles.graph.ILabel label)
  {
    // A label is supported exactly when the wrapped parameter supports it.
    return this.parameter.supports(label);
  }

  public final com.syvoto.yfiles.graph.ILabelModelParameter getParameter()
  {
    return this.parameter;
  }

  /**
   * Returns this, because instances are immutable
   */
  public final CompositeModelParameter clone()
  {
    // Both fields are final, so sharing this instance serves as well as a copy.
    return this;
  }

  /**
   * Returns a {@link CompositeLabelModelParameterExtension}
   * configured to create the underlying {@link ILabelModelParameter}
   */
  public final com.syvoto.yfiles.system.MarkupExtension createMarkupExtension(ITypeDescriptorContext context)
  {
    // Exported as inner parameter plus owner, so the markup describes the same pair.
    return new CompositeLabelModelParameterExtension(this.parameter, this.model);
  }
}
