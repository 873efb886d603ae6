/*
 * Base for the scenario maps. A subclass builds a CognitiveMap into map and passes it to runner;
 * callers then set inputs and run the map through execute, and read results by concept name.
 * init_fcm_input zeroes every concept before applying the given values, so each run starts from
 * the same state whatever ran before. getAllPaths reduces the map's graph paths to sequences of
 * chosen concepts, keeping only those not contained in a longer one.
 */
package renbefen.fcms;

import fcm.CognitiveMap;
import fcm.Concept;
import fcm.utils.SimpleFcmRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jgrapht.GraphPath;
import org.jgrapht.graph.DefaultEdge;

public abstract class FcmInstance
{


    protected CognitiveMap map;
    /**
     * The runner exists before any map does; every subclass constructor has to call runner.setMap
     * after building map.
     */
    protected SimpleFcmRunner runner = new SimpleFcmRunner(0.05, 50);
    protected List<String> params;

    public CognitiveMap getMap() {
        return map;
    }

    public Set<List<String>> getAllPaths(Set<String> outputs) {

        Set<List<String>> all_paths_concept = new HashSet<>();

        // extract the paths of the graph
        List<GraphPath<String, DefaultEdge>> paths = map.getAllPaths();


        for (GraphPath<String, DefaultEdge> path : paths) {
            List<String> concept_path = new ArrayList<>();

            // we have to deal with the first one which is the source
            String first_n = path.getGraph().getEdgeSource(path.getEdgeList().get(0));
            if (outputs.contains(first_n)) {
                concept_path.add(first_n);
            }

            for (DefaultEdge edge : path.getEdgeList()) {
                String n = path.getGraph().getEdgeTarget(edge);
                if (outputs.contains(n)) {
                    concept_path.add(n);
                }
            }

            // keep only the longest paths: the new path is added unless it is a sub-path of a known one,
            // and known paths that are sub-paths of the new one are removed
            boolean isASubList = false;
            Set<List<String>> to_remove = new HashSet<>();

            // Example: with [A, B] kept and a new [A, B, C], the new list is not found inside [A,
            // B], but [A, B] is found inside [A, B, C], so [A, B] is dropped and [A, B, C] added.
            // An identical list counts as a sub-list, so it is not added twice.
            for (List<String> l : all_paths_concept) {
                if (Collections.indexOfSubList(l, concept_path) != -1) {
                    isASubList = true;
                } else if (Collections.indexOfSubList(concept_path, l) != -1) {
                    to_remove.add(l);
                }
            }

            if (!isASubList) {
                all_paths_concept.add(concept_path);
            }

            for (List<String> l : to_remove) {
                all_paths_concept.remove(l);
            }
        }

        return all_paths_concept;
    }

    public FcmInstance(List<String> params)
    {
        this.params = params;
    }

    /**
     * Leaves params null.
     */
    public FcmInstance()
    {

    }
    public String getExecutionLog(){

        return  map.lastExecutionTraces;
    }
    public void init_fcm_input(Map<String, Double> params)
    {
        //==================
        //INITIAL VALUES
        //==================

        for (Concept c : map.getConcepts().values()) {
            c.setOutput(0.0);
            c.setInput(0.0);
        }

        map.resetNbThick();




        // Keys are applied in iteration order; an unknown key throws after earlier keys have been
        // written, leaving concepts partly set.
        for (Map.Entry<String, Double> param : params.entrySet()) {

            if (map.getConcepts().containsKey(param.getKey())) {
                map.getConcepts().get(param.getKey()).setOutput(param.getValue());
            } else {
                throw new UnsupportedOperationException("FCM call with invalid concept: " + param.getKey());
            }

        }
    }

    public void execute(Map<String,Double> params)
    {
        init_fcm_input(params);

        runner.converge_efcm();


    }


    public Double getConceptValue(String concept)
    {
        if(map.getConcepts().containsKey(concept))
        {

            return map.getConcepts().get(concept).getOutput();
        }
        else
        {
            throw new UnsupportedOperationException("Concept: " + concept + " does not exist.");
        }
    }


    public String getConceptValueFancyName(String concept) {
        if(map.getConcepts().containsKey(concept))
        {

            return map.getConcepts().get(concept).getFancyName();
        }
        else
        {
            throw new UnsupportedOperationException("Concept: " + concept + " does not exist.");
        }
    }

    public boolean hasNoPrecondition(String concept) {
        if(map.getConcepts().containsKey(concept))
        {

            return map.getConcepts().get(concept).hasNoPrecondition();
        }
        else
        {
            throw new UnsupportedOperationException("Concept: " + concept + " does not exist.");
        }
    }

    /**
     * Unlike the getters above, this does no existence check; an unknown name is left to
     * map.getDuration.
     */
    public Integer getConceptValueChangeDuration(String concept)
    {
        return map.getDuration(concept);
    }

}
