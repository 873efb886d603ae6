package renbefen.model;

import java.util.Set;

/**
 * A condition made of two numeric expressions.
 */
public class ConditionDefExpNumCompare extends ConditionDef {

    /**
     * The expression to be evaluated as left operande in the test.
     */
    private Expression leftExp;

    /**
     * The expression to be evaluated as right operande in the test.
     */
    private Expression rightExp;

    /**
     * An enum to represent the comparator.
     */
    public enum CmpType {

        LT,		// <
        LTEQ,	// <=
        EQ,		// =
        GTEQ,	// >=
        GT		// >
    };
    /**
     * The comparator.
     */
    private CmpType comparator;

    /**
     * Build a condition made of two numeric expressions.
     *
     * @param e1 The left expression to be evaluated in the test.
     * @param ct The comparator.
     * @param e2 The right expression to be evaluated in the test.
     * @param when The time reference of the condition.
     */
    public ConditionDefExpNumCompare(Expression e1, CmpType ct, Expression e2, RefTimePoint when) {
        super(when);
        leftExp = e1;
        comparator = ct;
        rightExp = e2;
    }

    /**
     * Compile the condition for the given variable binding of the action.
     */
    @Override
    public Condition compile(World world, int[] varbinding) {
        // The compiled condition keeps this definition and the binding array without copying, so
        // later changes to that array change what the condition tests.
        return new ConditionExpNumCompare(when, this, varbinding);
    }

    /**
     * Return {@code true} if the conditions is satisfied at the trigging time. The action is
     * defined using the action definition and the variable binding.
     */
    @Override
    public boolean isApplicable(World world, State state, int[] varbinding) {
        // Both sides are evaluated before the comparison, against the same state and binding.
        double left = leftExp.evaluate(world, state, varbinding);
        double right = rightExp.evaluate(world, state, varbinding);
        // EQ compares doubles exactly, so values produced by different arithmetic paths may fail
        // the test even when they look equal.
        switch (comparator) {
            case LT:
                if (left < right) return true;
                else return false;
            case LTEQ:
                if (left <= right) return true;
                else return false;
            case EQ:
                if (left == right) return true;
                else return false;
            case GTEQ:
                if (left >= right) return true;
                else return false;
            case GT:
                if (left > right) return true;
                else return false;
        }
        // Every enum constant returns above, so this is only hit if a new comparator is added
        // without a matching case, or if the comparator is null.
        throw new RuntimeException("Not reachable.");
    }

    /**
     * List all the refs that are tested by the condition.
     *
     * @param world The world definitions.
     * @param state The state.
     * @param varbinding The varbiding of that action.
     * @param refsF Reference to the set of function references.
     * @param refsP Reference to the set of literal references.
     */
    @Override
    public void listReferences(World world, State state, int[] varbinding, Set<FunctionRef> refsF, Set<PredicateRef> refsP) {
    }

}
