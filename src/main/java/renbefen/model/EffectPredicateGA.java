/*
 * Compiled predicate effect controlled by a concept value. applyFcmResult reports whether the
 * associated concept's value matches truth_concept exactly. applyTo adds or removes the bound
 * literal and stamps the predicate slot with the effect time. Toward the heuristics it behaves
 * like a literal effect, improving the time or cost tables only when it makes the literal true.
 */
package renbefen.model;

import renbefen.fcms.FcmInstance;

import java.util.List;
import java.util.Set;

public class EffectPredicateGA extends Effect {
    protected PredicateRef predicateref;
    protected Literal literal;
    protected boolean activation = true;
    protected int predicate;
    /**
     * Decides whether applyTo adds (true) or removes (false) the literal, independently of
     * truth_concept.
     */
    protected boolean newTruthValue;
    protected boolean truth_concept;

    protected EffectPredicateGA(RefTimePoint when, EffectDef effectdef, PredicateRef predref, Literal lit, int predicate, int[] vars, int[] params, boolean truth, boolean truth_concept) {
        super(when, effectdef);
        this.predicateref = predref;
        this.literal = lit;
        this.predicate = predicate;
        this.newTruthValue = truth;
        this.truth_concept = truth_concept;
    }
    
    @Override
    public boolean applyFcmResult(FcmInstance fcm){    
        Double d = fcm.getConceptValue(effectdef._associatedConcept);
        // Only an exact match enables the effect: truth_concept true needs 1.0 and false needs
        // 0.0. A value such as 0.7 returns false in both cases, whereas EffectNumericGA lets such
        // partial values through.
        if((d == 1.0  && truth_concept ) || 
           (d == 0.0  && !truth_concept)){
            return true;
        }
            
        return false;
    }
    
    @Override
    public void applyTo(World world, State state, Integer newEffectiveTime) {
        if (newTruthValue) {
            state.literals.add(literal);
        } else {
            state.literals.remove(literal);
        }
        // Both times are stamped whether the literal was added or removed.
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
        if(newTruthValue){
            // Strict improvement only. For example, a stored 3.0 with time 1.0 stores 1.0 and
            // returns true, while an equal time returns false.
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
        if(newTruthValue){
            // Same rule for cost: a deletion or an equal cost leaves the table unchanged.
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
        // Collects for both adding and removing effects.
        actions.addAll(needsForLiterals[predicateref.predicate][predicateref.offset]);
    }
}
