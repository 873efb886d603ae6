/*
 * Decides whether an item takes part in single-click handling of the owning GraphEditorInputMode,
 * using the owner's item-type filters and per-item hooks.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.Predicate;
import com.syvoto.yfiles.graph.GraphItemType;
import com.syvoto.yfiles.model.IModelItem;

class ClickSelectionPredicate implements Predicate<IModelItem> {
   final GraphEditorInputMode owner;

   ClickSelectionPredicate(GraphEditorInputMode owner) {
      this.owner = owner;
   }

   @Override
   public boolean check(IModelItem item) {
      // Accepts when either branch holds; && binds tighter than ||, and each owner hook is asked
      // only after its type test passed.
      return GraphItemType.is(this.owner.getClickableItems(), item) && this.owner.shouldBeClicked(item) || GraphItemType.is(this.owner.getClickSelectableItems(), item) && this.owner.shouldBeClickSelected(item);
   }
}
