/*
 * Forwards a general event to FoldingManager.Listeners.handleEvent, passing its sender and
 * arguments, but only when the MethodId fixed at construction is EVENT.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.EventArgs;
import com.syvoto.util.EventHandler;
import com.syvoto.util.MethodId;

final class FoldingManager$Listeners$13 implements EventHandler {
   final MethodId methodId;
   final FoldingManager.Listeners listeners;

   FoldingManager$Listeners$13(MethodId methodId, FoldingManager.Listeners listeners) {
      this.methodId = methodId;
      this.listeners = listeners;
   }

   @Override
   public void onEvent(Object sender, EventArgs args) {
      if(this.methodId == FoldingManager.Listeners.EVENT) {
         FoldingManager.Listeners.handleEvent(this.listeners, sender, args);
      } else {
         // Any other id throws, so an instance created with a mismatched id fails on its first
         // event.
         throw new IllegalArgumentException();
      }
   }
}
