/*
 * Combines and negates event recognizers. The and/or overloads hand off to EventRecognizers, and
 * the callback overloads first wrap the raw EventRecognizerCallback with EventRecognizers.create.
 * The inverse method wraps a recognizer in a negating adapter, and one extra overload chains two
 * transition-done handlers. No state is kept here; each call builds a new object holding
 * references to its arguments.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.EventArgs;
import com.syvoto.yfiles.support.Transition;
import com.syvoto.yfiles.support.TransitionDoneHandler;

/**
 * Static helper methods for combining and inverting IEventRecognizers.
 */
public final class EventRecognizerExtensions
{
  /**
   * Private, so the class cannot be instantiated from outside.
   */
  private EventRecognizerExtensions() {}

  /**
   * Gets a gesture recognizer that reports a gesture having been recognized
   * when <i>both</i> this gesture recognizer and the supplied gesture recognizer have established a gesture.
   * @param {IEventRecognizer} first The first gesture recognizer.
   * @param {IEventRecognizer} second The second gesture recognizer.
   */
  public static final IEventRecognizer and(final IEventRecognizer first, final IEventRecognizer second)
  {
    // Both recognizers go into one AndRecognizer, which asks first before second and stops at the
    // first one that reports false.
    return EventRecognizers.createAndRecognizer(first, second);
  }

  public static final TransitionDoneHandler and(final TransitionDoneHandler first, final TransitionDoneHandler second) {
    // The returned handler runs first and then second with the same transition; if first throws,
    // second is not run. Null handlers are not checked here and fail only when a transition
    // completes.
    return new TransitionDoneHandler() {
      @Override
      public void onTransitionDone(Transition transition) {
        first.onTransitionDone(transition);
        second.onTransitionDone(transition);
      }
    };
  }

  /**
   * Gets a gesture recognizer that reports a gesture having been recognized
   * when <i>either</i> this gesture recognizer or the supplied gesture recognizer have established a gesture.
   * @param {IEventRecognizer} first The first gesture recognizer.
   * @param {IEventRecognizer} second The second gesture recognizer.
   */
  public static final IEventRecognizer or(final IEventRecognizer first, final IEventRecognizer second)
  {
    return EventRecognizers.createOrRecognizer(first, second);
  }

  /**
   * Gets a gesture recognizer that reports a gesture having been recognized
   * when <i>both</i> this gesture recognizer and the supplied delegate have established a gesture.
   * @param {yfiles.input.IEventRecognizer} first The first gesture recognizer.
   * @param {com.syvoto.yfiles.input.EventRecognizerCallback} second The second recognizer logic.
   */
  public static final  IEventRecognizer and(final IEventRecognizer first, final EventRecognizerCallback second)
  {
    // The callback is adapted to an IEventRecognizer so it can sit beside first in the same
    // AndRecognizer.
    return EventRecognizers.createAndRecognizer(first, EventRecognizers.create(second));
  }

  /**
   * Gets a gesture recognizer that reports a gesture having been recognized
   * when <i>either</i> this gesture recognizer or the supplied delegate have established a gesture.
   * @param {yfiles.input.IEventRecognizer} first The first gesture recognizer.
   * @param {com.syvoto.yfiles.input.EventRecognizerCallback} second The second recognizer logic.
   */
  public static final IEventRecognizer or(final IEventRecognizer first, final EventRecognizerCallback second)
  {
    // Same adaptation as the callback overload of and, but feeding an OrRecognizer.
    return EventRecognizers.createOrRecognizer(first, EventRecognizers.create(second));
  }

  /**
   * Gets a gesture recognizer that reports a gesture having been recognized
   * when <i>only</i> this gesture recognizer is not recognizing a gesture.
   * @param {yfiles.input.IEventRecognizer} recognizer The gesture recognizer.
   */
  public static final IEventRecognizer inverse(final IEventRecognizer recognizer)
  {
    // If recognizer reports true for an event, the result reports false for it, and vice versa;
    // the wrapped recognizer is still queried on every call.
    return new InverseRecognizer(recognizer);
  }

  private static final class InverseRecognizer implements IEventRecognizer {
    /**
     * Recognizer whose answer is negated, held by reference, so changes to its own state show
     * through.
     */
    private final IEventRecognizer recognizer;

    public InverseRecognizer(IEventRecognizer recognizer) {
      this.recognizer = recognizer;
    }

    @Override
    public final boolean isRecognized(Object sender, EventArgs args) {
      return !recognizer.isRecognized(sender, args);
    }
  }
}
