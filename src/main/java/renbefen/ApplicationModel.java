package renbefen;

import renbefen.RenbeFenNC.Heuristic;
import renbefen.model.Action;
import renbefen.model.Domain;
import renbefen.model.HeuristicDefault;
import renbefen.model.HeuristicHadd;
import renbefen.model.HeuristicHff;
import renbefen.model.HeuristicHmax;
import renbefen.model.ReplaningContext;
import renbefen.model.SuccessorsGenerator;
import renbefen.parser.DomainParser;
import renbefen.parser.Problem;
import renbefen.planner.AbstractHeuristic;
import renbefen.planner.AbstractState;
import renbefen.planner.NonCondPlanner;
import renbefen.planner.Plan;
import renbefen.simulator.JavaScriptSimulatorAPI;
import ui.MainRenbeFen;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.collections.MapChangeListener;
import javafx.scene.paint.Color;

/**
 * What the window shows and acts on: the domain and problem it plans for, the heuristic, the plans
 * found so far and the replanning context.
 */
public class ApplicationModel {
    private final MainRenbeFen window;
    private String domainName = "exemples/drivelog-domain.txt";
    private String problemName = "exemples/drivelog-problem.txt";
    private Heuristic heuristic = Heuristic.Default;
    private Domain domain;
    private Problem problem;
    private ReplaningContext replaningContext;
    private final Map<Integer, Plan> historyPlan = new HashMap<>();
    private Plan currentPlan;
    private int currentNumPlan = 0;
    private int lastNumPlan = 0;
    private final Map<String, Color> criteriaColors = new HashMap<>();
    private boolean simulatorStarted;

    public ApplicationModel(MainRenbeFen window) {
        this.window = window;
        load_domain_and_problem();
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
        window._dom_entry_lbl.setText(domainName);
    }

    public String getProblemName() {
        return problemName;
    }

    public void setProblemName(String problemName) {
        this.problemName = problemName;
        window._prob_entry_lbl.setText(problemName);
    }

    /**
     * Reads the domain and the problem; a file that can't be read or parsed is reported in the log
     * and leaves the model as it was. The simulator bridge is started once, with the first problem
     * that loads: it frees its port once the handshake with the simulator is done.
     */
    public void load_domain_and_problem() {
        try (InputStream domainIn = new FileInputStream(domainName);
             InputStream problemIn = new FileInputStream(problemName)) {
            Domain d = new DomainParser(domainIn).parseDomain();
            Problem p = new DomainParser(problemIn).parseProblem(d);
            domain = d;
            problem = p;
        } catch (Exception e) {
            System.out.println("Loading " + domainName + " and " + problemName + ": " + e.getMessage());
            return;
        }
        replaningContext = new ReplaningContext(problem.initialState);
        replaningContext.getListForbidden().addListener((MapChangeListener<Integer, String>) change ->
                showForbidden(new ArrayList<>(replaningContext.getListForbidden().values())));
        showForbidden(new ArrayList<>());
        historyPlan.clear();
        currentPlan = null;
        currentNumPlan = 0;
        lastNumPlan = 0;
        startSimulator();
    }

    private void showForbidden(List<String> actions) {
        Runnable show = () -> window.getListForbidden().getItems().setAll(actions);
        if (Platform.isFxApplicationThread()) {
            show.run();
        } else {
            Platform.runLater(show);
        }
    }

    private void startSimulator() {
        if (simulatorStarted) {
            return;
        }
        simulatorStarted = true;
        JavaScriptSimulatorAPI simulator = new JavaScriptSimulatorAPI(problem.initialState, problem.world, problem.goal,
                createHeuristic(), new SuccessorsGenerator(), new NonCondPlanner());
        Thread thread = new Thread(simulator::run, "simulator");
        thread.setDaemon(true);
        thread.start();
    }

    public void setHeuristic(Heuristic heuristic) {
        this.heuristic = heuristic;
    }

    private AbstractHeuristic createHeuristic() {
        switch (heuristic) {
            case hMax:
                return new HeuristicHmax();
            case hAdd:
                return new HeuristicHadd();
            case hFF:
                return new HeuristicHff();
            default:
                return new HeuristicDefault();
        }
    }

    /**
     * Plans from the initial state, or when replanning from the replanning state around the
     * forbidden actions. A plan found becomes the current one under the next plan number.
     */
    public Plan plan(boolean replan) {
        NonCondPlanner planner = new NonCondPlanner();
        Plan plan = planner.generatePlan(problem.world, problem.initialState, problem.goal, createHeuristic(),
                new SuccessorsGenerator(), replan ? replaningContext : null);
        if (plan != null) {
            currentNumPlan = ++lastNumPlan;
            historyPlan.put(currentNumPlan, plan);
            currentPlan = plan;
        }
        return plan;
    }

    public Domain getDomain() {
        return domain;
    }

    public ReplaningContext getReplaningContext() {
        return replaningContext;
    }

    /**
     * Replanning starts from the state reached right after the given action of the current plan,
     * or from the initial state for the start node.
     */
    public void setCurrentReplanningState(int action_id_in_plan) {
        AbstractState state = currentPlan.getFirstStateAfterAction(action_id_in_plan);
        replaningContext.setInitState(state != null ? state : problem.initialState);
    }

    public Plan getCurrentPlan() {
        return currentPlan;
    }

    public int getCurrentNumPlan() {
        return currentNumPlan;
    }

    public void setCurrentNumPlan(int currentNumPlan) {
        this.currentNumPlan = currentNumPlan;
    }

    public Plan getHistoryPlan(int numPlan) {
        currentPlan = historyPlan.get(numPlan);
        currentNumPlan = numPlan;
        return currentPlan;
    }

    /**
     * The name of the map in renbefen.fcms behind an action of the current plan, or null for an
     * action that no map generates.
     */
    public String getFcmNameFromActionIdInPlan(Integer actionId) {
        Plan.ActionInstance ai = currentPlan == null ? null : currentPlan.actions.get(actionId);
        return ai == null ? null : ((Action) ai.action).getFcmName();
    }

    public void addCriteriaColor(String criterion, Color color) {
        criteriaColors.put(criterion, color);
    }

    /**
     * The colours of the criteria that an action of the current plan changes, in the order of the
     * window's criteria rows; none for the start node.
     */
    public List<Color> getCriteriaColorList(Integer actionId) {
        List<Color> colors = new ArrayList<>();
        Plan.ActionInstance ai = currentPlan == null ? null : currentPlan.actions.get(actionId);
        Map<String, Integer> evaluated = ai == null ? null : ((Action) ai.action)._evaluated_criteria;
        if (evaluated == null) {
            return colors;
        }
        for (String crit : domain.criteria.keySet()) {
            if (evaluated.getOrDefault(crit, 0) != 0 && criteriaColors.containsKey(crit)) {
                colors.add(criteriaColors.get(crit));
            }
        }
        return colors;
    }

    public void updateCriteria(String criterion, Integer value) {
        domain.updateCriteria(criterion, value);
    }
}
