/*
 * Routes label-text changes, meaning the label and the string value, to
 * FoldingManager.Listeners.handleLabelTextChanged when the stored MethodId is LABEL_TEXT_CHANGED.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.MethodId;

final class FoldingManager$Listeners$3 implements LabelTextChangeListener {
   final MethodId methodId;
   final FoldingManager.Listeners listeners;

   FoldingManager$Listeners$3(MethodId methodId, FoldingManager.Listeners listeners) {
      this.methodId = methodId;
      this.listeners = listeners;
   }

   @Override
   public void onLabelTextChanged(ILabel iLabel, String s) {
      if(this.methodId == FoldingManager.Listeners.LABEL_TEXT_CHANGED) {
         FoldingManager.Listeners.handleLabelTextChanged(this.listeners, iLabel, s);
      } else {
         // A mismatched id throws rather than silently ignoring the notification.
         throw new IllegalArgumentException();
      }
   }
}
