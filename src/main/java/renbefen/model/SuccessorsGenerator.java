package renbefen.model;

import renbefen.planner.AbstractAction;
import renbefen.planner.AbstractFcm;
import renbefen.planner.AbstractGoal;
import renbefen.planner.AbstractState;
import renbefen.planner.AbstractSuccessorsGenerator;
import renbefen.planner.AbstractWorld;

import java.util.Collection;

/**
 * Generator of successors (reachables ActionInstances and FcmInstances in a
 * given world, state, given a goal if any).
 *
 *
 */
public class SuccessorsGenerator extends AbstractSuccessorsGenerator {

    /**
     * Synchronized so concurrent callers do not instantiate against the world at the same time.
     */
    @Override
    public synchronized Collection<AbstractAction> getApplyableActions(AbstractWorld world, AbstractState state, AbstractGoal goal, String fcmmode) {
        return world.instancierActions(goal, fcmmode);
    }

    @Override
    public synchronized Collection<AbstractFcm> getApplyableFcms(AbstractWorld world, AbstractState state, String fcmmode) {
        return world.instancierFcms(fcmmode);
    }

}
