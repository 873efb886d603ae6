package com.syvoto.yfiles.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.RectD;

import org.junit.jupiter.api.Test;

class TableTest {
  @Test
  void stripesAreLaidOutInTheirOrderInsideTheInsetsOfTheTable() {
    Table table = new Table();
    table.setInsets(new InsetsD(5));
    IRow lower = TableExtensions.createRow(table, table.getRootRow(), -1, 30);
    IRow upper = TableExtensions.createRow(table, table.getRootRow(), 0, 20);
    IColumn column = TableExtensions.createColumn(table, table.getRootColumn(), -1, 40);
    table.setInsets(lower, new InsetsD(10, 0, 0, 0));

    assertEquals(new RectD(5, 5, 40, 20), upper.getLayout());
    assertEquals(new RectD(5, 25, 40, 30), lower.getLayout());
    assertEquals(new RectD(5, 5, 40, 50), column.getLayout());
    assertEquals(new RectD(0, 0, 50, 60), table.getLayout());
    assertEquals(new InsetsD(15, 5, 5, 5), TableExtensions.getAccumulatedInsets(table));

    table.remove(upper);
    assertEquals(0, lower.getIndex());
    assertThrows(IllegalArgumentException.class, () -> table.remove(table.getRootRow()));
  }
}
