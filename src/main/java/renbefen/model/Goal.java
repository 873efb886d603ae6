/*
 * Goal is a conjunction of subgoals checked against a planner State. A state satisfies it only
 * when every subgoal is satisfied. evaluate also requires each subgoal to be met by its deadline
 * and records 1 or 0 in lastProbSuccess. SubGoalLiteral subgoals also expose a required literal,
 * which heuristics read through getAllLiterals and hasAllLitsSatisfied. The world is used for
 * printing and takes part in equality and hashing along with the subgoal set.
 */
package renbefen.model;

import renbefen.planner.AbstractGoal;
import renbefen.planner.AbstractState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Goal extends AbstractGoal
{
    protected ArrayList<SubGoal> subgoals = new ArrayList<SubGoal>();

    protected World world;

    public Goal(World w)
    {
        world = w;
    }

    public void add(SubGoal sg)
    {
        subgoals.add(sg);
    }

    /**
     * Only literal subgoals are checked against the given set; other subgoal kinds are ignored, so
     * a goal with none of them returns true.
     */
    public boolean hasAllLitsSatisfied(Set<Literal> lits)
    {
        for (int sgi = 0; sgi<subgoals.size(); ++sgi)
        {
            SubGoal sg = subgoals.get(sgi);
            if (sg instanceof SubGoalLiteral)
            {
                if (!lits.contains(((SubGoalLiteral)sg).requiredLiteral))
                {
                    return false;
                }
            }
        }
        return true;
    }

    public List<Literal> getAllLiterals()
    {
        //return all literals, to be used in heuristic functions
        List<Literal> res = new ArrayList<Literal>();
        for (int sgi = 0; sgi<subgoals.size(); ++sgi)
        {
            SubGoal sg = subgoals.get(sgi);
            if (sg instanceof SubGoalLiteral)
            {
                res.add(((SubGoalLiteral)sg).requiredLiteral);
            }
        }
        return res;
    }

    /**
     * Stops at the first unsatisfied subgoal; a goal with no subgoals is satisfied by any state.
     */
    @Override
    public boolean isSatisfied(AbstractState abstractState)
    {
        State state = (State)abstractState;
        for (int sgi = 0; sgi<subgoals.size(); ++sgi)
        {
            SubGoal sg = subgoals.get(sgi);
            if (sg.isSatisfied(state) == false)
                return false;
        }
        return true;
    }

    @Override
    public double getLatestDeadline()
    {
        // Starting from 0 means an empty goal, or one whose deadlines are all negative, reports 0;
        // for deadlines 5, 12 and 8 the result is 12.
        double ldl = 0;
        for( SubGoal s : subgoals)
            if (s.deadline > ldl)
                ldl = s.deadline;
        return ldl;
    }

    public int nbRemainingSubGoals(State state)
    {
        int nbRemaining = 0;
        for (int sgi = 0; sgi<subgoals.size(); ++sgi)
        {
            SubGoal sg = subgoals.get(sgi);
            if (sg.isSatisfied(state) == false)
                nbRemaining++;
        }
        return nbRemaining;
    }

    /**
     * A subgoal fails if it is unsatisfied or satisfied strictly after its deadline: with deadline
     * 10, a satisfied time of 10 passes and 11 sets the probability to 0. The loop returns at the
     * first failure.
     */
    @Override
    public void evaluate(AbstractState s)
    {
        State state = (State) s;
        for (int sgi = 0; sgi<subgoals.size(); ++sgi)
        {
            SubGoal sg = subgoals.get(sgi);
            if( sg.isSatisfied(state) == false )
            {
                lastProbSuccess = 0;
                return;
            }

            Integer time = sg.getSatisfiedTime(state);
            if(time > sg.deadline)// something time-out
            {
                lastProbSuccess = 0;
                return;
            }

        }
        lastProbSuccess = 1;
    }

    @Override
    public ArrayList<Integer> getSatisfiedTimes(AbstractState abstractState)
    {
        // One entry per subgoal, in list order, so the indices line up with getSubGoals.
        ArrayList<Integer> times = new ArrayList<Integer>();
        State state = (State) abstractState;
        for( SubGoal sg : subgoals)
            times.add(sg.getSatisfiedTime(state));
        return times;
    }

    @Override
    public Goal clone() throws CloneNotSupportedException
    {
        Goal copy = (Goal) super.clone();
        // The copy shares this goal's subgoal list object, so subgoals added to either goal appear
        // in both.
        copy.subgoals = this.subgoals;
        return copy;
    }

    @Override
    public String toString()
    {
        String r = "Goal{\n";

        for (SubGoal sg : subgoals)
            r += sg.toString(world);

        r += "}";

        return r;
    }

    public List<SubGoal> getSubGoals()
    {
        // Returns the field itself, so changes made through the returned list affect this goal.
        return subgoals;
    }

    @Override
    public int hashCode()
    {
        int hash = 7;
        // Hashing a HashSet of the subgoals makes the hash independent of their order and of
        // duplicates.
        hash = 71 * hash + (this.subgoals != null ? new HashSet<SubGoal>(this.subgoals).hashCode() : 0);
        hash = 71 * hash + (this.world != null ? this.world.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final Goal other = (Goal) obj;
        if (this.subgoals == null)
        {
            return false;
        }
        else
        {
            // Compared as sets in both directions, so order and duplicate counts are ignored,
            // matching hashCode, which hashes the subgoals as a set.
            if (subgoals.containsAll(other.subgoals) == false || other.subgoals.containsAll(subgoals) == false)
                return false;
        }
        // The worlds match when they are the same reference or equal under World.equals; one null
        // and one non-null is a mismatch.
        if (this.world != other.world && (this.world == null || !this.world.equals(other.world)))
        {
            return false;
        }
        return true;
    }
}
