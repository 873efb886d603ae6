/*
 * Builds event recognizers and converts between the IEventRecognizer interface and the
 * EventRecognizerCallback delegate form. A callback becomes a recognizer through
 * CallbackRecognizer, a recognizer becomes a callback through a Delegate keyed by isRecognizedId,
 * and gestures are tested by GestureRecognizer. The and/or combinators keep the given array and
 * ask its members in order, stopping early. ALWAYS and NEVER are shared delegate instances built
 * during static initialization.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.EventArgs;
import com.syvoto.util.MethodId;
import com.syvoto.yfiles.support.RoutedEventArgs;
import com.syvoto.yfiles.system.InputGesture;

/**
 * Static helper methods for construction of <seealso cref="IEventRecognizer"/> instances and <seealso cref="EventRecognizerCallback"/> delegates.
 */
public final class EventRecognizers
{

  private EventRecognizers() {}
  /**
   * Method ids serve as dispatch keys; createDelegate compares them by reference, so only these
   * exact instances select a branch.
   */
  static final MethodId alwaysTrueId = MethodId.create("com.syvoto.yfiles.input.EventRecognizers#alwaysTrue(java.lang.Object,com.syvoto.util.EventArgs)");
  /**
   * The anonymous body compares ids at call time, after every static field is initialized, so the
   * later alwaysFalseId is already set when ALWAYS is invoked.
   */
  public static final EventRecognizerCallback ALWAYS = createDelegate(alwaysTrueId);
  static final MethodId alwaysFalseId = MethodId.create("com.syvoto.yfiles.input.EventRecognizers#alwaysFalse(java.lang.Object,com.syvoto.util.EventArgs)");
  public static final EventRecognizerCallback NEVER = createDelegate(alwaysFalseId);

  /**
   * Builds a delegate without a target whose body picks the constant answer by id; any other id
   * makes the invocation throw IllegalArgumentException, while creation itself succeeds.
   */
  static EventRecognizerCallback.Delegate createDelegate(final MethodId id) {
    return new EventRecognizerCallback.Delegate(null, id, new EventRecognizerCallback() {
      @Override
      public boolean isRecognized(Object sender, EventArgs args) {
        if ( id == alwaysFalseId ) {
          return alwaysFalse2(sender, args);
        }
        if ( id == alwaysTrueId ) {
          return alwaysTrue2(sender, args);
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Key for delegates that forward to an IEventRecognizer; compared by reference in the
   * createDelegate overload below.
   */
  static final MethodId isRecognizedId = MethodId.create("com.syvoto.yfiles.input.IEventRecognizer#IsRecognized(java.lang.Object,com.syvoto.util.EventArgs)");

  /**
   * Wraps the event recognizer callback (delegate) inside a new {@link IEventRecognizer}
   * @returns A gesture recognizer that reports a gesture having been recognized
   * whenever the delegate returns true.
   */
  public static final IEventRecognizer create(final EventRecognizerCallback recognizer)
  {
    // The callback is stored by reference, and each isRecognized call forwards to it.
    return new CallbackRecognizer(recognizer);
  }

  /**
   * @param {com.syvoto.yfiles.system.InputGesture} gesture The gesture to match against.
   * @returns An gesture recognizer that reports a gesture having been recognized
   * whenever the gesture matches the gesture event data.
   */
  public static final IEventRecognizer create(final InputGesture gesture)
  {
    // Only RoutedEventArgs are tested against the gesture; GestureRecognizer accepts every other
    // kind of arguments.
    return new GestureRecognizer(gesture);
  }

  /**
   * @param {com.syvoto.yfiles.input.IEventRecognizer} recognizer The gesture recognizer.
   * @returns A gesture recognizer logic (delegate) that reports a gesture having been recognized
   * whenever the recognizer is recognizing a gesture.
   */
  public static final EventRecognizerCallback create(final IEventRecognizer recognizer)
  {
    // The result is a Delegate with the recognizer as its target, so it can be combined like any
    // other EventRecognizerCallback.Delegate.
    return createDelegate(recognizer, isRecognizedId);
  }

  /**
   * Only isRecognizedId forwards to recognizer.isRecognized; any other id throws
   * IllegalArgumentException when invoked.
   */
  static EventRecognizerCallback.Delegate createDelegate(final IEventRecognizer recognizer, final MethodId id) {
    return new EventRecognizerCallback.Delegate(recognizer, id, new EventRecognizerCallback() {
      @Override
      public boolean isRecognized(Object sender, EventArgs args) {
        if ( id == isRecognizedId ) {
          return recognizer.isRecognized(sender, args);
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Creates an {@link IEventRecognizer} that reports a gesture having been recognized as soon as
   * <em>all</em> of the specified gesture recognizers have established a gesture.
   * @returns A gesture recognizer that reports a gesture having been recognized as soon as
   * <em>all</em> of the specified gesture recognizers have established a gesture.
   */
  public static final IEventRecognizer createAndRecognizer(final IEventRecognizer...recognizers)
  {
    // With no recognizers nothing can reject, so the result reports true for every event.
    if (recognizers.length == 0) {
      return create(EventRecognizers.ALWAYS);
    }
    // The varargs array is kept by reference; replacing its elements later changes what is
    // checked.
    return new AndRecognizer(recognizers);
  }

  /**
   * Creates an {@link IEventRecognizer} that reports a gesture having been recognized as soon as
   * <em>one</em> of the specified gesture recognizers has established a gesture.
   * @returns A gesture recognizer that reports a gesture having been recognized as soon as
   * <em>one</em> of the specified gesture recognizers has established a gesture.
   */
  public static final IEventRecognizer createOrRecognizer(final IEventRecognizer...recognizers)
  {
    if (recognizers.length == 0) {
      return create(EventRecognizers.NEVER);
    }
    // Keeps the array by reference, as createAndRecognizer does.
    return new OrRecognizer(recognizers);
  }

  /**
   * Backing logic for ALWAYS, reached through createDelegate; both arguments are ignored.
   */
  private static final boolean alwaysTrue2(Object sender, EventArgs args)
  {
    return true;
  }

  /**
   * Backing logic for NEVER; both arguments are ignored.
   */
  private final static boolean alwaysFalse2(Object sender, EventArgs args)
  {
    return false;
  }

  /**
   * Adapts a callback to IEventRecognizer by plain forwarding.
   */
  private static class CallbackRecognizer implements IEventRecognizer {
    private final EventRecognizerCallback callback;

    public CallbackRecognizer(EventRecognizerCallback callback) {
      this.callback = callback;
    }

    @Override
    public final boolean isRecognized(Object sender, EventArgs args) {
      return callback.isRecognized(sender, args);
    }
  }

  private static class OrRecognizer implements IEventRecognizer {
    private final IEventRecognizer[] recognizers;

    public OrRecognizer(IEventRecognizer[] recognizers) {
      this.recognizers = recognizers;
    }

    @Override
    public final boolean isRecognized(Object sender, EventArgs args) {
      boolean z = AbstractInputMode.alternativeFlow;
      IEventRecognizer[] recognizers = this.recognizers;
      int length = recognizers.length;

      // Asks the recognizers in array order, and the first true answer ends the call with true.
      // For [a, b] where a reports true, b is never asked.
      for(int i = 0; i < length; ++i) {
        IEventRecognizer recognizer = recognizers[i];
        if (recognizer.isRecognized(sender, args)) {
          if (z) {
            return true;
          }

          return true;
        }

        if (z) {
          break;
        }
      }

      // Reached when no recognizer that was asked reported true.
      return false;
    }
  }

  private static class AndRecognizer implements IEventRecognizer {
    private final IEventRecognizer[] recognizers;

    public AndRecognizer(IEventRecognizer[] recognizers) {
      this.recognizers = recognizers;
    }

    @Override
    public final boolean isRecognized(Object sender, EventArgs args) {
      boolean z = AbstractInputMode.alternativeFlow;
      IEventRecognizer[] recognizers = this.recognizers;
      int length = recognizers.length;

      // Asks the recognizers in array order and returns false at the first that rejects; for [a,
      // b] where a reports false, b is never asked.
      for(int i = 0; i < length; ++i) {
        IEventRecognizer recognizer = recognizers[i];
        if (!recognizer.isRecognized(sender, args)) {
          if (z) {
            return false;
          }

          return false;
        }

        if (z) {
          break;
        }
      }

      // Reached when every recognizer that was asked accepted.
      return true;
    }
  }

  private static class GestureRecognizer implements IEventRecognizer {
    private final InputGesture gesture;

    public GestureRecognizer(InputGesture gesture) {
      this.gesture = gesture;
    }

    @Override
    public final boolean isRecognized(Object sender, EventArgs args) {
      // Arguments that are not RoutedEventArgs count as recognized, so this recognizer never
      // rejects them; routed arguments are decided by gesture.matches with the original sender.
      return args instanceof RoutedEventArgs ? gesture.matches(sender, (RoutedEventArgs)args) : true;
    }
  }
}
