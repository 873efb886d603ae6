/*
 * Compiled numeric effect gated by a concept value. applyFcmResult reads the associated concept
 * from an FcmInstance and reports whether the change should go ahead. applyTo resolves the
 * fluent's arguments, evaluates the value expression, and adds, subtracts or assigns the result.
 * Like the other numeric effects, it takes no part in the time and cost tables.
 */
package renbefen.model;

import renbefen.fcms.FcmInstance;

import java.util.List;
import java.util.Set;

public class EffectNumericGA extends Effect {
    protected ExpNumeric exp;
    private int[] varsbinding;
    protected String numeric_change;
    private Expression exp_value;
    private boolean truth_concept;

    protected EffectNumericGA(RefTimePoint when, EffectDef effectdef, int[] varbinding, ExpNumeric exp, String numeric_change, Expression exp_value, boolean truth_concept) {
        super(when, effectdef);
        // Cloned so that later changes to the binding used at compile time do not change this
        // effect.
        this.varsbinding = varbinding.clone();
        this.exp = exp;
        this.numeric_change = numeric_change;
        this.exp_value = exp_value;
        this.truth_concept = truth_concept;
    }
    
    @Override
    public boolean applyFcmResult(FcmInstance fcm){    
        Double d = fcm.getConceptValue(effectdef._associatedConcept);
        // Rejects only a concept value fully opposite to truth_concept, such as truth_concept true
        // with 0.0 or false with 1.0. Any other value, such as 0.5, passes this check.
        if((d == 1.0  && !truth_concept ) || 
           (d == 0.0  && truth_concept  )){
            return false;
        } else if (!"+".equals(numeric_change) && !"-".equals(numeric_change) && !"=".equals(numeric_change)){
            return false;
        }
            
        return true;
    }
    
    @Override
    public void applyTo(World world, State state, Integer newEffectiveTime) {
        int[] values = new int[exp.paramsExps.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = exp.paramsExps.get(i).getObject(world, state, varsbinding);
        }
        // The current value is read before the expression. For example, current 10 and value 4
        // give 14 for "+", 6 for "-", and 4 otherwise.
        double newval = state.getNumeric(exp.numeric, values);
        double numeric_value = this.exp_value.evaluate(world, state, varsbinding);
        if ("+".equals(numeric_change)){
            newval += (numeric_value);
        }
        else if ("-".equals(numeric_change)){
            newval -= (numeric_value);
        }
        else {
            newval = numeric_value;
        }
        state.setNumeric(exp.numeric, values, newval);
    }

    @Override
    public Integer getRequiredReleaseTime(World world, State state) {
        // Numeric effects track no slot, so the world's maxTime is returned.
        return world.staticmodel.maxTime;
    }

    @Override
    public boolean updateEariestValidTime(World world            , double[][] literalsMinTime, 
                                          double[][][] functionsMinTime    , double time)
    {
        return false;
    }
    
    @Override
    public boolean updateLowestCost(World world                 , double[][] literalsMinCosts, 
                                    double[][][] functionsMinCosts  , double cost) {
        return false;
    }

    @Override
    public void collectActionsEnabledByTouchedRequirements(Set<Action> actions, List<Action>[][] needsForLiterals, List<Action>[][][] neededForFunctions) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
