package fcm;

import fcm.act.LinearActivator;
import fcm.act.SignumActivator;
import fcm.conn.WeightedConnection;

import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jgrapht.Graph;
import org.jgrapht.GraphPath;
import org.jgrapht.alg.shortestpath.AllDirectedPaths;
import org.jgrapht.alg.shortestpath.DijkstraShortestPath;
import org.jgrapht.graph.AsWeightedGraph;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.DirectedPseudograph;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import com.mxgraph.layout.hierarchical.mxHierarchicalLayout;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.view.mxGraph;

/**
 * A named map of concepts and weighted connections. Concepts and connections are added first and
 * then wired by name with connect. Each call of execute computes one step: every concept that is
 * not an input gets a new output from its activator, fed with the outputs that its connections
 * pass on, each after its lag.
 */
public class CognitiveMap {

    /**
     * The outputs of every concept at each step of the run since the last resetNbThick.
     */
    public String lastExecutionTraces = "";

    private final String name;
    private final Map<String, Concept> concepts = new LinkedHashMap<>();
    private final Map<String, WeightedConnection> connections = new LinkedHashMap<>();
    private final Graph<String, DefaultEdge> graph = new DirectedPseudograph<>(DefaultEdge.class);
    private final Map<DefaultEdge, WeightedConnection> edgeConnections = new HashMap<>();

    // Step counter of the current run, outputs at each of its steps (step 0 first) and the step at
    // which each concept last changed its output.
    private int nbThick = 0;
    private final List<Map<String, Double>> history = new ArrayList<>();
    private final Map<String, Integer> lastChange = new HashMap<>();

    public CognitiveMap(String name) {
        this.name = name;
    }

    /**
     * Reads the map from a JSON file of this form:
     * <pre>
     * { "concepts": { "1": "driving", "2": "drive" },
     *   "connections": [ { "from": "1", "to": "2", "weight": 1.0 } ],
     *   "inputs": { "1": 1 } }
     * </pre>
     * Concepts are keyed by integer strings, which become their names; their display names go into
     * names. The concepts listed in "inputs" are input concepts that keep the value given to them;
     * every other concept turns on (1) when the weighted sum of its inputs is positive. A connection
     * may give a "lag" (1 when absent).
     */
    public CognitiveMap(String name, String file_name, Map<String, String> names) {
        this(name);
        JSONObject json;
        try (FileReader reader = new FileReader(file_name)) {
            json = (JSONObject) new JSONParser().parse(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Invalid FCM file " + file_name + ": " + e, e);
        }

        JSONObject inputs = (JSONObject) json.get("inputs");
        Set<?> inputKeys = (inputs == null) ? new HashSet<>() : inputs.keySet();

        ConceptActivator lin = new LinearActivator(0.0, 1.0, 0.0, 1.0);
        SignumActivator sig_pos = new SignumActivator(0.0);
        sig_pos.setMode(SignumActivator.Mode.BINARY);

        JSONObject jsonConcepts = (JSONObject) json.get("concepts");
        for (Object key : jsonConcepts.keySet()) {
            String id = (String) key;
            names.put(id, jsonConcepts.get(key).toString());
            boolean isInput = inputKeys.contains(id);
            Concept concept = new Concept(id, isInput ? lin : sig_pos, isInput, isInput);
            if (isInput) {
                concept.setOutput(Double.valueOf(inputs.get(key).toString()));
            }
            addConcept(concept);
        }

        JSONArray jsonConnections = (JSONArray) json.get("connections");
        for (Object o : jsonConnections) {
            JSONObject c = (JSONObject) o;
            String from = c.get("from").toString();
            String to = c.get("to").toString();
            Object lag = c.get("lag");
            String connection = from + " -> " + to;
            addConnection(new WeightedConnection(connection, "", ((Number) c.get("weight")).doubleValue(),
                    (lag == null) ? 1 : ((Number) lag).intValue()));
            connect(from, connection, to);
        }
    }

    public void addConcept(Concept concept) {
        concepts.put(concept.getName(), concept);
        graph.addVertex(concept.getName());
    }

    public void addConnection(WeightedConnection connection) {
        connections.put(connection.getName(), connection);
    }

    /**
     * Links the concept from to the concept to through the connection, all three named as they
     * were added.
     */
    public void connect(String from, String connection, String to) {
        if (!concepts.containsKey(from) || !concepts.containsKey(to)) {
            throw new IllegalArgumentException("Unknown concept in " + from + " -> " + to);
        }
        WeightedConnection c = connections.get(connection);
        if (c == null) {
            throw new IllegalArgumentException("Unknown connection: " + connection);
        }
        DefaultEdge edge = graph.addEdge(from, to);
        edgeConnections.put(edge, c);
    }

    /**
     * The concepts by name, in the order they were added.
     */
    public Map<String, Concept> getConcepts() {
        return concepts;
    }

    public Concept getConcept(String name) {
        return concepts.get(name);
    }

    /**
     * Every simple path of at least one connection between two concepts of the map.
     */
    public List<GraphPath<String, DefaultEdge>> getAllPaths() {
        List<GraphPath<String, DefaultEdge>> paths = new ArrayList<>();
        Set<String> vertices = graph.vertexSet();
        for (GraphPath<String, DefaultEdge> path : new AllDirectedPaths<>(graph).getAllPaths(vertices, vertices, true, null)) {
            if (!path.getEdgeList().isEmpty()) {
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * The smallest sum of lags over the paths from one concept to the other.
     */
    public int getDelayBetweenConcepts(String from, String to) {
        Graph<String, DefaultEdge> lags = new AsWeightedGraph<>(graph, e -> (double) edgeConnections.get(e).getLag(), false, false);
        GraphPath<String, DefaultEdge> path = DijkstraShortestPath.findPathBetween(lags, from, to);
        if (path == null) {
            throw new IllegalArgumentException("No path from " + from + " to " + to);
        }
        return (int) path.getWeight();
    }

    /**
     * Starts a new run: the step counter, the outputs kept for the lags, the change steps and the
     * traces are cleared. The outputs that the concepts hold at the first step are step 0.
     */
    public void resetNbThick() {
        nbThick = 0;
        history.clear();
        lastChange.clear();
        lastExecutionTraces = "";
    }

    /**
     * The largest lag of the wired connections, at least 1: how many steps a change can take to
     * reach the next concept.
     */
    public int getLargestLag() {
        int largest = 1;
        for (WeightedConnection c : edgeConnections.values()) {
            largest = Math.max(largest, c.getLag());
        }
        return largest;
    }

    /**
     * The step of the current run at which the output of the concept last changed; 0 if it has not
     * changed.
     */
    public Integer getDuration(String concept) {
        if (!concepts.containsKey(concept)) {
            return null;
        }
        return lastChange.getOrDefault(concept, 0);
    }

    /**
     * Computes one step and returns the largest change of an output.
     */
    public double execute() {
        if (history.isEmpty()) {
            history.add(outputs());
            lastExecutionTraces += trace();
        }

        Map<String, Double> next = new HashMap<>();
        for (Concept c : concepts.values()) {
            computeNext(c, next, new HashSet<>());
        }

        double largestChange = 0.0;
        nbThick++;
        for (Concept c : concepts.values()) {
            double change = Math.abs(next.get(c.getName()) - c.getOutput());
            if (change > 0.0) {
                lastChange.put(c.getName(), nbThick);
            }
            largestChange = Math.max(largestChange, change);
            c.setOutput(next.get(c.getName()));
        }
        history.add(outputs());
        lastExecutionTraces += trace();
        return largestChange;
    }

    // Computes the next output of c into next. A lag-0 connection needs the next output of its
    // source, which is computed first; in a loop of lag-0 connections the current output is used.
    private double computeNext(Concept c, Map<String, Double> next, Set<String> computing) {
        Double known = next.get(c.getName());
        if (known != null) {
            return known;
        }
        if (c.isAnInputConcept()) {
            next.put(c.getName(), c.getOutput());
            return c.getOutput();
        }
        computing.add(c.getName());
        int step = history.size() - 1;
        double input = 0.0;
        Map<String, Double> inputs = new LinkedHashMap<>();
        for (DefaultEdge edge : graph.incomingEdgesOf(c.getName())) {
            WeightedConnection connection = edgeConnections.get(edge);
            String source = graph.getEdgeSource(edge);
            double value;
            if (connection.getLag() == 0) {
                value = computing.contains(source) ? concepts.get(source).getOutput()
                        : computeNext(concepts.get(source), next, computing);
            } else {
                // Before step 0 every concept was cleared to 0.
                int at = step + 1 - connection.getLag();
                value = (at < 0) ? 0.0 : history.get(at).get(source);
            }
            double contribution = connection.getWeight() * value;
            input += contribution;
            inputs.merge(source, contribution, Double::sum);
        }
        c.setInput(input);
        c.setInputsBySource(inputs);
        double output = c.getActivator().activate(c);
        next.put(c.getName(), output);
        computing.remove(c.getName());
        return output;
    }

    private Map<String, Double> outputs() {
        Map<String, Double> outputs = new HashMap<>();
        for (Concept c : concepts.values()) {
            outputs.put(c.getName(), c.getOutput());
        }
        return outputs;
    }

    private String trace() {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append(" step ").append(nbThick).append(':');
        for (Concept c : concepts.values()) {
            sb.append(' ').append(c.getName()).append('=').append(c.getOutput());
        }
        return sb.append('\n').toString();
    }

    /**
     * A view of the concepts and their wired connections, each labelled with its weight.
     */
    public mxGraphComponent getGraphControl() {
        mxGraph view = new mxGraph();
        Object parent = view.getDefaultParent();
        Map<String, Object> cells = new HashMap<>();
        view.getModel().beginUpdate();
        try {
            for (Concept c : concepts.values()) {
                Object cell = view.insertVertex(parent, null, c.getName(), 0, 0, 80, 30);
                view.updateCellSize(cell);
                cells.put(c.getName(), cell);
            }
            for (DefaultEdge edge : graph.edgeSet()) {
                view.insertEdge(parent, null, String.valueOf(edgeConnections.get(edge).getWeight()),
                        cells.get(graph.getEdgeSource(edge)), cells.get(graph.getEdgeTarget(edge)));
            }
            new mxHierarchicalLayout(view).execute(parent);
        } finally {
            view.getModel().endUpdate();
        }
        return new mxGraphComponent(view);
    }
}
