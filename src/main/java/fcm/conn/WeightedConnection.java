package fcm.conn;

/**
 * A connection that passes on the output of its source concept times its weight. The lag is the
 * number of steps the output takes to arrive: with lag 1 the target reads the output of the
 * previous step, with lag 0 the output computed in the same step.
 */
public class WeightedConnection {

    private final String name;
    private final String description;
    private final double weight;
    private final int lag;

    private double minWeight;
    private double maxWeight;

    public WeightedConnection(String name, String description, double weight) {
        this(name, description, weight, 1);
    }

    public WeightedConnection(String name, String description, double weight, int lag) {
        this.name = name;
        this.description = description;
        this.weight = weight;
        this.lag = lag;
        this.minWeight = weight;
        this.maxWeight = weight;
    }

    public String getName() {
        return name;
    }

    public double getWeight() {
        return weight;
    }

    public int getLag() {
        return lag;
    }

    /**
     * Sets the interval in which the weight is known to lie.
     */
    public void setIntervalWeight(double minWeight, double maxWeight) {
        this.minWeight = minWeight;
        this.maxWeight = maxWeight;
    }
}
