package renbefen.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static description of a domain (world model definition + agent capabilities) for a given agent.
 */
public class Domain {

    /*
     * Structural decription of the world.
     */
    // Object types names
    public ArrayList<String> typesNames = new ArrayList<>();
    // Object types
    public HashMap<String, Integer> types = new HashMap<>();

    // Store parent types
    public HashMap<String, List<String>> parent_types = new HashMap<>();

    // Object concepts names
    public ArrayList<String> conceptsNames = new ArrayList<>();
    // Ontological concepts
    public HashMap<String, Integer> concepts = new HashMap<>();

    // Structure of the world model
    public ModelDef worldDef = new ModelDef();
    // Structure of the action state model
    public ModelDef stateDef = new ModelDef();

    /*
     * Action definitions.
     */
    // Indexed action names
    public ArrayList<String> actionsNames = new ArrayList<>();
    // Mapping from action names to their definitions.
    public HashMap<String, ActionDef> actions = new HashMap<>();

    /*
     * Functional Component Modules.
     */
    // Indexed FCM names
    public ArrayList<String> fcmsNames = new ArrayList<>();
    // Mapping from FCM names to their definitions.
    public HashMap<String, FcmDef> fcms = new HashMap<>();

    /**
     * List of criteria.
     */
    public Map<String, Integer> criteria = new HashMap<>();

    /**
     * Putting a value for an existing criterion replaces the previous one.
     */
    public void updateCriteria(String crit, Integer new_value) {
        this.criteria.put(crit, new_value);
    }

    /**
     * Add a single object type.
     */
    public void addObjectType(String type) {
        // Adding a type again is a no-op, so its index stays stable.
        if (types.get(type) != null) // Already exist
        {
            return;
        }
        // The index equals the position in typesNames, so both collections must be updated
        // together.
        types.put(type, typesNames.size());
        typesNames.add(type);

    }

    /**
     * Add all the possible oject type.
     */
    public void addObjectType(ArrayList<String> types, String parent) {
        for (String type : types) {
            if (!this.parent_types.containsKey(type)) {
                this.parent_types.put(type, new ArrayList<>());
            }
            addObjectType(type);
            // Duplicate parents are allowed; the ancestors copied are only those known at this
            // moment, so parents should be declared before their children.
            this.parent_types.get(type).add(parent);
            if (parent_types.containsKey(parent)) {
                for (String grand_parent : parent_types.get(parent)) {
                    this.parent_types.get(type).add(grand_parent);
                }
            }
        }
        // The parent is registered after its children, so children get lower indexes.
        addObjectType(parent);
    }

    /**
     * Return the type index or -1 if not found.
     */
    public int getType(String type) {
        Integer t;
        t = types.get(type);
        if (t == null) {
            return -1;
        }
        return t;
    }

    /**
     * Add an ontologic concept.
     */
    public void addObjectConcept(String concept) {
        if (concepts.get(concept) != null) // Already exist
        {
            // Concepts, unlike types, reject duplicates.
            throw new RuntimeException("Concept '" + concept + "' is already defined!");
        }
        concepts.put(concept, conceptsNames.size());
        conceptsNames.add(concept);
    }

    /**
     * Return the concept index or -1 if not found.
     */
    public int getConcept(String concept) {
        Integer t;
        t = concepts.get(concept);
        if (t == null) {
            return -1;
        }
        return t;
    }

    /**
     * Add an action definition.
     */
    public void addActionDef(ActionDef actiondef) {
        if (actions.get(actiondef.name) != null) {
            throw new RuntimeException("Action '" + actiondef.name + "' is already defined.");
        }
        // The check applies only when assertions are enabled.
        assert this == actiondef.domain;
        actions.put(actiondef.name, actiondef);
        actionsNames.add(actiondef.name);
    }

    /**
     * Add an FCM definition.
     */
    public void addFcmDef(FcmDef fcmdef) {
        if (fcms.get(fcmdef.name) != null) {
            throw new RuntimeException("Fcm '" + fcmdef.name + "' is already defined.");
        }
        assert this == fcmdef.domain;
        fcms.put(fcmdef.name, fcmdef);
        fcmsNames.add(fcmdef.name);
    }

    /**
     * Return true if the given string corresponds to a predicate.
     */
    public boolean isPredicate(String name) {
        // A name counts if it appears in either model; which model holds it is not reported.
        if ((!this.stateDef.predicatesIndexes.containsKey(name)) && (!this.worldDef.predicatesIndexes.containsKey(name))) {
            return false;
        }
        return true;
    }

    /**
     * Return true if the given string corresponds to a function.
     */
    public boolean isFunction(String name) {
        if ((!this.stateDef.functionsIndexes.containsKey(name)) && (!this.worldDef.functionsIndexes.containsKey(name))) {
            return false;
        }
        return true;
    }

    /**
     * Return true if the given string corresponds to a numeric function.
     */
    public boolean isNumeric(String name) {
        if ((!this.stateDef.numericsIndexes.containsKey(name)) && (!this.worldDef.numericsIndexes.containsKey(name))) {
            return false;
        }
        return true;
    }

}
