/*
 * Adds or subtracts an expression's value to a numeric fluent whose arguments come from ExpObject
 * expressions resolved against the state and binding. The compiled EffectNumericIncrease keeps
 * this definition and the binding and calls back into applyTo.
 */
package renbefen.model;

import java.util.ArrayList;
import java.util.TreeSet;

public class EffectDefNumericIncrease extends EffectDef {
    protected int numeric;
    protected ArrayList<ExpObject> objects;
    protected Expression expression;
    /**
     * True adds the change and false subtracts it.
     */
    protected boolean increase;

    public EffectDefNumericIncrease(RefTimePoint when, int numeric, ArrayList<ExpObject> objects, Expression exp, boolean increase) {
        super(when);
        this.numeric = numeric;
        this.objects = objects;
        this.expression = exp;
        this.increase = increase;
    }

    @Override
    public void applyTo(World world, State state, int[] varbinding) {
        int[] values = new int[objects.size()];
        for (int i = 0; i < values.length; i++) {
            // Arguments are resolved through ExpObject instead of direct binding positions, so
            // they may depend on the state.
            values[i] = objects.get(i).getObject(world, state, varbinding);
        }
        // The change and the current value are both read before setNumeric. For example, current
        // 10 with change 3 and increase false gives 7.
        double change = expression.evaluate(world, state, varbinding);
        double newvalue = state.getNumeric(numeric, values);
        if (increase) {
            newvalue += change;
        } else {
            newvalue -= change;
        }
        state.setNumeric(numeric, values, newvalue);
    }

    /**
     * validTime is not stored; numeric values carry no valid or release time.
     */
    @Override
    public void applyTo(World world, State state, int[] varbinding, Integer validTime) {
        applyTo(world, state, varbinding);
    }

    @Override
    public void listTounchedReferences(World world, State state, int[] varbinding, TreeSet<FunctionRef> refsF, TreeSet<PredicateRef> refsP) {
    }

    @Override
    public Effect compile(World world, int[] varbinding) {
        return new EffectNumericIncrease(when, this, varbinding);
    }
}
