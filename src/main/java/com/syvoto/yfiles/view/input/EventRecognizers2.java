/*
 * Builds recognizers that join two others with logical and or or, or negate one; each result asks
 * its operands anew for every event, with the same sender and arguments.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.IEventArgs;

/**
 * Combines two recognizers, or negates one, for the default methods of {@link IEventRecognizer}.
 */
final class EventRecognizers2 {
  private EventRecognizers2() {
  }

  static final IEventRecognizer and(final IEventRecognizer first, final IEventRecognizer second) {
    return new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object sender, IEventArgs args) {
        // Short-circuits, so the second recognizer is not asked when the first rejects the event.
        return first.isRecognized(sender, args) && second.isRecognized(sender, args);
      }
    };
  }

  static final IEventRecognizer or(final IEventRecognizer first, final IEventRecognizer second) {
    return new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object sender, IEventArgs args) {
        // The second recognizer is asked only when the first rejects the event.
        return first.isRecognized(sender, args) || second.isRecognized(sender, args);
      }
    };
  }

  static final IEventRecognizer inverse(final IEventRecognizer recognizer) {
    return new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object sender, IEventArgs args) {
        return !recognizer.isRecognized(sender, args);
      }
    };
  }
}
