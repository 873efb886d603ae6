package fcm.act;

import fcm.Concept;
import fcm.ConceptActivator;

/**
 * A step at the threshold: a sum above it gives 1, a sum below it gives -1 (BIPOLAR) or 0
 * (BINARY), and a sum equal to it gives the zero value. Inverse swaps the high and low outputs.
 */
public class SignumActivator extends ConceptActivator {

    public enum Mode {
        BIPOLAR,
        BINARY
    }

    private Mode mode = Mode.BIPOLAR;
    private boolean inverse = false;
    private double zeroValue = 0.0;

    public SignumActivator() {
        this(0.0);
    }

    public SignumActivator(double threshold) {
        super(threshold);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setInverse(boolean inverse) {
        this.inverse = inverse;
    }

    public void setZeroValue(double zeroValue) {
        this.zeroValue = zeroValue;
    }

    @Override
    public double activate(Concept c) {
        double s = sum(c);
        if (s == threshold) {
            return zeroValue;
        }
        double high = 1.0;
        double low = (mode == Mode.BINARY) ? 0.0 : -1.0;
        boolean above = s > threshold;
        if (inverse) {
            above = !above;
        }
        return above ? high : low;
    }
}
