package renbefen.model;

import java.util.List;

/**
 * Condition made of two numeric expressions.
 */
public class ConditionExpNumCompare extends Condition {

    /**
     * The condition definition.
     */
    ConditionDefExpNumCompare condef;

    /**
     * The binding of the corresponding action.
     */
    int[] varsbinding;

    /**
     * Builf a condition made of two numeric expressions.
     *
     * @param when The time reference of the condition (start, overall or end).
     * @param condef The condition definition.
     * @param varsbinding binding of the corresponding action.
     */
    public ConditionExpNumCompare(RefTimePoint when, ConditionDefExpNumCompare condef, int[] varsbinding) {
        super(when);
        this.condef = condef;
        this.varsbinding = varsbinding;
    }

    /**
     * Return {@code true} is the condition is satisfied in the state model.
     */
    @Override
    public boolean isSatisfied(World world, State state) {
        // Evaluation is delegated back to the definition with the stored binding, so the
        // expressions are recomputed on every call.
        return condef.isApplicable(world, state, varsbinding);
    }

    /**
     * Test if the condition may be satisfied by the world model (needed for static functions).
     */
    @Override
    public boolean isSatisfiedByWorld(World world) {
        // No static check applies, so the condition is never ruled out by the world model alone.
        return true;
    }

    /**
     * Gets the time when the condition became valid.
     */
    @Override
    public Integer getEnabledTime(World world, State state) {
        // Both the enabled and release times report maxTime, so this condition does not constrain
        // cycle detection.
        return world.staticmodel.maxTime;
    }

    /**
     * Gets the time when the condition will be released.
     */
    @Override
    public Integer getReleaseTime(World world, State state) {
        return world.staticmodel.maxTime;
    }

    /**
     * Set the release time of the condition, if necessary.
     */
    @Override
    public void setReleaseTime(State state, Integer newtime) {
        return;
    }

    /**
     * Return the earliest required time condition may be valid.
     */
    @Override
    public double getEariestEneabledTime(World world, double[][] literalsMinTimes, double[][][] funcsMinTimes) {
        // The time and cost heuristics return 0, which gives an optimistic lower bound for numeric
        // comparisons.
        return 0;
    }

    /**
     * Return the lowest enabling cost of the condition, i.e. the lowest cost that could be obtained
     * if the conditions were reevaluated after modifying the state with the successor action.
     */
    @Override
    public double getLowestEneabledCost(World world, double[][] literalsMinCosts, double[][][] funcsMinCosts) {
        return 0;
    }

    /**
     * Marking requirements is not supported for numeric comparisons.
     */
    @Override
    public void markRequirements(Action action, List<Action>[][] needsForLiterals, List<Action>[][][] neededForFunctions) {
        // Callers building requirement tables must not reach numeric comparisons, because this
        // call throws.
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
