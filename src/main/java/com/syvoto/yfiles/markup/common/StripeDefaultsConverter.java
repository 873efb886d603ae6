/*
 * Writes StripeDefaults as markup. canConvert picks out StripeDefaults values, and convert fills a
 * new StripeDefaultsExtension with the insets, size, minimum size, labels, style and style sharing
 * flag, read from the defaults in that order.
 */
package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.StripeDefaults;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;

/**
 * Turns stripe defaults into a {@link StripeDefaultsExtension} for writing, copying all of their
 * properties.
 */
@Deprecated
@Internal
@XamlHelper
public final class StripeDefaultsConverter implements IMarkupExtensionConverter {

  @Override
  @XamlHelper
  public final boolean canConvert(IWriteContext context, Object value) {
    return value instanceof StripeDefaults;
  }

  @Override
  @XamlHelper
  public final MarkupExtension convert(IWriteContext context, Object value) {
    // The cast requires a value that canConvert has accepted; anything else throws
    // ClassCastException.
    StripeDefaults defaults = (StripeDefaults)value;
    StripeDefaultsExtension extension = new StripeDefaultsExtension();
    extension.setInsets(defaults.getInsets());
    extension.setSize(defaults.getSize());
    extension.setMinimumSize(defaults.getMinimumSize());
    extension.setLabels(defaults.getLabels());
    extension.setStyle(defaults.getStyle());
    // The boolean getter isStyleInstanceSharingEnabled feeds the extension's ShareStyleInstance
    // property.
    extension.setShareStyleInstance(defaults.isStyleInstanceSharingEnabled());
    return extension;
  }
}
