/*
 * Contract for running indexed actions: fetch actions to start, report each finish, poll for
 * completion.
 */
package renbefen.simulator;

import java.util.Collection;

public abstract class Executor {
	public abstract Collection<Integer> getActionsToStartAndRunning();

	public abstract void notifyActionFinished(int i);

	public abstract boolean isFinished();

	public abstract Collection<Integer> getActionsToStartByIndexes();
}
