/*
 * Runs a private copy of a plan, tracking started actions by index. A finish notice drops the
 * action from both the running map and the copied plan, and the run ends once both are empty.
 */
package renbefen.simulator;

import renbefen.planner.AbstractAction;
import renbefen.planner.Plan;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ExecutorPlan extends Executor {

	private final Plan currentplan;

	private final Map<Integer, AbstractAction> runningActions = new HashMap<>();

	public ExecutorPlan(Plan plan) {
		currentplan = plan.clone();
	}

	@Override
	public Collection<Integer> getActionsToStartByIndexes() {
		// Each index the plan reports as startable is recorded as running before being returned.
		var indexes = currentplan.getActionsIndexesToStart();
		for (int actionIndex : indexes) {
			var action = currentplan.getAction(actionIndex);
			runningActions.put(actionIndex, action);
		}
		return indexes;
	}

	public Collection<Integer> getActionsToStartAndRunning() {
		// New actions are requested only when nothing is running, so callers keep seeing the same
		// running set until all of it finishes. The key set is a live view of the map.
		if (runningActions.isEmpty()) {
			return getActionsToStartByIndexes();
		}
		return runningActions.keySet();
	}

	public void notifyActionFinished(int index) {
		runningActions.remove(index);
		currentplan.removeAction(index);
	}

	public AbstractAction getActionbById(Integer id) {
		return currentplan.getAction(id);
	}

	public boolean isFinished() {
		if (runningActions.isEmpty() && currentplan.isEmpty()) {
			return true;
		}
		return false;
	}

}
