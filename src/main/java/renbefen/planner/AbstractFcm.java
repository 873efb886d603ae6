/*
 * Planner element that, when applicable in a state, expands into a set of alternative action
 * sequences.
 */
package renbefen.planner;

import java.util.List;
import java.util.Set;

public abstract class AbstractFcm extends AbstractFcmOrAction implements Comparable<AbstractFcm> {
    public abstract boolean isApplicable(AbstractWorld world_, AbstractState state_) ;
    public abstract Set<List<AbstractAction>> execute(AbstractWorld world_, AbstractState state_);
}
