/*
 * Builds the layered relaxation with relaxPlanWithHMax and takes the largest final-layer cost
 * among the goal literals rather than their sum. Results are cached by the state's literal string,
 * and a cache hit skips profiling.
 */
package renbefen.model;

import renbefen.planner.AbstractGoal;
import renbefen.planner.AbstractHeuristic;
import renbefen.planner.AbstractState;
import renbefen.planner.AbstractWorld;
import renbefen.util.Profiler;

public class HeuristicHmax extends AbstractHeuristic
{
    @Override
    public double evaluateFinalCost(AbstractState abstractState, AbstractWorld world, AbstractGoal abstractGoal, String fcmmode)
    {
        State state = (State) abstractState.clone();
        Goal goal = (Goal) abstractGoal;
        String literalStr = buildStringLiteral(state);

        if (stored.containsKey(literalStr))
        {
            return stored.get(literalStr);
        }
        Profiler.getInstance().start("heuristic");
        
        relaxPlanWithHMax(state, world, goal);

        int hff = 0;
        // With goal literal costs 3 and 4 the result is 4; a goal without literal subgoals yields
        // 0.
        for (Literal g : goal.getAllLiterals())
        {
            int val = predicates.get(predicates.size() - 1).get(g);
            hff = Math.max(val, hff);
        }
        
        stored.put(literalStr, hff);
        Profiler.getInstance().stop("heuristic");
        return hff;
    }

    @Override
    public HeuristicHmax clone()
    {
        HeuristicHmax cloned = new HeuristicHmax();
        // The clone keeps this heuristic's weight.
        cloned.weight = weight;
        return cloned;
    }
}
