/*
 * Builds a cognitive map with two branches that both end in drive. One branch combines
 * road_condition and total_load into need_chain, which together with has_chain sets attach_chain,
 * detach_chain and noop_chain. The other combines risk_path and total_load into need_secure, which
 * together with is_secured sets secure, unsecure and noop_securing. The five input concepts use
 * the linear activator and are never the target of a connection, while every other concept uses a
 * SignumActivator. The constructor adds concepts, creates named weighted connections, wires them
 * by name, and finally hands the map to the runner.
 */
package renbefen.fcms;

import fcm.CognitiveMap;
import fcm.Concept;
import fcm.act.LinearActivator;
import fcm.act.SignumActivator;
import fcm.conn.WeightedConnection;

import java.util.Arrays;
import java.util.List;

/**
 * Has no fields of its own; all work is done in the constructor on the map and runner members
 * inherited from FcmInstance.
 */
public class drivelog_extended extends FcmInstance {

    public drivelog_extended(List<String> args) {
        super(args);

        // Assigned before any concept is added, so every later addConcept, addConnection and
        // connect call acts on this instance.
        map = new CognitiveMap("drive_unload");

        // ------------------------------ concept activators ----
        LinearActivator lin = new LinearActivator(0.0, 1.0, 0.0, 1.0);
        LinearActivator lin_tr = new LinearActivator(0.0, false, 1.0, -1.0, 1.0);

        // One instance serves attach_chain, drive and secure, and it is fully set up before any of
        // them is built, so a change to its threshold or mode changes all three.
        SignumActivator sig_pos_binary = new SignumActivator(0.0);
        sig_pos_binary.setMode(SignumActivator.Mode.BINARY);

        SignumActivator sig = new SignumActivator(1.0);
        sig.setIncludePreviousOutput(false);
        sig.setZeroValue(-1.0);

        SignumActivator sig_more_than_one = new SignumActivator(1.1);
        sig_more_than_one.setMode(SignumActivator.Mode.BINARY);

        // Serves noop_chain and noop_securing, whose only inputs have weight -0.5, so their sum is
        // 0.0 when neither input is active and -0.5 or -1.0 otherwise; the -0.1 threshold lies
        // between 0.0 and -0.5.
        SignumActivator sig_pos_zero_include = new SignumActivator(-0.1);
        sig_pos_zero_include.setMode(SignumActivator.Mode.BINARY);
        sig_pos_zero_include.setIncludePreviousOutput(false);

        SignumActivator sig_one = new SignumActivator(0.9);
        sig_one.setZeroValue(-1.0);

        // Has the same 0.9 threshold as sig_one, but uses binary mode instead of a zero value of
        // -1.0; detach_chain and unsecure use it.
        SignumActivator sig_one_binary = new SignumActivator(0.9);
        sig_one_binary.setMode(SignumActivator.Mode.BINARY);

        // ------------------------------ concepts -------------
        Concept road_condition   = new Concept("road_condition", lin, true, true);
        // Every concept in this map gets the same range of 0.0 to 1.0 and the labels false and
        // true.
        road_condition.setValues(0.0, 1.0, Arrays.asList("false", "true"));
        map.addConcept(road_condition);

        Concept total_load   = new Concept("total_load", lin, true, true);
        total_load.setValues(0.0, 1.0, Arrays.asList("false", "true"));
        map.addConcept(total_load);

        Concept has_chain = new Concept("has_chain", lin, true, true);
        has_chain.setValues(0.0, 1.0, Arrays.asList("false", "true"));
        map.addConcept(has_chain);

        Concept attach_chain = new Concept("attach_chain", sig_pos_binary, false, false);
        attach_chain.setValues(0.0, 1.0, Arrays.asList("false", "true"));
        map.addConcept(attach_chain);

        // need_chain and need_secure share sig_one; their inputs each carry weight 0.5, so two
        // inputs at 1.0 contribute 1.0 in total and pass the 0.9 step, while either alone does not.
        Concept need_chain = new Concept("need_chain", sig_one, false, false);
        need_chain.setValues(0.0, 1.0, Arrays.asList("false", "true"));
        map.addConcept(need_chain);

        // drive is the target of six connections, each with weight +1.0: from attach_chain,
        // detach_chain, noop_chain, secure, unsecure and noop_securing.
        Concept drive = new Concept("drive", sig_pos_binary, false, false);
        drive.setValues(0.0, 1.0, Arrays.asList("false", "true"));
        map.addConcept(drive);

        Concept risk_path = new Concept("risk_path", lin, true, true);
        risk_path.setValues(0.0, 1.0, Arrays.asList("false", "true"));
        map.addConcept(risk_path);

        Concept need_secure = new Concept("need_secure", sig_one, false, false);
        need_secure.setValues(0.0, 1.0, Arrays.asList("false", "true"));
        map.addConcept(need_secure);

        Concept secure = new Concept("secure", sig_pos_binary, false, false);
        secure.setValues(0.0, 1.0, Arrays.asList("false", "true"));
        map.addConcept(secure);

        Concept detach_chain = new Concept("detach_chain", sig_one_binary, false, false);
        detach_chain.setValues(0.0, 1.0, Arrays.asList("false", "true"));
        map.addConcept(detach_chain);

        Concept unsecure = new Concept("unsecure", sig_one_binary, false, false);
        unsecure.setValues(0.0, 1.0, Arrays.asList("false", "true"));
        map.addConcept(unsecure);

        Concept is_secured = new Concept("is_secured", lin, true, true);
        is_secured.setValues(0.0, 1.0, Arrays.asList("false", "true"));
        map.addConcept(is_secured);

        Concept noop_securing = new Concept("noop_securing", sig_pos_zero_include, false, false);
        noop_securing.setValues(0.0, 1.0, Arrays.asList("false", "true"));
        map.addConcept(noop_securing);

        Concept noop_chain = new Concept("noop_chain", sig_pos_zero_include, false, false);
        noop_chain.setValues(0.0, 1.0, Arrays.asList("false", "true"));
        map.addConcept(noop_chain);

        // ------------------------------ connections ----
        int delay = 1;
        map.addConnection(new WeightedConnection("road_condition -> need_chain", "", +0.5, delay));
        map.addConnection(new WeightedConnection("total_load -> need_chain", "", +0.5, delay));

        map.addConnection(new WeightedConnection("attach_chain -> drive", "", +1.0, delay));
        map.addConnection(new WeightedConnection("detach_chain -> drive", "", +1.0, delay));
        // attach_chain sums -0.5 times has_chain plus 0.5 times need_chain, so need_chain 1.0 with
        // has_chain 0.0 gives 0.5, both at 1.0 give 0.0, and has_chain alone gives -0.5.
        map.addConnection(new WeightedConnection("has_chain -> attach_chain", "", -0.5, delay));
        map.addConnection(new WeightedConnection("need_chain -> attach_chain", "", +0.5, delay));

        // detach_chain uses the same weights with the signs swapped: has_chain 1.0 with need_chain
        // 0.0 gives 0.5, both at 1.0 give 0.0, and need_chain alone gives -0.5.
        map.addConnection(new WeightedConnection("has_chain -> detach_chain", "", +0.5, delay));
        map.addConnection(new WeightedConnection("need_chain -> detach_chain", "", -0.5, delay));

        map.addConnection(new WeightedConnection("attach_chain -> noop_chain", "", -0.5, delay));
        map.addConnection(new WeightedConnection("detach_chain -> noop_chain", "", -0.5, delay));
        // Here delay + 3 is 4, against the delay of 1 on the attach_chain and detach_chain
        // connections into drive.
        map.addConnection(new WeightedConnection("noop_chain -> drive", "", +1.0, delay + 3)); // after attach chain, detach chain some time is needed to fulfill drive command


        // connect names the source concept, the connection and the target as strings, which must
        // match the names given to addConcept and addConnection exactly, so a rename has to be
        // made in both places.
        map.connect("road_condition", "road_condition -> need_chain", "need_chain");
        map.connect("total_load", "total_load -> need_chain", "need_chain");

        map.connect("attach_chain", "attach_chain -> drive", "drive");
        map.connect("detach_chain", "detach_chain -> drive", "drive");

        map.connect("has_chain", "has_chain -> attach_chain", "attach_chain");
        map.connect("need_chain", "need_chain -> attach_chain", "attach_chain");

        map.connect("has_chain", "has_chain -> detach_chain", "detach_chain");
        map.connect("need_chain", "need_chain -> detach_chain", "detach_chain");

        map.connect("attach_chain", "attach_chain -> noop_chain", "noop_chain");
        map.connect("detach_chain", "detach_chain -> noop_chain", "noop_chain");
        map.connect("noop_chain", "noop_chain -> drive", "drive");


        // The securing branch repeats the weights of the chain branch, with risk_path in place of
        // road_condition, need_secure in place of need_chain and is_secured in place of has_chain;
        // total_load feeds both branches.
        map.addConnection(new WeightedConnection("risk_path -> need_secure", "", +0.5, delay));
        map.addConnection(new WeightedConnection("total_load -> need_secure", "", +0.5, delay));

        map.addConnection(new WeightedConnection("secure -> drive", "", +1.0, delay));
        map.addConnection(new WeightedConnection("unsecure -> drive", "", +1.0, delay));
        // secure sums -0.5 times is_secured plus 0.5 times need_secure, so need_secure 1.0 with
        // is_secured 0.0 gives 0.5 and both at 1.0 give 0.0; unsecure below takes the opposite
        // signs.
        map.addConnection(new WeightedConnection("is_secured -> secure", "", -0.5, delay));
        map.addConnection(new WeightedConnection("need_secure -> secure", "", +0.5, delay));

        map.addConnection(new WeightedConnection("is_secured -> unsecure", "", +0.5, delay));
        map.addConnection(new WeightedConnection("need_secure -> unsecure", "", -0.5, delay));

        // noop_securing hears only from secure and unsecure, both with negative weights, so its
        // sum stays at 0.0 only while both of them output 0.0.
        map.addConnection(new WeightedConnection("secure -> noop_securing", "", -0.5, delay));
        map.addConnection(new WeightedConnection("unsecure -> noop_securing", "", -0.5, delay));
        map.addConnection(new WeightedConnection("noop_securing -> drive", "", +1.0, delay + 3));


        map.connect("risk_path", "risk_path -> need_secure", "need_secure");
        map.connect("total_load", "total_load -> need_secure", "need_secure");

        map.connect("secure", "secure -> drive", "drive");
        map.connect("unsecure", "unsecure -> drive", "drive");

        map.connect("is_secured", "is_secured -> secure", "secure");
        map.connect("need_secure", "need_secure -> secure", "secure");

        map.connect("is_secured", "is_secured -> unsecure", "unsecure");
        map.connect("need_secure", "need_secure -> unsecure", "unsecure");

        map.connect("secure", "secure -> noop_securing", "noop_securing");
        map.connect("unsecure", "unsecure -> noop_securing", "noop_securing");
        map.connect("noop_securing", "noop_securing -> drive", "drive");


        // Called last, so the runner gets the map only after every concept and connection is in
        // place.
        runner.setMap(map);
    }
}
