package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.graph.ILabel;

/**
 * The style of a label.
 */
public interface ILabelStyle extends IModelItemStyle<ILabel> {
  /**
   * Returns the renderer that paints labels with this style.
   * @return the renderer
   */
  ILabelStyleRenderer getRenderer();
}
