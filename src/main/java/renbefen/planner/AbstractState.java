/*
 * Base planner state carrying accumulated time, cost, length and per-criterion totals, plus search
 * bookkeeping (parent, last action, f, g, h, depth) for subclasses. The copy constructor shares
 * the scalar values but copies the criteria map into a new HashMap, so changes to a copy's
 * criteria do not reach the original. initRanVars resets everything to starting values, and
 * concatCriteriaValue then fills the totals from a predecessor plus new amounts.
 */
package renbefen.planner;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class AbstractState implements Cloneable,Comparable<AbstractState> {

	public Integer maxTime;
	public Integer costActions;

	public Double  costTotal;
	public Double  critTotal;
	public Integer lenghtTotal;
	private Map<String,Integer> criteriaValuesTotal; // accumulated criteria values
	
	public AbstractState() { criteriaValuesTotal = new HashMap<String,Integer>(); }
	

	public AbstractState(AbstractState other) {
		// immutable object -> no need to deep copy
		maxTime = other.maxTime;
		costActions = other.costActions;
		costTotal= other.costTotal;
		critTotal = other.critTotal;
		lenghtTotal = other.lenghtTotal;
		criteriaValuesTotal = new HashMap<String,Integer>(other.criteriaValuesTotal);
	}

	public void initRanVars(Integer default_val_time, Integer default_cost) {
		maxTime = default_val_time;
		costActions = default_cost;
		// The time and cost totals start from the same defaults as maxTime and costActions,
		// widened to double.
		costTotal = (double)default_val_time;
		critTotal = (double)default_cost;
		lenghtTotal = 0;
		criteriaValuesTotal = new HashMap<String,Integer>();
	}

	public void concatCriteriaValue(AbstractState old_state, Map<String, Integer> new_criteria) {
        // sums the criteria values of the old state with the new ones
        Set<String> crits = Stream.concat(old_state.getCriteriaValues().keySet().stream(),
                new_criteria.keySet().stream()).collect(Collectors.toSet());
	    // Union of the keys in both maps; a key in only one counts as 0 on the other side, e.g.
	    // old {a:2} plus new {a:1,b:3} stores {a:3,b:3}. Keys already present here but in neither
	    // map are left unchanged.
	    for (String crit : crits) {
            Integer new_val = 0;
            Integer prec_val = old_state.getCriterionValue(crit);
            if (new_criteria.containsKey(crit)) {
                new_val = new_criteria.get(crit);
            }
            criteriaValuesTotal.put(crit, prec_val+new_val);
        }
	}

	public Map<String, Integer> getCriteriaValues() { return criteriaValuesTotal; }

	public int getCriterionValue(String criterion) {
		return criteriaValuesTotal.containsKey(criterion) ? criteriaValuesTotal.get(criterion) : 0;
	}

	protected AbstractAction lastaction;


	public AbstractAction getLastAction() {
		return lastaction;
	}

	public abstract AbstractState clone();

	public abstract Set<Integer> getAllValidTimeVars();


	public abstract int compareKernelTo(AbstractState state_);

	public abstract long getUUID();
	
	protected AbstractState parent;
	
	protected double f;
	protected double g;
	protected double h;
	protected int depth;

}
