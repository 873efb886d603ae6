/*
 * Loads a map from a JSON test resource, runs it and checks one concept's value. It then captures
 * the JSON that printPaths writes to standard output and checks the name and key list of the
 * single active path.
 */
package renbefen.fcms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Paths;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.Test;

class FcmJsonTest {

    @Test
    void runsTheMapOfTheFileAndPrintsItsActivePaths() throws Exception {
        String file = Paths.get(getClass().getResource("small_fcm.json").toURI()).toString();
        FcmJson fcm = new FcmJson(file);
        fcm.execute();
        assertEquals(1.0, fcm.getConceptValue("4"));

        // System.out is swapped for a buffer and restored in finally, so a failing print cannot
        // leave later tests without console output.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            fcm.printPaths();
        } finally {
            System.setOut(out);
        }
        JSONArray paths = (JSONArray) new JSONParser().parse(printed.toString("UTF-8"));
        assertEquals(1, paths.size());
        JSONObject path = (JSONObject) paths.get(0);
        assertEquals("drive -> deliver", path.get("name"));
        assertEquals("[3,4,1]", ((JSONArray) path.get("keys")).toJSONString());
    }
}
