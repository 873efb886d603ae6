/*
 * Accepts an item for double-click handling when its type is among the owner's clickable items and
 * shouldBeDoubleClicked agrees; the hook is skipped when the type test fails.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.Predicate;
import com.syvoto.yfiles.graph.GraphItemType;
import com.syvoto.yfiles.model.IModelItem;

class DoubleClickPredicate implements Predicate<IModelItem> {
   final GraphEditorInputMode owner;

   DoubleClickPredicate(GraphEditorInputMode owner) {
      this.owner = owner;
   }

   @Override
   public boolean check(IModelItem item) {
      return GraphItemType.is(this.owner.getClickableItems(), item) && this.owner.shouldBeDoubleClicked(item);
   }
}
