package renbefen.model;

import java.util.List;

/**
 * A condition checking the value of a function. Ranges of values are to be replaced by -1,
 * meaninig "whatever the value is, produces the corresponding instanciation".
 */
public class ConditionFunctionTest extends Condition {

    /**
     * The function reference and its required value.
     */
    protected FunctionRef functionRef;

    /**
     * True if the value is stored into the state model.
     */
    protected boolean inState;

    /* Required value for the function to make the condition valid. Mean -1 => whatever. */
    protected int requiredValue;

    /**
     * The the function shall be equal or different from the associated value.
     */
    public boolean equal;

    /**
     * Build a condition testing the value of a function. A binding shall be performed to have the
     * function instanciation set.
     *
     * @param when Define at which time the condition shall be evaluted: start, overall or end.
     * @param ref Reference to the value of the function. It is to be extracted from the model.
     * @param instate Is the function in the action state model? true if yes, false if it is in the
     * static world model.
     * @param reqvalue Value when the condition is valid. Or -1 fo whatever value.
     * @param equal If the function must be equal to, or different from the reqvalue.
     */
    protected ConditionFunctionTest(RefTimePoint when, FunctionRef ref, boolean instate, int reqvalue, boolean equal) {
        super(when);
        functionRef = ref;
        inState = instate;
        requiredValue = reqvalue;
        this.equal = equal;
        // Static functions never change, so a static test is allowed only at @start.
        if (!inState) {
            if (when != RefTimePoint.start) {
                throw new RuntimeException("The condition on a static function must be @start, i.e. @overall and @end are forbidden!");
            }
        }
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
        // The offset is precomputed by FunctionRef, so the check is a direct array read with no
        // parameter lookup.
        int value = (inState ? state : world.staticmodel).functions[functionRef.function][functionRef.offset];
        return equal ? value == requiredValue : value != requiredValue;
    }

    /**
     * Test if the condition may be satisfied by the world model (used for static functions and to
     * check staticity)
     *
     * @param world The world model.
     * @return True if the condition can be satisfied by the world model.
     */
    @Override
    public boolean isSatisfiedByWorld(World world) {
        if (!inState) {
            if (equal) {
                // For a static function this gives the final answer; for a state function it
                // always returns true.
                if (world.staticmodel.functions[functionRef.function][functionRef.offset] != requiredValue) {
                    return false;
                }
            } else {
                if (world.staticmodel.functions[functionRef.function][functionRef.offset] == requiredValue) {
                    return false;
                }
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
        return (inState ? state : world.staticmodel).validTimeFuncs[functionRef.function][functionRef.offset];
    }

    /**
     * Gets the time when the condition will be released. This time (true or a dummy one) is to be
     * set through setReleasetime method. {@code null} if never.
     */
    @Override
    public Integer getReleaseTime(World world, State state) {
        return (inState ? state : world.staticmodel).releaseTimeFuncs[functionRef.function][functionRef.offset];
    }

    /**
     * Set the release time of the condition, in fact, set the time when the condition is released.
     */
    @Override
    public void setReleaseTime(State state, Integer newtime) {
        // Only state functions carry a writable release time; the assertion applies only when
        // assertions are enabled.
        assert inState;
        state.releaseTimeFuncs[functionRef.function][functionRef.offset] = newtime;
    }

    /**
     * Return the earliest required time condition may be valid.
     */
    @Override
    public double getEariestEneabledTime(World world, double[][] literalsMinTimes, double[][][] funcsMinTimes) {
        // A required value of -1 needs no producing effect, so it costs nothing and is enabled at
        // time 0.
        if (requiredValue == -1) {
            return 0;
        }
        if (inState) {
            // The required value is used as an index, so it must lie within the value range of
            // that table.
            // A difference test is assumed reachable at once, as a negated literal is.
            return equal ? funcsMinTimes[functionRef.function][functionRef.offset][requiredValue] : 0;
        } else {
            // A static function that holds the wrong value can never change, so the condition is
            // unreachable (infinity).
            if ((world.staticmodel.functions[functionRef.function][functionRef.offset] != requiredValue) == equal) {
                return Double.POSITIVE_INFINITY;
            } else {
                return 0;
            }
        }
    }

    /**
     * Return the lowest enabling cost of the condition, i.e. the lowest cost that could be obtained
     * if the conditions were reevaluated after modifying the state with the successor action.
     */
    @Override
    public double getLowestEneabledCost(World world, double[][] literalsMinCosts, double[][][] funcsMinCosts) {
        if (requiredValue == -1) {
            return 0;
        }
        if (inState) {
            return equal ? funcsMinCosts[functionRef.function][functionRef.offset][requiredValue] : 0;
        } else {
            if ((world.staticmodel.functions[functionRef.function][functionRef.offset] != requiredValue) == equal) {
                return Double.POSITIVE_INFINITY;
            } else {
                return 0;
            }
        }
    }

    /**
     * Modify the tabs of needs for function requirements conditions. Concerned successor actions
     * where the condition is touched by the function effect.
     */
    @Override
    public void markRequirements(Action action, List<Action>[][] needsForLiterals, List<Action>[][][] neededForFunctions) {
        if (inState) {
            // A required value of -1 has no slot in the table, so such a condition is not
            // registered.
            if (requiredValue > -1)
                neededForFunctions[functionRef.function][functionRef.offset][requiredValue].add(action);
        }
    }

}
