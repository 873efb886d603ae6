/*
 * Builds a four-concept map in which the input concept driving feeds drive with weight 1.0. drive
 * and the input concept in each feed unload with weight 0.5. The map then goes to the inherited
 * runner.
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

public class drive_unload extends FcmInstance{
    public drive_unload( List<String> params)
    {
        super(params);

        map = new CognitiveMap("drive_unload");



        LinearActivator lin = new LinearActivator(0.0, 1.0, 0.0, 1.0);
        ConceptActivator sig_pos = new SignumActivator(0.0);
        ((SignumActivator)sig_pos).setMode(SignumActivator.Mode.BINARY);

        ConceptActivator sig_pos_zero_include = new SignumActivator(-0.1);
        ((SignumActivator)sig_pos_zero_include).setMode(SignumActivator.Mode.BINARY);

        // unload alone uses sig_one, while drive uses sig_pos.
        ConceptActivator sig_one = new SignumActivator(0.9);
        ((SignumActivator)sig_one).setMode(SignumActivator.Mode.BINARY);

        //// Creating concepts

        Concept driving = new Concept("driving", lin, true, true); //Name, activator, isInput, isOutput
        driving.setValues(0, 1, Arrays.asList("false", "true"));

        map.addConcept(driving);

        Concept in = new Concept("in", lin, true, true); //Name, activator, isInput, isOutput
        in.setValues(0, 1, Arrays.asList("false", "true"));

        map.addConcept(in);

        // "driving" is the input concept and "drive" the derived one; they are linked only through
        // the connection "driving -> drive".
        Concept drive = new Concept("drive", sig_pos, false, false); //Name, activator, isInput, isOutput
        drive.setValues(0, 1, Arrays.asList("false", "true"));

        map.addConcept(drive);

        Concept unload = new Concept("unload", sig_one, false, false); //Name, activator, isInput, isOutput
        unload.setValues(0, 1, Arrays.asList("false", "true"));

        map.addConcept(unload);

        // All three connections take this lag, and none of them calls setIntervalWeight.
        int lag = 1;
        ////CREATE CONNECTIONS (Name, Explication)
        map.addConnection(new WeightedConnection("driving -> drive", "", 1.0, lag));
        map.addConnection(new WeightedConnection("drive -> unload", "", 0.5, lag));
        map.addConnection(new WeightedConnection("in -> unload", "", 0.5, lag));

        //Connect the concepts
        map.connect("in", "in -> unload", "unload");
        map.connect("drive", "drive -> unload", "unload");
        map.connect("driving", "driving -> drive", "drive");

        runner.setMap(map);
    }
}
