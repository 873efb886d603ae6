/*
 * Tests undo ordering. A CompoundUndoUnit undoes its parts in reverse and redoes them in order, an
 * empty compound edit leaves nothing to undo, and shrinking the UndoEngine keeps only the newest
 * step. Units made by a helper log their calls into a shared list.
 */
package com.syvoto.yfiles.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.syvoto.util.TimeSpan;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CompoundUndoUnitTest {
  private final List<String> calls = new ArrayList<String>();

  /**
   * Makes a unit that logs "undo name" or "redo name" when its undo or redo runs.
   */
  private AbstractUndoUnit unit(final String name) {
    return new AbstractUndoUnit(name) {
      @Override
      protected void undoImpl() {
        calls.add("undo " + name);
      }

      @Override
      protected void redoImpl() {
        calls.add("redo " + name);
      }
    };
  }

  @Test
  void undoesInReverseAndRedoesInOrder() {
    CompoundUndoUnit compound = new CompoundUndoUnit("both", "both");
    compound.addToCompound(unit("a"));
    compound.addToCompound(unit("b"));
    compound.undo();
    compound.redo();
    // Undo runs b then a; redo then runs a then b.
    assertEquals(List.of("undo b", "undo a", "redo a", "redo b"), calls);
  }

  @Test
  void anEditWithoutChangesLeavesNothingToUndo() {
    UndoEngine engine = new UndoEngine();
    // The compound edit is ended right away with no units, so the engine has no step to undo.
    engine.beginCompoundEdit("edit", "edit").end();
    assertFalse(engine.canUndo());
  }

  @Test
  void aSmallerSizeDropsTheOldestSteps() {
    UndoEngine engine = new UndoEngine();
    // The span is set to zero before adding three units. The later assertions show c as a step of
    // its own, undone alone.
    engine.setAutoAddTimeSpan(TimeSpan.fromMilliseconds(0));
    engine.addUnit(unit("a"));
    engine.addUnit(unit("b"));
    engine.addUnit(unit("c"));
    // A size of 1 keeps only the newest step, c. After undoing it, nothing is left.
    engine.setSize(1);
    engine.undo();
    assertFalse(engine.canUndo());
    assertEquals(List.of("undo c"), calls);
  }
}
