/*
 * Applies a compiled function assignment to one fixed FunctionRef slot and supports planning
 * heuristics. It writes the value together with its valid and release time. For non-negative
 * values, it lowers per-value earliest-time and lowest-cost entries and collects the actions
 * waiting on that value. The tables are indexed by function, then argument offset, then value.
 */
package renbefen.model;

import java.util.List;
import java.util.Set;

public class EffectFunctionAssign extends Effect {
    protected FunctionRef functionRef;
    /**
     * Value to store; the heuristic methods treat -1 as producing no value.
     */
    protected int newValue;

    protected EffectFunctionAssign(RefTimePoint when, EffectDef effectdef, FunctionRef ref, int value) {
        super(when, effectdef);
        this.functionRef = ref;
        this.newValue = value;
    }
    
    @Override
    public void applyTo(World world, State state, Integer newEffectiveTime) {
        // Writes the arrays directly through the ref's offset, so that offset must match the
        // layout of the state being changed.
        state.functions[functionRef.function][functionRef.offset] = newValue;
        state.validTimeFuncs[functionRef.function][functionRef.offset] = newEffectiveTime;
        state.releaseTimeFuncs[functionRef.function][functionRef.offset] = newEffectiveTime;
    }

    @Override
    public Integer getRequiredReleaseTime(World world, State state) {
        // Returns the release time of the slot this effect overwrites.
        return state.releaseTimeFuncs[functionRef.function][functionRef.offset];
    }

    @Override
    public boolean updateEariestValidTime(World world            , double[][] literalsMinTimes, 
                                          double[][][] funcsMinTimes    , double time)
    {
        // An effect assiging -1 do remove an effect
        if (newValue == -1) {
            return false;
        }
        // Only a strictly smaller time counts. For example, a stored 5.0 with time 3.0 is replaced
        // and returns true, while time 5.0 leaves it and returns false.
        boolean improved = (funcsMinTimes[functionRef.function][functionRef.offset][newValue] > time);
        if (improved) {
            funcsMinTimes[functionRef.function][functionRef.offset][newValue] = time;
        }
        return improved;
    }
    
    @Override
    public boolean updateLowestCost(World world            , double[][] literalsMinCosts, 
                                    double[][][] funcsMinCosts    , double cost) 
    {
        // An effect assiging -1 do remove an effect
        if (newValue == -1) {
            return false;
        }
        // Same strict rule as for times: an equal cost is not an improvement.
        boolean improved = (funcsMinCosts[functionRef.function][functionRef.offset][newValue] > cost);
        if (improved) {
            funcsMinCosts[functionRef.function][functionRef.offset][newValue] = cost;
        }
        return improved;
    }
    
    @Override
    public void collectActionsEnabledByTouchedRequirements(Set<Action> actions, List<Action>[][] needsForLiterals, List<Action>[][][] neededForFunctions) {
        // A value of -1 indexes no list, so nothing is collected for it.
        if (newValue > -1) {
            actions.addAll(neededForFunctions[functionRef.function][functionRef.offset][newValue]);
        }
    }
}
