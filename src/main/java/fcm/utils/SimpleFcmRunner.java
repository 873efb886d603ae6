package fcm.utils;

import fcm.CognitiveMap;

/**
 * Runs a map step by step from the outputs its concepts hold until they settle or the step limit
 * is reached.
 */
public class SimpleFcmRunner {

    private final double epsilon;
    private final int maxSteps;
    private CognitiveMap map;

    public SimpleFcmRunner(double epsilon, int maxSteps) {
        this.epsilon = epsilon;
        this.maxSteps = maxSteps;
    }

    public void setMap(CognitiveMap map) {
        this.map = map;
    }

    /**
     * Outputs have settled when no output has changed by more than epsilon for as many steps as the
     * largest lag, because a change can take that many steps to reach the next concept. Returns
     * whether they settled within the step limit.
     */
    public boolean converge_efcm() {
        int window = map.getLargestLag();
        int quietSteps = 0;
        for (int step = 0; step < maxSteps; step++) {
            if (map.execute() > epsilon) {
                quietSteps = 0;
            } else if (++quietSteps >= window) {
                return true;
            }
        }
        return false;
    }
}
