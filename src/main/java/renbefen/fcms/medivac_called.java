/*
 * Builds a four-concept map in which a victim count and a medivac call feed whether a medivac is
 * arriving, then hands it to the inherited runner. total_victims and medivac_called are built with
 * lin and both flags true. add_victim and medivac_arriving use sig_pos in BINARY mode. Each
 * connection is added and then connected right away, in pairs.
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

public class medivac_called extends FcmInstance {
	public medivac_called(List<String> params) {
		super(params);
		
		map = new CognitiveMap("medivac_called");
		
		LinearActivator lin        = new LinearActivator(0.0, 1.0, 0.0, 1.0);
		ConceptActivator sig_pos   = new SignumActivator(0.0);
		((SignumActivator) sig_pos).setMode(SignumActivator.Mode.BINARY);
		
		
		/*
		 * Inputs
		 */
		Concept total_victims = new Concept("total_victims", lin, true, true);
		// The varargs form of Arrays.asList yields the same two-label list as the String-array
		// form used for the other concepts.
		total_victims.setValues(0, 1, Arrays.asList("false", "true"));
		map.addConcept(total_victims);  
	
		/*
		 * Victims
		 */
	
		// Adds one unit of victim
		Concept add_victim = new Concept("add_victim", sig_pos, false, false);
		add_victim.setValues(0, 1, Arrays.asList(new String[]{"false", "true"}));
		// add_victim is the only concept in this map marked with setHasNoPrecondition.
		add_victim.setHasNoPrecondition();
		map.addConcept(add_victim);  
		
		/*
		 * medivac
		 */

		Concept medivac_called_concept = new Concept("medivac_called", lin, true, true);
		medivac_called_concept.setValues(0, 1, Arrays.asList("false", "true"));
		map.addConcept(medivac_called_concept);
		
		Concept medivac_arriving = new Concept("medivac_arriving", sig_pos, false, false);
		medivac_arriving.setValues(0, 1, Arrays.asList(new String[]{"false", "true"}));
		map.addConcept(medivac_arriving);  
		

		int delay = 1;
		
		map.addConnection(new WeightedConnection("total_victims -> add_victim", "", 1.0, delay));
		map.connect("total_victims", "total_victims -> add_victim", "add_victim");
		// This connection uses delay 0 instead of the shared delay of 1. Its weight of -1.0
		// offsets the 1.0 from medivac_called, so with both sources at 1 the two inputs to
		// medivac_arriving total 0.
		map.addConnection(new WeightedConnection("add_victim -> medivac_arriving", "", -1.0, 0));
		map.connect("add_victim", "add_victim -> medivac_arriving", "medivac_arriving");
		map.addConnection(new WeightedConnection("medivac_called -> medivac_arriving", "", 1.0, delay));
		map.connect("medivac_called", "medivac_called -> medivac_arriving", "medivac_arriving");
		
		
		runner.setMap(map);
	}

}
