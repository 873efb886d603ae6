/*
 * Forwards node item events to FoldingManager.Listeners. The stored MethodId picks the added,
 * removed or changed handler, and each handler receives the original sender and ItemEventArgs.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.MethodId;
import com.syvoto.yfiles.model.ItemEventArgs;
import com.syvoto.yfiles.model.ItemEventHandler;

final class FoldingManager$Listeners$8 implements ItemEventHandler<INode> {
   final MethodId methodId;
   final FoldingManager.Listeners listeners;

   FoldingManager$Listeners$8(MethodId methodId, FoldingManager.Listeners listeners) {
      this.methodId = methodId;
      this.listeners = listeners;
   }

   @Override
   public void handle(Object sender, ItemEventArgs<INode> args) {
      if(this.methodId == FoldingManager.Listeners.NODE_ADDED) {
         FoldingManager.Listeners.handleNodeAdded(this.listeners, sender, args);
      } else if(this.methodId == FoldingManager.Listeners.NODE_REMOVED) {
         FoldingManager.Listeners.handleNodeRemoved(this.listeners, sender, args);
      } else {
         // After the added and removed ids, only NODE_CHANGED is valid. Any other id throws
         // IllegalArgumentException.
         if(this.methodId == FoldingManager.Listeners.NODE_CHANGED) {
            FoldingManager.Listeners.handleNodeChanged(this.listeners, sender, args);
            return;
         }

         throw new IllegalArgumentException();
      }

   }
}
