/*
 * Provides marker objects meaning "no label style given" and "no label model parameter given".
 * TableExtension.addLabels compares them by reference and swaps in table-derived values. The style
 * installs nothing and uses the void renderer, so it draws nothing if it is ever installed.
 */
package com.syvoto.yfiles.common.markup;

import com.syvoto.util.annotation.Internal;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.common.drawing.VoidLabelStyleRenderer;
import com.syvoto.yfiles.drawing.ILabelStyle;
import com.syvoto.yfiles.drawing.ILabelStyleRenderer;
import com.syvoto.yfiles.drawing.InteriorStretchLabelModel;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.model.IInstallerContext;

@Deprecated
@Internal
@Obfuscation(applyToMembers = true, exclude = true, stripAfterObfuscation = false)
public final class UnspecifiedLabelStyle implements ILabelStyle
{
  @Deprecated
  @Internal
  public static final ILabelModelParameter UNSPECIFIED_PARAMETER;
  @Deprecated
  @Internal
  public static final ILabelStyle INSTANCE;
  public static boolean flowFlag;

  @Override
  public final void install(IInstallerContext context, ILabel label)
  {
  }

  /**
   * Returns the same instance, so even a cloned marker still passes the reference checks in
   * TableExtension.addLabels.
   */
  @Override
  public final UnspecifiedLabelStyle clone()
  {
    return this;
  }

  @Override
  public final ILabelStyleRenderer getRenderer()
  {
    return VoidLabelStyleRenderer.INSTANCE;
  }

  static
  {
    UNSPECIFIED_PARAMETER = (new InteriorStretchLabelModel()).createParameter(InteriorStretchLabelModel.Position.CENTER);
    INSTANCE = new UnspecifiedLabelStyle();
  }
}
