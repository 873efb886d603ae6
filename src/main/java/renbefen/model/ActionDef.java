/*
 * Describes an action schema: its name, its typed argument signature, optional duration, cost and
 * criteria expressions, and its conditions and effects, split by time point as they are added.
 * Action instances bind the arguments to object IDs and call the getEvaluated methods, which
 * evaluate the expressions with those bindings and round to int. Each instance takes the next
 * value of a static counter as its ID, which Action uses for ordering.
 */
package renbefen.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActionDef {

    protected Domain domain;

    // name of the action
    public String name;

    // arguments in the action signature
    public Arguments arguments;

    public Expression duration;
    public Expression cost;
    /**
     * Maps each criterion name to its expression; setCriteria replaces the map with a copy.
     */
    public Map<String, Expression> criteria;

    // Controlled by DM
    public boolean controlled = false;

    // if Action is defined in FCM like :[ ACTION_CST_GUA [ HAF [ -1.0 : ical ]]] OR just [ ACTION_CST_GUA [ HAF : ical ]]]
    public boolean definedInFcm = false;


    // conditions & effects
    protected Collection<EffectDef> effects = new LinkedList<>();
    /**
     * addCondition and addEffect keep these lists split by time point alongside the combined
     * lists.
     */
    protected Collection<EffectDef> effsAtStart = new LinkedList<>();
    protected Collection<EffectDef> effsAtEnd = new LinkedList<>();
    protected Collection<ConditionDef> conditions = new LinkedList<>();
    protected Collection<ConditionDef> condsAtStart = new LinkedList<>();
    protected Collection<ConditionDef> condsOverAll = new LinkedList<>();

    // precompilation attributes
    protected int actiondefID = nbActionDefID++;
    protected static int nbActionDefID = 0;

    public ActionDef(Domain domain, String name, Arguments p) {
        this.domain = domain;
        this.name = name;
        this.arguments = p;
        this.criteria = new HashMap<String, Expression>();
    }

    /**
     * Create an action definition.
     *
     * @param name
     * @param paramsTypes - the types of the parameters of the action
     * definition (also defining their number)
     */
    public ActionDef(Domain domain, String name, List<Integer> paramsTypes) {
        this.domain = domain;
        this.name = name;

        this.arguments = new Arguments();
        this.criteria = new HashMap<String, Expression>();

        // Generated argument names are a0, a1 and so on; for example, types [3, 5] give a0 of type
        // 3 and a1 of type 5.
        for(int i=0;i<paramsTypes.size();i++){
            this.arguments.add(new Argument(paramsTypes.get(i), "a"+i));
        }
    }

    public ActionDef(Domain domain, String name, int[] paramsTypes) {
        this.domain = domain;
        this.name = name;

        this.arguments = new Arguments();
        this.criteria = new HashMap<String, Expression>();

        for(int i=0;i<paramsTypes.length;i++){
            this.arguments.add(new Argument(paramsTypes[i], "a"+i));
        }
    }

    /**
     * Add evaluated criteria
     * @param crit
     */
    public void setCriteria(Map<String, Expression> crit){
        // Registers each criterion name in the domain's criteria with the value 0.
        this.criteria = new HashMap<>(crit);
        for(String c : crit.keySet()){
            domain.criteria.put(c, 0);
        }
    }

    /**
     * Add a single precondition on this action definition.
     *
     * @param p
     */
    public void addCondition(ConditionDef p) {
        conditions.add(p);
        // At-end conditions are rejected with a RuntimeException; Action.apply holds over-all
        // conditions until the end time.
        switch (p.when) {
            case start:
                condsAtStart.add(p);
                break;
            case end:
                throw new RuntimeException("QuanPlan disallows at END conditions! See action '" + name + "'.");
            case overall:
                condsOverAll.add(p);
                break;
        }
    }

    /**
     * Add a single effect on this action definition.
     *
     * @param e
     */
    public void addEffect(EffectDef e) {
        effects.add(e);
        // Over-all effects are rejected with a RuntimeException.
        switch (e.when) {
            case start:
                effsAtStart.add(e);
                break;
            case end:
                effsAtEnd.add(e);
                break;
            case overall:
                throw new RuntimeException("QuanPlan disallows OVER ALL effects! See action '" + name + "'.");
        }
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * A null cost expression gives 0; otherwise Math.round is applied, so 2.5 gives 3 and 2.4
     * gives 2.
     */
    public int getEvaluatedCost(World world, State state, int[] varbinding, Set<String> effConcepts){
        if(cost != null)
            return (int) Math.round(cost.evaluate(world, state, varbinding));
        else
            return 0;
    }

    /**
     * Same rounding as the cost; a null duration expression gives 0, an instantaneous action.
     */
    public int getEvaluatedDuration(World world, State state, int[] varbinding, Set<String> effConcepts){
        if(duration != null)
            return (int) Math.round(duration.evaluate(world, state, varbinding));
        else
            return 0;
    }

    /**
     * Evaluates every criterion with the same rounding; an empty criteria map gives an empty
     * result.
     */
    public Map<String,Integer> getEvaluatedCriteria(World world, State state, int[] varbinding, Set<String> effConcepts){
        Map<String,Integer> eval = new HashMap<>();
        for(Map.Entry<String, Expression> crit : criteria.entrySet()){
            eval.put(crit.getKey(), (int) Math.round(crit.getValue().evaluate(world, state, varbinding)) );
        }
        return eval;
    }
}
