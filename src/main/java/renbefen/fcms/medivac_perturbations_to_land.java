/*
 * Builds a map of wind perturbations around a medivac landing and hands it to the inherited
 * runner. set_high_wind is the only concept built with lin and both flags true; the other four use
 * sig_pos in BINARY mode. Every connection has weight 1.0 and the shared delay. Together they form
 * a chain from set_high_wind through medivac_cannot_land and medivac_waits to set_low_wind, plus a
 * branch from medivac_cannot_land to medivac_goes_back.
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

public class medivac_perturbations_to_land extends FcmInstance {
	public medivac_perturbations_to_land(List<String> params) {
		super(params);
		
		map = new CognitiveMap("medivac_perturbations_to_land");
		
		LinearActivator lin        = new LinearActivator(0.0, 1.0, 0.0, 1.0);
		ConceptActivator sig_pos   = new SignumActivator(0.0);
		((SignumActivator) sig_pos).setMode(SignumActivator.Mode.BINARY);
		ConceptActivator sig_one   = new SignumActivator(0.9);
		ConceptActivator sig_pos_zero_include = new SignumActivator(-0.1);
		((SignumActivator) sig_pos_zero_include).setMode(SignumActivator.Mode.BINARY);
		ConceptActivator sig_six   = new SignumActivator(5.5);
		((SignumActivator) sig_six).setMode(SignumActivator.Mode.BINARY);
		
		/*
		 * Inputs
		 */
		Concept set_high_wind = new Concept("set_high_wind", lin, true, true);
		set_high_wind.setValues(0, 1, Arrays.asList(new String[]{"false", "true"}));
		map.addConcept(set_high_wind);  
		
		
		// medivac_cannot_land has one incoming connection, from set_high_wind, and two outgoing
		// ones.
		Concept medivac_cannot_land = new Concept("medivac_cannot_land", sig_pos, false, false);
		medivac_cannot_land.setValues(0, 1, Arrays.asList(new String[]{"false", "true"}));
		map.addConcept(medivac_cannot_land);  
		
		Concept medivac_waits = new Concept("medivac_waits", sig_pos, false, false);
		medivac_waits.setValues(0, 1, Arrays.asList(new String[]{"false", "true"}));
		map.addConcept(medivac_waits);  
		
		Concept medivac_goes_back = new Concept("medivac_goes_back", sig_pos, false, false);
		medivac_goes_back.setValues(0, 1, Arrays.asList(new String[]{"false", "true"}));
		map.addConcept(medivac_goes_back);  
		
		Concept set_low_wind = new Concept("set_low_wind", sig_pos, false, false);
		set_low_wind.setValues(0, 1, Arrays.asList(new String[]{"false", "true"}));
		map.addConcept(set_low_wind);  
		
		
		
		// With this delay on every hop, set_low_wind sits three connections after set_high_wind,
		// and medivac_goes_back sits two after it.
		int delay = 1;
		
		// Each connection is added and then joined to its concepts with map.connect.
		map.addConnection(new WeightedConnection("set_high_wind -> medivac_cannot_land", "", 1.0, delay));
		map.connect("set_high_wind", "set_high_wind -> medivac_cannot_land", "medivac_cannot_land");
		
		map.addConnection(new WeightedConnection("medivac_cannot_land -> medivac_waits", "", 1.0, delay));
		map.connect("medivac_cannot_land", "medivac_cannot_land -> medivac_waits", "medivac_waits");
		map.addConnection(new WeightedConnection("medivac_waits -> set_low_wind", "", 1.0, delay));
		map.connect("medivac_waits", "medivac_waits -> set_low_wind", "set_low_wind");
		
		// This branch shares its source and its weight of 1.0 with medivac_cannot_land ->
		// medivac_waits, so both targets take medivac_cannot_land through the same weight.
		map.addConnection(new WeightedConnection("medivac_cannot_land -> medivac_goes_back", "", 1.0, delay));
		map.connect("medivac_cannot_land", "medivac_cannot_land -> medivac_goes_back", "medivac_goes_back");
			
		// The map reaches runner only after all five connections have been connected.
		runner.setMap(map);
	}

}
