/*
 * Compares two states by delegating to the first state's compareKernelTo.
 */
package renbefen.planner;

import java.util.Comparator;

public class StateKernelComparator implements Comparator<AbstractState> {

	
	@Override
	public int compare(AbstractState o1, AbstractState o2) {
		return o1.compareKernelTo(o2);
	}
}
