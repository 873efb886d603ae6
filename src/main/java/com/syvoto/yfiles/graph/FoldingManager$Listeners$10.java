/*
 * Forwards port item events to FoldingManager.Listeners. One class serves the added, removed and
 * changed events, and the MethodId fixed at construction picks which static handler receives the
 * sender and event arguments.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.MethodId;
import com.syvoto.yfiles.model.ItemEventArgs;
import com.syvoto.yfiles.model.ItemEventHandler;

final class FoldingManager$Listeners$10 implements ItemEventHandler<IPort> {
   final MethodId methodId;
   final FoldingManager.Listeners listeners;

   FoldingManager$Listeners$10(MethodId methodId, FoldingManager.Listeners listeners) {
      this.methodId = methodId;
      this.listeners = listeners;
   }

   @Override
   public void handle(Object sender, ItemEventArgs<IPort> args) {
      if(this.methodId == FoldingManager.Listeners.PORT_ADDED) {
         FoldingManager.Listeners.handlePortAdded(this.listeners, sender, args);
      } else if(this.methodId == FoldingManager.Listeners.PORT_REMOVED) {
         FoldingManager.Listeners.handlePortRemoved(this.listeners, sender, args);
      } else {
         // PORT_CHANGED is tested last. An id that matches none of the three port events throws
         // IllegalArgumentException, so a wrongly wired instance fails on its first event.
         if(this.methodId == FoldingManager.Listeners.PORT_CHANGED) {
            FoldingManager.Listeners.handlePortChanged(this.listeners, sender, args);
            return;
         }

         throw new IllegalArgumentException();
      }

   }
}
