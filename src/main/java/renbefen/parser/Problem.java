package renbefen.parser;

import renbefen.model.Goal;
import renbefen.model.State;
import renbefen.model.World;

/**
 * A problem read by DomainParser: the world (objects and static facts), the initial state and the
 * goal.
 */
public class Problem {

    public final World world;
    public final State initialState;
    public final Goal goal;

    public Problem(World world, State initialState, Goal goal) {
        this.world = world;
        this.initialState = initialState;
        this.goal = goal;
    }
}
