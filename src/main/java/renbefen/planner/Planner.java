/*
 * Abstract base for planners. It holds tuning values and limits with defaults, where the thread
 * count defaults to the available processors, fields for statistics of the last run, and one
 * abstract generatePlan method that turns world, start state, goal, heuristic, successor generator
 * and replanning context into a Plan.
 */
package renbefen.planner;

import renbefen.model.ReplaningContext;
import renbefen.model.World;

public abstract class Planner {
	public static int debugLevel = 1;
	
	public double 	alpha = 0.9,
					beta = 0.5;
	public int 		maxStates = 1000000;
	public double 	maxHorizonPlan = 500.0;
	public long 	maxPlanningTime = 30 * 1000;
	public int 		nbMaxThreads = Runtime.getRuntime().availableProcessors();
	
	public int lastNbExplored = 0;
	public int lastNbExpanded = 0;
	public long lastStartTime = 0;
	public long lastPlanningDuration = 0;
	public double lastProbSuccPlan = 0.0;
	public int lastNbPlans = 0;

	public abstract Plan generatePlan(World world,
			AbstractState s0,
			AbstractGoal goal,
			AbstractHeuristic h,
			AbstractSuccessorsGenerator succsgen,
			ReplaningContext replan_context);
}
