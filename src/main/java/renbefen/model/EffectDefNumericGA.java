/*
 * Holds a numeric effect whose change is gated by an associated concept. Applying the definition
 * itself leaves the state alone; compile instead passes the numeric expression, the change kind
 * and the value expression into an EffectNumericGA that performs the update. The definition can
 * also be compiled into an equality condition between the numeric expression and the value
 * expression.
 */
package renbefen.model;

import java.util.TreeSet;

public class EffectDefNumericGA extends EffectDef {
    protected ExpNumeric exp;
    /**
     * Change kind; the compiled effect compares it against "+", "-" and "=".
     */
    protected String numeric_change;
    protected Expression exp_value;
    /**
     * Passed to the compiled effect as its truth_concept.
     */
    private boolean truth;
            

    public EffectDefNumericGA(RefTimePoint when, ExpNumeric exp, String numeric_change, Expression exp_value, boolean truth) {
        super(when);
        this.exp = exp;
        this.numeric_change = numeric_change;
        this.exp_value = exp_value;
        this.truth = truth;
    }

    /**
     * Leaves the state unchanged; the numeric update is made by the EffectNumericGA built in
     * compile.
     */
    @Override
    public void applyTo(World world, State state, int[] varbinding) {
        return;
    }

    @Override
    public void applyTo(World world, State state, int[] varbinding, Integer validTime) {
        return;
    }

    @Override
    public void listTounchedReferences(World world, State state, int[] varbinding, TreeSet<FunctionRef> refsF, TreeSet<PredicateRef> refsP) {
    }

    @Override
    public EffectNumericGA compile(World world, int[] varbinding) {
        return new EffectNumericGA(when, this, varbinding, exp, numeric_change, exp_value, truth);    
    }
    
    @Override
    public ConditionExpNumCompare compileIntoCondition(World world, int[] varbinding, Effect eff) {
        // Only an EffectNumericGA is accepted, and any other Effect raises a RuntimeException. The
        // condition is anchored at RefTimePoint.start rather than at this definition's when.
        if (eff instanceof EffectNumericGA) {
            ConditionDefExpNumCompare cdef = new ConditionDefExpNumCompare(exp, ConditionDefExpNumCompare.CmpType.EQ, exp_value, RefTimePoint.start);
            
            return new ConditionExpNumCompare(RefTimePoint.start, cdef, varbinding);
        } else {
            throw new RuntimeException("compileIntoCondition failed: " + eff);
        }
    }
}
