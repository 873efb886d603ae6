/*
 * Builds an ExponentialDistribution whose rate is the reciprocal of the evaluated average
 * duration.
 */
package renbefen.model;

import stats.Distribution;
import stats.ExponentialDistribution;

public class ExpDistributionExponential extends ExpDistribution {

    private Expression averageDuration;

    public ExpDistributionExponential(Expression averageduration) {
        averageDuration = averageduration;
    }

    public Distribution evaluate(World world, State state, int[] varbinding) {
        // An average of 4 gives a rate of 0.25; an average of 0 gives a rate of Infinity under
        // double division.
        return new ExponentialDistribution(1 / averageDuration.evaluate(world, state, varbinding));
    }
}
