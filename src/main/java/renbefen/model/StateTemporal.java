package renbefen.model;

import renbefen.planner.AbstractState;

/**
 * A state which tracks the required time to reach it.
 */
public class StateTemporal extends State {

    /**
     * initArrays runs twice here, once inside the State constructor and once again here.
     */
    public StateTemporal(World world) {
        super(world);
        initArrays();
    }

    /**
     * Copy constructor (from other state, but with slightly different sampling parameters).
     */
    public StateTemporal(State state, int samplesize) {
        super(state);
        this.samplesMaxTime = new double[samplesize];
        meanMaxTime = 0;
        stddevMaxTime = 0;
    }

    /**
     * Copy constructor
     */
    public StateTemporal(StateTemporal state) {
        super(state);
        // The samples are cloned so the copy can be resampled without touching the source state.
        this.samplesMaxTime = state.samplesMaxTime == null ? null : state.samplesMaxTime.clone();
        this.meanMaxTime = state.meanMaxTime;
        this.stddevMaxTime = state.stddevMaxTime;
    }

    /**
     * An overload, not an override of compareTo(AbstractState); it gives the same result as the
     * inherited one.
     */
    public int compareTo(State other) {
        return super.compareTo(other);
    }

    @Override
    public AbstractState clone() {
        return new StateTemporal(this);
    }

    /**
     * Overall time to reach this state.
     */
    public double meanMaxTime = Double.NaN, stddevMaxTime = Double.NaN;
    public double[] samplesMaxTime;
}
