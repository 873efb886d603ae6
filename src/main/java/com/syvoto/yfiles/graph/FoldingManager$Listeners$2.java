/*
 * Routes tag-change notifications to FoldingManager.Listeners.handleTagChanged, passing the owner
 * and both tag values through in their original order.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.MethodId;
import com.syvoto.yfiles.support.ITagOwner;

final class FoldingManager$Listeners$2 implements TagChangeListener {
   final MethodId methodId;
   final FoldingManager.Listeners listeners;

   FoldingManager$Listeners$2(MethodId methodId, FoldingManager.Listeners listeners) {
      this.methodId = methodId;
      this.listeners = listeners;
   }

   @Override
   public void onTagChanged(ITagOwner iTagOwner, Object o, Object o1) {
      if(this.methodId == FoldingManager.Listeners.TAG_CHANGED) {
         FoldingManager.Listeners.handleTagChanged(this.listeners, iTagOwner, o, o1);
      } else {
         // Only TAG_CHANGED is accepted, and any other stored id raises IllegalArgumentException.
         throw new IllegalArgumentException();
      }
   }
}
