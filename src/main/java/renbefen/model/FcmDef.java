/*
 * Extends an action definition with FCM inputs, outputs and per-concept cost, duration and
 * criteria expressions. The evaluated getters take the set of effect concepts an action produces
 * and sum only the entries keyed by those concepts, rounding each term to an int before adding.
 * Outputs also become end effects. Each definition gets a sequential ID at construction.
 */
package renbefen.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FcmDef extends ActionDef {

    public FcmDef(Domain domain, String name, Arguments arguments) {
        super(domain, name, arguments);
    }

    public FcmDef(Domain domain, String name, List<Integer> paramsTypes) {
        super(domain, name, paramsTypes);
    }

    public FcmDef(Domain domain, String name, int[] paramsTypes) {
        super(domain, name, paramsTypes);
    }

    public void setCriteria(String output, Map<String, Expression> crit) {
        // Replaces any earlier criteria for this output and sets each named criterion to 0 in the
        // domain's criteria map, even if it is already there.
        this.criterias.put(output, crit);
        for (String c : crit.keySet()) {
            this.domain.criteria.put(c, 0);
        }
    }

    public void addCost(CostDef c) {
        // Keyed by concept name, so a second cost for the same concept replaces the first.
        this.costs.put(c.concept_name, c.exp);
    }

    public void addDuration(CostDef c) {
        this.durations.put(c.concept_name, c.exp);
    }

    public void addInput(InputDef i) {
        this.inputs.add(i);
    }

    public void addOutput(OutputDef i) {
        this.outputs.add(i);

        // Each output becomes an effect in both the general and the end-of-action effect lists,
        // with generateEffectDef called once per list.
        this.effects.add(i.generateEffectDef());
        this.effsAtEnd.add(i.generateEffectDef());
    }

    @Override
    public int getEvaluatedCost(World world, State state, int[] varbinding,
            Set<String> effConcepts) {
        int c = 0;
        for (String ec : effConcepts) {

            if (this.costs.containsKey(ec)) {

                // Each term is rounded before summing, so costs 2.4 and 2.4 give 4, not 5;
                // concepts without a cost add nothing and an empty set gives 0.
                c += ((int) Math.round(this.costs.get(ec).evaluate(world, state,
                        varbinding)));
            }
        }

        return c;
    }

    @Override
    public int getEvaluatedDuration(World world, State state, int[] varbinding,
            Set<String> effConcepts) {
        int d = 0;
        for (String ec : effConcepts) {

            if (this.durations.containsKey(ec)) {

                // Rounded per concept as for costs; durations 1.5 and 2.5 give 2 + 3 = 5.
                d += ((int) Math.round(this.durations.get(ec).evaluate(world,
                        state, varbinding)));
            }
        }

        return d;
    }

    @Override
    public Map<String, Integer> getEvaluatedCriteria(World world, State state,
            int[] varbinding, Set<String> effConcepts) {
        Map<String, Integer> eval = new HashMap<>();

        for (String output : effConcepts) {

            if (this.criterias.containsKey(output)) {

                for (Map.Entry<String, Expression> crit : this.criterias.get(
                        output).entrySet()) {

                    // A criterion that appears under several outputs accumulates: time 1.6 on one
                    // output and 2.2 on another gives 2 + 2 = 4; criteria of unmatched outputs are
                    // absent from the map.
                    if (!eval.containsKey(crit.getKey())) {

                        eval.put(crit.getKey(),
                                (int) Math.round(crit.getValue().evaluate(world,
                                        state, varbinding)));

                    } else {

                        eval.put(crit.getKey(), eval.get(crit.getKey())
                                + ((int) Math.round(crit.getValue().evaluate(
                                        world, state, varbinding))));
                    }
                }
            }
        }

        return eval;
    }

    protected Collection<InputDef> inputs = new LinkedList<InputDef>();
    protected Collection<OutputDef> outputs = new LinkedList<OutputDef>();
    protected Map<String, Expression> costs = new HashMap<String, Expression>();
    protected Map<String, Expression> durations = new HashMap<String, Expression>();
    protected Map<String, Map<String, Expression>> criterias = new HashMap<String, Map<String, Expression>>();

    /**
     * The static counter gives definitions IDs 0, 1, 2 and so on in construction order; Fcm
     * ordering and equality rely on these IDs.
     */
    protected int fcmdefID = nbFcmDefID++;
    protected static int nbFcmDefID = 0;
}
