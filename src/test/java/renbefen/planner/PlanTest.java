/*
 * Plans a two-goal problem and checks the JSON that to_json writes to plan.json in the working
 * directory. It expects one node for the start plus one per action, with the first node's v field
 * equal to 0.
 */
package renbefen.planner;

import static org.junit.jupiter.api.Assertions.assertEquals;

import renbefen.model.Domain;
import renbefen.model.HeuristicDefault;
import renbefen.model.SuccessorsGenerator;
import renbefen.parser.DomainParser;
import renbefen.parser.Problem;

import java.io.FileReader;
import java.io.StringReader;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.Test;

class PlanTest {

    @Test
    void toJsonWritesTheStartAndEveryActionAsNodes() throws Exception {
        Domain d = new DomainParser(new StringReader("domain d {\n"
                + "  types { place; }\n"
                + "  state { predicate visited(place); }\n"
                + "  criteria time;\n"
                + "  action b(place l) { effects { @end visited(l); } cost 1; duration 1; }\n"
                + "}")).parseDomain();
        Problem p = new DomainParser(new StringReader("world { place x, y; }\nstate { }\ngoal { visited(x); visited(y); }")).parseProblem(d);
        NonCondPlanner planner = new NonCondPlanner();
        planner.nbMaxThreads = 1;
        Plan plan = planner.generatePlan(p.world, p.initialState, p.goal, new HeuristicDefault(), new SuccessorsGenerator(), null);

        // to_json takes no path, and the test reads the output back from plan.json.
        plan.to_json();
        try (FileReader reader = new FileReader("plan.json")) {
            JSONArray nodes = (JSONArray) ((JSONObject) new JSONParser().parse(reader)).get("nodes");
            // The extra node beyond the action count is the start node.
            assertEquals(plan.actions.size() + 1, nodes.size());
            // json-simple parses whole numbers as Long, so the expected value is 0L, not 0.
            assertEquals(0L, ((JSONObject) nodes.get(0)).get("v"));
        }
    }
}
