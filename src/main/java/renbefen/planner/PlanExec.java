/*
 * Stores an execution plan as a list of action instances built from search states, with order
 * edges given as positions in that list. States without a last action are skipped, so positions
 * count only states that carry an action. getFirstActionSet yields the instances with no
 * predecessors. checkEndPrecedence tells whether all predecessors of an instance are among the
 * finished ones.
 */
package renbefen.planner;

import renbefen.model.Action;
import renbefen.model.State;
import renbefen.model.World;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.TreeSet;

public class PlanExec {

	/**
	 * Wraps a search state and the action that led to it. equals and hashCode are not overridden,
	 * so the HashSets below compare instances by identity.
	 */
	public static class ActionInstance {
		public AbstractAction action;
		public AbstractState state;

		public TreeSet<Integer> successors = new TreeSet<Integer>();
		public TreeSet<Integer> predecessors = new TreeSet<Integer>();

		public ActionInstance(AbstractState s) {
			this.action = s.lastaction;
			this.state = s;
		}

		/**
		 * The action must be a renbefen.model.Action.
		 */
		public State getEffects(World w, State s) {
			Action a = (Action) action;
			return a.apply(w, s);
		}

		@Override
		public String toString() {
			return action + "";
		}

	}

	public ArrayList<ActionInstance> actions = new ArrayList<>();

	public double expectedMakespan;
	public double varianceMakespan;

	public PlanExec(Collection<AbstractState> statesCollec) {
		actions.ensureCapacity(statesCollec.size());
		for (AbstractState s : statesCollec) {
			if (s.lastaction != null)
				actions.add(new ActionInstance(s));
		}
	}

	/**
	 * Append action to a plan
	 */
	public boolean add(AbstractState s) {
		// Returns false, without adding anything, for a state with no last action.
		if (s.lastaction != null) {
			return actions.add(new ActionInstance(s));
		} else {
			return false;
		}
	}

	public void addOrder(int a1, int a2) {
		actions.get(a1).successors.add(a2);
		actions.get(a2).predecessors.add(a1);
	}

	/**
	 * Any exception while collecting, such as a position outside the list, prints "stop" and
	 * returns what was gathered so far.
	 */
	public HashSet<ActionInstance> getSuccessors(ActionInstance a) {
		HashSet<ActionInstance> returnSet = new HashSet<>();
		try {
			for (int indice : a.successors) {
				returnSet.add(actions.get(indice));
			}
		} catch (Exception e) {
			System.out.println("stop");
		}
		return returnSet;
	}

	public HashSet<ActionInstance> getPredecessors(ActionInstance a) {
		HashSet<ActionInstance> returnSet = new HashSet<>();
		for (int indice : a.predecessors) {
			returnSet.add(actions.get(indice));
		}
		return returnSet;
	}

	/**
	 * Returns the state of the last appended instance; the list must not be empty.
	 */
	public AbstractState getFinalNode() {
		return actions.get(actions.size() - 1).state;
	}

	public boolean isEmpty() {
		return actions.isEmpty();
	}

	/**
	 * Throws when no instance lacks predecessors, including when the plan is empty.
	 */
	public HashSet<ActionInstance> getFirstActionSet() throws Exception {
		HashSet<ActionInstance> set = new HashSet<ActionInstance>();
		for (ActionInstance a : actions) {
			if (a.predecessors.isEmpty()) {
				set.add(a);
			}
		}
		if (set.isEmpty()) {
			throw new Exception("Invalid plan, there are no init action(s).");
		}
		return set;
	}

	/**
	 * Returns true when ai has no predecessors.
	 */
	public boolean checkEndPrecedence(HashSet<ActionInstance> finishedActions, ActionInstance ai) {
		for (ActionInstance aiTmp : getPredecessors(ai))
			if (!finishedActions.contains(aiTmp))
				return false;
		return true;
	}

	@Override
	public String toString() {
		String r = "Plan {\n";
		for (int i = 0; i < actions.size(); i++) {
			ActionInstance ai = actions.get(i);
			r += " a" + i + " : " + ai.action + ";\n";
		}
		for (int i = 0; i < actions.size(); i++) {
			ActionInstance ai = actions.get(i);
			for (int succ : ai.successors) {
				r += " a" + i + " < a" + succ + ";\n";
			}
		}
		r += "}";
		return r;
	}
}
