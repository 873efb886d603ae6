/*
 * Builds a fuzzy cognitive map of eight concepts for a load, drive and unload sequence and hands
 * it to the runner inherited from FcmInstance. First each concept is created with an activator,
 * given its value range and labels, and registered. Next each connection is created with a weight
 * and the shared delay. Finally each connect call joins a source concept, a connection name and a
 * target concept. at_from, at_obj_to and at_obj_from are the only concepts built with lin and both
 * flags true.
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

public class load_drive_unload extends FcmInstance {
	public load_drive_unload(List<String> params) {
		super(params);
		
		map = new CognitiveMap("drive_unload");
		
		// The three Signum activators below differ only in their constructor argument (0.0, -0.1
		// and 0.9), and each is switched to BINARY mode. sig_pos is used by at_to and drive, and
		// sig_one by load and unload.
		LinearActivator lin        = new LinearActivator(0.0, 1.0, 0.0, 1.0);
		ConceptActivator sig_pos   = new SignumActivator(0.0);
		((SignumActivator) sig_pos).setMode(SignumActivator.Mode.BINARY);
		ConceptActivator sig_pos_zero_include = new SignumActivator(-0.1);
		((SignumActivator) sig_pos_zero_include).setMode(SignumActivator.Mode.BINARY);
		ConceptActivator sig_one   = new SignumActivator(0.9);
		((SignumActivator) sig_one).setMode(SignumActivator.Mode.BINARY);
		
		
		Concept in = new Concept("in", lin, false, false);
		in.setValues(0, 1, Arrays.asList(new String[]{"false", "true"}));
		map.addConcept(in);  
		
		Concept at_from = new Concept("at_from", lin, true, true);
		at_from.setValues(0, 1, Arrays.asList(new String[]{"false", "true"}));
		map.addConcept(at_from);  
		
		Concept at_to = new Concept("at_to", sig_pos, false, false);
		at_to.setValues(0, 1, Arrays.asList(new String[]{"false", "true"}));
		map.addConcept(at_to);  
		
		Concept at_obj_to = new Concept("at_obj_to", lin, true, true);
		at_obj_to.setValues(0, 1, Arrays.asList(new String[]{"false", "true"}));
		map.addConcept(at_obj_to); 
		
		Concept at_obj_from = new Concept("at_obj_from", lin, true, true);
		// This sets the value range and labels of at_obj_from before it is added.
		at_obj_from.setValues(0, 1, Arrays.asList(new String[]{"false", "true"}));
		map.addConcept(at_obj_from); 
		
		Concept drive = new Concept("drive", sig_pos, false, false);
		drive.setValues(0, 1, Arrays.asList(new String[]{"false", "true"}));
		map.addConcept(drive);

		Concept unload = new Concept("unload", sig_one, false, false);
		unload.setValues(0, 1, Arrays.asList(new String[]{"false", "true"}));
		map.addConcept(unload);
		
		Concept load = new Concept("load", sig_one, false, false);
		load.setValues(0, 1, Arrays.asList(new String[]{"false", "true"}));
		map.addConcept(load);
		
		// This one delay value is used by every connection in the map.
		int delay = 1;
		 
		// The two 0.5 weights into unload, from at_to and in, total 1.0 when both sources are 1
		// and 0.5 when only one is. The same holds for the two weights into load. The 0.9 given to
		// sig_one lies between those two totals.
		map.addConnection(new WeightedConnection("at_to -> unload", "", 0.5, delay));
		map.addConnection(new WeightedConnection("in -> unload", "", 0.5, delay));
		map.addConnection(new WeightedConnection("at_obj_from -> load", "", 0.5, delay));
		map.addConnection(new WeightedConnection("at_from -> load", "", 0.5, delay));
		map.addConnection(new WeightedConnection("at_from -> drive", "", 0.5, delay));
		map.addConnection(new WeightedConnection("drive -> at_to", "", 0.5, delay));
		// load -> in is the only connection here with weight 1.0 rather than plus or minus 0.5.
		map.addConnection(new WeightedConnection("load -> in", "", 1.0, delay));
		// Three weights reach drive: at_from 0.5, at_obj_from -0.5 and load 0.5. With all three
		// sources at 1 they total 0.5, and with only at_from and at_obj_from at 1 they cancel to
		// 0.
		map.addConnection(new WeightedConnection("at_obj_from -> drive", "", -0.5, delay));
		map.addConnection(new WeightedConnection("load -> drive", "", 0.5, delay));
		
		
		// Each connect call names its connection by the same string given to WeightedConnection
		// above, so renaming one side alone leaves the two unmatched.
		map.connect("at_to", "at_to -> unload", "unload");
		map.connect("in", "in -> unload", "unload");
		map.connect("at_obj_from", "at_obj_from -> load", "load");
		map.connect("at_from", "at_from -> load", "load");
		map.connect("at_from", "at_from -> drive", "drive");
		map.connect("drive", "drive -> at_to", "at_to");
		map.connect("load", "load -> in", "in");
		map.connect("at_obj_from", "at_obj_from -> drive", "drive");
		map.connect("load", "load -> drive", "drive");
		
		// The map reaches runner only after every concept and connection has been added and
		// connected.
		runner.setMap(map);
	}
}
