/*
 * Builds a cognitive map with two branches that end in drive, where the chain decision starts from
 * need_chains, whose activator is a FuzzyActivator given an FCL file path rather than a step.
 * need_chains takes road_condition, snow and load at weight 1.0 each, and together with has_chain
 * it sets attach_chain, detach_chain and noop_chain. risk_path and load feed need_secure, which
 * together with is_secured sets secure, unsecure and noop_securing. The six input concepts are
 * linear and never the target of a connection. The constructor adds concepts, creates and connects
 * named weighted connections, and then gives the map to the runner.
 */
package renbefen.fcms;

import fcm.CognitiveMap;
import fcm.Concept;
import fcm.act.FuzzyActivator;
import fcm.act.LinearActivator;
import fcm.act.SignumActivator;
import fcm.conn.WeightedConnection;

import java.util.Arrays;
import java.util.List;

/**
 * All setup happens in the constructor, which fills the map and runner members inherited from
 * FcmInstance.
 */
public class drivelog_extended_fuzzy extends FcmInstance {

    public drivelog_extended_fuzzy(List<String> args) {
        super(args);

        map = new CognitiveMap("drive_unload");

        // ------------------------------ concept activators ----
        LinearActivator lin = new LinearActivator(0.0, 1.0, 0.0, 1.0);
        LinearActivator lin_tr = new LinearActivator(0.0, false, 1.0, -1.0, 1.0);

        // attach_chain, drive and secure all share this one instance, which is configured before
        // any of them is built.
        SignumActivator sig_pos_binary = new SignumActivator(0.0);
        sig_pos_binary.setMode(SignumActivator.Mode.BINARY);

        SignumActivator sig = new SignumActivator(1.0);
        sig.setIncludePreviousOutput(false);
        sig.setZeroValue(-1.0);

        SignumActivator sig_more_than_one = new SignumActivator(1.1);
        sig_more_than_one.setMode(SignumActivator.Mode.BINARY);

        // Used by noop_chain and noop_securing, which receive only -0.5 weights; a sum of 0.0 sits
        // above the -0.1 threshold, while -0.5 and -1.0 sit below it.
        SignumActivator sig_pos_zero_include = new SignumActivator(-0.1);
        sig_pos_zero_include.setMode(SignumActivator.Mode.BINARY);
        sig_pos_zero_include.setIncludePreviousOutput(false);

        // need_secure is the only concept in this map that uses this activator, and it is fed by
        // two 0.5 weights.
        SignumActivator sig_one = new SignumActivator(0.9);
        sig_one.setZeroValue(-1.0);

        // detach_chain and unsecure use this binary step at 0.9.
        SignumActivator sig_one_binary = new SignumActivator(0.9);
        sig_one_binary.setMode(SignumActivator.Mode.BINARY);

         // The first argument is a resource path to a file in Fuzzy Control Language, and
         // need_chains is the only concept built with this activator.
         FuzzyActivator fuzzy = new FuzzyActivator("renbefen/fcms/driverlog.fcl", "attach_chain", 5.0, -1.0, 1.0, "");
        // ------------------------------ concepts -------------
        Concept road_condition   = new Concept("road_condition", lin, true, true);
        road_condition.setValues(0.0, 1.0, Arrays.asList("false", "true"));
        map.addConcept(road_condition);

        // snow is an input concept whose only connection goes to need_chains.
        Concept snow   = new Concept("snow", lin, true, true);
        snow.setValues(0.0, 1.0, Arrays.asList("false", "true"));
        map.addConcept(snow);

        Concept load   = new Concept("load", lin, true, true);
        load.setValues(0.0, 1.0, Arrays.asList("false", "true"));
        map.addConcept(load);

        Concept has_chain = new Concept("has_chain", lin, true, true);
        has_chain.setValues(0.0, 1.0, Arrays.asList("false", "true"));
        map.addConcept(has_chain);

        Concept attach_chain = new Concept("attach_chain", sig_pos_binary, false, false);
        attach_chain.setValues(0.0, 1.0, Arrays.asList("false", "true"));
        map.addConcept(attach_chain);

        // need_chains is the one derived concept not driven by a SignumActivator, and its three
        // inputs arrive at weight 1.0 each rather than 0.5.
        Concept need_chains = new Concept("need_chains", fuzzy, false, false);
        need_chains.setValues(0.0, 1.0, Arrays.asList("false", "true"));
        map.addConcept(need_chains);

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
        map.addConnection(new WeightedConnection("road_condition -> need_chains", "", +1.0, delay));
        map.addConnection(new WeightedConnection("load -> need_chains", "", +1.0, delay));
        // This connection name has two spaces after the arrow, and the matching connect call
        // repeats it exactly; the two strings must stay identical for the wiring to refer to this
        // connection.
        map.addConnection(new WeightedConnection("snow ->  need_chains", "", +1.0, delay));

        map.addConnection(new WeightedConnection("attach_chain -> drive", "", +1.0, delay));
        map.addConnection(new WeightedConnection("detach_chain -> drive", "", +1.0, delay));
        // With need_chains at 1.0 and has_chain at 0.0, attach_chain sums 0.5; with both at 1.0
        // the terms cancel to 0.0; has_chain alone gives -0.5.
        map.addConnection(new WeightedConnection("has_chain -> attach_chain", "", -0.5, delay));
        map.addConnection(new WeightedConnection("need_chains -> attach_chain", "", +0.5, delay));

        // detach_chain swaps those signs, so has_chain 1.0 with need_chains 0.0 gives 0.5 into a
        // binary step at 0.9.
        map.addConnection(new WeightedConnection("has_chain -> detach_chain", "", +0.5, delay));
        map.addConnection(new WeightedConnection("need_chains -> detach_chain", "", -0.5, delay));

        // Both inputs of noop_chain are negative, so it sums 0.0 only while attach_chain and
        // detach_chain both output 0.0.
        map.addConnection(new WeightedConnection("attach_chain -> noop_chain", "", -0.5, delay));
        map.addConnection(new WeightedConnection("detach_chain -> noop_chain", "", -0.5, delay));
        // Here delay + 3 evaluates to 4, against 1 for attach_chain and detach_chain into drive.
        map.addConnection(new WeightedConnection("noop_chain -> drive", "", +1.0, delay + 3)); // after attach chain, detach chain some time is needed to fulfill drive command


        // Each connect call names a source concept, a connection and a target by string, so these
        // must match the names in addConcept and addConnection character for character.
        map.connect("road_condition", "road_condition -> need_chains", "need_chains");
        map.connect("load", "load -> need_chains", "need_chains");
        map.connect("snow", "snow ->  need_chains", "need_chains");

        map.connect("attach_chain", "attach_chain -> drive", "drive");
        map.connect("detach_chain", "detach_chain -> drive", "drive");

        map.connect("has_chain", "has_chain -> attach_chain", "attach_chain");
        map.connect("need_chains", "need_chains -> attach_chain", "attach_chain");

        map.connect("has_chain", "has_chain -> detach_chain", "detach_chain");
        map.connect("need_chains", "need_chains -> detach_chain", "detach_chain");

        map.connect("attach_chain", "attach_chain -> noop_chain", "noop_chain");
        map.connect("detach_chain", "detach_chain -> noop_chain", "noop_chain");
        map.connect("noop_chain", "noop_chain -> drive", "drive");


        // The securing branch keeps the 0.5 weights of drivelog_extended, so two inputs at 1.0 give
        // 1.0 and pass the 0.9 step of need_secure, while either alone does not.
        map.addConnection(new WeightedConnection("risk_path -> need_secure", "", +0.5, delay));
        // load feeds need_secure as well as need_chains, so one input value reaches both branches.
        map.addConnection(new WeightedConnection("load -> need_secure", "", +0.5, delay));

        map.addConnection(new WeightedConnection("secure -> drive", "", +1.0, delay));
        map.addConnection(new WeightedConnection("unsecure -> drive", "", +1.0, delay));
        // secure sums -0.5 times is_secured plus 0.5 times need_secure, giving 0.5 when only
        // need_secure is 1.0 and 0.0 when both are.
        map.addConnection(new WeightedConnection("is_secured -> secure", "", -0.5, delay));
        map.addConnection(new WeightedConnection("need_secure -> secure", "", +0.5, delay));

        // unsecure takes the opposite signs, so is_secured 1.0 with need_secure 0.0 gives 0.5.
        map.addConnection(new WeightedConnection("is_secured -> unsecure", "", +0.5, delay));
        map.addConnection(new WeightedConnection("need_secure -> unsecure", "", -0.5, delay));

        // noop_securing counts only negative weights, so it sums 0.0 while secure and unsecure
        // both output 0.0.
        map.addConnection(new WeightedConnection("secure -> noop_securing", "", -0.5, delay));
        map.addConnection(new WeightedConnection("unsecure -> noop_securing", "", -0.5, delay));
        map.addConnection(new WeightedConnection("noop_securing -> drive", "", +1.0, delay + 3));


        map.connect("risk_path", "risk_path -> need_secure", "need_secure");
        map.connect("load", "load -> need_secure", "need_secure");

        map.connect("secure", "secure -> drive", "drive");
        map.connect("unsecure", "unsecure -> drive", "drive");

        map.connect("is_secured", "is_secured -> secure", "secure");
        map.connect("need_secure", "need_secure -> secure", "secure");

        map.connect("is_secured", "is_secured -> unsecure", "unsecure");
        map.connect("need_secure", "need_secure -> unsecure", "unsecure");

        map.connect("secure", "secure -> noop_securing", "noop_securing");
        map.connect("unsecure", "unsecure -> noop_securing", "noop_securing");
        map.connect("noop_securing", "noop_securing -> drive", "drive");


        // Called only after all concepts and connections are added and connected, so the runner
        // receives the finished map.
        runner.setMap(map);
    }
}
