/*
 * Loads a map from a JSON file, reads that file's "inputs" object into _params, and prints as JSON
 * the active leading runs of the map's paths through non-input concepts. _node_names is passed to
 * the CognitiveMap constructor and later read for display names. printPaths reads concept outputs,
 * so it reflects the last execution.
 */
package renbefen.fcms;

import fcm.CognitiveMap;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class FcmJson extends FcmInstance{
    Map<String, Double> _params = new HashMap<String, Double>();
    Map<String,String> _node_names = new HashMap<String,String>();
    public FcmJson(String file_name) {
        super(new ArrayList<>());
        map = new CognitiveMap("test", file_name, _node_names);
        parse_inputs(file_name);
        runner.setMap(map);
    }

    public void execute()
    {
        execute(_params);
    }

    private void parse_inputs(String file_name)
    {
        JSONParser jsonParser = new JSONParser();
        try (FileReader reader = new FileReader(file_name)) {
            //Read JSON file
            Object obj = jsonParser.parse(reader);
            JSONObject jsonObject = (JSONObject) obj;

            // Without an "inputs" key this is null and the loop throws NullPointerException.
            // Values go through their string form, so 1 and "1" both give 1.0.
            JSONObject inputs = (JSONObject) jsonObject.get("inputs");

            for (Object key : inputs.keySet()) {
                _params.put((String) key, Double.valueOf(inputs.get(key).toString()));
            }


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    public void printPaths() {



        JSONArray json_list = new JSONArray();

        Set<String> outputs = map.getConcepts().values().stream().filter(c -> !c.isAnInputConcept()).map(c -> c.getName()).collect(Collectors.toSet());

        Set<List<String>> paths =  getAllPaths(outputs);

        for (List<String> path : paths) {

           JSONObject alter = new JSONObject();
           JSONArray json_keys = new JSONArray();

            StringBuilder name_alt = new StringBuilder();

            for(int i = 0; i< path.size(); i++)
            {

                String concept = path.get(i);
                // The walk stops at the first concept below 1. Concept names must parse as
                // integers for Integer.valueOf.
                if(map.getConcept(concept).getOutput() < 1.)
                {
                    break;
                }

                name_alt.append(_node_names.get(concept));
                json_keys.add(Integer.valueOf(concept));
                name_alt.append(" -> ");
            }

            if(!name_alt.toString().isEmpty()){



                // Drops the trailing " -> ", which is 4 characters, so "A -> B -> " becomes "A ->
                // B".
                alter.put("name", name_alt.toString().substring(0, name_alt.length() - 4));

                for(String input: _params.keySet())
                {
                    // Each input of at least 1 is appended to every reported path's keys, after
                    // its concept keys.
                    if(_params.get(input) >= 1.)
                    {
                        json_keys.add(Integer.valueOf(input));
                    }
                }

                alter.put("keys", json_keys);

                json_list.add(alter);

            }




    }

        System.out.println(json_list.toJSONString());

    }


}
