package renbefen.model;

import java.util.Set;

/**
 * A condition on the difference of two variables (they shall be bound to different ground objects).
 */
public class ConditionDefVarsDiff extends ConditionDef {

    /**
     * Index of the first variable.
     */
    private int variable1;

    /**
     * Index of the second variable.
     */
    private int variable2;

    /**
     * Build a condition on the difference of two variables.
     *
     * @param when Referential time point.
     * @param var1 Index of the first variable.
     * @param var2 Index of the second variable.
     */
    public ConditionDefVarsDiff(RefTimePoint when, int var1, int var2) {
        super(when);
        variable1 = var1;
        variable2 = var2;
    }

    @Override
    public Condition compile(World world, int[] varbinding) {
        // Variable indexes are turned into bound object values at compile time, so the compiled
        // condition compares plain ints.
        return new ConditionVarsDiff(when, varbinding[variable1], varbinding[variable2]);
    }

    @Override
    public boolean isApplicable(World world, State state, int[] varbinding) {
        // Only the compiled form can evaluate this condition.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void listReferences(World world, State state, int[] varbinding, Set<FunctionRef> refsF, Set<PredicateRef> refsP) {
        // Listing references is unsupported here, because the condition tests no predicate or
        // function.
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
