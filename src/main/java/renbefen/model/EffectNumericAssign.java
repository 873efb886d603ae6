/*
 * Compiled form of a numeric assignment: it stores its definition and binding and applies by
 * calling the definition back. It reports the world's maximum time as its required release time
 * and never improves the heuristic tables.
 */
package renbefen.model;

import java.util.List;
import java.util.Set;

public class EffectNumericAssign extends Effect {

    private EffectDefNumericAssign effectdef;

    /**
     * Kept as the array passed in; it is not cloned here.
     */
    private int[] varsbinding;

    public EffectNumericAssign(RefTimePoint when, EffectDefNumericAssign effdef, int[] varsbind) {
        super(when, effdef);
        this.effectdef = effdef;
        this.varsbinding = varsbind;
    }

    @Override
    public void applyTo(World world, State state, Integer newEffectiveTime) {
        // newEffectiveTime is forwarded, but the definition's timed applyTo does not store it.
        effectdef.applyTo(world, state, varsbinding, newEffectiveTime);
    }

    @Override
    public Integer getRequiredReleaseTime(World world, State state) {
        // Numeric effects have no tracked slot, so the world's maxTime is returned.
        return world.staticmodel.maxTime;
    }

    @Override
    public boolean updateEariestValidTime(World world            , double[][] literalsMinTime, 
                                          double[][][] functionsMinTime    , double time)
    {
        // Always false, because numeric values have no entries in the literal or function tables.
        return false;
    }
    
    @Override
    public boolean updateLowestCost(World world                 , double[][] literalsMinCosts, 
                                    double[][][] functionsMinCosts  , double cost) {
        return false;
    }

    @Override
    public void collectActionsEnabledByTouchedRequirements(Set<Action> actions, List<Action>[][] needsForLiterals, List<Action>[][][] neededForFunctions) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
