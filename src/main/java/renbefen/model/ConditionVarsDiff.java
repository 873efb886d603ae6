package renbefen.model;

import java.util.List;

/**
 * A class to stand for a condition on the difference of two variables (i.e. they must be bound to
 * different objects).
 */
public class ConditionVarsDiff extends Condition {

    /**
     * Value of the first variable.
     */
    private int value1;

    /**
     * Value of the second variable.
     */
    private int value2;

    /**
     * Build a condition (stoered into a dedicated manner) on the difference of two values.
     *
     * @param when Define at which time the condition shall be evaluted: start, overall or end.
     * @param value1 Value of the first variable.
     * @param value2 Value of the second variable.
     */
    public ConditionVarsDiff(RefTimePoint when, int value1, int value2) {
        super(when);
        this.value1 = value1;
        this.value2 = value2;
    }

    /**
     * Method to be implemented by "real" conditions. Return true if the condition is satisfied in
     * the given model.
     *
     * @param world World model. Mainly to extract static information.
     * @param state State evolution the condition shall be checked within.
     * @return True if the condition is satisfied by the given model.
     */
    @Override
    public boolean isSatisfied(World world, State state) {
        // The result depends only on the values fixed at compile time, so it is the same in every
        // state.
        if (value1 != value2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Test if the condition may be satisfied by the world model (used for static functions and to
     * check staticity)
     *
     * @param world The world model.
     * @return True if the condition can be satisfied by the world model.
     */
    @Override
    public boolean isSatisfiedByWorld(World world) {
        // Equal bound values mean this action instance can never apply, whatever the state.
        if (value1 != value2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gets the time when the condition will be valid (used for cycles detection). {@code null} if
     * never.
     */
    @Override
    public Integer getEnabledTime(World world, State state) {
        // maxTime is used for both times, so the condition never constrains timing.
        return world.staticmodel.maxTime;
    }

    /**
     * Gets the time when the condition will be released. This time (true or a dummy one) is to be
     * set through setReleasetime method. {@code null} if never.
     */
    @Override
    public Integer getReleaseTime(World world, State state) {
        return world.staticmodel.maxTime;
    }

    /**
     * Set the release time of the condition.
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
        // With no dependency on literals or functions, the heuristic time and cost are 0.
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
     * Nothing to mark: the condition does not depend on literals or functions.
     */
    @Override
    public void markRequirements(Action action, List<Action>[][] needsForLiterals, List<Action>[][][] neededForFunctions) {
        return;
    }

}
