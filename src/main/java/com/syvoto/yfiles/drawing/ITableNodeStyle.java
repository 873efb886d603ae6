package com.syvoto.yfiles.drawing;

import com.syvoto.util.PropertyChangeReporter;

/**
 * A node style that draws a table: a background and the table's rows and columns.
 */
public interface ITableNodeStyle extends INodeStyle, PropertyChangeReporter {
  /**
   * Gets the style that draws the background of the whole table.
   */
  INodeStyle getBackgroundStyle();

  /**
   * Gets the provider of the table that this style draws.
   */
  ITableProvider getTableProvider();
}
