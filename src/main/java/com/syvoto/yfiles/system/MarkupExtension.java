package com.syvoto.yfiles.system;

import com.syvoto.util.ServiceProvider;

/**
 * Base class of the objects that stand for a value in markup and create it when the markup is read.
 */
public abstract class MarkupExtension {
  /**
   * Creates the value this extension stands for.
   * @param serviceProvider provides the services of the reading, such as its context.
   */
  public abstract Object provideValue(ServiceProvider serviceProvider);
}
