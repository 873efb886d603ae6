package renbefen.model;

import java.util.TreeSet;

/**
 * An effect is a parametric definition of a modification of the current state of the world.
 */
public abstract class EffectDef {

    /**
     * This is not a member. It is to be returned when compiling FCM controlled effect so that the
     * corresponding PNP seevice may be associated with the action.
     */
    protected String _associatedConcept = null;

    /**
     * Time reference of the effect: start (which include immediate), end or overall.
     */
    public RefTimePoint when;

    public EffectDef(RefTimePoint when) {
        this.when = when;
    }

    /**
     * Gets the concept of the controlled PNP to be associated to the effect. {@code null} if none.
     */
    public String getStringAssociatedConcept() {
        // Returns null unless a subclass set the concept while compiling a controlled effect.
        return this._associatedConcept;
    }

    /**
     * Return the effect as a condition with must be valid at the end, to represent it as
     * precondition required to wait for the FCM controlled variable to get to the values specified
     * in the effect. The effect passed is the stored effect that have been computed when applying
     * the controlled effect definition.
     */
    public Condition compileIntoCondition(World world, int[] varbinding, Effect eff) {
        // Only effects that support waiting on controlled values override this; others throw when
        // called.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Compilation binds the parametric definition to one variable binding of the action.
     */
    public abstract Effect compile(World world, int[] varbinding);

    /**
     * Apply an effect into the state of an agent in the model of the selected one..
     *
     * @param world The world configuration.
     * @param state The action state to update with the action effects.
     * @param varbinding The variables binding of the action.
     */
    public abstract void applyTo(World world, State state, int[] varbinding);

    /**
     * Apply an effect into the state of an agent in the model of the selected one. If the effect is
     * controlled, perform the call using the generic PNP service associated.
     *
     * @param world The world configuration.
     * @param state The action state to update with the action effects.
     * @param varbinding The variables binding of the action.
     * @param time current time
     */
    public abstract void applyTo(World world, State state, int[] varbinding, Integer time);

    /**
     * Create references to the functions and predicates associated to the effect.
     */
    public abstract void listTounchedReferences(World world, State state, int[] varbinding, TreeSet<FunctionRef> refsF, TreeSet<PredicateRef> refsP);
}
