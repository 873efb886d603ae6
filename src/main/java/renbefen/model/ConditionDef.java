package renbefen.model;

import java.util.Set;

/**
 * Conditions associated to an action are either literals (modification of the state through
 * reasoning) or functions (modification of functions values "outside" of the state). Conditions
 * must be compiled into a plain condition associated to references to its test stored into the
 * World.
 */
public abstract class ConditionDef {

    /**
     * The time reference is fixed at construction and passed unchanged to the compiled condition,
     * so the definition and its compiled form agree on when the test applies.
     */
    protected RefTimePoint when; // Time reference of the condition (start, overall or end)

    /**
     * Subclasses check here whether a static reference may use this time point; this constructor
     * itself accepts any value, including null.
     */
    public ConditionDef(RefTimePoint when) {
        this.when = when;
    }

    /**
     * Compile the condition for the given variable binding of the action.
     */
    public abstract Condition compile(World world, int[] varbinding);

    /**
     * Return true if the conditions is satisfied at the trigging time. The action is defined using
     * the action definition and the variable binding.
     */
    public abstract boolean isApplicable(World world, State state, int[] varbinding);

    /**
     * List all the refs that are tested by the condition.
     *
     * @param world The world definitions.
     * @param state The state.
     * @param varbinding The varbiding of that action.
     * @param refsF Reference to the set of function references.
     * @param refsP Reference to the set of literal references.
     */
    public abstract void listReferences(World world, State state, int[] varbinding, Set<FunctionRef> refsF, Set<PredicateRef> refsP);

}
