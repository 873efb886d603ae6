package com.syvoto.yfiles.markup.ui;

import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.yfiles.system.MarkupExtension;

/**
 * An object that can describe itself as a markup extension, so that it can be written as markup.
 */
public interface IMarkupExtensionFactory {
  /**
   * Creates the markup extension that recreates this object.
   * @param context the context of the conversion
   * @return the markup extension
   */
  MarkupExtension createMarkupExtension(ITypeDescriptorContext context);
}
