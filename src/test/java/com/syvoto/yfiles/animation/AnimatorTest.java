/*
 * Drives the animation types with a recording IAnimation that logs each initialize, animate and
 * cleanup call in order. The first test puts two recordings of different lengths in a
 * CompositeAnimation, wraps it in an EasedAnimation and runs it through an Animator built with
 * null, off the JavaFX thread. Each child must then go straight to time 1.0 and be cleaned up, and
 * the finish handler must fire once. The second test feeds chosen times into EasedAnimation and
 * compares what reaches the inner animation.
 */
package com.syvoto.yfiles.animation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.util.EventArgs;
import com.syvoto.util.EventHandler;

import java.util.ArrayList;
import java.util.List;

import javafx.util.Duration;

import org.junit.jupiter.api.Test;

class AnimatorTest {
  /**
   * The calls list keeps every lifecycle call in the order it arrived, including the time passed
   * to animate, so tests can compare whole sequences.
   */
  private static final class RecordingAnimation implements IAnimation {
    final List<String> calls = new ArrayList<String>();
    private final Duration duration;

    RecordingAnimation(Duration duration) {
      this.duration = duration;
    }

    public void initialize() {
      calls.add("initialize");
    }

    public void animate(double time) {
      calls.add("animate " + time);
    }

    public void cleanup() {
      calls.add("cleanup");
    }

    public Duration getPreferredDuration() {
      return duration;
    }
  }

  @Test
  void awayFromTheFxThreadTheAnimationJumpsToItsEndAndReportsIt() {
    RecordingAnimation shortOne = new RecordingAnimation(Duration.millis(100));
    RecordingAnimation longOne = new RecordingAnimation(Duration.millis(300));
    CompositeAnimation composite = new CompositeAnimation();
    composite.addChild(shortOne);
    composite.addChild(longOne);
    // The composite takes the longest child's duration, 300 ms, not the sum of 400 ms.
    assertEquals(Duration.millis(300), composite.getPreferredDuration());

    final List<Object> finished = new ArrayList<Object>();
    new Animator(null).animate(new EasedAnimation(composite), new EventHandler() {
      public void onEvent(Object source, EventArgs args) {
        finished.add(source);
      }
    });

    assertEquals(List.of("initialize", "animate 1.0", "cleanup"), shortOne.calls);
    assertEquals(List.of("initialize", "animate 1.0", "cleanup"), longOne.calls);
    assertEquals(1, finished.size());
  }

  @Test
  void easingIsSlowAtBothEnds() {
    RecordingAnimation inner = new RecordingAnimation(Duration.millis(100));
    EasedAnimation eased = new EasedAnimation(inner);
    eased.animate(0.5);
    eased.animate(0.25);
    eased.animate(1.5);
    // A time of 0.5 passes unchanged, and 0.25 becomes 0.15625, which equals 3·0.25² − 2·0.25³. A
    // time of 1.5 comes out as 1.0, so times past the end are held at the end.
    assertEquals(List.of("animate 0.5", "animate 0.15625", "animate 1.0"), inner.calls);
  }
}
