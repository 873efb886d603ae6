package renbefen;

/**
 * The non-conditional planner of RenbeFen, as the window chooses it.
 */
public class RenbeFenNC {

    /** The heuristics NonCondPlanner can search with. */
    public enum Heuristic {
        Default, hMax, hAdd, hFF
    }
}
