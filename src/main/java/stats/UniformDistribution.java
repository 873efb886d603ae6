/*
 * Stores the min and max values given at construction, as a Distribution subclass.
 */
package stats;

public class UniformDistribution extends Distribution {

    private final double min;
    private final double max;

    public UniformDistribution(double min, double max) {
        this.min = min;
        this.max = max;
    }
}
