/*
 * Forwards bend item events to FoldingManager.Listeners. The stored MethodId decides whether the
 * added, removed or changed handler runs, and the same sender and arguments are passed through.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.MethodId;
import com.syvoto.yfiles.model.ItemEventArgs;
import com.syvoto.yfiles.model.ItemEventHandler;

final class FoldingManager$Listeners$12 implements ItemEventHandler<IBend> {
   final MethodId methodId;
   final FoldingManager.Listeners listeners;

   FoldingManager$Listeners$12(MethodId methodId, FoldingManager.Listeners listeners) {
      this.methodId = methodId;
      this.listeners = listeners;
   }

   @Override
   public void handle(Object sender, ItemEventArgs<IBend> args) {
      if(this.methodId == FoldingManager.Listeners.BEND_ADDED) {
         FoldingManager.Listeners.handleBendAdded(this.listeners, sender, args);
      } else if(this.methodId == FoldingManager.Listeners.BEND_REMOVED) {
         FoldingManager.Listeners.handleBendRemoved(this.listeners, sender, args);
      } else {
         // If the id is not BEND_CHANGED either, the instance was built with an id for another
         // event type and throws IllegalArgumentException.
         if(this.methodId == FoldingManager.Listeners.BEND_CHANGED) {
            FoldingManager.Listeners.handleBendChanged(this.listeners, sender, args);
            return;
         }

         throw new IllegalArgumentException();
      }

   }
}
