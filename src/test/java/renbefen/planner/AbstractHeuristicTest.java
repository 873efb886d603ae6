/*
 * Checks that HeuristicHadd's relaxed-plan computations return within ten seconds when the goal
 * cannot be reached. The test uses the drivelog domain with a world whose island has no road to
 * it. Both the hAdd and hMax variants run under a preemptive timeout, so a computation that never
 * ends fails the test instead of hanging it.
 */
package renbefen.planner;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import renbefen.model.Domain;
import renbefen.model.HeuristicHadd;
import renbefen.parser.DomainParser;
import renbefen.parser.Problem;

import java.io.FileInputStream;
import java.io.StringReader;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class AbstractHeuristicTest {

    @Test
    void relaxedLayersEndWhenTheGoalCannotBeReached() throws Exception {
        Domain domain = new DomainParser(new FileInputStream("exemples/drivelog-domain.txt")).parseDomain();
        // No road leads to the island.
        Problem p = new DomainParser(new StringReader("world { location depot, market, island; truck t1; package p1;\n"
                + "road(depot, market); road(market, depot); distance(depot, market) = 3; distance(market, depot) = 3; }\n"
                + "state { at(t1, depot); pkg_at(p1, depot); fuel(t1) = 20; }\n"
                + "goal { pkg_at(p1, island); }\n"
                + "criteria { time = 0; risk = 0; fuel_use = 0; }")).parseProblem(domain);
        HeuristicHadd h = new HeuristicHadd();
        // The preemptive variant runs the call on another thread and stops waiting once the ten
        // seconds are up.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> h.relaxPlanWithHAdd(p.initialState, p.world, p.goal));
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> h.relaxPlanWithHMax(p.initialState, p.world, p.goal));
    }
}
