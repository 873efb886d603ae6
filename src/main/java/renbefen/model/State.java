/*
 * A problem state whose data lives in Model; it adds a copying clone and an ordering that breaks
 * ties on action cost.
 */
package renbefen.model;

import renbefen.planner.AbstractState;

/**
 * State of a problem (specific to a domain & problem instance)
 *
 */
public class State extends Model {

    public State(World world) {
        super(world, world.domain.stateDef);
        // The arrays are set up only after the superclass has taken the state definition from the
        // world's domain.
        initArrays();
    }

    public State(State state) {
        super(state);
    }

    @Override
    public AbstractState clone() {
        return new State(this);
    }

    @Override
    public int compareTo(AbstractState other) {
        int cmp = super.compareTo(other);
        if (cmp != 0) {
            return cmp;
        }
        State state = (State) other;
        // Reached only when the superclass finds the two states equal; the action costs then
        // decide the order.
        cmp = costActions.compareTo(state.costActions);
        if (cmp != 0) {
            return cmp;
        }
        return 0;
    }

    @Override
    public int compareKernelTo(AbstractState other) {
        int cmp = super.compareKernelTo(other);
        if (cmp != 0) {
            return cmp;
        }
        State state = (State) other;
        return 0;
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
