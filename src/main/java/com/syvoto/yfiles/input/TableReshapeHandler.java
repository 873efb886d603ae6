package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.IColumn;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IRow;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.graph.ITable;
import com.syvoto.yfiles.graph.StripeExtensions;

/**
 * A reshape handler for a node that carries a table. It wraps the reshape handler of the node and
 * makes the table follow the node: the width gained or lost goes to the outermost leaf column on
 * the side that moved, the height to the outermost leaf row, and the node cannot shrink so far
 * that one of these stripes would fall below its smallest size.
 * <p>
 * When the input mode context offers a {@link ReshapeMarker}, the reshape is made by an edit of the
 * stripes, which has sized the table already; the node is then reshaped as asked and the table
 * is left alone.
 * </p>
 */
public class TableReshapeHandler implements IReshapeHandler
{
  private final IReshapeHandler innerHandler;
  private final INode tableNode;
  private final ITable table;

  private boolean stripeEdit;
  private IColumn resizedColumn;
  private double originalColumnSize;
  private IRow resizedRow;
  private double originalRowSize;

  public TableReshapeHandler(IReshapeHandler innerHandler, INode tableNode, ITable table) {
    this.innerHandler = innerHandler;
    this.tableNode = tableNode;
    this.table = table;
  }

  @Override
  public IRectangle getBounds() {
    return this.innerHandler.getBounds();
  }

  @Override
  public void initializeReshape(IInputModeContext context) {
    this.stripeEdit = context != null && context.lookup(ReshapeMarker.class) != null;
    this.resizedColumn = null;
    this.resizedRow = null;
    this.innerHandler.initializeReshape(context);
  }

  @Override
  public boolean handleReshape(IInputModeContext context, RectD originalBox, RectD newBox) {
    if (this.stripeEdit || this.table == null) {
      return this.innerHandler.handleReshape(context, originalBox, newBox);
    }
    return this.innerHandler.handleReshape(context, originalBox, this.resizeStripes(originalBox, newBox));
  }

  @Override
  public void cancelReshape(IInputModeContext context, RectD originalBox) {
    this.restoreStripes();
    this.innerHandler.cancelReshape(context, originalBox);
  }

  @Override
  public void reshapeFinished(IInputModeContext context, RectD originalBox, RectD newBox) {
    if (this.stripeEdit || this.table == null) {
      this.innerHandler.reshapeFinished(context, originalBox, newBox);
    } else {
      this.innerHandler.reshapeFinished(context, originalBox, this.resizeStripes(originalBox, newBox));
    }
    this.resizedColumn = null;
    this.resizedRow = null;
  }

  /**
   * Sizes the outermost leaf stripes for the new box and returns the box the node can take: the
   * new box, made larger where a stripe would have to fall below its smallest size.
   */
  private RectD resizeStripes(RectD originalBox, RectD newBox) {
    this.restoreStripes();

    double x = newBox.x;
    double width = newBox.width;
    boolean leftMoved = newBox.x != originalBox.x;
    IColumn column = outermostLeaf(this.table.getRootColumn(), leftMoved);
    if (column != null && width != originalBox.width) {
      this.resizedColumn = column;
      this.originalColumnSize = column.getSize();
      double size = StripeExtensions.getActualSize(column) + width - originalBox.width;
      size = Math.max(size, StripeExtensions.getEffectiveMinSize(column));
      width = originalBox.width + size - StripeExtensions.getActualSize(column);
      this.table.setSize(column, size);
      if (leftMoved) {
        x = originalBox.x + originalBox.width - width;
      }
    }

    double y = newBox.y;
    double height = newBox.height;
    boolean topMoved = newBox.y != originalBox.y;
    IRow row = outermostLeaf(this.table.getRootRow(), topMoved);
    if (row != null && height != originalBox.height) {
      this.resizedRow = row;
      this.originalRowSize = row.getSize();
      double size = StripeExtensions.getActualSize(row) + height - originalBox.height;
      size = Math.max(size, StripeExtensions.getEffectiveMinSize(row));
      height = originalBox.height + size - StripeExtensions.getActualSize(row);
      this.table.setSize(row, size);
      if (topMoved) {
        y = originalBox.y + originalBox.height - height;
      }
    }
    return new RectD(x, y, width, height);
  }

  /**
   * Gives the stripes that the current reshape has sized their sizes from before it.
   */
  private void restoreStripes() {
    if (this.resizedColumn != null) {
      this.table.setSize(this.resizedColumn, this.originalColumnSize);
      this.resizedColumn = null;
    }
    if (this.resizedRow != null) {
      this.table.setSize(this.resizedRow, this.originalRowSize);
      this.resizedRow = null;
    }
  }

  /**
   * Gets the first or the last leaf below the root stripe, or <code>null</code> if the root has no
   * children.
   */
  private static <T extends IStripe> T outermostLeaf(T root, boolean first) {
    if (root == null) {
      return null;
    }
    T result = null;
    for (T leaf : StripeExtensions.getLeaves(root)) {
      if (leaf == root) {
        return null;
      }
      if (first) {
        return leaf;
      }
      result = leaf;
    }
    return result;
  }

  /**
   * Marks an input mode context whose reshapes are made by an edit of the stripes of a table.
   */
  public static final class ReshapeMarker
  {
    private static final ReshapeMarker instance = new ReshapeMarker();

    private ReshapeMarker() {
    }

    public static ReshapeMarker getInstance() {
      return instance;
    }
  }
}
