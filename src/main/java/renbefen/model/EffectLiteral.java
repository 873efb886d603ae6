/*
 * Applies a compiled literal effect to a state and feeds planning heuristics keyed by predicate
 * and argument offset. Adding the literal lowers its earliest time or cost when the new figure is
 * smaller, while deleting it never improves either table. Every application records the effect
 * time as both valid and release time.
 */
package renbefen.model;

import java.util.List;
import java.util.Set;

public class EffectLiteral extends Effect {
    protected PredicateRef predicateref;
    protected Literal literal;
    /**
     * The default true is always overwritten by the constructor.
     */
    protected boolean newTruthValue = true;

    protected EffectLiteral(RefTimePoint when, EffectDef effectdef, PredicateRef predref, Literal lit, boolean newvalue) {
        super(when, effectdef);
        this.predicateref = predref;
        this.literal = lit;
        this.newTruthValue = newvalue;
    }
    
    @Override
    public void applyTo(World world, State state, Integer newEffectiveTime) {
        if (newTruthValue) {
            state.literals.add(literal);
        } else {
            state.literals.remove(literal);
        }
        // Times are stamped whether the literal was added or removed.
        state.validTimePreds[predicateref.predicate][predicateref.offset] = newEffectiveTime;
        state.releaseTimePreds[predicateref.predicate][predicateref.offset] = newEffectiveTime;
    }

    @Override
    public Integer getRequiredReleaseTime(World world, State state) {
        // Returns the release time of the predicate slot this effect touches.
        return state.releaseTimePreds[predicateref.predicate][predicateref.offset];
    }
    
    @Override
    public boolean updateEariestValidTime(World world            , double[][] litTimes, 
                                          double[][][] funcTimes    , double time)
    {
        // Only adding a literal can make it reachable earlier. For example, a stored 4.0 with time
        // 2.0 stores 2.0 and returns true.
        if(newTruthValue){
            boolean improved = (litTimes[predicateref.predicate][predicateref.offset] > time);
            if (improved) {
                litTimes[predicateref.predicate][predicateref.offset] = time;
            }
            return improved;
        } else {
            return false;
        }
    }
    
    @Override
    public boolean updateLowestCost(World world            , double[][] literalsMinCosts, 
                                    double[][][] funcsMinCosts    , double cost) 
    {
        // A deletion returns false and leaves the cost table as it was.
        if(newTruthValue){
            boolean improved = (literalsMinCosts[predicateref.predicate][predicateref.offset] > cost);
            if (improved) {
                literalsMinCosts[predicateref.predicate][predicateref.offset] = cost;
            }
            return improved;
        } else {
            return false;
        }
    }
    
    @Override
    public void collectActionsEnabledByTouchedRequirements(Set<Action> actions, List<Action>[][] needsForLiterals, List<Action>[][][] neededForFunctions) {
        // Collects for both adding and deleting effects, unlike the update methods above.
        actions.addAll(needsForLiterals[predicateref.predicate][predicateref.offset]);
    }
}
