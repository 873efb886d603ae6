/*
 * The box of one label, possibly rotated, together with the placement preferred for it. Its
 * location is the upper left corner the box would have without rotation: the center moved back by
 * half the width and half the height, so setLocation keeps the rotation and moves the center.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;

public class LabelLayoutData {
  private YOrientedRectangle bounds;
  private PreferredPlacementDescriptor preferredPlacementDescriptor;

  public LabelLayoutData(YOrientedRectangle bounds, PreferredPlacementDescriptor preferredPlacementDescriptor) {
    this.bounds = bounds;
    this.preferredPlacementDescriptor = preferredPlacementDescriptor;
  }

  public YOrientedRectangle getBounds() {
    return bounds;
  }

  public void setBounds(YOrientedRectangle bounds) {
    this.bounds = bounds;
  }

  public PreferredPlacementDescriptor getPreferredPlacementDescriptor() {
    return preferredPlacementDescriptor;
  }

  public void setPreferredPlacementDescriptor(PreferredPlacementDescriptor preferredPlacementDescriptor) {
    this.preferredPlacementDescriptor = preferredPlacementDescriptor;
  }

  public double getWidth() {
    return bounds.getWidth();
  }

  public double getHeight() {
    return bounds.getHeight();
  }

  public double getX() {
    return bounds.getCenter().getX() - bounds.getWidth() * 0.5;
  }

  public double getY() {
    return bounds.getCenter().getY() - bounds.getHeight() * 0.5;
  }

  public void setLocation(double x, double y) {
    bounds.setCenter(new YPoint(x + bounds.getWidth() * 0.5, y + bounds.getHeight() * 0.5));
  }
}
