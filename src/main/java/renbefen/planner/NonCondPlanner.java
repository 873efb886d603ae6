/*
 * Runs a multi-threaded best-first search over AbstractState objects and keeps the cheapest state
 * that fully satisfies the goal as lastPlan. generatePlan scores the initial state with the
 * heuristic and puts it in open. It then runs nbMaxThreads PlanningRunnable workers, one of them
 * on the calling thread, and waits for them all before clearing the search sets and rethrowing any
 * worker failure. Each worker polls the lowest-f state, moves it to close, tests the goal, and
 * expands it through single actions and through the action sequences returned by fcms.
 * applyAnAction filters each successor against close, open and the best cost seen per kernel
 * before queuing it. extractPlan rebuilds the path by following parent links.
 */
package renbefen.planner;

import renbefen.model.ReplaningContext;
import renbefen.model.World;
import renbefen.util.Profiler;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;

import javafx.util.Pair;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class NonCondPlanner extends Planner {

	/**
	 * Sorts by f ascending and breaks ties with the states' natural compareTo, so two different
	 * states with equal f both stay in the TreeSet instead of one replacing the other.
	 */
	private static class ExpectedFinalCostComparator implements Comparator<AbstractState> {
		public int compare(AbstractState e1, AbstractState e2) {
			if(e1.f<e2.f) return -1;
			if(e1.f>e2.f) return 1;
			return e1.compareTo(e2);
		}
	}
	
	public boolean allowReinsertAfterClose=true;
	public boolean returnFirstPlanFound=true;
	public boolean collectCandidatePlans = false;
	
	public Plan lastPlan=null;
	public AbstractState lastState=null;
	public LinkedList<AbstractState> lastPathStates=null;
	public TreeSet<AbstractState> finalStates = new TreeSet<AbstractState>();
	
	/**
	 * The frontier, ordered so that pollFirst returns the state with the lowest estimated total
	 * cost f.
	 */
	private final TreeSet<AbstractState> open = new TreeSet<AbstractState>(new ExpectedFinalCostComparator());
	/**
	 * Holds the same states as open but under natural ordering, so applyAnAction can find an equal
	 * queued state whatever its f.
	 */
	private final TreeSet<AbstractState> checkOpen = new TreeSet<AbstractState>();
	/**
	 * States already expanded; a successor equal to one of these is discarded.
	 */
	private final TreeSet<AbstractState> close = new TreeSet<AbstractState>();
	/**
	 * Best costTotal seen for each kernel; StateKernelComparator makes states with equal kernels
	 * share one entry.
	 */
	private final TreeMap<AbstractState, Double> kernelsBestCost = new TreeMap<AbstractState, Double>(new StateKernelComparator());
	/**
	 * When true, a worker stops unless some worker is expanding a state with lower f than
	 * lastState.
	 */
	private boolean planWithMatchingCriteria = false;
	
	/**
	 * Parent and child UUID pairs, each recorded once, in the order the edges were first
	 * generated.
	 */
	private List<Pair<Long, Long>> execution_traces = new ArrayList<Pair<Long, Long>>();
	/**
	 * UUID and h of each state polled from open, in polling order.
	 */
	private List<Pair<Long, Double>> execution_node_selection = new ArrayList<Pair<Long, Double>>();

	/**
	 * One per worker; every worker reads the others' currentState to decide whether the search has
	 * ended.
	 */
	PlanningRunnable[] planningrunnables;
	private AbstractWorld world;
	private AbstractGoal goal;
	private AbstractHeuristic h;
	private AbstractSuccessorsGenerator succsgen;
	// TODO: make sure that initial state is modified with random_seeds
	private ReplaningContext replan_context;
	
	/**
	 * Workers stop once this many goal states have been found; with 1, the first goal state ends
	 * the search at the next loop iteration.
	 */
	private Integer nbPlanSearch = 1;
	private Integer actualNbPlanSearch = 0;
	/**
	 * Written by whichever worker throws, and rethrown by generatePlan wrapped in a
	 * RuntimeException after all workers have finished.
	 */
	private volatile Throwable workerFailure = null;
	
	public String fcmmode = "both"; // both  -> select both matching and non matching triggers include
									// proba -> select both matching only
									// prop  -> select non matching

	public void clearTemporaryData() {
		lastState = null;
		lastPathStates = null;
		lastPlan = null;
		
		open.clear();
		checkOpen.clear();
		close.clear();
		kernelsBestCost.clear();
		execution_traces.clear();
		execution_node_selection.clear();
		
		finalStates = new TreeSet<AbstractState>();
		
		world = null;
		goal = null;
		h = null;
		succsgen = null;
		nb_generated_state = 0;	
	}
	
	// pour stat
	public long nb_generated_state = 0;

	@Override
	public Plan generatePlan(World world,
			AbstractState s0,
			AbstractGoal goal,
			AbstractHeuristic h,
			AbstractSuccessorsGenerator succsgen,
			ReplaningContext replan_context) {
		
		// With no replanning context, the caller's s0 is used after initRanVars(0, 0); otherwise
		// the passed s0 is ignored and the context's initial state is used.
		world.staticmodel.initRanVars(0, 0);
		this.replan_context = replan_context;
		if(replan_context == null) {
			s0.initRanVars(0, 0);
		} else {
			this.replan_context = replan_context;
			s0 = this.replan_context.getInitState();
		}

		assert (beta <= alpha);
		
		lastStartTime = System.currentTimeMillis();
		// Must come before the assignments below, because clearTemporaryData nulls world, goal, h
		// and succsgen.
		clearTemporaryData();
		this.world = world;
		this.goal = goal;
		this.h = h;
		this.succsgen = succsgen;
		planWithMatchingCriteria = false;
		execution_traces.clear();
		workerFailure = null;

		actualNbPlanSearch = 0;
		

		if(debugLevel>0) System.out.println(new StringBuilder("Start planning with ").append(nbMaxThreads).append(" threads for up to ").append(maxPlanningTime/1000).append(" seconds ...").toString());

		// g is left as it is, so the start state's f is its heuristic estimate alone.
		s0.h = h.evaluateFinalCost(s0, world, goal, fcmmode);
		s0.f = s0.h;
		
		open.add(s0);

		// The last runnable runs on the calling thread, so threads has one fewer entry; with
		// nbMaxThreads equal to 1 no thread is created and the search runs single-threaded.
		planningrunnables = new PlanningRunnable[nbMaxThreads];
		Thread[] threads = new Thread[nbMaxThreads-1];
		for(int t=0;t<nbMaxThreads;t++)planningrunnables[t]=new PlanningRunnable();
		for(int t=0;t<nbMaxThreads;t++){
			if(t<nbMaxThreads-1)	{
				threads[t] = new Thread(planningrunnables[t]);
				threads[t].start();
			} else {
				planningrunnables[t].run();
			}
		}
		// The calling thread's own runnable has already returned here; an interrupt during a join
		// is printed and the loop moves on to the next thread.
		for(Thread t : threads){
			try {
				t.join();
			} catch (InterruptedException ie){
				ie.printStackTrace();
			}
		}

		lastPlanningDuration = System.currentTimeMillis()-lastStartTime;
		if(lastPlan == null) {
			System.out.println("No Plan Found!");
		}

		if(debugLevel>0) {
			System.out.println(new StringBuilder("  Nb Explored States : ").append(lastNbExplored).toString());
			System.out.println(new StringBuilder("  Nb Expanded States : ").append(lastNbExpanded).toString());
		}
		System.out.println(new StringBuilder("  Elapsed time: ").append(lastPlanningDuration/1000d).append(" s").toString());

		// clean planning
		kernelsBestCost.clear();
		// Only the search sets are emptied; lastPlan, lastState, lastPathStates and finalStates
		// stay readable after the call. A recorded worker failure is thrown instead of returning
		// the plan.
		open.clear();
		checkOpen.clear();
		close.clear();
		if(workerFailure != null) {
			throw new RuntimeException(workerFailure);
		}
		return lastPlan;
	}

	/**
	 * currentState is non-null only while this worker holds a polled state; initState records the
	 * head of open when the worker starts.
	 */
	public class PlanningRunnable implements Runnable {
		AbstractState currentState;
		AbstractState initState;
		@Override
		public void run() {
			synchronized (open) {if(!open.isEmpty()) initState=open.first();}

			if(debugLevel>1) System.out.println("Start...");
			try {


				search: while(true){
					currentState=null;
					// Unsynchronized snapshots: explored counts closed states, and expanded counts
					// closed plus queued states.
					lastNbExplored = close.size();
					lastNbExpanded = close.size()+open.size();

					if(actualNbPlanSearch>=nbPlanSearch) {
						System.out.println("The maximum number of different plan is found!");
						break;
					}

					if(lastNbExpanded>maxStates) {
						System.out.println("ERR: The maximum number of states is reached!");
						break;
					}

					if(System.currentTimeMillis()-lastStartTime>=maxPlanningTime) {
						System.out.println("ERR: Maximum planning time is reached!");
						break;
					}

					// An empty open does not end the search while another worker is still
					// expanding, because it may yet add successors. This worker then sleeps 50 ms
					// and polls again. Its own currentState is null here, so it counts as idle in
					// the check.
					while(currentState==null){
						synchronized (open) {
							currentState = open.pollFirst();
							if(currentState!=null)
								execution_node_selection.add(new Pair<>(currentState.getUUID(), currentState.h));
						}
						if(currentState==null){
							// stop only when no other thread is still expanding a state
							boolean fini=true;
							for(PlanningRunnable pr : planningrunnables)
								if(pr.currentState!=null) fini=false;
							if(fini)break search;
							else{
								try {
									Thread.sleep(50);
								} catch (InterruptedException e) {
									// retry polling the open set
								}
							}
						}
					}
					// Taking the state out of checkOpen stops applyAnAction from matching against
					// it, and putting it in close makes regenerated copies be discarded.
					synchronized (checkOpen) {checkOpen.remove(currentState);}
					int tailleclose;
					synchronized (close) {
						close.add(currentState);
						tailleclose=close.size();
					}
					
					// if a plan already found and no other thread is searching a better plan then stop
					if(planWithMatchingCriteria) {
						// Example: if lastState.f is 10 and another worker is expanding a state
						// with f of 8, this worker continues; otherwise it stops.
						boolean doitcontinuer=false;
						for(PlanningRunnable pr : planningrunnables)if(pr.currentState!=null && pr.currentState.f < lastState.f )doitcontinuer=true;
						if(!doitcontinuer){
							if(debugLevel>1) System.out.println("Le plan trouv\u00c3\u00a9 \u00c3\u00a9tait un meilleur plan.");
							break;
						}
						
					}

					if(debugLevel>2) System.out.println(new StringBuilder("Pick up from open list\nState n1: f=").append(currentState.f).append("  g=").append(currentState.g).append("  depth=").append(currentState.depth).toString());
					if(debugLevel>2) System.out.println(currentState);
					if(debugLevel>2) System.out.println("-------------");

					
					// lastProbSuccess is a field on the shared goal that is set by evaluate, so
					// the evaluation and the read are kept under one lock. A plan counts as found
					// only when the probability reaches 1.
					synchronized (goal) {
					goal.evaluate(currentState);
					boolean planfound = (goal.lastProbSuccess>=1);
					if(planfound) {
						synchronized (actualNbPlanSearch) {actualNbPlanSearch++;}
						
						if(debugLevel>0) {
							String s=new StringBuilder("Plan found with cost=").append((double)Math.round(currentState.costTotal*10d)/10d).toString();
							System.out.println(s);
						}
						
						if(debugLevel>1) {
							System.out.println("Last State:");
							System.out.println(currentState.toString());
						}
						
						if(collectCandidatePlans) {
							synchronized (finalStates) {
								finalStates.add(currentState);
							}
						}
	
						synchronized (this) {
							// The plan is replaced only when costTotal is strictly lower. If goal
							// states costing 12, 12 and then 9 are found, the first 12 is kept
							// until the 9 replaces it.
							if(lastState==null || currentState.costTotal <lastState.costTotal) {
								
								lastState = currentState;
								// extractPlan also overwrites lastPathStates with the path of this
								// state.
								lastPlan = extractPlan(currentState, world, true);
								
								// put current planning information (criteria values, etc.) in the plan
								lastPlan.criterias = lastState.getCriteriaValues();
								lastPlan.actionCost = lastState.costActions.intValue();
								lastPlan.duration = lastState.maxTime.intValue();
								lastPlan.totalCost = lastState.costTotal;
								lastPlan.totalLenght = lastState.lenghtTotal.intValue();
								lastPlan.timeToFind = System.currentTimeMillis()-lastStartTime;
								lastPlan.nb_expended = lastNbExpanded;
								lastPlan.nb_explored = lastNbExplored;
								lastPlan.timeToH = Profiler.getInstance().getTime("heuristic");
								lastPlan.timeToFcm = Profiler.getInstance().getTime("execfcm");
								
								lastPlan.to_json();
							}
						}
					}
					} // fin intern synchronize
					
					// A goal state is still expanded; each applicable action yields at most one
					// queued successor.
					for( AbstractAction action : succsgen.getApplyableActions(world, currentState, goal, fcmmode)) {
						applyAnAction(action, currentState, true);
					}
					
					// Each sequence returned by execute is applied as a chain starting from
					// currentState, and every intermediate state is also offered to open. Once a
					// step returns null, because the action is forbidden, not applicable or beyond
					// the horizon, the remaining steps receive null and return null too.
					for( AbstractFcm fcm : succsgen.getApplyableFcms(world, currentState, fcmmode)) {	
						if(fcm.isApplicable(world, currentState)) {
							Set<List<AbstractAction>> all_sequences = fcm.execute(world, currentState);
							for(List<AbstractAction> actions : all_sequences) {
								// apply action sequence
								AbstractState tmp_curr_state = currentState;
								for(AbstractAction a : actions) {
									tmp_curr_state = applyAnAction(a, tmp_curr_state, true);
								}
							} //~ for all sequence
						} //~ if applicable
					}
					
					// Prints progress once every 1000 closed states, using the close size captured
					// under its lock.
					if(debugLevel>0 && tailleclose % 1000 == 0) {
						String costs="\t";
						synchronized (open) {
						if(!open.isEmpty()){
							AbstractState state=open.first();
							costs = new StringBuilder("\tg/f=").append((int)state.g).append("/").append((int)state.f).toString();
						}
						}
						System.out.println(new StringBuilder("==>> |S|=").append(close.size()).append("/").append(open.size()+close.size()).append(costs)
								.append("\t[").append((System.currentTimeMillis()-lastStartTime)/1000d).append(" s").append("]").toString());
					}
					if(open.isEmpty() && debugLevel>1) System.out.println("open set is EMPTY !");
				}
			} catch(Error e) {
				e.printStackTrace();
				workerFailure = e;
			}catch(Exception e) {
				e.printStackTrace();
				workerFailure = e;
			}
			
			// Reset so the other workers' termination check sees this worker as idle.
			currentState=null;
			
			if(debugLevel>1) System.out.println("End...");
		}

		/**
		 * Returns the successor, or null when the action is forbidden, not applicable, currState
		 * is null or the state exceeds maxHorizonPlan. With storeS true the successor may also be
		 * queued; a successor that is not queued is still returned.
		 */
		private AbstractState applyAnAction(AbstractAction action, AbstractState currState, boolean storeS) {
			if(debugLevel>3) System.out.println(new StringBuilder("Action: ").append(action).toString());
			
			// si action nonforbidden
			boolean isForbidden = replan_context != null
					&& replan_context.isForbidden(action.getShortName());
			
			if(isForbidden) {
				return null;
			}
			// si l'etat est bien pas nul et que l'action est applicable au dit etat
			if(currState != null
					&& action.isApplicable(world, currState)) { // boolean
				
				
				double actionCost = action.getCost();
				int actionDuration = action.getDuration(); // get duration applicability
				
				AbstractState s2 = action.apply(world, currState);
				if(debugLevel>3) {
					System.out.println("--> State s2:");
					System.out.println(s2);
					System.out.println("-------------");
				}
				
				AbstractState n2 = s2;
				//si l'etat suiv n'est pas le mm que le courant
				if(currState.getUUID() != n2.getUUID() ) {
					Pair p = new Pair(currState.getUUID(), n2.getUUID());
					synchronized (execution_traces) {if(!execution_traces.contains(p))
						execution_traces.add(p);}
				}
				//et donc on donne ses attributs a l'etat suivant
				n2.depth = currState.depth+1;
				// g is the successor's own costTotal rather than the parent's g plus the action
				// cost, so cost accumulation happens inside apply.
				n2.g = s2.costTotal;
				n2.parent = currState;
				n2.lastaction = action;
				if(storeS) {
					boolean inClose;
					// Closed states are never reopened here, whatever their cost.
					synchronized (close) { inClose = close.contains(n2); }
					if(!inClose) {
						boolean ajouteraopen=true;
						AbstractState n3 = null;
						// tailSet(n2).first() returns the queued state equal to n2. Example: if
						// the queued copy has g of 15, a new g of 12 replaces it in both sets,
						// while a new g of 15 is dropped.
						synchronized (checkOpen) { if(checkOpen.contains(n2)) n3 = checkOpen.tailSet(n2).first(); }
						if(n3 != null){
							if(n2.g < n3.g) { // alors on complete n2 g=duree.laction,parent=current
								synchronized (open) {open.remove(n3);}
								synchronized (checkOpen) { checkOpen.remove(n3); } // on le supprime
							} else ajouteraopen = false;
						}
						// check kernel cost (and check if a better state already exists)
						Double bestCost;
						// The read and the update happen under one lock. Example: if the best cost
						// is 20, a cost of 18 updates the entry to 18 and is queued, while a cost
						// of 20 is rejected because the comparison is greater-or-equal.
						synchronized (kernelsBestCost) {
							bestCost = kernelsBestCost.get(s2);
							if(bestCost==null || s2.costTotal<bestCost)
								kernelsBestCost.put(s2, s2.costTotal);
						}
						if(bestCost!=null && s2.costTotal>=bestCost){
							if(debugLevel>3) System.out.println("Another better state ("+bestCost+") with the same kernel already exists !");
							ajouteraopen = false;
						}
						
						if(ajouteraopen){
							synchronized (open) {
								// The heuristic runs inside the open lock, so calls are serialized
								// across workers and lastEvalMinMakespan belongs to this call. A
								// state whose minimal makespan reaches maxHorizonPlan is dropped,
								// and applyAnAction returns null for it.
								n2.h = h.evaluateFinalCost(s2, world, goal, fcmmode);
								n2.f = n2.h + n2.g;
								
								if(h.lastEvalMinMakespan >= maxHorizonPlan){
									return null;
								}
								
								open.add(n2);
							}
							synchronized (checkOpen) { checkOpen.add(n2); }
						}
					}
				}
				return n2;
			}
			return null;
		}
	}

	/**
	 * Pushes actions from the given node back to the root, so the top of the stack is the first
	 * action; stops at the first node without a lastaction.
	 */
	public Stack<AbstractAction> extractActionsToNode(AbstractState node) {
		Stack<AbstractAction> actions = new Stack<AbstractAction>();
		AbstractState tmpnode = node;
		while(tmpnode.lastaction!=null){
			actions.push(tmpnode.lastaction);
			tmpnode=tmpnode.parent;
		}
		return actions;
	}

	/**
	 * Follows parent links back to the root, building both lastPathStates and the action list in
	 * root-first order.
	 */
	private Plan extractPlan(AbstractState finalnode, AbstractWorld world, boolean is_sequencial) {
		if(debugLevel>1) System.out.println("Extact Partially Ordered Plan...");

		lastPathStates = new LinkedList<AbstractState>();
		LinkedList<AbstractAction> actions = new LinkedList<AbstractAction>();
		// on recupere les actions du plan en remontant de l'etat final
		// en arriere
		AbstractState node = finalnode;

		while(node!=null){
			lastPathStates.addFirst(node);
			if(node.lastaction!=null)actions.addFirst(node.lastaction);
			node=node.parent;
		}

		Plan plan = new Plan(actions, finalnode, is_sequencial);

		// A time variable is credited to the action that produced the state where it first becomes
		// valid, or to -1 for the root. Example: if event 5 first appears after action 0 and
		// action 2 requires it, addOrder(0, 2) is called. Events credited to -1 add no order.
		if(!is_sequencial){

			TreeSet<Integer> explainedEvents = new TreeSet<Integer>();
			TreeMap<Integer, Integer> causes = new TreeMap<Integer, Integer>(); // event, action d'ou il vient
			
			AbstractState state = null;
			int lastactionindex=-1;
			for(AbstractState n : lastPathStates) {
				// add all events 
				Set<Integer> ne = n.getAllValidTimeVars();
				for(Integer e : ne){
					if(explainedEvents.add(e)){
						causes.put(e,lastactionindex);
						if(debugLevel>1) System.out.println("  time: "+e+" is caused by: #"+n.lastaction);
					}
				}

				// Voir si action échancer à cette date
				if( n.lastaction!=null && state != null){

					if(debugLevel>1) System.out.println("state="+state);
					if(debugLevel>1) System.out.println("action #"+lastactionindex+"="+n.lastaction);
					
					// The required times are evaluated in the previous state, the one the action
					// was applied to.
					TreeSet<Integer> requiredevents = n.lastaction.getRequiredValidTimes(world, state);
					for(Integer e : requiredevents){

						Integer requiredAction = causes.get(e);
						if(requiredAction!=null && requiredAction!=-1){
							plan.addOrder(requiredAction, lastactionindex); // TODO ajouter la date précédente requiredAction.getTimeStart
						}
					}
				}

				state = n;
				// At the root the index is -1, so by the time a state is visited the index equals
				// the position of its lastaction in actions.
				lastactionindex++;
			}
		}

		// Each action that names a simultaneous action is linked to it by looking up that action's
		// index in the plan.
		for(Map.Entry<Integer, Plan.ActionInstance> a : plan.actions.entrySet()) {
			if(a.getValue().action.getSimultaneousAction() != null) {
				plan.addSimultaneity(plan.getIndexByAction(a.getValue().action.getSimultaneousAction()), a.getValue().index);
			}
		}

		return plan;
	}

	/**
	 * Log all explored nodes and edges of the explored search
	 * @throws Exception 
	 */
	@SuppressWarnings("unchecked")
	private void log_execution_traces() throws Exception {
    		
		JSONObject json_root = new JSONObject();	
		JSONArray json_array = new JSONArray();
		json_root.put("execution_nodes", json_array);
		
		// log trace
		int count = 0;
		for(Pair<Long, Long> trace : execution_traces) {
			JSONObject json_trace = new JSONObject();
			json_trace.put("time", count++);
			json_trace.put("source", trace.getKey());
			json_trace.put("dest", trace.getValue());
			json_array.add(json_trace);
		}
		
		JSONArray json_array_selec = new JSONArray();
		json_root.put("node_selection", json_array_selec);
		
		// log trace selection
		int id = 0;
		for(Pair<Long, Double> trace_selec : execution_node_selection) {
			JSONObject json_trace = new JSONObject();
			json_trace.put("order", id++);
			json_trace.put("node_id", trace_selec.getKey());
			json_trace.put("heuristic_value", trace_selec.getValue());
			json_array_selec.add(json_trace);
		}
		
		JSONArray json_path_array = new JSONArray();
		json_root.put("selected_path", json_path_array);
		
		if(lastPathStates == null) {
			throw new Exception("lastPathStates is null !");
		}
		
		// log selected path
		for(AbstractState state : lastPathStates) {
			JSONObject json_state = new JSONObject();
			json_state.put("node_id", state.getUUID());
			json_path_array.add(json_state);
		}
		
		try (FileWriter file = new FileWriter("traces.json")) {
			file.write(json_root.toJSONString());
			file.flush();
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

}
