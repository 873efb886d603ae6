/*
 * Builds a five-concept map in which the only input concept, at, feeds board with weight 1.0 and
 * fly with weight -1.0. board feeds fly and in, and in and fly both feed debark. Every connection
 * uses the same lag, and the map, named "Zeno", goes to the inherited runner.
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

public class board_fly_debark extends FcmInstance{
    public board_fly_debark( List<String> params)
    {
        super(params);

        map = new CognitiveMap("Zeno");



        LinearActivator lin = new LinearActivator(0.0, 1.0, 0.0, 1.0);
        // The three BINARY SignumActivators differ only in the number passed in: 0.0, -0.1 and
        // 0.9. in and board share the first, fly uses the second and debark the third.
        ConceptActivator sig_pos = new SignumActivator(0.0);
        ((SignumActivator)sig_pos).setMode(SignumActivator.Mode.BINARY);

        ConceptActivator sig_pos_zero_include = new SignumActivator(-0.1);
        ((SignumActivator)sig_pos_zero_include).setMode(SignumActivator.Mode.BINARY);

        ConceptActivator sig_one = new SignumActivator(0.9);
        ((SignumActivator)sig_one).setMode(SignumActivator.Mode.BINARY);

        //// Creating concepts

        Concept c = new Concept("in", sig_pos, false, true);
        c.setValues(0, 1, Arrays.asList("false", "true"));
        map.addConcept(c);

        c = new Concept("at", lin, true, true);
        c.setValues(0, 1, Arrays.asList("false", "true"));
        map.addConcept(c);

        c = new Concept("fly", sig_pos_zero_include, false, false);
        c.setValues(0, 1, Arrays.asList("false", "true"));
        map.addConcept(c);

        c = new Concept("board", sig_pos, false, false);
        c.setValues(0, 1, Arrays.asList("false", "true"));
        map.addConcept(c);

        c = new Concept("debark", sig_one, false, false);
        c.setValues(0, 1, Arrays.asList("false", "true"));
        map.addConcept(c);

        // Changing lag here changes the last argument of all six connections at once.
        int lag = 1;
        ////CREATE CONNECTIONS (Name, Explication)
        map.addConnection(new WeightedConnection("in -> debark", "", 0.5, lag));
        map.addConnection(new WeightedConnection("at -> board", "", 1.0, lag));
        map.addConnection(new WeightedConnection("at -> fly", "", -1.0, lag));
        map.addConnection(new WeightedConnection("board -> fly", "", 1.0, lag));
        map.addConnection(new WeightedConnection("fly -> debark", "", 0.5, lag));
        map.addConnection(new WeightedConnection("board -> in", "", 1., lag));

        //Connect the concepts
        map.connect("in", "in -> debark", "debark");
        map.connect("at", "at -> board", "board");
        map.connect("at", "at -> fly", "fly");
        map.connect("board", "board -> fly", "fly");
        map.connect("fly", "fly -> debark", "debark");
        map.connect("board", "board -> in", "in");

        runner.setMap(map);
    }

}
