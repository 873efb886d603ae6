/*
 * Forwards label item events to FoldingManager.Listeners. The MethodId given at construction
 * selects the added, removed or changed handler, and each call passes the sender and event
 * arguments through unchanged.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.MethodId;
import com.syvoto.yfiles.model.ItemEventArgs;
import com.syvoto.yfiles.model.ItemEventHandler;

final class FoldingManager$Listeners$11 implements ItemEventHandler<ILabel> {
   final MethodId methodId;
   final FoldingManager.Listeners listeners;

   FoldingManager$Listeners$11(MethodId methodId, FoldingManager.Listeners listeners) {
      this.methodId = methodId;
      this.listeners = listeners;
   }

   @Override
   public void handle(Object sender, ItemEventArgs<ILabel> args) {
      if(this.methodId == FoldingManager.Listeners.LABEL_ADDED) {
         FoldingManager.Listeners.handleLabelAdded(this.listeners, sender, args);
      } else if(this.methodId == FoldingManager.Listeners.LABEL_REMOVED) {
         FoldingManager.Listeners.handleLabelRemoved(this.listeners, sender, args);
      } else {
         // Only LABEL_CHANGED is left to check here. Any other id throws IllegalArgumentException,
         // so ids meant for other item kinds cannot reach the label handlers.
         if(this.methodId == FoldingManager.Listeners.LABEL_CHANGED) {
            FoldingManager.Listeners.handleLabelChanged(this.listeners, sender, args);
            return;
         }

         throw new IllegalArgumentException();
      }

   }
}
