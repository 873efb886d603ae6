/*
 * Forwards node hierarchy events to FoldingManager.Listeners. The MethodId chosen at construction
 * selects between the handlers for a node added to the hierarchy, a node removed from it, and a
 * hierarchy change, each receiving the sender and HierarchyEventArgs.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.MethodId;

final class FoldingManager$Listeners$7 implements HierarchyItemEventHandler<INode> {
   final MethodId methodId;
   final FoldingManager.Listeners listeners;

   FoldingManager$Listeners$7(MethodId methodId, FoldingManager.Listeners listeners) {
      this.methodId = methodId;
      this.listeners = listeners;
   }

   @Override
   public void handle(Object sender, HierarchyEventArgs<INode> args) {
      if(this.methodId == FoldingManager.Listeners.NODE_ADDED_TO_HIERARCHY) {
         FoldingManager.Listeners.handleNodeAddedToHierarchy(this.listeners, sender, args);
      } else if(this.methodId == FoldingManager.Listeners.NODE_REMOVED_FROM_HIERARCHY) {
         FoldingManager.Listeners.handleNodeRemovedFromHierarchy(this.listeners, sender, args);
      } else {
         // NODE_HIERARCHY_CHANGED is the last accepted id. Anything else throws, so ids for plain
         // node events cannot be used with this hierarchy handler.
         if(this.methodId == FoldingManager.Listeners.NODE_HIERARCHY_CHANGED) {
            FoldingManager.Listeners.handleNodeHierarchyChanged(this.listeners, sender, args);
            return;
         }

         throw new IllegalArgumentException();
      }

   }
}
