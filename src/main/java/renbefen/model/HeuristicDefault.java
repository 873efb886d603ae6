/*
 * Scores a state by its accumulated cost plus a fixed penalty for each subgoal the state does not
 * yet satisfy.
 */
package renbefen.model;

import renbefen.planner.AbstractGoal;
import renbefen.planner.AbstractHeuristic;
import renbefen.planner.AbstractState;
import renbefen.planner.AbstractWorld;
import renbefen.util.Profiler;

import java.util.HashMap;
import java.util.Map;

/**
 * heuristic value = total cost of the state + 200 * number of subgoals not yet satisfied
 */
public class HeuristicDefault extends AbstractHeuristic
{
    Map<String, Double> stored = new HashMap<String, Double>();

    @Override
    public double evaluateFinalCost(AbstractState abstractState, AbstractWorld world, AbstractGoal abstractGoal, String fcmmode)
    {
        Profiler.getInstance().start("heuristic");

        State state = (State) abstractState.clone();
        Goal goal = (Goal) abstractGoal;

        Profiler.getInstance().stop("heuristic");
        // For costTotal 30 with 2 unsatisfied subgoals this returns 30 + 400 = 430; a state
        // meeting every subgoal scores just its cost.
        return state.costTotal + 200 * (goal.nbRemainingSubGoals(state));


    }

    @Override
    public AbstractHeuristic clone()
    {
        return new HeuristicDefault();
    }
}
