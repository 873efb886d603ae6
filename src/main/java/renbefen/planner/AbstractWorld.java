/*
 * Supplies instantiated actions (for a goal) and fcms, each chosen under an fcm mode string.
 */
package renbefen.planner;

import java.util.Collection;

public abstract class AbstractWorld {
    public abstract Collection<AbstractAction> instancierActions(AbstractGoal goal_, String fcmmode);
    public abstract Collection<AbstractFcm> instancierFcms(String fcmmode);
}
