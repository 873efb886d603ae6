package fcm;

/**
 * Computes the output of a concept from the weighted input it received in a step. By default the
 * previous output of the concept is added to that input.
 */
public abstract class ConceptActivator {

    protected double threshold;
    protected boolean includePreviousOutput = true;

    protected ConceptActivator(double threshold) {
        this.threshold = threshold;
    }

    public void setIncludePreviousOutput(boolean includePreviousOutput) {
        this.includePreviousOutput = includePreviousOutput;
    }

    /**
     * The input of the concept, plus its previous output when that is included.
     */
    protected double sum(Concept c) {
        return c.getInput() + (includePreviousOutput ? c.getOutput() : 0.0);
    }

    public abstract double activate(Concept c);
}
