package stats;

/**
 * A probability distribution of a duration or a probability in a domain.
 */
public abstract class Distribution {
}
