package renbefen.model;

import renbefen.fcms.FcmInstance;

import java.util.List;
import java.util.Set;

/**
 * Effect of an action (controlled MAP-SIM changes or parametric controlled FCM call). Their must be
 * bound to a variable binding of the action.
 */
public abstract class Effect {

    /**
     * Fixed at construction; compiled effects keep the time reference of their definition.
     */
    protected RefTimePoint when;

    protected EffectDef effectdef;

    protected Effect(RefTimePoint when, EffectDef effectdef) {
        this.when = when;
        this.effectdef = effectdef;
    }

    /**
     * Apply the effect into the state.
     */
    public abstract void applyTo(World world, State state, Integer time);

    /**
     * Gets the release time required by the effect.
     */
    public abstract Integer getRequiredReleaseTime(World world, State state);

    /**
     * Update the earliest achievable time: lower the value passed.
     *
     * @return False if resulting earliest achievable time is lower than the value passed.
     */
    public abstract boolean updateEariestValidTime(World world, double[][] literalsMinTimes, double[][][] funcsMinTimes, double time);

    /**
     * Update the lowest achievable cost: lower the value passed.
     *
     * @return False if resulting lowest achievable cost is lower than the value passed.
     */
    public abstract boolean updateLowestCost(World world, double[][] literalsMinCosts, double[][][] funcsMinCosts, double cost);

    /**
     * Update the releases of the actions whose conditions are touched by the action's effects.
     */
    public abstract void collectActionsEnabledByTouchedRequirements(Set<Action> actions, List<Action>[][] needsForLiterals, List<Action>[][][] neededForFunctions);

    /**
     * Apply the computed results of the FCM call to the state. Returns {@code false} by default.
     */
    public boolean applyFcmResult(FcmInstance fcm) {
        // Effects that are not controlled keep this default, which tells the caller no FCM result
        // was applied.
        return false;
    }

}
