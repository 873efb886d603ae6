/*
 * Pairs a resulting state with its probability. Both are set at construction and read through
 * getters.
 */
package renbefen.planner;

public class TransitionND {
    protected AbstractState state;
    protected double probability;

    public TransitionND(final AbstractState s, final double p) {
        this.state = s;
        this.probability = p;
    }

    public double getProbability() {
        return this.probability;
    }

    public AbstractState getState() {
        return this.state;
    }
}
