package fcm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A concept of a cognitive map. Input concepts hold the output that the caller gives them; the
 * others get a new output from their activator at each step.
 */
public class Concept {

    private final String name;
    private final ConceptActivator activator;
    private final boolean isInput;
    private final boolean isOutput;

    private double input = 0.0;
    private Map<String, Double> inputsBySource = new HashMap<>();
    private double output = 0.0;

    private double min = 0.0;
    private double max = 1.0;
    private List<String> labels = new ArrayList<>();

    private boolean noPrecondition = false;

    public Concept(String name, ConceptActivator activator, boolean isInput, boolean isOutput) {
        this.name = name;
        this.activator = activator;
        this.isInput = isInput;
        this.isOutput = isOutput;
    }

    public String getName() {
        return name;
    }

    ConceptActivator getActivator() {
        return activator;
    }

    /**
     * Sets the range of the values and the labels spread evenly over it, the first for min and the
     * last for max.
     */
    public void setValues(double min, double max, List<String> labels) {
        this.min = min;
        this.max = max;
        this.labels = new ArrayList<>(labels);
    }

    public double getInput() {
        return input;
    }

    public void setInput(double input) {
        this.input = input;
    }

    /**
     * The part of the input that came from each source concept in the last step.
     */
    public Map<String, Double> getInputsBySource() {
        return inputsBySource;
    }

    void setInputsBySource(Map<String, Double> inputsBySource) {
        this.inputsBySource = inputsBySource;
    }

    public double getOutput() {
        return output;
    }

    public void setOutput(double output) {
        this.output = output;
    }

    /**
     * The label nearest to the current output, or the name when the concept has no labels.
     */
    public String getFancyName() {
        if (labels.isEmpty()) {
            return name;
        }
        if (labels.size() == 1 || max == min) {
            return labels.get(0);
        }
        double position = (output - min) / (max - min) * (labels.size() - 1);
        int index = (int) Math.round(Math.max(0.0, Math.min(labels.size() - 1, position)));
        return labels.get(index);
    }

    public void setHasNoPrecondition() {
        noPrecondition = true;
    }

    public boolean hasNoPrecondition() {
        return noPrecondition;
    }

    public boolean isAnInputConcept() {
        return isInput;
    }
}
