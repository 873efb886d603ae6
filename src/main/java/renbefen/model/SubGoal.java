package renbefen.model;

/**
 * A sub goal within a goal
 */
public abstract class SubGoal {

    /**
     * Positive infinity means the limit is unset; toString prints a limit only when it is finite.
     */
    public double deadline = Double.POSITIVE_INFINITY; // default = no deadline
    public double abortCost = Double.POSITIVE_INFINITY; // default = no abort cost
    public double abortDeadline = Double.POSITIVE_INFINITY; // default = no abort deadline

    /**
     * Check if this subgoal is satisfied in a state
     */
    public abstract boolean isSatisfied(State state);

    /**
     * Time recorded in the state for the element this subgoal refers to.
     */
    public abstract Integer getSatisfiedTime(State state);

    /**
     * Looks up the earliest estimated time this subgoal can hold, from per-literal and
     * per-function value tables.
     */
    public abstract double getMinSatisfiedTime(double[][] literalMinTimes, double[][][] functionMinTimes);

    /**
     * Same lookup as above, for the lowest estimated cost.
     */
    public abstract double getLowestCostSatisfied(double[][] literalMinCosts, double[][][] functionMinCosts);

    /**
     * Only the deadline and abort cost are printed; abortDeadline is never shown.
     */
    public String toString(World world) {
        String result = "";
        if (this.deadline < Double.POSITIVE_INFINITY) {
            result += " [" + this.deadline + "]";
        }
        if (this.abortCost < Double.POSITIVE_INFINITY) {
            result += " abort cost " + this.abortCost;
        }
        return result;
    }
}
