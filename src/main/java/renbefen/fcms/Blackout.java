/*
 * Builds a three-concept map in which StartBlackout, the only input concept, feeds
 * RepairingBlackout, which feeds BlackoutRepaired, and gives that map to the inherited runner.
 * Concepts and connections are first registered under their names, and only then wired by connect,
 * which refers to them by those names.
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

public class Blackout extends FcmInstance{
public Blackout( List<String> params)
{
        super(params);

        // The inherited map field starts out null, so it has to be created before any concept or
        // connection is added.
        map = new CognitiveMap("Blackout");



        LinearActivator lin = new LinearActivator(0.0, 1.0, 0.0, 1.0);
        ConceptActivator sig_neg = new SignumActivator(-0.8);
        ((SignumActivator)sig_neg).setMode(SignumActivator.Mode.BINARY);

        ConceptActivator sig = new SignumActivator(0.5);
        ((SignumActivator)sig).setMode(SignumActivator.Mode.BINARY);

        //// Creating concepts

        Concept make_blackout = new Concept("StartBlackout", lin, true, true); //Name, activator, isInput, isOutput
        make_blackout.setValues(0, 1, Arrays.asList("false", "true"));

         map.addConcept(make_blackout);

        Concept start_repairing = new Concept("RepairingBlackout", sig, false, false); //Name, activator, isInput, isOutput
        start_repairing.setValues(0, 1, Arrays.asList("false", "A technicien comes to repair the blackout"));

        map.addConcept(start_repairing);

        Concept blackout_repaired = new Concept("BlackoutRepaired", sig, false, false); //Name, activator, isInput, isOutput
        blackout_repaired.setValues(0, 1, Arrays.asList("false", "The blackout has been repaired"));

        map.addConcept(blackout_repaired);

        // Both connections use weight 1.0, last argument 2 and the same interval; only their names
        // differ, and connect uses those names.
        WeightedConnection conn_1 = new WeightedConnection("sb -> rb", "", 1.0, 2);
        conn_1.setIntervalWeight(0.0, 1);

        map.addConnection(conn_1);

        WeightedConnection conn_2 = new WeightedConnection("rb -> br", "", 1.0, 2);
        conn_2.setIntervalWeight(0.0, 1);

        map.addConnection(conn_2);

        map.connect("StartBlackout", "sb -> rb", "RepairingBlackout");
        map.connect("RepairingBlackout", "rb -> br", "BlackoutRepaired");

        // The runner was created with the base object and has no map until this call, so execute
        // would have nothing to converge without it.
        runner.setMap(map);
        }


}
