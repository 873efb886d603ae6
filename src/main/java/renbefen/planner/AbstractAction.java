/*
 * Base type for planner actions: subclasses decide applicability, produce successor states and
 * report the time points their conditions are checked at, from which the default start and end
 * times follow. Each instance gets a unique increasing id from a static counter, and
 * ActionIDComparator orders actions by that id. A readable name can be built from a list of parts
 * and falls back to toString.
 */
package renbefen.planner;

import renbefen.model.Action;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public abstract class AbstractAction extends AbstractFcmOrAction implements Comparable<AbstractAction> {

    public static class ActionIDComparator implements Comparator<AbstractAction> {
        private static ActionIDComparator instance;
        public int compare(AbstractAction o1, AbstractAction o2) {
            // Negative, zero or positive by id order; ids are fixed once at construction.
            return o1.id - o2.id;
        }
        public static ActionIDComparator getInstance() {
            if (instance == null) {
                instance = new ActionIDComparator();
            }
            return instance;
        }
    }



    public abstract AbstractState apply( AbstractWorld world_, AbstractState state_);
    public abstract boolean isApplicable(AbstractWorld world_, AbstractState state_);
    public abstract Integer getDuration();

	public Integer getCost() { return 0; }
    public void setSimultaneousAction(AbstractAction a) { this.simultanous_action = a; }
    public void setHasNoPrecondition(boolean f) { this.has_no_precondition = f; }
    public boolean hasNoPrecondition() { return this.has_no_precondition; }
    public AbstractAction getSimultaneousAction() { return this.simultanous_action; }

	public abstract TreeSet<Integer> getRequiredValidTimes(AbstractWorld world_, AbstractState state_); // Times the condition is evaluated on
	/**
	 * Latest of the required times; Collections.max throws NoSuchElementException on an empty set,
	 * so subclasses must return at least one time.
	 */
	public Integer getStartTime(AbstractWorld world_, AbstractState state_) { return Collections.max(getRequiredValidTimes(world_, state_)); } // Default start time
	public Integer getEndTime(AbstractWorld world_, AbstractState state_) { return getStartTime(world_, state_) + getDuration(); } // Default end time

	public abstract boolean isGeneratedByFcm();

    public abstract String getFullName();
    public Action next_needed_action = null;
    public abstract String getShortName();
    public String fancyname = null; // readable name built by buildFancyName
    public void buildFancyName(List<String> names) {
        fancyname = "";
        // Commas between parts and " and " before the last: [a,b,c] gives "a, b and c", [a] gives
        // "a", an empty list gives "".
        for (int i = 0; i < names.size(); i += 1) {
            if (i == names.size()-1 && i > 0) {
                fancyname += " and ";
            } else if (i != 0) {
                fancyname += ", ";
            }
            fancyname += names.get(i);
        }
    }
    public String getFancyName() { return (fancyname != null) ? fancyname : toString(); }

    private AbstractAction simultanous_action = null;
    private boolean has_no_precondition = false;

    /**
     * Taken from the static counter at construction, so ids follow creation order starting at 0.
     */
    public int id = nextID++;
    private static int nextID = 0;

}
