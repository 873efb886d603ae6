/*
 * Estimates the remaining cost with the additive relaxation. relaxPlanWithHAdd fills the layered
 * literal costs, and the heuristic sums the final-layer cost of every goal literal. Results are
 * cached per state key.
 */
package renbefen.model;

import renbefen.planner.AbstractGoal;
import renbefen.planner.AbstractHeuristic;
import renbefen.planner.AbstractState;
import renbefen.planner.AbstractWorld;
import renbefen.util.Profiler;

public class HeuristicHadd extends AbstractHeuristic
{
    @Override
    public double evaluateFinalCost(AbstractState abstractState, AbstractWorld world, AbstractGoal abstractGoal, String fcmmode)
    {
        State state = (State) abstractState.clone();
        Goal goal = (Goal) abstractGoal;
        String literalStr = buildStringLiteral(state);

        // A cache hit returns before the profiler starts, so only fresh computations are timed.
        if (stored.containsKey(literalStr))
        {
            return stored.get(literalStr);
        }

        Profiler.getInstance().start("heuristic");

        relaxPlanWithHAdd(state, world, goal);

        int hff = 0;
        // Each goal literal needs an entry in the final layer; with costs 3 and 4 the sum is 7.
        for(Literal g : goal.getAllLiterals())
            hff += predicates.get(predicates.size() - 1).get(g); // sum up the h cost of goal literal

        stored.put(literalStr, hff);

        Profiler.getInstance().stop("heuristic");
        return hff;
    }

    @Override
    public HeuristicHadd clone()
    {
        HeuristicHadd copy = new HeuristicHadd();
        return copy;
    }

}
