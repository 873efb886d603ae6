/*
 * Tests converting a Table to markup and back. TableTypeConverter turns a Table into a
 * TableExtension, and provideValue on it builds a new Table with the same row and column tree,
 * tags, sizes and labels. The second test fills RowExtension objects by hand, nests them, and
 * checks that the built Table nests its rows the same way.
 */
package com.syvoto.yfiles.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.yfiles.common.markup.RowExtension;
import com.syvoto.yfiles.common.markup.TableExtension;
import com.syvoto.yfiles.drawing.StripeLabelModel;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.system.MarkupExtension;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class TableMarkupRoundTripTest {
  /**
   * Copies an Iterable into a list so that stripes can be counted and reached by index.
   */
  private static <T> List<T> list(Iterable<T> items) {
    List<T> result = new ArrayList<T>();
    for (T item : items) {
      result.add(item);
    }
    return result;
  }

  @Test
  void aTableWrittenAsMarkupAndReadBackGetsItsStripesWithTheDefaultsFilledIn() {
    Table table = new Table();
    // A null owner places top directly under the root row, with size 40 and minimum size 5; sub
    // and column pass -1 for both sizes.
    IRow top = table.createRow(null, -1, 40, 5, null, null, "top");
    table.createRow(top, -1, -1, -1, null, null, "sub");
    table.createColumn(null, -1, -1, -1, null, null, "column");
    table.addLabel(top, StripeLabelModel.NORTH, table.getRowDefaults().getLabels().getStyleInstance(top), "Top", new SizeD(30, 12), null);

    // The context answers null to every lookup, so the conversion gets no services from it.
    ITypeDescriptorContext context = new ITypeDescriptorContext() {
      public <TLookup> TLookup lookup(Class<TLookup> type) {
        return null;
      }
    };
    // Asking for a MarkupExtension yields a TableExtension, and its provideValue builds the copied
    // table.
    TableExtension extension = (TableExtension) new TableTypeConverter().convertTo(context, Locale.ROOT, table, MarkupExtension.class);
    Table copy = (Table) extension.provideValue(context);

    List<IRow> rows = list(copy.getRootRow().getRows());
    // Only top sits at the root; sub stays nested under it.
    assertEquals(1, rows.size());
    IRow copiedTop = rows.get(0);
    assertEquals("top", copiedTop.getTag());
    assertEquals(40, copiedTop.getSize());
    assertEquals(5, copiedTop.getMinimumSize());
    // A stripe without a size of its own is read back with the size and minimum size of the defaults.
    IRow copiedSub = list(copiedTop.getRows()).get(0);
    assertEquals("sub", copiedSub.getTag());
    assertEquals(100, copiedSub.getSize());
    assertEquals(10, copiedSub.getMinimumSize());
    IColumn copiedColumn = list(copy.getRootColumn().getColumns()).get(0);
    // The column also comes back with the default size of 100.
    assertEquals(100, copiedColumn.getSize());

    assertEquals(1, copiedTop.getLabels().size());
    ILabel label = copiedTop.getLabels().getItem(0);
    assertEquals("Top", label.getText());
    // The label keeps the same parameter instance, StripeLabelModel.NORTH, along with its
    // preferred size, and its owner is the copied row.
    assertSame(StripeLabelModel.NORTH, label.getLabelModelParameter());
    assertEquals(new SizeD(30, 12), label.getPreferredSize());
    assertSame(copiedTop, label.getOwner());
  }

  @Test
  void rowsReadFromMarkupAreNestedIntoTheTable() {
    // Each RowExtension builds its IRow through provideValue with a null context; the child row is
    // built first and added to the parent extension's rows before the parent is built.
    RowExtension child = new RowExtension();
    child.setSize(20);
    child.setTag("child");
    RowExtension parent = new RowExtension();
    parent.setSize(50);
    parent.setMinimumSize(30);
    parent.setTag("parent");
    parent.getRows().add((IRow) child.provideValue(null));

    TableExtension extension = new TableExtension();
    extension.getRows().add((IRow) parent.provideValue(null));
    // The table built from the extension takes over parent with its child, nested as they were in
    // the extensions.
    Table table = (Table) extension.provideValue(null);

    IRow copiedParent = list(table.getRootRow().getRows()).get(0);
    assertEquals("parent", copiedParent.getTag());
    assertEquals(50, copiedParent.getSize());
    assertEquals(30, copiedParent.getMinimumSize());
    List<IRow> children = list(copiedParent.getRows());
    assertEquals(1, children.size());
    assertEquals("child", children.get(0).getTag());
    assertEquals(20, children.get(0).getSize());
  }
}
