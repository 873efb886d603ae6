/*
 * Abstract grounded action condition tied to a time point. Action uses it to test applicability,
 * to take the latest enabled time as the start, to extend release times of over-all conditions,
 * and to register needs through markRequirements.
 */
package renbefen.model;

import java.util.List;

/**
 * Condition: a grounded condition of an action, tied to a time point.
 * 
 */
public abstract class Condition {

    // Time constraint
    protected RefTimePoint when;

    protected Condition(RefTimePoint when) {
        this.when = when;
    }

    public abstract boolean isSatisfied(World world, State state);
    public abstract boolean isSatisfiedByWorld(World world);
    public abstract Integer getEnabledTime(World world, State state);
    public abstract Integer getReleaseTime(World world, State state);
    public abstract void setReleaseTime(State state, Integer releaseTime);
    /**
     * These estimators read per-literal and per-function time or cost tables instead of a State.
     */
    public abstract double getEariestEneabledTime(World world, double[][] literalTimes, double[][][] functionTimes);
    public abstract double getLowestEneabledCost(World world, double[][] literalCosts, double[][][] functionCosts);
    public abstract void markRequirements(Action action, List<Action>[][] needsForLiterals,List<Action>[][][] neededForFunctions);
}
