package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.IEventArgs;

/**
 * Combinations of event recognizers.
 */
final class v {
  private v() {
  }

  /**
   * Recognizes an event that both recognizers recognize; the second is asked only when the first
   * recognizes it.
   */
  static IEventRecognizer b(final IEventRecognizer first, final IEventRecognizer second) {
    return new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object source, IEventArgs args) {
        return first.isRecognized(source, args) && second.isRecognized(source, args);
      }
    };
  }
}
