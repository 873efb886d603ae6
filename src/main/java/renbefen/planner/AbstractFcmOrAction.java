/*
 * Common supertype of actions and fcms, holding a public full name.
 */
package renbefen.planner;

public abstract class AbstractFcmOrAction {
    public String fullname;
}
