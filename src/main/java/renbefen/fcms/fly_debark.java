/*
 * Builds a small cognitive map from the inputs in and at to three step-activated concepts. at
 * feeds board; at and board together feed fly; in and fly together feed debark. Every connection
 * has delay 1, and the map is handed to the runner once it is wired.
 */
package renbefen.fcms;

import fcm.CognitiveMap;
import fcm.Concept;
import fcm.act.LinearActivator;
import fcm.act.SignumActivator;
import fcm.conn.WeightedConnection;

import java.util.Arrays;
import java.util.List;

public class fly_debark extends FcmInstance {

    public fly_debark(List<String> args) {
        super(args);

        map = new CognitiveMap("Zeno");

        LinearActivator lin = new LinearActivator(0.0, 1.0, 0.0, 1.0);
        // board uses this binary step at 0.0, and its only input is at, with weight +1.0.
        SignumActivator sig_pos = new SignumActivator(0.0);
        sig_pos.setMode(SignumActivator.Mode.BINARY);

        SignumActivator sig_pos_zero_include = new SignumActivator(-0.1);
        sig_pos_zero_include.setMode(SignumActivator.Mode.BINARY);

        // debark uses this binary step at 0.9; in and fly each weigh 0.5, so both at 1.0 sum to
        // 1.0, while either alone gives 0.5.
        SignumActivator sig_one = new SignumActivator(0.9);
        sig_one.setMode(SignumActivator.Mode.BINARY);
        // concepts
        Concept in = new Concept("in", lin, true, true);
        in.setValues(0.0, 1.0, Arrays.asList("false", "true"));
        map.addConcept(in);

        Concept at = new Concept("at", lin, true, true);
        at.setValues(0.0, 1.0, Arrays.asList("false", "true"));
        map.addConcept(at);

        Concept fly = new Concept("fly", sig_pos_zero_include, false, false);
        fly.setValues(0.0, 1.0, Arrays.asList("false", "true"));
        map.addConcept(fly);

        Concept board = new Concept("board", sig_pos, false, false);
        board.setValues(0.0, 1.0, Arrays.asList("false", "true"));
        map.addConcept(board);

        Concept debark = new Concept("debark", sig_one, false, false);
        debark.setValues(0.0, 1.0, Arrays.asList("false", "true"));
        map.addConcept(debark);

        // ------------------------------ connections ----
        int delay = 1;
        // in -> debark, at -> board, at -> fly, board -> fly, fly -> debark
        map.addConnection(new WeightedConnection("in -> debark", "", +0.5, delay));
        map.addConnection(new WeightedConnection("at -> board", "", +1.0, delay));
        // at pulls fly down by 1.0 while board pushes it up by 1.0, so with both at 1.0 fly sums
        // to 0.0, above its -0.1 threshold; with at 1.0 and board 0.0 the sum is -1.0.
        map.addConnection(new WeightedConnection("at -> fly", "", -1.0, delay));
        map.addConnection(new WeightedConnection("board -> fly", "", +1.0, delay));
        map.addConnection(new WeightedConnection("fly -> debark", "", +0.5, delay));

        // ------------------------------ place connections ----

        map.connect("in", "in -> debark", "debark");
        map.connect("at", "at -> board", "board");
        map.connect("at", "at -> fly", "fly");
        map.connect("board", "board -> fly", "fly");
        map.connect("fly", "fly -> debark", "debark");

        // Passed to the runner only after all five connections are added and connected.
        runner.setMap(map);
    }
}
