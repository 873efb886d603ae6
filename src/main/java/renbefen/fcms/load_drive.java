/*
 * Builds a cognitive map in which at_obj_from feeds load and load feeds drive, while driving feeds
 * drive directly with a longer delay. The inputs are linear, load and drive use binary step
 * activators, and the map goes to the runner once wiring is done.
 */
package renbefen.fcms;

import fcm.CognitiveMap;
import fcm.Concept;
import fcm.act.LinearActivator;
import fcm.act.SignumActivator;
import fcm.conn.WeightedConnection;

import java.util.Arrays;
import java.util.List;

public class load_drive extends FcmInstance {

    public load_drive(List<String> args) {
        super(args);

        map = new CognitiveMap("drive_unload");

        // ------------------------------ concept activators ----
        LinearActivator lin = new LinearActivator(0.0, 1.0, 0.0, 1.0);
        SignumActivator sig_pos = new SignumActivator(0.0);
        sig_pos.setMode(SignumActivator.Mode.BINARY);

        SignumActivator sig_pos_zero_include = new SignumActivator(-0.1);
        sig_pos_zero_include.setMode(SignumActivator.Mode.BINARY);

        // drive uses this binary step at 0.9 and is the only concept that does.
        SignumActivator sig_one = new SignumActivator(0.9);
        sig_one.setMode(SignumActivator.Mode.BINARY);

        // ------------------------------ concepts -------------
        Concept driving   = new Concept("driving", lin, true, true);
        driving.setValues(0.0, 1.0, Arrays.asList("false", "true"));
        map.addConcept(driving);

        Concept at_obj_from   = new Concept("at_obj_from", lin, true, true);
        at_obj_from.setValues(0.0, 1.0, Arrays.asList("false", "true"));
        map.addConcept(at_obj_from);

        Concept drive = new Concept("drive", sig_one, false, false);
        drive.setValues(0.0, 1.0, Arrays.asList("false", "true"));
        map.addConcept(drive);

        Concept load = new Concept("load", sig_pos, false, false);
        load.setValues(0.0, 1.0, Arrays.asList("false", "true"));
        map.addConcept(load);

        // ------------------------------ connections ----
        int delay = 1;
        // load(t+1) = \sigma(1.0 * at_obj_from(t))
        map.addConnection(new WeightedConnection("driving -> drive", "", +1.0, delay + 1));
        // load reaches drive with delay 1 and weight 0.5, and driving reaches it with delay 2 and
        // weight 1.0. By the step formula above, at_obj_from set at step t reaches load at t+1 and
        // drive at t+2, the same step at which driving from t arrives. Both at 1.0 give 1.5
        // against the 0.9 threshold, driving alone gives 1.0, and load alone gives 0.5.
        map.addConnection(new WeightedConnection("load -> drive", "", +0.5, delay));
        map.addConnection(new WeightedConnection("at_obj_from -> load", "", +1.0, delay));

        // ------------------------------ place connections ----
        map.connect("driving", "driving -> drive", "drive");
        map.connect("load", "load -> drive", "drive");
        map.connect("at_obj_from", "at_obj_from -> load", "load");

        runner.setMap(map);
    }
}
