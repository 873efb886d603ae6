/*
 * Evaluates the mean expression, then the standard deviation expression, for the same binding and
 * passes both numbers unchanged to a new NormalDistribution on each call.
 */
package renbefen.model;

import stats.Distribution;
import stats.NormalDistribution;

public class ExpDistributionNormal extends ExpDistribution {

    private Expression mean;
    private Expression stddev;

    public ExpDistributionNormal(Expression mean, Expression stddev) {
        this.mean = mean;
        this.stddev = stddev;
    }

    public Distribution evaluate(World world, State state, int[] varbinding) {
        double dmean = mean.evaluate(world, state, varbinding);
        double dstddev = stddev.evaluate(world, state, varbinding);
        return new NormalDistribution(dmean, dstddev);
    }
}
