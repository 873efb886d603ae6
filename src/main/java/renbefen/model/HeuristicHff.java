package renbefen.model;

import renbefen.planner.AbstractGoal;
import renbefen.planner.AbstractHeuristic;
import renbefen.planner.AbstractState;
import renbefen.planner.AbstractWorld;
import renbefen.util.Profiler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HeuristicHff extends AbstractHeuristic
{
    @Override
    public double evaluateFinalCost(AbstractState abstractState, AbstractWorld world, AbstractGoal abstractGoal, String fcmmode)
    {
        Profiler.getInstance().start("heuristic");

        State state = (State) abstractState.clone();
        Goal goal = (Goal) abstractGoal;
        String literalStr = buildStringLiteral(state);

        if (stored.containsKey(literalStr))
        {
            Profiler.getInstance().stop("heuristic");
            return stored.get(literalStr);
        }

        // TODO: currently, we use H_add and extract h_ff cost during extracting relaxed plan, we should
        // add H_ff to distance to check the positive effect of each literal and action only for the literal support by current marked actions
        // not the best action.
        relaxPlanWithHAdd(state, world, goal);

        // Layers run from 0 (the state) to finalLayer; goal literals are taken from the last layer
        // and regressed back one layer per step.
        int finalLayer = predicates.size() - 1;

        List<Literal> curr_lits = new ArrayList<Literal>(goal.getAllLiterals());
        List<Literal> next_lits = new ArrayList<Literal>();
        Set<Action> marked_action = new HashSet<Action>();

        
        int hff = 0;
        
        // subgoals are at the end of relaxedPlan, traverse from the end to 1st layer to extract the relax plan
        for (int t = finalLayer - 1; t >= 0; --t)
        {
            // Mark actions for all literals
            for (Literal lit : curr_lits)
            {
                // A literal missing from layer t is treated as infinitely costly, so any producing
                // action is preferred.
                int val_prev_lit = predicates.get(t).containsKey(lit) ? predicates.get(t).get(lit) : Integer.MAX_VALUE;
                // Cost 0 means the literal already holds at that layer and needs no supporting
                // action.
                if (val_prev_lit == 0)
                    continue;

                int val_prev_a = Integer.MAX_VALUE;
                Action best_action = null;

                // find the action with mininum h cost
                for (Action a : actions.get(t).keySet())
                {
                    if (a.posEffLiterals.contains(lit))
                    {
                        int val_a = actions.get(t).get(a);
                        if (val_prev_a > val_a)
                        {
                            val_prev_a = val_a;
                            best_action = a;
                        }
                    }
                }

                // When keeping the literal is no costlier than the cheapest producer, it is pushed
                // back a layer instead of being supported here.
                if (val_prev_lit <= val_prev_a)
                    next_lits.add(lit);
                else
                {
                    // An action's cost is added only when it is first marked, so an action
                    // chosen for two literals in one layer is counted once.
                    if (marked_action.add(best_action))
                        hff += best_action.getCost();
                }
            }

            //get all precondition literals of all marked actions
            for (Action action : marked_action)
                for (Literal lit : action.trueInStateconditionLiterals)
                    next_lits.add(lit);  //im=im+precs

            // Copied before clearing because next_lits is reused for the following layer.
            curr_lits = new ArrayList<Literal>(next_lits);
            marked_action.clear();
            next_lits.clear();
        }

        // every literal left after the first layer must hold in the state
        for (Literal lits : curr_lits)
            if (!state.containsLiteral(lits))
                throw new RuntimeException("Heuristic error!");

        stored.put(literalStr, hff);

        Profiler.getInstance().stop("heuristic");
        return hff;
    }

    @Override
    public AbstractHeuristic clone()
    {
        return new HeuristicHff();
    }
}
