package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.drawing.IEdgeStyle;
import com.syvoto.yfiles.drawing.ILabelStyle;
import com.syvoto.yfiles.drawing.IPortStyle;
import com.syvoto.yfiles.geometry.SizeD;

/**
 * Handed by the folded graph to an {@link IDummyEdgeConverter}, which changes the appearance of a
 * dummy edge through it.
 */
public interface IChangeDummyEdgeAppearanceCallback
{
  /**
   * Sets the style of the dummy edge.
   */
  void setStyle(IEdgeStyle style);

  /**
   * Sets the location parameter of the dummy edge's source port.
   */
  void setSourcePortLocationParameter(IPortLocationModelParameter parameter);

  /**
   * Sets the style of the dummy edge's source port.
   */
  void setSourcePortStyle(IPortStyle style);

  /**
   * Sets the location parameter of the dummy edge's target port.
   */
  void setTargetPortLocationParameter(IPortLocationModelParameter parameter);

  /**
   * Sets the style of the dummy edge's target port.
   */
  void setTargetPortStyle(IPortStyle style);

  /**
   * Sets the tag of the dummy edge.
   */
  void setTag(Object tag);

  /**
   * Sets the tag of the dummy edge's source port.
   */
  void setSourcePortTag(Object tag);

  /**
   * Sets the tag of the dummy edge's target port.
   */
  void setTargetPortTag(Object tag);

  /**
   * Removes all bends of the dummy edge.
   */
  void clearBends();

  /**
   * Adds a bend at the given index of the bends of the dummy edge.
   */
  void addBend(int index, com.syvoto.yfiles.geometry.PointD location);

  /**
   * Removes all labels of the dummy edge.
   */
  void clearLabels();

  /**
   * Adds a label to the dummy edge.
   * @return The new label.
   */
  ILabel addLabel(ILabelModelParameter parameter, ILabelStyle style, String text, SizeD preferredSize, Object tag);

  /**
   * Sets the text of a label of the dummy edge.
   */
  void setLabelText(ILabel label, String text);

  /**
   * Sets the preferred size of a label of the dummy edge.
   */
  void setPreferredSize(ILabel label, double width, double height);
}
