/*
 * Wraps TableReshapeHandler around a recording IReshapeHandler. With a plain context, a reshape
 * that would shrink the table from the left is capped by the first column's minimum, that column
 * shrinks, and cancel restores its size; with a context whose lookup yields the ReshapeMarker, the
 * reshape passes through unchanged and columns keep their sizes.
 */
package com.syvoto.yfiles.input;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.IColumn;
import com.syvoto.yfiles.graph.TestTable;

import org.junit.jupiter.api.Test;

class TableReshapeHandlerTest {
  /**
   * Stores the box of the last call it gets, so the tests can see what TableReshapeHandler passed
   * on.
   */
  private static class Inner implements IReshapeHandler {
    RectD last;
    public IRectangle getBounds() { return RectD.getEmpty(); }
    public void initializeReshape(IInputModeContext context) { }
    public boolean handleReshape(IInputModeContext context, RectD originalBox, RectD newBox) { last = newBox; return true; }
    public void cancelReshape(IInputModeContext context, RectD originalBox) { last = originalBox; }
    public void reshapeFinished(IInputModeContext context, RectD originalBox, RectD newBox) { last = newBox; }
  }

  private static IInputModeContext context(final Object marker) {
    return new IInputModeContext() {
      public CanvasControl getCanvasControl() { return null; }
      public IInputMode getParentInputMode() { return null; }
      // Returns the marker for any type it is an instance of; with a null marker every lookup
      // yields null.
      public <T> T lookup(Class<T> type) { return type.isInstance(marker) ? type.cast(marker) : null; }
    };
  }

  @Test
  void shrinkingFromTheLeftStopsAtTheMinimumOfTheFirstColumnAndCancelRestoresIt() {
    TestTable table = new TestTable();
    // The first column is 50 wide with a minimum of 30, and the second has no minimum.
    IColumn first = table.rootColumn.add(50, 30, new InsetsD());
    IColumn last = table.rootColumn.add(50, 0, new InsetsD());
    Inner inner = new Inner();
    TableReshapeHandler handler = new TableReshapeHandler(inner, null, table);
    IInputModeContext context = context(null);
    RectD original = new RectD(0, 0, 100, 40);

    handler.initializeReshape(context);
    // The request moves the left edge from 0 to 40, a cut of 40, but the first column can give up
    // only 20 (50 down to 30), so the inner handler gets x 20 and width 80.
    handler.handleReshape(context, original, new RectD(40, 0, 60, 40));
    assertEquals(new RectD(20, 0, 80, 40), inner.last);
    assertEquals(30, first.getSize());
    assertEquals(50, last.getSize());

    handler.cancelReshape(context, original);
    assertEquals(50, first.getSize());
  }

  @Test
  void aReshapeOfAStripeEditLeavesTheTableAlone() {
    TestTable table = new TestTable();
    IColumn column = table.rootColumn.add(50, 0, new InsetsD());
    Inner inner = new Inner();
    TableReshapeHandler handler = new TableReshapeHandler(inner, null, table);
    IInputModeContext context = context(TableReshapeHandler.ReshapeMarker.getInstance());

    handler.initializeReshape(context);
    handler.reshapeFinished(context, new RectD(0, 0, 50, 40), new RectD(0, 0, 80, 40));
    assertEquals(new RectD(0, 0, 80, 40), inner.last);
    assertEquals(50, column.getSize());
  }
}
