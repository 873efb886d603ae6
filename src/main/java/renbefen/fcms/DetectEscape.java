/*
 * Builds a two-concept map where the input concept Noise drives DetectPrisoner through a single
 * connection of weight -1.0, then gives the map to the inherited runner so execute can converge
 * it.
 */
package renbefen.fcms;

import fcm.CognitiveMap;
import fcm.Concept;
import fcm.ConceptActivator;
import fcm.act.LinearActivator;
import fcm.act.SignumActivator;
import fcm.conn.WeightedConnection;

import java.util.Arrays;
import java.util.List;

public class DetectEscape extends FcmInstance{
    public DetectEscape( List<String> params)
    {
        super(params);

        map = new CognitiveMap("DetectEscape");



        LinearActivator lin = new LinearActivator(0.0, 1.0, 0.0, 1.0);
        ConceptActivator sig_neg = new SignumActivator(-0.8);
        ((SignumActivator)sig_neg).setMode(SignumActivator.Mode.BINARY);


        //// Creating concepts

        Concept noise = new Concept("Noise", lin, true, true); //Name, activator, isInput, isOutput
        noise.setValues(0, 1, Arrays.asList("low", "high"));

        map.addConcept(noise);

        Concept  detectPrisoner= new Concept("DetectPrisoner", sig_neg, false, false); //Name, activator, isInput, isOutput
        detectPrisoner.setValues(0, 1, Arrays.asList("false", "true"));

        map.addConcept(detectPrisoner);

        WeightedConnection conn_1 = new WeightedConnection("n -> d", "", -1.0, 1);
        conn_1.setIntervalWeight(0.0, 1);

        map.addConnection(conn_1);

        // The connection name "n -> d" must match the name given to addConnection above, because
        // connect refers to the connection by that string.
        map.connect("Noise", "n -> d", "DetectPrisoner");

        runner.setMap(map);
    }
}
