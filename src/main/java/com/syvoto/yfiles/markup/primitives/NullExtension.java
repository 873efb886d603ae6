/*
 * Supplies an explicit null value for markup, for properties that would otherwise fall back to a
 * default value; provideValue ignores its lookup argument and always answers null.
 */
package com.syvoto.yfiles.markup.primitives;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Serves as a <code>null</code> in markup expressions to
 * explicitly set <code>null</code> when otherwise a default value is assumed.
 */
@Deprecated
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@Internal
@GraphML(name="Null")
@XamlHelper
public class NullExtension extends MarkupExtension
{

  /**
   * Returns null
   * @param serviceProvider the context of the request for XAML object providers
   * @return <code>null</code>
   */
  @Override
  public Object provideValue( final ILookup serviceProvider) {
    // Nothing is looked up from the service provider, so this method never fails.
    return null;
  }
}
