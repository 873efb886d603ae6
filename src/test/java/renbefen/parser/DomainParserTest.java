/*
 * Exercises the domain language parser in four ways. It plans the bundled drivelog example with
 * four heuristics and replays each plan. It evaluates a cost expression and a duration
 * distribution, and compares function facts against goals. It also checks that each kind of bad
 * input throws a ParseException whose line and message point at the bad text. Domain and problem
 * texts go through separate parser instances, the problem parser taking the already parsed Domain.
 */
package renbefen.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import renbefen.model.ActionDef;
import renbefen.model.Domain;
import renbefen.model.HeuristicDefault;
import renbefen.model.HeuristicHadd;
import renbefen.model.HeuristicHff;
import renbefen.model.HeuristicHmax;
import renbefen.model.State;
import renbefen.model.SuccessorsGenerator;
import renbefen.planner.AbstractHeuristic;
import renbefen.planner.NonCondPlanner;
import renbefen.planner.Plan;

import java.io.FileInputStream;
import java.io.StringReader;
import java.util.List;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

class DomainParserTest {

    private static Domain domain(String text) throws ParseException {
        return new DomainParser(new StringReader(text)).parseDomain();
    }

    private static Problem problem(Domain domain, String text) throws ParseException {
        return new DomainParser(new StringReader(text)).parseProblem(domain);
    }

    @Test
    void examplePlansWithEachHeuristic() throws Exception {
        // Suppliers give each pass a fresh heuristic object. Since the files are also reparsed
        // each pass, no state carries over from one heuristic's run to the next.
        List<Supplier<AbstractHeuristic>> heuristics = List.of(HeuristicDefault::new, HeuristicHmax::new, HeuristicHadd::new, HeuristicHff::new);
        for (Supplier<AbstractHeuristic> heuristic : heuristics) {
            Domain domain = new DomainParser(new FileInputStream("exemples/drivelog-domain.txt")).parseDomain();
            Problem problem = new DomainParser(new FileInputStream("exemples/drivelog-problem.txt")).parseProblem(domain);
            NonCondPlanner planner = new NonCondPlanner();
            planner.nbMaxThreads = 1;
            Plan plan = planner.generatePlan(problem.world, problem.initialState, problem.goal, heuristic.get(), new SuccessorsGenerator(), null);
            assertNotNull(plan);

            // The plan's actions, replayed from the initial state, reach the goal.
            State state = problem.initialState;
            // Actions are replayed in the iteration order of plan.actions, and each one must apply
            // to the state reached so far. The action's short name labels any failure.
            for (Plan.ActionInstance ai : plan.actions.values()) {
                assertTrue(ai.action.isApplicable(problem.world, state), ai.action.getShortName());
                state = (State) ai.action.apply(problem.world, state);
            }
            assertTrue(problem.goal.isSatisfied(state));
        }
    }

    @Test
    void syntaxErrorGivesItsLine() {
        ParseException e = assertThrows(ParseException.class, () -> domain("domain d {\n  types {\n    truck\n  }\n}"));
        assertEquals(4, e.getLine());
        assertEquals(3, e.getColumn());
    }

    private static final String BASE = "domain d {\n"
            + "  types { place; truck - vehicle; }\n"
            + "  world { predicate road(place, place); }\n"
            + "  state { predicate at(vehicle, place); function loc(truck) : place; numeric fuel(truck); }\n"
            + "  criteria time;\n";

    @Test
    void expressionsKeepPrecedence() throws Exception {
        Domain d = domain(BASE
                + "  action a(truck t) { cost 1 + 2 * 3 - -(4 - 2) / 2; duration uniform(2, 4); }\n"
                + "}");
        ActionDef a = d.actions.get("a");
        // Traced: 2 * 3 = 6, and -(4 - 2) = -2, so -2 / 2 = -1. Then 1 + 6 - (-1) = 8. The null
        // arguments are fine because the expression uses no variables or state.
        assertEquals(8.0, a.cost.evaluate(null, null, null));
        // uniform(2, 4) is expected to evaluate to 3.0, the midpoint of its bounds.
        assertEquals(3.0, a.duration.evaluate(null, null, null));
    }

    @Test
    void functionFactsMeetFunctionGoals() throws Exception {
        Domain d = domain(BASE + "}");
        // loc maps a truck to a place. The goal holds only when the stored place for t2 equals the
        // goal's place.
        Problem p = problem(d, "world { place a, b; truck t1, t2; }\n"
                + "state { loc(t2) = b; }\n"
                + "goal { loc(t2) = b; }");
        assertTrue(p.goal.isSatisfied(p.initialState));
        Problem q = problem(d, "world { place a, b; truck t1, t2; }\n"
                + "state { loc(t2) = a; }\n"
                + "goal { loc(t2) = b; }");
        assertTrue(!q.goal.isSatisfied(q.initialState));
    }

    @Test
    void errorsGiveTheirPosition() throws Exception {
        // A row's expected line is 6 when the bad text is on the first appended line, and 7 when
        // it follows the first '\n'.
        String[][] domainErrors = {
            // {text after BASE, line, expected message part}
            {"  action a(lorry t) { }\n}", "6", "Unknown type 'lorry'"},
            {"  action a(truck t) {\n conditions { at(u, t); } }\n}", "7", "Unknown variable 'u'"},
            {"  action a(truck t, place p) {\n conditions { at(p, p); } }\n}", "7", "is a place, not a vehicle"},
            {"  action a(truck t, place p) {\n conditions { at(t); } }\n}", "7", "takes 2 arguments"},
            {"  action a(truck t, place p) {\n conditions { @end at(t, p); } }\n}", "7", "at END"},
            {"  action a(truck t, place p) {\n conditions { @overall road(p, p); } }\n}", "7", "static predicate"},
            {"  action a(truck t, place p) {\n effects { road(p, p); } }\n}", "7", "world predicate"},
            {"  action a(truck t) {\n effects { fuel(t) * 2; } }\n}", "7", "Expected \"=\", \"+=\" or \"-=\""},
            {"  action a(truck t) {\n criteria { risk : 1; } }\n}", "7", "Unknown criterion 'risk'"},
            {"  action a(truck t) {\n cost speed(t); }\n}", "7", "Unknown numeric 'speed'"},
            {"  fcm no_such_map(truck t) { }\n}", "6", "Unknown map"},
            {"  action a(truck t) { method m() {\n s : b(t); } }\n}", "7", "Unknown action 'b'"},
            {"  /* not closed\n}", "6", "Comment is not closed"},
        };
        for (String[] error : domainErrors) {
            // The appended text is passed as the failure message, so a failing row names itself.
            ParseException e = assertThrows(ParseException.class, () -> domain(BASE + error[0]), error[0]);
            // The parser's own message is shown if the line does not match.
            assertEquals(Integer.parseInt(error[1]), e.getLine(), e.getMessage());
            assertTrue(e.getMessage().contains(error[2]), e.getMessage());
        }

        Domain d = domain(BASE + "}");
        String[][] problemErrors = {
            {"world { place a;\n truck t1; }\n state { at(t2, a); }", "3", "Unknown object 't2'"},
            {"world { place a;\n truck t1; }\n state { at(a, a); }", "3", "is not a vehicle"},
            {"world { place a; truck t1;\n road(a, a);\n place b; }", "3", "Objects must be declared before the facts"},
            {"world { place a; truck t1; }\n state { road(a, a); }", "2", "not defined in the state definition"},
            {"world { place a; truck t1; }\n goal { road(a, a); }", "2", "world predicate"},
            {"world { place a; truck t1; }\n criteria { risk = 1; }", "2", "Unknown criterion 'risk'"},
        };
        for (String[] error : problemErrors) {
            // Every problem text is parsed against the same Domain d, built from BASE alone.
            ParseException e = assertThrows(ParseException.class, () -> problem(d, error[0]), error[0]);
            assertEquals(Integer.parseInt(error[1]), e.getLine(), e.getMessage());
            assertTrue(e.getMessage().contains(error[2]), e.getMessage());
        }
    }
}
