package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.IEventArgs;

/**
 * Factories for the recognizers that do not look at the kind of event.
 */
final class CommonRecognizers {
  private CommonRecognizers() {
  }

  static final IEventRecognizer always() {
    return new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object sender, IEventArgs args) {
        return true;
      }
    };
  }

  static final IEventRecognizer never() {
    return new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object sender, IEventArgs args) {
        return false;
      }
    };
  }

  /**
   * Recognizes an event that all the given recognizers recognize; with none given, every event.
   */
  static final IEventRecognizer createAndRecognizer(final IEventRecognizer... recognizers) {
    return new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object sender, IEventArgs args) {
        for (IEventRecognizer recognizer : recognizers) {
          if (!recognizer.isRecognized(sender, args)) {
            return false;
          }
        }
        return true;
      }
    };
  }

  /**
   * Recognizes an event that at least one of the given recognizers recognizes; with none given, no
   * event.
   */
  static final IEventRecognizer createOrRecognizer(final IEventRecognizer... recognizers) {
    return new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object sender, IEventArgs args) {
        for (IEventRecognizer recognizer : recognizers) {
          if (recognizer.isRecognized(sender, args)) {
            return true;
          }
        }
        return false;
      }
    };
  }
}
