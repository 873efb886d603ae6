/*
 * Supplies a shared label style and a shared label-model parameter used as markers: TableExtension
 * compares a label's style and layout parameter to them by reference and, on a match, gets a
 * table-derived style or parameter from TableExtensions instead.
 */
package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.labelmodels.InteriorStretchLabelModel;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graph.styles.ILabelStyleRenderer;
import com.syvoto.yfiles.graph.styles.VoidLabelStyleRenderer;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Internal class for fall back style.
 */
@Deprecated
@Internal
@Obfuscation(exclude = true, stripAfterObfuscation = false, applyToMembers = true)
public final class UnspecifiedLabelStyle implements ILabelStyle {
  /**
   * When a label's layout parameter is this exact object, buildLabels replaces it with
   * TableExtensions.createLabelLayoutParameter.
   */
  @Deprecated
  @Internal
  public static final ILabelModelParameter UNSPECIFIED_PARAMETER = new InteriorStretchLabelModel().createParameter(
          InteriorStretchLabelModel.Position.CENTER);

  @Deprecated
  @Internal
  public static final ILabelStyle INSTANCE = new UnspecifiedLabelStyle();

  /**
   * Returns the same object, so a clone of INSTANCE still passes the identity check in
   * buildLabels.
   */
  @Override
  public final UnspecifiedLabelStyle clone() {
    return this;
  }

  @Override
  public final ILabelStyleRenderer getRenderer() {
    return VoidLabelStyleRenderer.INSTANCE;
  }
}
