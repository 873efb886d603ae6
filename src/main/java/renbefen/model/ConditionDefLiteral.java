package renbefen.model;

import java.util.Set;

/**
 * Definitions of condition made of a predicate (possibly static and positive or negated).
 */
public class ConditionDefLiteral extends ConditionDef {

    /**
     * Is the predicate located into the state or into the static model.
     */
    protected boolean inState = true;

    /**
     * Index of the predicate in the model it belongs to.
     */
    protected int predicate;

    /**
     * Indexes of the variables used for the binding of the parameters.
     */
    protected int[] varsparams;

    /**
     * Is the predicate it tested positively or negatively.
     */
    protected boolean requiredTruthValue;

    /**
     * Build a condition literal.
     *
     * @param domain The domain definition.
     * @param predicatename Name of the predicate.
     * @param params Indexes of the variables used as parameters of the predicate.
     * @param when Referential time point of the condition.
     * @param truth Is the predicate tested as positive or as negative.
     */
    public ConditionDefLiteral(Domain domain, String predicatename, int[] params, RefTimePoint when, boolean truth) {
        super(when);
        Integer i;
        // As with functions, the world model has priority when a predicate name exists in both
        // models.
        if ((i = domain.worldDef.predicatesIndexes.get(predicatename)) != null) {
            inState = false;
            predicate = i;
            // Static predicates never change, so only @start is accepted for them; @overall or
            // @end would add nothing and is rejected.
            if (when != RefTimePoint.start) {
                throw new RuntimeException("The condition on a static predicate (" + predicatename + ") must be @start, i.e. @overall and @end are forbidden!");
            }
        } else if ((i = domain.stateDef.predicatesIndexes.get(predicatename)) != null) {
            inState = true;
            predicate = i;
        } else {
            throw new RuntimeException("Invalid predicate '" + predicatename + "'");
        }

        varsparams = params;
        requiredTruthValue = truth;

    }

    /**
     * Build a condition literal.
     *
     * @param when Referential time point of the condition.
     * @param instate {@code true} if the predicate is located into the state, else {@code false}.
     * @param predicate Index of the predicate in the corresponding model.
     * @param params Indexes of the variables used as parameters of the predicate.
     * @param truth Is the predicate tested as positive or as negative.
     */
    public ConditionDefLiteral(RefTimePoint when, boolean instate, int predicate, int[] params, boolean truth) {
        super(when);
        inState = instate;
        this.predicate = predicate;
        varsparams = params;
        requiredTruthValue = truth;
    }

    /**
     * Return true if the conditions is satisfied at the trigging time. The action is defined using
     * the action definition and the variable binding.
     */
    @Override
    public boolean isApplicable(World world, State state, int[] varbinding) {
        Domain domain = world.domain;
        // The literal is built against the model definition that owns the predicate, so its
        // parameter array has that predicate's arity.
        Literal literal = new Literal(inState ? domain.stateDef : domain.worldDef, predicate);

        for (int i = 0; i < varsparams.length; i++) {
            literal.params[i] = varbinding[varsparams[i]];
        }
        Model model = inState ? state : world.staticmodel;
        // XOR with the negated required truth value returns presence when the truth value is true
        // and absence when it is false.
        return model.literals.contains(literal) ^ !requiredTruthValue;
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
        int[] paramsvalues = null;
        // Parameters are resolved even for static predicates, but only state predicates are
        // recorded.
        paramsvalues = new int[varsparams.length];
        for (int i = 0; i < paramsvalues.length; i++) {
            paramsvalues[i] = varbinding[varsparams[i]];
        }

        if (inState) {
            refsP.add(new PredicateRef(predicate, paramsvalues, state));
        }

    }

    /**
     * Compile the condition for the given variable binding of the action.
     */
    @Override
    public Condition compile(World world, int[] varbinding) {
        int[] paramsvalues = new int[varsparams.length];
        for (int i = 0; i < paramsvalues.length; i++) {
            paramsvalues[i] = varbinding[varsparams[i]];
        }
        ModelDef model = inState ? world.domain.stateDef : world.domain.worldDef;
        Literal lit = new Literal(model, predicate, paramsvalues);
        // A fresh State is used only as a template for computing the reference offset.
        Model templatemodel = inState ? new State(world) : world.staticmodel;
        PredicateRef predref = new PredicateRef(predicate, paramsvalues, templatemodel);
        // The literal and the reference share the same paramsvalues array.
        return new ConditionLiteral(when, predref, lit, inState, requiredTruthValue);
    }

}
