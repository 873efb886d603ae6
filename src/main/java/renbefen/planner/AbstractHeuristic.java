package renbefen.planner;

import renbefen.model.Action;
import renbefen.model.Goal;
import renbefen.model.Literal;
import renbefen.model.State;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * This class contains methods to implement a heuristic function and to evaluate it on a state.
 */
public abstract class AbstractHeuristic implements Cloneable {

    public double weight = 1.0;
	/*** Evaluation *******************************************/
    public double lastEvalMinMakespan;
    public double lastEvalMinTotalCost;

    /**
     * Evaluates the final cost of a state.
     *
     * @param  state_     the state to evaluate
     * @param  world_     the world the state belongs to
     * @param  goal_      the goal to reach
     * @param  fcmmode    tells whether fcm are used
     * @return            the estimated cost
     */
	public abstract double evaluateFinalCost(AbstractState state_, AbstractWorld world_, AbstractGoal goal_, String fcmmode);
	public abstract AbstractHeuristic clone();
	/**
	 * Maps every element of the set to the same initial value.
	 */
	private <T> Map<T,Integer> toMap(Set<T> set, Integer init) {
        Map<T,Integer> map = new HashMap<T,Integer>(); 
        set.forEach(l -> map.put(l, init));
        return map;
    }

  
    protected List<Map<Literal,Integer>> predicates = null; // used to evaluate the heuristic
    protected List<Map<Action,Integer>> actions = null; // used to evaluate the heuristic
    protected Map<String, Integer> stored = new HashMap<String, Integer>();


	/**
	 * Gives a string representation of a state
	 * 
	 * @param state	the state to represent by a string
	 * @return		the string representation of the state
	 */
	protected String buildStringLiteral(State state) {
		// Literals are sorted by their text so that equal literal sets give the same string
		// regardless of set iteration order.
		List<Literal> lits = state.literals.stream().collect(Collectors.toList());
		Collections.sort(lits, new Comparator<Literal>(){
			public int compare(Literal f1, Literal f2) {
				return f1.toString().compareTo(f2.toString());
			}				
		});
		String ids = lits.stream().map(i -> i.toString()).collect(Collectors.joining(""));
		return ids;
	}

	/**
	 * Builds the relaxed planning layers using the additive cost.
	 * Fills predicates and actions with one map per layer.
	 *
	 * @param   state the state to start from
	 * @param   world used to get the list of actions available in this world
	 * @param   goal_ the goal that we try to reach
	 */
	protected void relaxPlanWithHAdd(State state, AbstractWorld world, Goal goal_) {
		// get all possible actions
		Collection<AbstractAction> all_actions = world.instancierActions(goal_, "nofcm");
		// predicates will be used to estimate the cost
		predicates = new ArrayList<Map<Literal,Integer>>();
		actions = new ArrayList<Map<Action,Integer>>();
		// Map to compute add cost
		Map<Literal,Integer> cur_lits = toMap(state.literals, 0);
		Map<Literal,Integer> last_lits = toMap(state.literals, 0);
		// cost of each action applied so far
		Map<Action,Integer> cur_actions = new HashMap<Action, Integer>();
		predicates.add(new HashMap(cur_lits));
		// Loops until the goal holds in the relaxed layer; if the goal can never be reached, this
		// stops once a layer adds no new literal.
		while(goal_.hasAllLitsSatisfied(cur_lits.keySet()) == false){
			for(AbstractAction action_ : all_actions){
				Action action = (Action) action_;
				if(action.isApplicableLiterals(last_lits.keySet()) == true) {
					// Additive cost: action cost plus the sum of precondition costs, e.g. cost 2
					// with preconditions at 1 and 3 gives 6.
					int cost = action.getCost();
					for(Literal lit : action.getAllPositiveInStateLiterals()){
						cost += last_lits.get(lit);
					}
					cur_actions.put(action, cost);
					for(Literal effl : action.getAllPositiveEffectLiterals()){
						// First time an effect is seen it takes the action's cost; afterwards it
						// keeps the minimum over producing actions.
						if(!cur_lits.containsKey(effl)) {
							cur_lits.put(effl, cur_actions.get(action));
						}
						cur_lits.put(effl, Math.min(cur_lits.get(effl), cur_actions.get(action)));
					}
				}
			}			
			predicates.add(new HashMap(cur_lits));
			actions.add(new HashMap(cur_actions));
			if(cur_lits.keySet().equals(last_lits.keySet())) {
				break;
			}
			// The next layer sees everything reached so far, including this layer's new literals.
			last_lits.clear();
			last_lits.putAll(cur_lits);
		}
	}	

	// Same but with Max heuristic
	protected void relaxPlanWithHMax(State state, AbstractWorld world, Goal goal_) {
		// get all possible actions
		Collection<AbstractAction> all_actions = world.instancierActions(goal_, "nofcm");
		// predicates will be used to estimate the cost
		predicates = new ArrayList<Map<Literal,Integer>>();
		actions = new ArrayList<Map<Action,Integer>>();
		// Map to compute max cost
		Map<Literal,Integer> cur_lits = toMap(state.literals, 0);
		Map<Literal,Integer> last_lits = toMap(state.literals, 0);
		// cost of each action applied so far
		Map<Action,Integer> cur_actions = new HashMap<Action, Integer>();
		predicates.add(new HashMap(cur_lits));
		while(goal_.hasAllLitsSatisfied(cur_lits.keySet()) == false){
			for(AbstractAction action_ : all_actions){
				Action action = (Action) action_;
				if(action.isApplicableLiterals(last_lits.keySet()) == true) {
					// Max cost: action cost plus the largest precondition cost, e.g. cost 2 with
					// preconditions at 1 and 3 gives 5.
					int maxCondLit = 0;
					for(Literal lit : action.getAllPositiveInStateLiterals()){
						maxCondLit = Math.max(maxCondLit, last_lits.get(lit));
					}
					cur_actions.put(action, maxCondLit + action.getCost());
					for(Literal effl : action.getAllPositiveEffectLiterals()){
						if(!cur_lits.containsKey(effl)) {
							cur_lits.put(effl, cur_actions.get(action));
						}
						cur_lits.put(effl, Math.min(cur_lits.get(effl), cur_actions.get(action)));
					}
				}
			}			
			predicates.add(new HashMap(cur_lits));
			actions.add(new HashMap(cur_actions));
			if(cur_lits.keySet().equals(last_lits.keySet())) {
				break;
			}
			last_lits.clear();
			last_lits.putAll(cur_lits);
		}
	}
	
}
