/*
 * Base for expressions that build a stats Distribution from a world, a state and a variable
 * binding.
 */
package renbefen.model;

import stats.Distribution;

public abstract class ExpDistribution {

    abstract public Distribution evaluate(World world, State state, int[] varbinding);
}
