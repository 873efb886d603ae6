package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.drawing.INodeStyle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.RectD;

/**
 * A row or a column of an {@link ITable}; stripes nest, the root stripe of a table stands for
 * the table itself.
 */
public interface IStripe extends ILabeledItem
{
  /**
   * Gets the table that holds this stripe, or <code>null</code>.
   */
  ITable getTable();

  /**
   * Gets the style the stripe is drawn with.
   */
  INodeStyle getStyle();

  /**
   * Gets the bounds of the stripe relative to the node of its table.
   */
  IRectangle getLayout();

  /**
   * Gets the bounds of the stripe for the given table node.
   */
  RectD getAbsoluteBounds(INode node);

  /**
   * Gets the size the stripe asks for: the width of a column, the height of a row.
   */
  double getSize();

  /**
   * Gets the size the stripe is drawn with, which takes its children and minimum size into account.
   */
  double getActualSize();

  double getMinimumSize();

  InsetsD getInsets();

  /**
   * Gets the insets the stripe is drawn with, which take the insets of its children into account.
   */
  InsetsD getActualInsets();

  /**
   * Gets the index of the stripe among its siblings.
   */
  int getIndex();

  boolean isRoot();

  /**
   * Gets the root stripe above this stripe.
   */
  IStripe getRoot();
}
