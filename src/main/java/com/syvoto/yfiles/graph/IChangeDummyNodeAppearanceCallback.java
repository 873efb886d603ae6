package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.drawing.ILabelStyle;
import com.syvoto.yfiles.drawing.INodeStyle;
import com.syvoto.yfiles.drawing.IPortStyle;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;

/**
 * Handed by the folded graph to an {@link IDummyNodeConverter}, which changes the appearance of a
 * dummy node through it.
 */
public interface IChangeDummyNodeAppearanceCallback
{
  /**
   * Sets the style of the dummy node.
   */
  void setStyle(INodeStyle style);

  /**
   * Sets the bounds of the dummy node.
   */
  void setBounds(RectD bounds);

  /**
   * Sets the style of a port of the dummy node.
   */
  void setPortStyle(IPort port, IPortStyle style);

  /**
   * Sets the location parameter of a port of the dummy node.
   */
  void setPortLocationModelParameter(IPort port, IPortLocationModelParameter parameter);

  /**
   * Removes all labels of the dummy node.
   */
  void clearLabels();

  /**
   * Adds a label to the dummy node.
   * @return The new label.
   */
  ILabel addLabel(ILabelModelParameter parameter, ILabelStyle style, String text, SizeD preferredSize, Object tag);

  /**
   * Sets the text of a label of the dummy node.
   */
  void setLabelText(ILabel label, String text);

  /**
   * Sets the preferred size of a label of the dummy node.
   */
  void setPreferredSize(ILabel label, double width, double height);
}
