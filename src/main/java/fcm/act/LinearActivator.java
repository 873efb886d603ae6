/*
 * Maps a concept's input sum to factor times its distance from the threshold, clipped to [min,
 * max]; the shorter constructor includes the previous output.
 */
package fcm.act;

import fcm.Concept;
import fcm.ConceptActivator;

/**
 * factor * (sum - threshold), kept within [min, max].
 */
public class LinearActivator extends ConceptActivator {

    private final double factor;
    private final double min;
    private final double max;

    public LinearActivator(double threshold, double factor, double min, double max) {
        this(threshold, true, factor, min, max);
    }

    public LinearActivator(double threshold, boolean includePreviousOutput, double factor, double min, double max) {
        super(threshold);
        setIncludePreviousOutput(includePreviousOutput);
        this.factor = factor;
        this.min = min;
        this.max = max;
    }

    @Override
    public double activate(Concept c) {
        double v = factor * (sum(c) - threshold);
        // With factor 2, threshold 0.5, min 0, max 1 and a sum of 1.2, v is 1.4 and the result is
        // clipped to 1.
        return Math.max(min, Math.min(max, v));
    }
}
