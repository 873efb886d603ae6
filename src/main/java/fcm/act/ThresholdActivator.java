package fcm.act;

import fcm.Concept;
import fcm.ConceptActivator;

/**
 * Gives the high value when the sum is above the threshold, else the low value.
 */
public class ThresholdActivator extends ConceptActivator {

    private final double low;
    private final double high;

    public ThresholdActivator(double threshold, double low, double high) {
        super(threshold);
        this.low = low;
        this.high = high;
    }

    @Override
    public double activate(Concept c) {
        return (sum(c) > threshold) ? high : low;
    }
}
