/*
 * Forwards edge item events to FoldingManager.Listeners. The stored MethodId picks the added,
 * removed or changed handler, and each handler receives the original sender and ItemEventArgs.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.MethodId;
import com.syvoto.yfiles.model.ItemEventArgs;
import com.syvoto.yfiles.model.ItemEventHandler;

final class FoldingManager$Listeners$9 implements ItemEventHandler<IEdge> {
   final MethodId methodId;
   final FoldingManager.Listeners listeners;

   FoldingManager$Listeners$9(MethodId methodId, FoldingManager.Listeners listeners) {
      this.methodId = methodId;
      this.listeners = listeners;
   }

   @Override
   public void handle(Object sender, ItemEventArgs<IEdge> args) {
      if(this.methodId == FoldingManager.Listeners.EDGE_ADDED) {
         FoldingManager.Listeners.handleEdgeAdded(this.listeners, sender, args);
      } else if(this.methodId == FoldingManager.Listeners.EDGE_REMOVED) {
         FoldingManager.Listeners.handleEdgeRemoved(this.listeners, sender, args);
      } else {
         // If the id is not EDGE_CHANGED, none of the three edge handlers apply and the call
         // throws IllegalArgumentException.
         if(this.methodId == FoldingManager.Listeners.EDGE_CHANGED) {
            FoldingManager.Listeners.handleEdgeChanged(this.listeners, sender, args);
            return;
         }

         throw new IllegalArgumentException();
      }

   }
}
