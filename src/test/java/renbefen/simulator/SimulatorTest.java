/*
 * Tests the socket link to the simulator and the plan executor. The first test plays the
 * simulator: it listens on loopback port 6969, waits for the API to connect, sends ping to the
 * API's own port, and expects both connected and pong back. The second runs a plan through
 * ExecutorPlan and checks that every action index is handed out exactly once before it reports
 * finished.
 */
package renbefen.simulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import renbefen.model.Domain;
import renbefen.model.HeuristicDefault;
import renbefen.model.SuccessorsGenerator;
import renbefen.parser.DomainParser;
import renbefen.parser.Problem;
import renbefen.planner.NonCondPlanner;
import renbefen.planner.Plan;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class SimulatorTest {

    private static Problem example() throws Exception {
        Domain domain = new DomainParser(new FileInputStream("exemples/drivelog-domain.txt")).parseDomain();
        return new DomainParser(new FileInputStream("exemples/drivelog-problem.txt")).parseProblem(domain);
    }

    @Test
    void handshakeWithTheSimulatorAndPongToItsPing() throws Exception {
        Problem p = example();
        JavaScriptSimulatorAPI api = new JavaScriptSimulatorAPI(p.initialState, p.world, p.goal, new HeuristicDefault(),
                new SuccessorsGenerator(), new NonCondPlanner());
        // A backlog of 1 is enough for the single connection from the API. The ten-second timeout
        // makes accept fail instead of waiting forever.
        try (ServerSocket simulator = new ServerSocket(6969, 1, InetAddress.getLoopbackAddress())) {
            simulator.setSoTimeout(10000);
            // run is started on its own thread so this thread is free to accept the connection.
            new Thread(api::run).start();
            try (Socket fromPlanner = simulator.accept();
                 Socket toPlanner = new Socket(InetAddress.getLoopbackAddress(), api.SERVER_PORT)) {
                fromPlanner.setSoTimeout(10000);
                BufferedReader in = new BufferedReader(new InputStreamReader(fromPlanner.getInputStream()));
                PrintWriter reply = new PrintWriter(fromPlanner.getOutputStream(), true);
                new PrintWriter(toPlanner.getOutputStream(), true).println("ping");

                Set<String> received = new HashSet<>();
                // The two lines may arrive in either order, so they go into a set. The reply to
                // connected is sent as soon as it is seen.
                for (int i = 0; i < 2; i++) {
                    String line = in.readLine();
                    received.add(line);
                    if ("connected".equals(line)) {
                        reply.println("simulator ready");
                    }
                }
                assertEquals(Set.of("connected", "pong"), received);
            }
        }
    }

    @Test
    void executorHandsOutEveryActionOnceBeforeFinishing() throws Exception {
        Problem p = example();
        NonCondPlanner planner = new NonCondPlanner();
        planner.nbMaxThreads = 1;
        Plan plan = planner.generatePlan(p.world, p.initialState, p.goal, new HeuristicDefault(), new SuccessorsGenerator(), null);

        ExecutorPlan executor = new ExecutorPlan(plan);
        List<Integer> started = new ArrayList<>();
        // At most one round more than there are actions, so an executor that never finishes ends
        // the loop. The isFinished check below then fails.
        for (int round = 0; round <= plan.actions.size() && !executor.isFinished(); round++) {
            // The loop iterates over a copy, since notifyActionFinished is called while walking
            // it.
            for (int index : new ArrayList<>(executor.getActionsToStartAndRunning())) {
                started.add(index);
                executor.notifyActionFinished(index);
            }
        }
        assertTrue(executor.isFinished());
        // Comparing against the sorted indexes expects plan.actions to list its keys in ascending
        // order.
        assertEquals(new ArrayList<>(plan.actions.keySet()), started.stream().sorted().toList());
        // A set of the same size as the action count rules out any index being handed out twice.
        assertEquals(plan.actions.size(), new HashSet<>(started).size());
    }
}
