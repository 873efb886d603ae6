/*
 * Event handler that marks the item carried by an item event as selected in the owning
 * GraphEditorInputMode; the sender is ignored and this handler never deselects.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.EventHandler;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.model.ItemEventArgs;

class ItemSelectionHandler implements EventHandler<ItemEventArgs<IModelItem>> {
   final GraphEditorInputMode owner;

   ItemSelectionHandler(GraphEditorInputMode owner) {
      this.owner = owner;
   }

   @Override
   public void onEvent(Object sender, ItemEventArgs<IModelItem> e) {
      this.owner.setSelected(e.getItem(), true);
   }
}
