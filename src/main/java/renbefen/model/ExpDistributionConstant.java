/*
 * Evaluates the duration expression for the current world, state and binding and wraps the number
 * in a ConstantDistribution, building a new one on each call.
 */
package renbefen.model;

import stats.ConstantDistribution;
import stats.Distribution;

public class ExpDistributionConstant extends ExpDistribution {

    private Expression duration;

    public ExpDistributionConstant(Expression eduration) {
        duration = eduration;
    }

    public Distribution evaluate(World world, State state, int[] varbinding) {
        double d = duration.evaluate(world, state, varbinding);
        return new ConstantDistribution(d);
    }
}
