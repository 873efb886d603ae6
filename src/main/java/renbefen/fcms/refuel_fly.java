/*
 * Builds a map that weighs consumption, fuel and capacity to decide whether to fly or refuel, and
 * hands it to the inherited runner. conso, fuel and capacity are built with lin and both flags
 * true. enough_fuel, can_fly and can_refuel sit between those inputs and the refuel and fly
 * concepts. All connections are added first, each with the shared delay, and only then connected,
 * in an order that differs from the order of the additions.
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

public class refuel_fly extends FcmInstance {
	public refuel_fly(List<String> params) {
		super(params);
		
		map = new CognitiveMap("Zeno");
		
		
		LinearActivator lin        = new LinearActivator(0.0, 1.0, 0.0, 1.0);
		ConceptActivator sig_pos   = new SignumActivator(0.0);
		((SignumActivator) sig_pos).setMode(SignumActivator.Mode.BINARY);
		ConceptActivator sig_pos_zero_include = new SignumActivator(-0.1);
		((SignumActivator) sig_pos_zero_include).setMode(SignumActivator.Mode.BINARY);
		ConceptActivator sig_one   = new SignumActivator(0.9);
		((SignumActivator) sig_one).setMode(SignumActivator.Mode.BINARY);
		

		Concept conso = new Concept("conso", lin, true, true);
		map.addConcept(conso);
		
		Concept fuel = new Concept("fuel", lin, true, true);
		map.addConcept(fuel);
		
		// fly is the only concept using sig_one, whose argument of 0.9 differs from the 0.0 given
		// to sig_pos.
		Concept fly = new Concept("fly", sig_one, false, false);
		// Value labels are in the order false, true, as in the other maps.
		fly.setValues(0, 1, Arrays.asList(new String[]{"false", "true"}));
		map.addConcept(fly);
		
		Concept enough_fuel = new Concept("enough_fuel", sig_pos, false, false);
		map.addConcept(enough_fuel);
		
		Concept can_fly = new Concept("can_fly", sig_pos_zero_include, false, false);
		map.addConcept(can_fly);
		
		
		Concept capacity = new Concept("capacity", lin, true, true);
		capacity.setValues(0, 1, Arrays.asList(new String[]{"false", "true"}));
		map.addConcept(capacity);
		
		Concept can_refuel = new Concept("can_refuel", sig_pos, false, false);
		can_refuel.setValues(0, 1, Arrays.asList(new String[]{"false", "true"}));
		map.addConcept(can_refuel);
		
		Concept refuel = new Concept("refuel", sig_pos, false, false);
		refuel.setValues(0, 1, Arrays.asList(new String[]{"false", "true"}));
		map.addConcept(refuel);
		
		int delay = 1;
		
		// enough_fuel weighs fuel at 1.0 against conso at -1.0, so fuel 0.7 and conso 0.4 give a
		// total of 0.3.
		map.addConnection(new WeightedConnection("conso -> enough_fuel", "", -1.0, delay));
		map.addConnection(new WeightedConnection("fuel -> enough_fuel", "", 1.0, delay));
		
		// can_fly weighs capacity at 1.0 against conso at -1.0, in the same way as enough_fuel.
		map.addConnection(new WeightedConnection("conso -> can_fly", "", -1.0, delay));
		map.addConnection(new WeightedConnection("capacity -> can_fly", "", 1.0, delay));
		
		map.addConnection(new WeightedConnection("enough_fuel -> fly", "", 1.0, delay));
		
		// can_refuel weighs capacity at 1.0 against fuel at -1.0, so capacity 1 with fuel 1 gives
		// 0, and capacity 1 with fuel 0 gives 1.
		map.addConnection(new WeightedConnection("capacity -> can_refuel", "", 1.0, delay));
		map.addConnection(new WeightedConnection("fuel -> can_refuel", "", -1.0, delay));
		
		// fly receives 1.0 from enough_fuel but only 0.5 each from can_fly and refuel. can_fly and
		// refuel together total 1.0 and either alone gives 0.5; the 0.9 given to sig_one lies
		// between these.
		map.addConnection(new WeightedConnection("can_fly -> fly", "", 0.5, delay));
		
		// refuel takes can_refuel at 1.0 and enough_fuel at -1.0. can_refuel 1 with enough_fuel 0
		// gives 1, while both at 1 give 0.
		map.addConnection(new WeightedConnection("enough_fuel -> refuel", "", -1.0, delay));
		
		map.addConnection(new WeightedConnection("refuel -> fly", "", 0.5, delay));
		
		map.addConnection(new WeightedConnection("can_refuel -> refuel", "", 1.0, delay));
		
		// connect ties each connection to its endpoints by name, so these strings must match those
		// given to WeightedConnection above.
		map.connect("conso", "conso -> enough_fuel", "enough_fuel");
		map.connect("fuel", "fuel -> enough_fuel", "enough_fuel");
		
		map.connect("enough_fuel", "enough_fuel -> fly", "fly");
		
		map.connect("conso", "conso -> can_fly", "can_fly");
		map.connect("capacity", "capacity -> can_fly", "can_fly");

		map.connect("capacity", "capacity -> can_refuel", "can_refuel");
		map.connect("can_refuel", "can_refuel -> refuel", "refuel");
		
		map.connect("enough_fuel", "enough_fuel -> refuel", "refuel");
		
		map.connect("can_fly", "can_fly -> fly", "fly");
		
		
		map.connect("refuel", "refuel -> fly", "fly");
		
		map.connect("fuel", "fuel -> can_refuel", "can_refuel");
		
		// The map reaches runner only after all ten connections have been connected.
		runner.setMap(map);
	}

}
