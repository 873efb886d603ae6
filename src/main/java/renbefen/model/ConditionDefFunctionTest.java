package renbefen.model;

import java.util.Set;

/**
 * Definition of a condition made of a function equality test (positive or negative).
 */
public class ConditionDefFunctionTest extends ConditionDef {

    /**
     * Value (i.e. variable) the function is tested to be equal to. Or -1 for any value.
     */
    public int variable;

    /**
     * Is the function located into the state or into the static model.
     */
    public boolean inState = true;

    /**
     * Index (in ModelDef) of the function whose instanciation is to be used in the comparison.
     */
    public int function;

    /**
     * Indexes of the variables used for the parameters of the function.
     */
    public int[] varsparams;

    /**
     * Is the comparison "=" or "!="
     */
    public boolean equal;

    /**
     * Build a function comparison.
     *
     * @param domain The domain definition.
     * @param funcname Name of the function.
     * @param vars Index of the variables used to instanciate the function.
     * @param var Index of the variable holding the expected value of the function or -1 for any
     * value.
     * @param when Referencial time point.
     * @param equal {@code true} if equality is to be checked or {@code false} if difference is
     * checked.
     */
    public ConditionDefFunctionTest(Domain domain, String funcname, int[] vars, int var, RefTimePoint when, boolean equal) {
        super(when);

        Integer i;
        // The world model is looked up first, so a name present in both models resolves to the
        // static function.
        if ((i = domain.worldDef.functionsIndexes.get(funcname)) != null) {
            inState = false;
            function = i;
        } else if ((i = domain.stateDef.functionsIndexes.get(funcname)) != null) {
            inState = true;
            function = i;
        } else {
            // A name missing from both models is rejected at construction rather than when the
            // condition is tested.
            throw new RuntimeException("Invalid predicate '" + funcname + "'");
        }

        varsparams = vars;
        variable = var;
        this.equal = equal;
    }

    /**
     * Build a function comparison.
     *
     * @param domain The domain definition.
     * @param instate Is the function located into the state or into the static model.
     * @param function The function whose value is to be checked.
     * @param reftime Referencial time point.
     * @param var Index of the variable holding the expected value of the function or -1 for any
     * value.
     * @param vars Index of the variables used to instanciate the function.
     * @param equal {@code true} if equality is to be checked or {@code false} if difference is
     * checked.
     */
    public ConditionDefFunctionTest(Domain domain, boolean instate, int var, RefTimePoint reftime, int function, int[] vars, boolean equal) {
        // This constructor trusts the caller's indexes and does no lookup by name.
        super(reftime);
        inState = instate;
        this.function = function;
        varsparams = vars;
        variable = var;
        this.equal = equal;
    }

    /**
     * Return {@code true} if the condition is satisfied at the trigging time. The action is defined
     * using the action definition and the variable binding.
     */
    @Override
    public boolean isApplicable(World world, State state, int[] varbinding) {
        int[] params = new int[varsparams.length];
        for (int i = 0; i < params.length; i++) {
            // Each entry of varsparams is an index into the binding; for example varsparams {2,0}
            // with binding {7,8,9} gives params {9,7}.
            params[i] = varbinding[varsparams[i]];
        }

        // With -1 the value is compared against -1 itself, so an equality test passes only when
        // the function holds -1, and a difference test passes whenever it does not.
        int requiredvalue = variable == -1 ? -1 : varbinding[variable];

        int value = (inState ? state : world.staticmodel).getFunction(function, params);
        return equal ? value == requiredvalue : value != requiredvalue;
    }

    /**
     * Put references of the function tested by the condition in the two lists.
     *
     * @param world The world definition.
     * @param state The state.
     * @param varbinding The action's binding.
     * @param refsF List to be updated with references to functions tested by the condition.
     * @param refsP List to be updated with references to predicates tested by the condition.
     */
    @Override
    public void listReferences(World world, State state, int[] varbinding, Set<FunctionRef> refsF, Set<PredicateRef> refsP) {
        // Only state functions are listed, since static ones cannot change during planning.
        if (inState) {
            int[] params = new int[varsparams.length];
            for (int i = 0; i < params.length; i++) {
                params[i] = varbinding[varsparams[i]];
            }
            refsF.add(new FunctionRef(function, params, state));
        }
    }

    /**
     * Compile the condition (and associated references) for the given variable binding of the
     * action.
     */
    @Override
    public Condition compile(World world, int[] varbinding) {
        int[] paramsvalues = new int[varsparams.length];
        for (int i = 0; i < paramsvalues.length; i++) {
            paramsvalues[i] = varbinding[varsparams[i]];
        }
        // A fresh State serves only as a template for computing the reference offset; the compiled
        // condition later reads the real state through that offset.
        Model dummymodel = inState ? new State(world) : world.staticmodel;
        FunctionRef funcref = new FunctionRef(function, paramsvalues, dummymodel);
        int requiredvalue = variable == -1 ? -1 : varbinding[variable];
        // The required value is resolved from the binding now, so the compiled condition no longer
        // needs the binding.
        Condition cond = new ConditionFunctionTest(when, funcref, inState, requiredvalue, equal);
        return cond;
    }
}
