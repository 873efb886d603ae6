/*
 * Stores one fixed double, given at construction, as a Distribution.
 */
package stats;

public class ConstantDistribution extends Distribution {

    private final double value;

    public ConstantDistribution(double value) {
        this.value = value;
    }
}
