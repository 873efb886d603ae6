/*
 * Declares an arrow that draws itself at an edge tip along a given orientation and reports two
 * lengths: one that trims the edge path and one for the distance the arrow covers. It supplies a
 * visual creator and a bounds provider for the same edge, end, tip and orientation, so both
 * describe the same drawing. Constants expose predefined arrows.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.IVisualCreator;

/**
 * Interface describing arrows. The arrow basically renders itself at the
 * <code>tip</code> position taking in consideration given <code>orientation</code>
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public interface IArrow
{
  /**
   * Each constant is created once by the matching Arrows factory method when the interface is
   * initialized, and the same instance is shared by all users.
   */
  IArrow NONE = Arrows.NONE();
  IArrow SIMPLE = Arrows.SIMPLE();
  IArrow DEFAULT = Arrows.DEFAULT();
  IArrow SHORT = Arrows.SHORT();
  IArrow DIAMOND = Arrows.DIAMOND();
  IArrow CROSS = Arrows.CROSS();
  IArrow CIRCLE = Arrows.CIRCLE();
  IArrow TRIANGLE = Arrows.TRIANGLE();

  /**
   * Returns the arrows trim length. This value is used to trim the path of the edge at the given tip.
   * @return the trim length
   */
  double getLength();

  /**
   * Returns the length from the tip of the arrow to the 'base' of the arrow.
   * This value describes the distance the arrow actually covers.
   * @return the visual length
   */
  double getCropLength();

  /**
   * Returns an {@link com.syvoto.yfiles.view.IVisualCreator} component that will be used for painting
   * this <code>IArrow</code>.
   */
  IVisualCreator getVisualCreator(IEdge edge, boolean atSource, PointD tip, PointD orientation);

  /**
   * Returns an {@link com.syvoto.yfiles.view.IBoundsProvider} component that will be used for obtaining
   * the bounds of the arrow as rendered by the {@link com.syvoto.yfiles.view.IVisualCreator} component
   */
  IBoundsProvider getBoundsProvider(IEdge edge, boolean atSource, PointD tip, PointD orientation);
}
