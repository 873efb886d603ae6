package renbefen.planner;

import java.util.Collection;
import java.util.LinkedList;

public abstract class AbstractSuccessorsGenerator {

    /**
     * Contains the state reached after applying an action in a certain state,
     * and the action
     */
    public class Successor {
        public AbstractState state;
        public AbstractAction action;
        /**
         * Constructor of the class
         *
         * @param  s the state reached
         * @param  a the action that led to the state
         */
        public Successor(AbstractState s, AbstractAction a) { state = s; action=a; }
    }


    /**
     * Generates all the successor states of a given state
     *
     * @param   world used to get the list of actions available in this world
     * @param   state the state to apply all possible actions
     * @param   goal the goal that we try to reach
     * @param   fcmmode should fcm be considered as actions
     * @return  the successors
     */
    public Collection<Successor> generateSucessors(AbstractWorld world, AbstractState state, AbstractGoal goal,String fcmmode) {
        // Actions whose apply returns null are dropped, so the result can be shorter than the
        // applicable action list.
        LinkedList<Successor> sstates = new LinkedList<Successor>();
        Collection<AbstractAction> aas = getApplyableActions(world, state, goal,fcmmode);
        for(AbstractAction action : aas){
            AbstractState newstate = action.apply(world, state);
            if(newstate!=null) { // null when the action could not be applied
                sstates.add(new Successor(newstate,action));
            }
        }
        return sstates;
    }

	/*** Declared abstract methods ***************************************/

	/**
	 * Get the list of actions applicable from a given state
	 * Do not apply the action, they do not have to fulfill the goal
	 * 
	 * @param	world used to get the list of actions available in this world
	 * @param	state the state to apply all possible actions
	 * @param	goal the goal that we try to reach
     * @param fcmmode         should fcm be considered as actions
	 * @return	the actions that can be applied from the given state
	 */
	public abstract Collection<AbstractAction> getApplyableActions(AbstractWorld world, AbstractState state, AbstractGoal goal, String fcmmode);
	public abstract Collection<AbstractFcm> getApplyableFcms(AbstractWorld world, AbstractState state,String fcmmode);
    /**
     * Base version returns null, not an empty collection; subclasses that use it must override it.
     */
    public Collection<AbstractFcm> getApplyableFcms(AbstractWorld world, AbstractState state) { return null; }

}
