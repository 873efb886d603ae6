/*
 * Routes bend-location changes to FoldingManager.Listeners.handleBendLocationChanged, passing the
 * bend and the point value, when the stored id is BEND_LOCATION_CHANGED.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.MethodId;
import com.syvoto.yfiles.geometry.PointD;

final class FoldingManager$Listeners$4 implements BendLocationChangeListener {
   final MethodId methodId;
   final FoldingManager.Listeners listeners;

   FoldingManager$Listeners$4(MethodId methodId, FoldingManager.Listeners listeners) {
      this.methodId = methodId;
      this.listeners = listeners;
   }

   @Override
   public void onBendLocationChanged(IBend iBend, PointD pointD) {
      if(this.methodId == FoldingManager.Listeners.BEND_LOCATION_CHANGED) {
         FoldingManager.Listeners.handleBendLocationChanged(this.listeners, iBend, pointD);
      } else {
         // Any other id signals a wiring error and throws IllegalArgumentException.
         throw new IllegalArgumentException();
      }
   }
}
