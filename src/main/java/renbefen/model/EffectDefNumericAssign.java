/*
 * Assigns a numeric fluent the value of an expression evaluated under the current binding; params
 * are varbinding positions for the fluent's arguments. Compilation keeps this definition and the
 * binding, so the compiled effect later calls back into applyTo.
 */
package renbefen.model;

import java.util.TreeSet;

public class EffectDefNumericAssign extends EffectDef {
    protected int numeric;
    protected int[] params;
    protected Expression expression;

    public EffectDefNumericAssign(RefTimePoint when, int numeric, int[] params, Expression exp) {
        super(when);
        this.numeric = numeric;
        // Cloned so the caller cannot change the argument positions afterwards.
        this.params = params.clone();
        this.expression = exp;
    }

    @Override
    public void applyTo(World world, State state, int[] varbinding) {
        int[] values = new int[params.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = varbinding[params[i]];
        }
        // The expression is evaluated against the state before the fluent is overwritten.
        double newvalue = expression.evaluate(world, state, varbinding);
        state.setNumeric(numeric, values, newvalue);
    }

    /**
     * Delegates without recording validTime, so numeric slots get no valid or release time.
     */
    @Override
    public void applyTo(World world, State state, int[] varbinding, Integer validTime) {
        applyTo(world, state, varbinding);
    }

    /**
     * Reports nothing, so numeric assignments add no entries to refsF or refsP.
     */
    @Override
    public void listTounchedReferences(World world, State state, int[] varbinding, TreeSet<FunctionRef> refsF, TreeSet<PredicateRef> refsP) {
    }

    @Override
    public Effect compile(World world, int[] varbinding) {
        return new EffectNumericAssign(when, this, varbinding);
    }
}
