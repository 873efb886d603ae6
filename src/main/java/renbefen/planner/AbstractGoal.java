/*
 * Goal contract for the planner: satisfaction check, the times it holds at, evaluation on a state;
 * the defaults give an upper bound of 1 and no deadline.
 */
package renbefen.planner;

import java.util.ArrayList;

public abstract class AbstractGoal {

	public abstract boolean isSatisfied(AbstractState state_);
	public abstract ArrayList<Integer> getSatisfiedTimes(AbstractState state_);
	public abstract void evaluate(AbstractState state_);
	public double evaluateUpBound(AbstractWorld world_, AbstractState state_)   { return 1; }
	public double getLatestDeadline()   { return Double.POSITIVE_INFINITY; }

    // stores the last probability of success evaluated on goal.
	public double lastProbSuccess = Double.NaN;
    public boolean[] lastGoalTestSamples = null;

}
