/*
 * Routes changes of a port's location-model parameter to
 * FoldingManager.Listeners.handlePortParameterChanged, passing the port and the parameter, when
 * the stored MethodId is PORT_PARAMETER_CHANGED.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.MethodId;

final class FoldingManager$Listeners$6 implements PortLocationModelParameterChangeListener {
   final MethodId methodId;
   final FoldingManager.Listeners listeners;

   FoldingManager$Listeners$6(MethodId methodId, FoldingManager.Listeners listeners) {
      this.methodId = methodId;
      this.listeners = listeners;
   }

   @Override
   public void onPortLocationModelParameterChanged(IPort iPort, IPortLocationModelParameter iPortLocationModelParameter) {
      if(this.methodId == FoldingManager.Listeners.PORT_PARAMETER_CHANGED) {
         FoldingManager.Listeners.handlePortParameterChanged(this.listeners, iPort, iPortLocationModelParameter);
      } else {
         // Ids other than PORT_PARAMETER_CHANGED throw IllegalArgumentException.
         throw new IllegalArgumentException();
      }
   }
}
