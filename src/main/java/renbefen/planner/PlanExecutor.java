/*
 * Declares an empty PlanExecutor class with no members.
 */
package renbefen.planner;

public class PlanExecutor {
}
