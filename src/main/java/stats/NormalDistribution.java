/*
 * Stores the mean and stddev values given at construction, as a Distribution subclass.
 */
package stats;

public class NormalDistribution extends Distribution {

    private final double mean;
    private final double stddev;

    public NormalDistribution(double mean, double stddev) {
        this.mean = mean;
        this.stddev = stddev;
    }
}
