/*
 * Parses small domain and problem texts and checks three behaviours of the model. Planning still
 * succeeds when one action has no objects to bind, a numeric fact keeps its exact value, and
 * running an fcm instance yields one action sequence per output it sets. Each test goes through
 * the problem helper, which parses the domain first and then hands the resulting Domain to a
 * second parser for the problem text.
 */
package renbefen.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import renbefen.parser.DomainParser;
import renbefen.parser.Problem;
import renbefen.planner.AbstractAction;
import renbefen.planner.AbstractFcm;
import renbefen.planner.NonCondPlanner;
import renbefen.planner.Plan;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ModelTest {

    /**
     * Two parser instances are used because each one reads its own reader, and the problem parse
     * needs the Domain the first one built.
     */
    private static Problem problem(String domain, String problem) throws Exception {
        Domain d = new DomainParser(new StringReader(domain)).parseDomain();
        return new DomainParser(new StringReader(problem)).parseProblem(d);
    }

    @Test
    void actionWithNoObjectsLeavesTheOthers() throws Exception {
        // No crate exists, so a has no instance; b, walked after it, still reaches the goal.
        Problem p = problem("domain d {\n"
                + "  types { place; crate; }\n"
                + "  state { predicate visited(place); }\n"
                + "  criteria time;\n"
                + "  action a(crate c) { cost 1; duration 1; }\n"
                + "  action b(place l) { effects { @end visited(l); } cost 1; duration 1; }\n"
                + "}", "world { place x; }\nstate { }\ngoal { visited(x); }");
        NonCondPlanner planner = new NonCondPlanner();
        // A single worker thread keeps the search on one thread.
        planner.nbMaxThreads = 1;
        Plan plan = planner.generatePlan(p.world, p.initialState, p.goal, new HeuristicDefault(), new SuccessorsGenerator(), null);
        assertNotNull(plan);
    }

    @Test
    void numericKeepsItsTwoDecimals() throws Exception {
        Problem p = problem("domain d {\n"
                + "  types { truck; }\n"
                + "  state { numeric fuel(truck); }\n"
                + "  criteria time;\n"
                + "}", "world { truck t1; }\nstate { fuel(t1) = 0.29; }\ngoal { }");
        // Index 0 is the fuel numeric, addressed by t1's object id. The exact double compare shows
        // 0.29 comes back unchanged.
        assertEquals(0.29, p.initialState.getNumeric(0, new int[] {p.world.getObjectID("t1")}));
    }

    @Test
    void fcmKeepsEachPathOfItsMap() throws Exception {
        // drivelog_extended with has_chain and is_secured at 1 sets detach_chain and unsecure,
        // two paths of one action each; secure stays at 0, so its path gives no action.
        Problem p = problem("domain d {\n"
                + "  types { truck; }\n"
                + "  concepts { has_chain, is_secured, detach_chain, unsecure, secure; }\n"
                + "  state { predicate chained(truck); predicate secured(truck); }\n"
                + "  criteria time;\n"
                + "  fcm drivelog_extended(truck t) {\n"
                + "    conditions { @start chained(t); }\n"
                + "    inputs { has_chain : chained(t); is_secured : secured(t); }\n"
                + "    outputs { detach_chain : !chained(t); unsecure : !secured(t); secure : secured(t); }\n"
                + "  }\n"
                + "}", "world { truck t1; }\nstate { chained(t1); secured(t1); }\ngoal { }");
        p.initialState.initRanVars(0, 0);
        Set<List<String>> concepts = new HashSet<>();
        // "all" asks for every instance of every map in the world. Each instance's execute returns
        // a list of action sequences.
        for (AbstractFcm fcm : p.world.instancierFcms("all")) {
            for (List<AbstractAction> sequence : fcm.execute(p.world, p.initialState)) {
                List<String> names = new ArrayList<>();
                for (AbstractAction a : sequence) {
                    // The cast to Action gives access to associated_concept, the name of the
                    // concept that produced the step.
                    names.add(((Action) a).associated_concept);
                }
                // Empty sequences are left out, so the set holds only paths that produced at least
                // one action.
                if (!names.isEmpty()) {
                    concepts.add(names);
                }
            }
        }
        assertEquals(Set.of(List.of("detach_chain"), List.of("unsecure")), concepts);
    }
}
