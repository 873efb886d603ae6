package renbefen.fcms;

import fcm.CognitiveMap;
import fcm.Concept;
import fcm.ConceptActivator;
import fcm.act.FuzzyActivator;
import fcm.act.LinearActivator;
import fcm.act.SignumActivator;
import fcm.conn.WeightedConnection;

import java.util.Arrays;
import java.util.List;

/**
 * Map for a medivac arriving when there is no room to land: the incident coordinator either
 * negotiates a landing or asks the helicopter to wait, and fuzzy rules weigh each choice against
 * difficulty.
 */
public class medivac_arrives_but_not_enough_place extends FcmInstance {
	public medivac_arrives_but_not_enough_place(List<String> params) {
		super(params);
		
		map = new CognitiveMap("medivac_arrives_but_not_enough_place");
		
		LinearActivator lin        = new LinearActivator(0.0, 1.0, 0.0, 1.0);
		ConceptActivator sig_pos   = new SignumActivator(0.0);
		((SignumActivator) sig_pos).setMode(SignumActivator.Mode.BINARY);
		// Unlike the other step activators this one is left in its default mode; it and sig_six
		// are built but no concept here uses them.
		ConceptActivator sig_one   = new SignumActivator(0.9);
		ConceptActivator sig_pos_zero_include = new SignumActivator(-0.1);
		((SignumActivator) sig_pos_zero_include).setMode(SignumActivator.Mode.BINARY);
		ConceptActivator sig_six   = new SignumActivator(5.5);
		((SignumActivator) sig_six).setMode(SignumActivator.Mode.BINARY);
		
		/*
		 * Inputs
		 */
		Concept proactive = new Concept("proactive", lin, true, true);
		proactive.setValues(0, 1, Arrays.asList(new String[]{"false", "true"}));
		map.addConcept(proactive);  
		
		Concept difficulty = new Concept("difficulty", lin, true, true);
		// Ranges over 0..10, not 0..1, and feeds both fuzzy activators directly.
		difficulty.setValues(0, 10.0, Arrays.asList(new String[]{"low", "hard"}));
		map.addConcept(difficulty);  
		
		
		/*
		 * A concept dedicated to the possible medivac_lands action. This action 
		 * starts with a negotiation procedure that is the incident coordinator
		 * is asking the helicopter pilot if the helicopter can get there.
		 * Depending the difficulty, it will either succeed or fail.
		 */
		Concept medivac_lands = new Concept("medivac_lands", sig_pos_zero_include, false, false);
		medivac_lands.setValues(0, 1, Arrays.asList(new String[]{"false", "true"}));
		map.addConcept(medivac_lands);  
		
		/*
		 * A concept dedicated to asking the helicopter to wait. Depending
		 * on the difficulty, the medivac may accept and wait.
		 */
		Concept ask_helico_wait = new Concept("ask_helico_wait", sig_pos, false, false);
		ask_helico_wait.setValues(0, 1, Arrays.asList(new String[]{"false", "true"}));
		map.addConcept(ask_helico_wait);  
		
		// Fuzzy rules named negotiate come from the shared victeams.fcl file; the last argument
		// names medivac_lands, the concept this activator is tied to.
		FuzzyActivator fuzzy_accept_nego = new FuzzyActivator("renbefen/fcms/victeams.fcl", "negotiate", 5.0, 0.0, 1.0, "medivac_lands");
		Concept negotiate = new Concept("negotiate", fuzzy_accept_nego, false, false);
		negotiate.setValues(0, 1, Arrays.asList(new String[]{"false", "true"}));
		map.addConcept(negotiate);  
		
		
		/*
		 * A concept dedicated to the negotiation between the helicopter pilot
		 * and the incident coordinator about the landing attempt. Can either
		 * fail or succeed.
		 */
		Concept negotiate_fails = new Concept("negotiate_fails", sig_pos_zero_include, false, false);
		negotiate_fails.setValues(0, 1, Arrays.asList(new String[]{"false", "true"}));
		map.addConcept(negotiate_fails);  
		
		// Same rule file, but the accept block, tied to ask_helico_wait.
		FuzzyActivator fuzzy_accept_wait = new FuzzyActivator("renbefen/fcms/victeams.fcl", "accept", 5.0, 0.0, 1.0, "ask_helico_wait");
		Concept medivac_waits = new Concept("medivac_waits", fuzzy_accept_wait, false, false);
		medivac_waits.setValues(0, 1, Arrays.asList(new String[]{"false", "true"}));
		map.addConcept(medivac_waits);  
		
		Concept medivac_eventually_lands = new Concept("medivac_eventually_lands", sig_pos, false, false);
		medivac_eventually_lands.setValues(0, 1, Arrays.asList(new String[]{"false", "true"}));
		map.addConcept(medivac_eventually_lands);  
		
		int delay = 1;
		
		// The -1.0 and 1.0 weights make proactive pick one branch: it suppresses the landing
		// attempt and turns on the request to wait.
		map.addConnection(new WeightedConnection("proactive -> medivac_lands", "", -1.0, delay));
		map.addConnection(new WeightedConnection("proactive -> ask_helico_wait", "", 1.0, delay));
		
		// These connections are linked to their concepts by the map.connect calls below.
		map.addConnection(new WeightedConnection("medivac_lands -> negotiate", "", 1.0, delay));
		map.addConnection(new WeightedConnection("difficulty -> negotiate", "", 1.0, delay));
		
		map.addConnection(new WeightedConnection("ask_helico_wait -> medivac_waits", "", 1.0, delay));
		map.addConnection(new WeightedConnection("difficulty -> medivac_waits", "", 1.0, delay));
		
		map.addConnection(new WeightedConnection("medivac_waits -> medivac_eventually_lands", "", 1.0, delay));
		
		map.addConnection(new WeightedConnection("negotiate -> negotiate_fails", "", -1.0, delay));
		
		map.connect("proactive", "proactive -> medivac_lands", "medivac_lands");
		map.connect("proactive", "proactive -> ask_helico_wait", "ask_helico_wait");
		map.connect("medivac_lands", "medivac_lands -> negotiate", "negotiate");
		map.connect("difficulty", "difficulty -> negotiate", "negotiate");
		map.connect("ask_helico_wait", "ask_helico_wait -> medivac_waits", "medivac_waits");
		map.connect("difficulty", "difficulty -> medivac_waits", "medivac_waits");
		map.connect("medivac_waits", "medivac_waits -> medivac_eventually_lands", "medivac_eventually_lands");
		map.connect("negotiate", "negotiate -> negotiate_fails", "negotiate_fails");
		
			
		runner.setMap(map);
	}

}
