/*
 * Builds a five-concept map: CoverInjury feeds ForgetInjury, which together with InjuryGravity
 * feeds VictNotBreathing, which feeds VictDie. The map is then handed to the inherited runner.
 * Four concepts share the default-constructed SignumActivator, while VictNotBreathing alone uses
 * sig_pos, built with 1.5 and BINARY mode.
 */
package renbefen.fcms;

import fcm.CognitiveMap;
import fcm.Concept;
import fcm.ConceptActivator;
import fcm.act.SignumActivator;
import fcm.conn.WeightedConnection;

import java.util.Arrays;
import java.util.List;

public class ForgetInjury extends FcmInstance{
public ForgetInjury( List<String> params)
{
        super(params);

        map = new CognitiveMap("ForgetInjury");



        ConceptActivator sig = new SignumActivator();

        ConceptActivator sig_pos = new SignumActivator(1.5);
        ((SignumActivator)sig_pos).setMode(SignumActivator.Mode.BINARY);

        //// Creating concepts

        Concept ci = new Concept("CoverInjury", sig, true, true); //Name, activator, isInput, isOutput
        ci.setValues(0, 1, Arrays.asList("false", "true"));

        map.addConcept(ci);

        Concept fi = new Concept("ForgetInjury", sig, false, false); //Name, activator, isInput, isOutput
        fi.setValues(0, 1, Arrays.asList("false", "true"));

        map.addConcept(fi);

        Concept ig = new Concept("InjuryGravity", sig, true, true); //Name, activator, isInput, isOutput
        ig.setValues(0, 1, Arrays.asList("benin", "serious"));

        map.addConcept(ig);

        Concept vnb = new Concept("VictNotBreathing", sig_pos, false, false); //Name, activator, isInput, isOutput
        vnb.setValues(0, 1, Arrays.asList("false", "true"));

        map.addConcept(vnb);

        Concept vd = new Concept("VictDie", sig, false, false); //Name, activator, isInput, isOutput
        vd.setValues(0, 1, Arrays.asList("false", "true"));

        map.addConcept(vd);

        ////CREATE CONNECTIONS (Name, Explication)

        WeightedConnection conn_1 = new WeightedConnection("ci -> fi", "", 0.7);
        conn_1.setIntervalWeight(0.0, 1);


        map.addConnection(conn_1);

        WeightedConnection conn_2 = new WeightedConnection("ig -> vnb", "", 1.0, 2);
        // This is the only connection here whose interval starts at 0.5 rather than 0.0.
        conn_2.setIntervalWeight(0.5, 1);


        map.addConnection(conn_2);

        WeightedConnection conn_3 = new WeightedConnection("fi -> vnb", "", 0.6, 2);
        conn_3.setIntervalWeight(0.0, 1);


        map.addConnection(conn_3);

        WeightedConnection conn_4 = new WeightedConnection("vnb -> vd", "", 1.0, 3);
        conn_4.setIntervalWeight(0.0, 1);


        map.addConnection(conn_4);

        //Connect the concepts
        map.connect("CoverInjury", "ci -> fi", "ForgetInjury");
        // VictNotBreathing is the only concept in this map with two incoming connections, from
        // InjuryGravity and ForgetInjury.
        map.connect("InjuryGravity", "ig -> vnb", "VictNotBreathing");
        map.connect("ForgetInjury", "fi -> vnb", "VictNotBreathing");
        // Each connect names source concept, connection and target concept, all of which must
        // match names registered above.
        map.connect("VictNotBreathing", "vnb -> vd", "VictDie");

        runner.setMap(map);
        }


}
