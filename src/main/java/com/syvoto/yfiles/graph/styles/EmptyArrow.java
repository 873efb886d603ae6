/*
 * An arrow with no visual and no bounds that still reports the length and crop length given at
 * construction, so an edge end can keep its spacing and cropping without drawing anything.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.VoidVisualCreator;

/**
 * An arrow that draws nothing; it only tells how far the edge is cropped for it.
 */
final class EmptyArrow implements IArrow
{
  private final double length;
  private final double cropLength;

  /**
   * Neither value is checked; with a length of 0, ArrowAnchors puts the anchor exactly at the end
   * of the path.
   */
  EmptyArrow(double length, double cropLength) {
    this.length = length;
    this.cropLength = cropLength;
  }

  @Override
  public final double getLength() {
    return length;
  }

  @Override
  public final double getCropLength() {
    return cropLength;
  }

  @Override
  public final IVisualCreator getVisualCreator(IEdge edge, boolean atSource, PointD tip, PointD orientation) {
    return VoidVisualCreator.INSTANCE;
  }

  @Override
  public final IBoundsProvider getBoundsProvider(IEdge edge, boolean atSource, PointD tip, PointD orientation) {
    return IBoundsProvider.EMPTY;
  }
}
