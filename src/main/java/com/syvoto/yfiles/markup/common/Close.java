/*
 * Stateless path step whose applyTo closes the figure that the path builder currently has open, so
 * in markup it belongs after that figure's segments.
 */
package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Path step that closes the current figure.
 */
@Deprecated
@GraphML(name = "Close")
@Internal
@Obfuscation(applyToMembers = false, stripAfterObfuscation = false, exclude = true)
@XamlHelper
public final class Close implements IGeneralPathBuilderSupport {

  @XamlHelper
  public Close() {
  }

  @Override
  public final void applyTo(GeneralPath builder) {
    // All work is delegated to the builder, which owns the open figure.
    builder.close();
  }
}
