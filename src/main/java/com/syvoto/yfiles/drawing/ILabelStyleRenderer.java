package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILabel;

/**
 * The renderer of label styles.
 */
public interface ILabelStyleRenderer extends IStyleRenderer<ILabel, ILabelStyle> {
  /**
   * Returns the size that the label needs in the given style.
   */
  SizeD getPreferredSize(ILabel label, ILabelStyle style);
}
