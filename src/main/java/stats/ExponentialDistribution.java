/*
 * Stores one rate, given at construction, as a Distribution subclass.
 */
package stats;

public class ExponentialDistribution extends Distribution {

    private final double rate;

    public ExponentialDistribution(double rate) {
        this.rate = rate;
    }
}
