package renbefen.model;

import java.util.List;

/**
 * Condition consisting of testing the truth value of a predicate in the state model or in the
 * static one.
 */
public class ConditionLiteral extends Condition {

    /**
     * The predicate reference used to get its instantiation and its current truth value.
     */
    protected PredicateRef predicateref;

    /**
     * True means the predicate is in the state model.
     */
    protected boolean inState;

    /**
     * The literal to be tested.
     */
    protected Literal literal;

    /**
     * If the predicate is positive (common case).
     */
    protected boolean requiredTruthValue = true;

    /**
     * Build a condition on a literal. its instanciation must be performed into a dedicated manner.
     *
     * @param when Define at which time the condition shall be evaluted: start, overall or end.
     * @param predref Reference to the literal for getting its instantiation and its current truth
     * value.
     * @param lit The literal to be tested (template for test). May be different from the literal
     * reference in predref!
     * @param instate Is the predicate in the action state model? true if yes, false if it is in the
     * static world model.
     * @param requiredtruthvalue True if the required truth value of the literal is true.
     */
    protected ConditionLiteral(RefTimePoint when, PredicateRef predref, Literal lit, boolean instate, boolean requiredtruthvalue) {
        super(when);
        this.predicateref = predref;
        this.inState = instate;
        this.literal = lit;
        this.requiredTruthValue = requiredtruthvalue;
    }

    /**
     * Method to be implemented by "real" conditions. Return true if the condition is satisfied in
     * the given model.
     *
     * @param world World model. Mainly to extract static information.
     * @param state State evolution the condition shall be checked within.
     * @return True if the condition is satisfied by the given model.
     */
    @Override
    public boolean isSatisfied(World world, State state) {
        Model model = inState ? state : world.staticmodel;
        // floor returns the greatest element not above the literal; the condition holds only when
        // that element compares equal.
        Literal literalfound = model.literals.floor(literal);
        boolean trouve = literalfound == null ? false : (literalfound.compareTo(literal) == 0);
        // XOR with the negated required truth value turns presence into the required truth value.
        return trouve ^ !requiredTruthValue;
    }

    /**
     * Test if the condition may be satisfied by the world model (used for static predicates and to
     * check staticity)
     *
     * @param world The world model.
     * @return True if the condition can be satisfied by the world model.
     */
    @Override
    public boolean isSatisfiedByWorld(World world) {
        if (!inState) {
            boolean bonsens = world.staticmodel.literals.contains(literal) ^ !requiredTruthValue;
            if (!bonsens) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gets the time when the condition will be valid (used for cycles detection). {@code null} if
     * never.
     */
    @Override
    public Integer getEnabledTime(World world, State state) {
        assert world != null;
        assert world.staticmodel != null;
        // A missing table is printed for diagnosis, and the access below then throws a
        // NullPointerException.
        if ((inState ? state : world.staticmodel).validTimePreds == null) {
            System.out.println("model\n" + (inState ? state : world.staticmodel));
        }
        return (inState ? state : world.staticmodel).validTimePreds[predicateref.predicate][predicateref.offset];

    }

    /**
     * Gets the time when the condition will be released. Anyway, this dummy time is to be set
     * through setReleasetime method. {@code null} if never.
     */
    @Override
    public Integer getReleaseTime(World world, State state) {
        return (inState ? state : world.staticmodel).releaseTimePreds[predicateref.predicate][predicateref.offset];
    }

    /**
     * Set the release time of the condition.
     */
    @Override
    public void setReleaseTime(State state, Integer newtime) {
        // Static predicates have no writable release time, so the call is silently ignored for
        // them.
        if (inState) {
            state.releaseTimePreds[predicateref.predicate][predicateref.offset] = newtime;
        }
    }

    /**
     * Return the earliest required time condition may be valid.
     */
    @Override
    public double getEariestEneabledTime(World world, double[][] literalsMinTimes, double[][][] funcsMinTimes) {
        // Negated literals are assumed achievable at once, so they cost 0 and are enabled at time
        // 0.
        if (!requiredTruthValue) {
            return 0;
        }
        if (inState) {
            return literalsMinTimes[predicateref.predicate][predicateref.offset];
        } else {
            // A static positive literal also returns 0 without checking the world, unlike static
            // functions.
            return 0;
        }
    }

    /**
     * Return the lowest enabling cost of the condition, i.e. the lowest cost that could be obtained
     * if the conditions were reevaluated after modifying the state with the successor action.
     */
    @Override
    public double getLowestEneabledCost(World world, double[][] literalsMinCosts, double[][][] funcsMinCosts) {
        if (!requiredTruthValue) {
            return 0;
        }
        if (inState) {
            return literalsMinCosts[predicateref.predicate][predicateref.offset];
        } else {
            return 0;
        }
    }

    /**
     * Modify the tabs of needs for literal requirements conditions. Concerned successor actions
     * where the condition is touched by the literal effect.
     */
    @Override
    public void markRequirements(Action action, List<Action>[][] needsForLiterals, List<Action>[][][] neededForFunctions) {
        if (inState) {
            // Only state predicates are registered, because effects can only touch those.
            needsForLiterals[predicateref.predicate][predicateref.offset].add(action);
        }
    }

}
