/*
 * Checks single activators on a throwaway concept, then a fuzzy activator inside a small map. For
 * signum it covers the threshold, the zero value, binary mode, the previous-output term and
 * inversion. For linear it covers slope and clamping. The fuzzy output appears only while the
 * trigger concept is on.
 */
package fcm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fcm.act.FuzzyActivator;
import fcm.act.LinearActivator;
import fcm.act.SignumActivator;
import fcm.conn.WeightedConnection;

import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class ActivatorsTest {

    private static double activate(ConceptActivator activator, double input, double previous) {
        Concept c = new Concept("c", activator, false, false);
        c.setInput(input);
        c.setOutput(previous);
        return activator.activate(c);
    }

    @Test
    void signumStepsAtTheThreshold() {
        SignumActivator bipolar = new SignumActivator(0.5);
        // Input plus previous output is compared with threshold 0.5: 0.6 gives 1, 0.4 gives -1,
        // and exactly 0.5 gives the zero value, 0 by default.
        assertEquals(1.0, activate(bipolar, 0.6, 0.0));
        assertEquals(-1.0, activate(bipolar, 0.4, 0.0));
        assertEquals(0.0, activate(bipolar, 0.5, 0.0));
        bipolar.setZeroValue(-1.0);
        assertEquals(-1.0, activate(bipolar, 0.5, 0.0));

        SignumActivator binary = new SignumActivator(0.9);
        binary.setMode(SignumActivator.Mode.BINARY);
        // In binary mode the low side is 0 instead of -1, and 0.5 is below 0.9.
        assertEquals(0.0, activate(binary, 0.5, 0.0));
        // the previous output is added to the input unless excluded
        assertEquals(1.0, activate(binary, 0.5, 1.0));
        binary.setIncludePreviousOutput(false);
        assertEquals(0.0, activate(binary, 0.5, 1.0));

        binary.setInverse(true);
        // Inverse flips the binary result, so 0.5 below 0.9 now yields 1.
        assertEquals(1.0, activate(binary, 0.5, 0.0));
    }

    @Test
    void linearScalesFromTheThresholdWithinItsBounds() {
        LinearActivator lin = new LinearActivator(0.2, false, 2.0, -1.0, 1.0);
        // The values fit (input − threshold) × 2: (0.4 − 0.2) × 2 = 0.4, while 3.0 and −3.0
        // overshoot and are clamped to the bounds 1 and −1.
        assertEquals(0.4, activate(lin, 0.4, 0.0), 1e-9);
        assertEquals(1.0, activate(lin, 3.0, 0.0));
        assertEquals(-1.0, activate(lin, -3.0, 0.0));
    }

    @Test
    void fuzzyRulesRunOnlyWhileTheTriggerIsOn() throws Exception {
        String fcl = Paths.get(getClass().getResource("negotiate.fcl").toURI()).toString();
        CognitiveMap map = new CognitiveMap("nego");
        map.addConcept(new Concept("lands", new LinearActivator(0.0, 1.0, 0.0, 1.0), true, true));
        map.addConcept(new Concept("difficulty", new LinearActivator(0.0, 1.0, 0.0, 10.0), true, true));
        // negotiate reads its rules from negotiate.fcl, is fed by lands and difficulty, and is
        // given lands as its trigger concept.
        map.addConcept(new Concept("negotiate", new FuzzyActivator(fcl, "negotiate", 5.0, 0.0, 1.0, "lands"), false, false));
        map.addConnection(new WeightedConnection("l -> n", "", 1.0, 1));
        map.addConnection(new WeightedConnection("d -> n", "", 1.0, 1));
        map.connect("lands", "l -> n", "negotiate");
        map.connect("difficulty", "d -> n", "negotiate");

        // With lands on, difficulty 2 gives 1 and difficulty 8 gives 0; with lands off the rules
        // do not run and the output stays 0.
        assertEquals(1.0, step(map, 1.0, 2.0));
        assertEquals(0.0, step(map, 1.0, 8.0));
        assertEquals(0.0, step(map, 0.0, 2.0));
    }

    /**
     * Each call resets the map and sets all three outputs, negotiate back to 0, so no result
     * carries over from the previous call.
     */
    private static double step(CognitiveMap map, double lands, double difficulty) {
        map.resetNbThick();
        map.getConcept("lands").setOutput(lands);
        map.getConcept("difficulty").setOutput(difficulty);
        map.getConcept("negotiate").setOutput(0.0);
        map.execute();
        return map.getConcept("negotiate").getOutput();
    }
}
