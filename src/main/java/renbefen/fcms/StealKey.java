/*
 * Builds a map where the inputs Stealth and DistractedGuard both feed DetectSteal through weight
 * -0.5. DetectSteal, together with the input AngryGuard, feeds HitPrisoner through weight 1.0, and
 * the map then goes to the inherited runner. The three input concepts share one LinearActivator,
 * DetectSteal uses sig_neg and HitPrisoner uses a ThresholdActivator.
 */
package renbefen.fcms;

import fcm.CognitiveMap;
import fcm.Concept;
import fcm.ConceptActivator;
import fcm.act.LinearActivator;
import fcm.act.SignumActivator;
import fcm.act.ThresholdActivator;
import fcm.conn.WeightedConnection;

import java.util.Arrays;
import java.util.List;

public class StealKey extends FcmInstance{
    public StealKey( List<String> params)
    {
        super(params);

        map = new CognitiveMap("StealKey");



        LinearActivator lin = new LinearActivator(0.0, 1.0, 0.0, 1.0);
        ConceptActivator sig = new SignumActivator(0.5);
        ((SignumActivator)sig).setMode(SignumActivator.Mode.BINARY);

        ConceptActivator sig_inv = new SignumActivator(0.5);
        ((SignumActivator)sig_inv).setInverse(true);
        ((SignumActivator)sig_inv).setMode(SignumActivator.Mode.BINARY);

        ConceptActivator sig_neg = new SignumActivator(-0.5);
        ((SignumActivator)sig_neg).setMode(SignumActivator.Mode.BINARY);


        ThresholdActivator thres = new ThresholdActivator(1.5, 0.0, 0.2);
        //// Creating concepts

        Concept stealth = new Concept("Stealth", lin, true, true); //Name, activator, isInput, isOutput
        stealth.setValues(0, 1, Arrays.asList("low", "high"));

         map.addConcept(stealth);


        Concept dg = new Concept("DistractedGuard", lin, true, true); //Name, activator, isInput, isOutput
        dg.setValues(0, 1, Arrays.asList("low", "high"));

        map.addConcept(dg);

        Concept ds = new Concept("DetectSteal", sig_neg, false, false); //Name, activator, isInput, isOutput
        // params needs at least two elements because params.get(1) is read here. A shorter list
        // throws IndexOutOfBoundsException, and a null list a NullPointerException.
        ds.setValues(0, 1, Arrays.asList("You steal the key of " + params.get(1), "GuardDetectsYou"));

        map.addConcept(ds);

        Concept hit = new Concept("HitPrisoner", thres, false, false); //Name, activator, isInput, isOutput
        // HitPrisoner is the only concept in these maps whose second setValues argument is 0.1
        // instead of 1.
        hit.setValues(0, 0.1, Arrays.asList("false", "YouGetHit"));

        map.addConcept(hit);


        Concept ag = new Concept("AngryGuard", lin, true, true); //Name, activator, isInput, isOutput
        ag.setValues(0, 1, Arrays.asList("low", "high"));

        map.addConcept(ag);

        ////CREATE CONNECTIONS (Name, Explication)

        WeightedConnection conn_1 = new WeightedConnection("dg -> ds", "", -0.5, 3);
        conn_1.setIntervalWeight(0.0, 1);

        map.addConnection(conn_1);

        // Connection names are separate from concept names; "st -> ds" is tied to Stealth only by
        // the connect call below.
        WeightedConnection conn_2 = new WeightedConnection("st -> ds", "", -0.5, 3);
        conn_2.setIntervalWeight(0.0, 1);

        map.addConnection(conn_2);

        WeightedConnection conn_4 = new WeightedConnection("ds -> hit", "", 1.0, 3);
        conn_4.setIntervalWeight(0.0, 1);

        map.addConnection(conn_4);

        WeightedConnection conn_5 = new WeightedConnection("ag -> hit", "", 1.0, 3);
        conn_5.setIntervalWeight(0.0, 1);

        map.addConnection(conn_5);

        //Connect the concepts
        map.connect("DistractedGuard", "dg -> ds", "DetectSteal");
        map.connect("Stealth", "st -> ds", "DetectSteal");
        map.connect("DetectSteal", "ds -> hit", "HitPrisoner");
        map.connect("AngryGuard", "ag -> hit", "HitPrisoner");

        runner.setMap(map);
    }
}
