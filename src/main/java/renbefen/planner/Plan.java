/*
 * Keeps a partially ordered plan as a TreeMap of action instances keyed by index, where each
 * instance stores the keys of its successors and predecessors. The collection constructor chains
 * the actions in order, and addOrder and addSimultaneity rewire that graph. During execution,
 * getActionsIndexesToStart hands out the startable keys, and removeAction(int) puts newly freed
 * successors into the nextActions buffer for the next call. getAsStartSequence turns the graph
 * into a list. buildTreeFromPlan and to_json export it to plan.json. last_state is the end of a
 * chain of parent states, used to map plan indices back to search states.
 */
package renbefen.planner;

import renbefen.model.Action;
import renbefen.util.Profiler;

import helper.Node;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javafx.util.Pair;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Plan {

	/**
	 * One node of the order graph; index equals its key in Plan.actions, and both sets hold keys
	 * of other nodes in that same map.
	 */
	public static class ActionInstance implements Comparable<ActionInstance> {
		public AbstractAction action;
		public int index;
		
		public ActionInstance(AbstractAction a, int i) {
			this.action = a;
			this.index = i;
		}
		
		public TreeSet<Integer> successors = new TreeSet<Integer>();
		public TreeSet<Integer> predecessors = new TreeSet<Integer>();

		@Override
		public ActionInstance clone() {
			// The order sets are copied, but the copy shares the same action object.
			ActionInstance copy = new ActionInstance(this.action, this.index);
			copy.successors.addAll(this.successors);
			copy.predecessors.addAll(this.predecessors);
			return copy;
		}
		
		@Override
		public int compareTo(ActionInstance t) {
			return this.index - t.index;
		}
	}
	
	/**
	 * A TreeMap keeps iteration in ascending key order, which the start scan, getAsStartSequence
	 * and toString follow.
	 */
	public final TreeMap<Integer, ActionInstance> actions = new TreeMap<>();
	/**
	 * Lazily filled on the first getActionsIndexesToStart call; before that, removeAction(int)
	 * leaves freed successors to be found by that first scan.
	 */
	private TreeSet<Integer> nextActions = null;
	
	public double expectedMakespan;
	public double varianceMakespan;

	public double actionCost;
	public double totalCost;
	public Map<String, Integer> criterias; 
	public double totalLenght;
	public double duration;
	public double nb_explored;
	public double nb_expended;
	public double timeToFind;
	public double timeToH;
	public double timeToFcm;
	public boolean is_sequencial;

	/**
	 * Matches by reference (==), not by compareTo; returns -1 when no instance holds that exact
	 * object.
	 */
	public int getIndexByAction(AbstractAction a) {
		for(ActionInstance ai:actions.values()) {
			if(ai.action == a) {
				return ai.index;
			}
		}
		return -1;
	}
	
	public AbstractState last_state;

	public Plan () {
	}
	
	/**
	 * Create a plan from a collection of actions. 
	 * Order is existing only between two consecutive actions.
	 * 
	 * @param actions
	 */
	public Plan(Collection<AbstractAction> actions, AbstractState last_state, boolean is_sequencial) {
		// Each key is the map size at insertion, so keys run 0..n-1 in the collection's iteration
		// order. Each action is ordered after the previous one, so three actions give 0<1 and 1<2.
		this.last_state = last_state;
		this.is_sequencial = is_sequencial;
		for(AbstractAction a : actions) {
			int index = this.actions.size();
			this.actions.put(index, new ActionInstance(a, index));
			if(index > 0)
				addOrder(index-1, index);
		}
	}

	
	/**
	 * Needs last_state and its lastaction to be set.
	 */
	public int getLastActionId() {
		return last_state.lastaction.id;
	}
	
	/**
	 * Absent criteria count as 0; criterias must already be assigned.
	 */
	public Integer getCriterion(String crit) {
		if(this.criterias.containsKey(crit))
			return this.criterias.get(crit);
		else
			return 0;
	}


	/**
	 * Converts the plan index to the action's id, then walks parents from last_state and returns
	 * the latest state reached by that action. The index must be a present key; -1 or an id never
	 * found gives null.
	 */
	public AbstractState getFirstStateAfterAction(int action_id_in_plan) {
		if(action_id_in_plan!=-1) {
			int real_action_id = this.actions.get(action_id_in_plan).action.id;
			AbstractState node = last_state;
			while (node != null) {
				if(node.lastaction != null && node.lastaction.id == real_action_id)
					return node;
				node = node.parent;
			}
			return null;
		} 
		return null;
	}
	
	// get the parent of the first action of the list in the plan
	public AbstractState getLastStateBeforeActions(Set<Integer> actions_id) {
		// Plan indices become action ids. The walk goes from last_state toward the root, so each
		// match is earlier than the one before. new_current_node ends as the parent of the
		// earliest matched state. If no id matches, the result is last_state itself.
		Set<Integer> to_consum = actions_id.stream().map(id -> this.actions.get(id).action.id).collect(Collectors.toSet());
		AbstractState node = last_state;
		AbstractState new_current_node = last_state;
		
		while (node != null) {
			if(node.lastaction != null && to_consum.contains(node.lastaction.id)){
				to_consum.remove(node.lastaction.id);
				new_current_node = node.parent;	
				if(to_consum.isEmpty())
					return new_current_node;
			}
			node = node.parent;
		}
		return new_current_node;
	}
	
	
	/**
	 * Records the edge on both ends; both keys must be present.
	 */
	public void addOrder(int a1, int a2) {
		actions.get(a1).successors.add(a2);
		actions.get(a2).predecessors.add(a1);
	}
	
	/**
	 * Makes a2 start alongside a1. A trace on the chain 0<1<2<3 with addSimultaneity(1,2): 1's
	 * successors become {3}, 2's predecessors become {0}, and 0's successors become {1,2}. Then
	 * 3's predecessors are rebuilt as {1,2}. The result is 0<1, 0<2, 1<3 and 2<3.
	 */
	public void addSimultaneity(int a1, int a2) {
		for(Integer pred : actions.get(a2).predecessors) {
			actions.get(pred).successors.clear();
			actions.get(pred).successors.addAll(actions.get(a2).successors);
		}
		actions.get(a2).predecessors.clear();
		actions.get(a2).predecessors.addAll(actions.get(a1).predecessors);
		for(Integer pred : actions.get(a1).predecessors) {
			actions.get(pred).successors.add(a2);
		}
		for(Integer succ : actions.get(a2).successors) {
			actions.get(succ).predecessors.clear();
			for(Integer a1_pred : actions.get(a1).predecessors) {
				actions.get(succ).predecessors.addAll(actions.get(a1_pred).successors);
			}
		}
	}
	
	public boolean isEmpty() {
		return actions.isEmpty();
	}

	/**
	 * Returns null for a key that is not present.
	 */
	public AbstractAction getAction(int index) {
		if(actions.containsKey(index))
			return actions.get(index).action;
		return null;
	}
	
	/**
	 * The first call scans for keys with no predecessors. Every call returns the buffered set and
	 * replaces it with an empty one, so each key is reported once. Later calls return only keys
	 * freed by removeAction(int) since the previous call.
	 */
	public Collection<Integer> getActionsIndexesToStart() {
		if(nextActions == null) {
			nextActions = new TreeSet<>();
			// Scans only the keys present, so gaps left by removals are skipped.
			for(Entry<Integer, ActionInstance> e : actions.entrySet()) {
				if(e.getValue().predecessors.isEmpty())
					nextActions.add(e.getKey());
			}
		}
		Collection<Integer> result = nextActions;
		nextActions = new TreeSet<>();
		return result;
	}
	
	/**
	 * The removed action must have no predecessors; the assert checks this only when assertions
	 * are enabled. A successor whose last predecessor goes is buffered for the next start call,
	 * unless that first scan has not run yet.
	 */
	public void removeAction(final int i) {
		ActionInstance ai = actions.get(i);
		actions.remove(i);
		assert(ai.predecessors.isEmpty());
		for(int s : ai.successors) {
			ActionInstance ai2 = actions.get(s);
			ai2.predecessors.remove(i);
			if(ai2.predecessors.isEmpty() && nextActions != null)
				nextActions.add(s);
		}
	}

	/**
	 * Removes the first startable instance, in key order, whose action compares equal to a. The
	 * break is needed because removeAction changes the map being iterated, which would otherwise
	 * throw ConcurrentModificationException. Nothing is removed when there is no match.
	 */
	public void removeAction(final AbstractAction a) {
		for(Entry<Integer, ActionInstance> e : actions.entrySet()) {
			if(e.getValue().predecessors.isEmpty() && e.getValue().action.compareTo(a)==0) {
				removeAction(e.getValue().index);
				break;
			}
		}
	}
	
	/**
	 * Return the agent native representation of this plan (a sequence of action to do).
	 * Real control schedule might have parallel actions. This sequence is generated as 
	 * a sequence that respect the orders between actions.
	 * 
	 * @return
	 */
	public List<AbstractAction> getAsStartSequence() {
		// Topological sort: an action is emitted once all of its predecessors have been emitted.
		ArrayList<AbstractAction> sequence = new ArrayList<>(actions.size());
		
		// For each key, the number of predecessors not yet emitted.
		TreeMap<Integer, Integer> counts = new TreeMap<>();
		for (Entry<Integer, ActionInstance> e : actions.entrySet()) {
			counts.put(e.getKey(), e.getValue().predecessors.size());
		}
		
		Queue<Integer> nexts = new ArrayDeque<>(actions.size());
		// Roots enter the queue in ascending key order, so a plain chain comes out in key order.
		for(Entry<Integer, Integer> e : counts.entrySet()) {
			if (e.getValue() == 0)
				nexts.offer(e.getKey());
		}
		
		while(! nexts.isEmpty()) {
			int next = nexts.poll();
			ActionInstance aa = actions.get(next);
			sequence.add(aa.action);
			for(int s : aa.successors) {
				// For example, with 0<1, 0<2, 1<3 and 2<3, key 3 reaches zero only after both 1
				// and 2 are emitted, giving 0,1,2,3. A key whose count never reaches zero is left
				// out of the sequence.
				int c = counts.get(s)-1; 
				if(c == 0)
					nexts.add(s);
				counts.put(s, c);
			}
		}
		
		return sequence;
	}

	/**
	 * The tree has a synthetic root keyed -1. Inbound edges come from the successor sets, not from
	 * the predecessor fields.
	 */
	public Node<Pair<Integer,String>> buildTreeFromPlan() {
		final Node<Pair<Integer,String>> root = new Node<>(new Pair(-1, "Start"));
		final Map<Integer, List<Integer>> predecessor = new HashMap<>();
		
		for(Entry<Integer, ActionInstance> action : actions.entrySet()) {
			final int i = action.getKey();
			final ActionInstance ai = actions.get(i);
			for(int succ : ai.successors) {
				if(!predecessor.containsKey(succ)) {
					predecessor.put(succ, new ArrayList<Integer>());
				}
				predecessor.get(succ).add(ai.index);
			}
		}
		
		final Map<Integer, Node<Pair<Integer,String>>> nodes = new HashMap<>();
		nodes.put(-1, root);
		for(Entry<Integer, ActionInstance> action : actions.entrySet()) {
			final int i = action.getKey();
			final ActionInstance ai = actions.get(i);
			if(! predecessor.containsKey(i)) {
				// A key with no inbound edge hangs directly under Start.
				nodes.put(ai.index, root.addChild(new Pair(action.getValue().index, action.getValue().action.getShortName())));
			} else {
				for(int pred : predecessor.get(i)) {
					// The node is added under every predecessor, and the map keeps only the last
					// copy. nodes.get(pred) finds a node only when pred has a smaller key than the
					// current one, since nodes are created in ascending key order.
					nodes.put(ai.index, nodes.get(pred).addChild(new Pair(action.getValue().index, action.getValue().action.getShortName())));
				}
			}
		}
		
		return root;
	}

	@Override
	public String toString() {
		// Lists each action, adding its full name and fused log when it was generated by fcm
		// (which requires a renbefen.model.Action), then one line per order edge, then the plan
		// figures.
		String r = "Plan {\n";
		for(Entry<Integer, ActionInstance> e : actions.entrySet()) {
            int i = e.getKey();
			ActionInstance ai = actions.get(i);
              r += "   a" + i + " : " + ai.action + (ai.action.isGeneratedByFcm() ? " [fcm:" +ai.action.getFullName()+ "]" : "") + ";\n";
              if(ai.action.isGeneratedByFcm()) {
            	  r += ((renbefen.model.Action) ai.action).logofusedfcm;
              }
		}
        for(Entry<Integer, ActionInstance> e : actions.entrySet()) {
            int i = e.getKey();
            ActionInstance ai = actions.get(i);
        	for(int succ : ai.successors) {
              r += " a" + i + " < a" + succ + ";\n";
        	}
        }
		r +=  "}\n";
		// Rounds the cost to one decimal place, for example 12.34 becomes 123.4, then 123, then
		// 12.3.
		r += "Plan cost=" + Math.round(this.totalCost*10.0)/10.0 + "; lenght=" + totalLenght + "; dur=" + duration + "; action cost=" + actionCost + "\n";
		r += "STAT@time:" + this.timeToFind +
				"@htime:" + this.timeToH +
				"@fcmtime:" + this.timeToFcm + 
				"@expanded:" + this.nb_expended + 
				"@explored:" + this.nb_explored +
				"@cost:" + this.totalCost + "\n";
		r += Profiler.getInstance().toString();
		return r;
	}

	/**
	 * Takes the text between the first "(" and the next ")", splits it on commas, and rebuilds a
	 * shorter label for five known action names from chosen parameter positions. For example,
	 * "GarrotBreak(x,y)" becomes "GarrotBreak(x)". Apply needs at least five parameters and
	 * CommitStateInjury at least five. A name without parentheses, or any other name, is returned
	 * unchanged.
	 */
	private String clean_action_for_ve(final String action) {
		String action_cleaned = action;
		final String regex = "\\((.*?)\\)";
		final Pattern pattern = Pattern.compile(regex);
		final Matcher m = pattern.matcher(action.replace("\\)", ""));
		String[] params = null;
		if(m.find()) {
			params = m.group(1).split(","); 
		}
		
		if(params != null) {
			final String action_name = action.split("\\(")[0];
			
			if(action_name.equals("Apply")) {
				action_cleaned = "Apply";
				action_cleaned += "(";
				action_cleaned += params[0];
				action_cleaned += "," + params[1];
				action_cleaned += "," + params[2];
				action_cleaned += "," + params[4];
				action_cleaned += ")";
			}
			else if(action_name.equals("GarrotBreak")) {
				action_cleaned = "GarrotBreak";
				action_cleaned += "(";
				action_cleaned += params[0];
				action_cleaned += ")";
			}
			else if(action_name.equals("CommitStateInjury")) {
				action_cleaned = "CommitStateInjury";
				action_cleaned += "(";
				action_cleaned += params[2];
				action_cleaned += "," + params[3];
				action_cleaned += "," + params[4];
				action_cleaned += ")";
			}
			else if(action_name.equals("VictNotBreathing")) {
				action_cleaned = "VictNotBreathing";
				action_cleaned += "(";
				action_cleaned += params[2];
				action_cleaned += ")";
			}
			else if(action_name.equals("VictDie")) {
				action_cleaned = "VictDie";
				action_cleaned += "(";
				action_cleaned += params[2];
				action_cleaned += ")";
			}
			else 
				action_cleaned = action;
		}
		
		return action_cleaned;
	}
	
	/**
	 * Node ids are shifted by one, so Start is 0 and plan key i is i+1. The edges use the same
	 * shift, because the tree root carries key -1.
	 */
	public void to_json() {
        //Json root object
		final Node<Pair<Integer,String>> root = buildTreeFromPlan();
        JSONObject json_root = new JSONObject();
        JSONArray node_list = new JSONArray();
        
        //Action state list
        JSONObject node_value = new JSONObject();
        node_value.put("label", "Start");
        node_value.put("controlled", true);
        node_value.put("delay", 0);
        node_value.put("state", "notstarted");
        
        JSONObject node = new JSONObject();
        node.put("v", 0);
        node.put("params", node_value);
        node.put("criteria", new JSONObject());
        node_list.add(node);
        
        for(Entry<Integer, ActionInstance> e : actions.entrySet()) {
            int i = e.getKey();
			ActionInstance ai = actions.get(i);
            // Each action must be a renbefen.model.Action.
            Action a = (Action) ai.action;
            
        	node_value = new JSONObject();
        	node_value.put("label", clean_action_for_ve(ai.action.getShortName()));
        	node_value.put("controlled", a.isControlledByDM());
        	node_value.put("duration", a.getDuration());
        	node_value.put("status", "notstarted");
        	
        	node = new JSONObject();
        	node.put("v", i + 1);
      		node.put("params", node_value);
      		node_list.add(node);

      		node_value = new JSONObject();
        	JSONObject node_crit = new JSONObject();
            for (Entry<String, Integer> crit : a._evaluated_criteria.entrySet()) {
            	node_crit.put(crit.getKey(), crit.getValue());
            }
      		// The node is already in node_list, but the list holds the same object, so criteria
      		// added now still appear in the output.
      		node.put("criteria", node_crit);
        }
        
        json_root.put("nodes", node_list);
        
        //Edge list
        JSONArray edge_list = new JSONArray();
        Queue<Node<Pair<Integer,String>>> queue = new LinkedList<Node<Pair<Integer,String>>>();
        queue.add(root); 
        // Breadth-first walk of the tree, giving one edge per parent-child link.
        while (!queue.isEmpty()) {
           	Node<Pair<Integer,String>> curr_node = queue.poll();
           	for(Node<Pair<Integer,String>> child: curr_node.getChildren()) {
           		queue.add(child);
           		JSONObject edge = new JSONObject();
           		edge.put("v", curr_node.getData().getKey() + 1);
           		edge.put("w", child.getData().getKey() + 1);
           		edge_list.add(edge);
           	}
        }
        json_root.put("edges", edge_list);
        
        
        
        //Events list
        JSONArray node_events = new JSONArray();
        
        // Two fixed events are written with every plan, whatever its content.
        JSONObject node_manual_event = new JSONObject();
        node_manual_event.put("label", "event1");
        node_manual_event.put("duration", 10);
        node_manual_event.put("status", "notstarted");
        
        node_events.add(node_manual_event);
        
        node_manual_event = new JSONObject();
        node_manual_event.put("label", "Event2");
        node_manual_event.put("duration", 20);
        node_manual_event.put("status", "notstarted");
        
        
        node_events.add(node_manual_event);
        
        // Kept under their own key, beside the "nodes" array of the plan.
        json_root.put("events", node_events); 
        
        
        // Writes plan.json in the working directory. An IOException is only printed, not rethrown.
        try (FileWriter file = new FileWriter("plan.json")) {
            file.write(json_root.toJSONString());
            file.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
	}
	
	@Override
	public Plan clone() {
		Plan copy = new Plan();
		for(Entry<Integer,ActionInstance> e : this.actions.entrySet()) {
			copy.actions.put(e.getKey(), e.getValue().clone());
		}
		if(this.nextActions != null)
			copy.nextActions = new TreeSet<>(this.nextActions);
		copy.expectedMakespan = this.expectedMakespan;
		copy.varianceMakespan = this.varianceMakespan;
		copy.last_state = this.last_state;
		copy.is_sequencial = this.is_sequencial;
		return copy;
	}

	/**
	 * Detaches index from each of its predecessors. A predecessor left with no successors inherits
	 * index's successors, so it still precedes what came after index.
	 */
	public void removePredecessors(int index) {
		for(int pred : actions.get(index).predecessors) {
			actions.get(pred).successors.remove(index);
			if(actions.get(pred).successors.isEmpty()) {
				actions.get(pred).successors.addAll(actions.get(index).successors);
			}
		}
		actions.get(index).predecessors.clear();
	}
	
}
