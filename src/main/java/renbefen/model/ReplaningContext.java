/*
 * Carries what replanning needs: the state to start from, the actions still to run, and a map of
 * forbidden action names keyed by id; that map is a JavaFX observable map, so listeners are told
 * of each put, remove and clear.
 */
package renbefen.model;

import renbefen.planner.AbstractAction;
import renbefen.planner.AbstractState;

import java.util.HashMap;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;

public class ReplaningContext {

    private AbstractState _current_state;
    private List<AbstractAction> remaining_actions;
    private ObservableMap<Integer, String> _list_forbidden_actions = FXCollections.observableMap(new HashMap<Integer, String>());

    public ReplaningContext(AbstractState state) {
        _current_state = state;
    }

    public void setInitState(AbstractState state) {
        _current_state = state;
    }

    public void add_forbidden_action(Integer id, String action) {
        _list_forbidden_actions.put(id, action);
    }

    public void remove_forbidden_action(Integer id) {
        _list_forbidden_actions.remove(id);
    }

    public void clearForbiddenActions() {
        _list_forbidden_actions.clear();
    }

    public boolean isForbidden(String act) {
        // Scans the values, so a name stored under two ids stays forbidden until both ids are
        // removed.
        return _list_forbidden_actions.values().contains(act);
    }

    public List<AbstractAction> getRemainingActions() {
        // Null until setRemainingActions is called.
        return remaining_actions;
    }

    public AbstractState getInitState() {
        return _current_state;
    }

    public void setRemainingActions(List<AbstractAction> value) {
        this.remaining_actions = value;
    }

    public ObservableMap<Integer, String> getListForbidden() {
        return this._list_forbidden_actions;
    }
}
