package com.syvoto.yfiles.support;

import javafx.scene.Node;

/**
 * Creates new instances of a visual from a description.
 */
public abstract class DataTemplate
{
  /**
   * Creates a new visual from this template.
   */
  public abstract Node createInstance();
}
