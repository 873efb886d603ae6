/*
 * Evaluates the minimum and maximum expressions for the same binding and hands both to a new
 * UniformDistribution in that order, without comparing or reordering them.
 */
package renbefen.model;

import stats.Distribution;
import stats.UniformDistribution;

public class ExpDistributionUniform extends ExpDistribution {

    private Expression minimum;
    private Expression maximum;

    public ExpDistributionUniform(Expression min, Expression max) {
        minimum = min;
        maximum = max;
    }

    public Distribution evaluate(World world, State state, int[] varbinding) {
        double min = minimum.evaluate(world, state, varbinding);
        double max = maximum.evaluate(world, state, varbinding);
        return new UniformDistribution(min, max);
    }
}
