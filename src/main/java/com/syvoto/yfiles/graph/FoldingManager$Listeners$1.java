/*
 * Adapts node-bounds notifications to FoldingManager.Listeners by passing the node and bounds
 * value to its static handler, but only when the MethodId fixed at construction is NODE_BOUNDS.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.MethodId;
import com.syvoto.yfiles.geometry.RectD;

final class FoldingManager$Listeners$1 implements NodeBoundsChangeListener {
   final MethodId methodId;
   final FoldingManager.Listeners listeners;

   FoldingManager$Listeners$1(MethodId methodId, FoldingManager.Listeners listeners) {
      this.methodId = methodId;
      this.listeners = listeners;
   }

   @Override
   public void onNodeBoundsChanged(INode node, RectD rectD) {
      if(this.methodId == FoldingManager.Listeners.NODE_BOUNDS) {
         FoldingManager.Listeners.handleNodeBoundsChanged(this.listeners, node, rectD);
      } else {
         // Any other id means the instance was built for a different event, so the call fails with
         // an exception instead of reaching a handler.
         throw new IllegalArgumentException();
      }
   }
}
