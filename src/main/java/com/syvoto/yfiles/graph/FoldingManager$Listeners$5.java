/*
 * Routes label preferred-size changes to FoldingManager.Listeners.handlePreferredSizeChanged,
 * passing the label and the size value, when the stored id is PREFERRED_SIZE_CHANGED.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.MethodId;
import com.syvoto.yfiles.geometry.SizeD;

final class FoldingManager$Listeners$5 implements PreferredSizeChangeListener {
   final MethodId methodId;
   final FoldingManager.Listeners listeners;

   FoldingManager$Listeners$5(MethodId methodId, FoldingManager.Listeners listeners) {
      this.methodId = methodId;
      this.listeners = listeners;
   }

   @Override
   public void onPreferredSizeChanged(ILabel iLabel, SizeD sizeD) {
      if(this.methodId == FoldingManager.Listeners.PREFERRED_SIZE_CHANGED) {
         FoldingManager.Listeners.handlePreferredSizeChanged(this.listeners, iLabel, sizeD);
      } else {
         // Any other stored id throws, so a mismatched instance never calls a handler.
         throw new IllegalArgumentException();
      }
   }
}
