/*
 * Runs small cognitive maps through SimpleFcmRunner. A chain whose connections have lag 0 or 1
 * converges and reports per-concept durations and delays. A self-inhibiting concept keeps
 * flipping, so the runner stops at its step limit and reports no convergence.
 */
package fcm.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fcm.CognitiveMap;
import fcm.Concept;
import fcm.act.LinearActivator;
import fcm.act.SignumActivator;
import fcm.conn.WeightedConnection;

import org.junit.jupiter.api.Test;

class SimpleFcmRunnerTest {

    /**
     * A binary signum activator, giving 0 or 1 around the given threshold.
     */
    private static SignumActivator binary(double threshold) {
        SignumActivator sig = new SignumActivator(threshold);
        sig.setMode(SignumActivator.Mode.BINARY);
        return sig;
    }

    @Test
    void lagZeroPassesTheOutputOfTheSameStep() {
        CognitiveMap map = new CognitiveMap("lags");
        map.addConcept(new Concept("in", new LinearActivator(0.0, 1.0, 0.0, 1.0), true, true));
        map.addConcept(new Concept("a", binary(0.0), false, false));
        map.addConcept(new Concept("now", binary(0.0), false, false));
        map.addConcept(new Concept("later", binary(0.0), false, false));
        map.addConnection(new WeightedConnection("in -> a", "", 1.0, 1));
        // The last argument is the connection lag: a reaches now within the same step and reaches
        // later one step on.
        map.addConnection(new WeightedConnection("a -> now", "", 1.0, 0));
        map.addConnection(new WeightedConnection("a -> later", "", 1.0, 1));
        map.connect("a", "a -> now", "now");
        map.connect("a", "a -> later", "later");
        map.connect("in", "in -> a", "a");

        map.getConcept("in").setOutput(1.0);
        SimpleFcmRunner runner = new SimpleFcmRunner(0.05, 50);
        runner.setMap(map);
        assertTrue(runner.converge_efcm());
        // now settles one step after start and later one step after that; the delay from a to now
        // is 0.
        assertEquals(1, map.getDuration("now"));
        assertEquals(2, map.getDuration("later"));
        assertEquals(0, map.getDelayBetweenConcepts("a", "now"));
    }

    @Test
    void stopsAtTheStepLimitWhenOutputsKeepChanging() {
        CognitiveMap map = new CognitiveMap("blink");
        // on while off, off while on
        SignumActivator sig = binary(-0.5);
        sig.setIncludePreviousOutput(false);
        map.addConcept(new Concept("blink", sig, false, false));
        map.addConnection(new WeightedConnection("blink -> blink", "", -1.0, 1));
        map.connect("blink", "blink -> blink", "blink");

        SimpleFcmRunner runner = new SimpleFcmRunner(0.05, 7);
        runner.setMap(map);
        assertFalse(runner.converge_efcm());
        // The output alternates every step, so the run never converges and uses all 7 allowed
        // steps.
        assertEquals(7, map.getDuration("blink"));
    }
}
