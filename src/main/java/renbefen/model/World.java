/*
 * World registers named objects by type and expands action and FCM definitions into every binding
 * of object ids over their parameter types. Each object gets a global id and is indexed in its own
 * type's list and in a copy-list for each listed parent type. Objects must be added before
 * instancierActions or instancierFcms runs, because those methods cache their first result in
 * fields and return it on later calls. getApplicableActions and getApplicableEvents rebuild all
 * bindings on each call and filter them against a given state. The offset helpers decode a
 * mixed-radix offset into per-type object indices or names.
 */
package renbefen.model;

import renbefen.planner.AbstractAction;
import renbefen.planner.AbstractFcm;
import renbefen.planner.AbstractGoal;
import renbefen.planner.AbstractState;
import renbefen.planner.AbstractWorld;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class World extends AbstractWorld {

    // Informations générales sur le domaine
    public Domain domain;
    /**
     * Maps an object name to its global id, which is also its position in objects.
     */
    private Map<String, Integer> objectIds;
    /**
     * Maps an object name to its type ids, own type first and then its parent types in the order
     * domain.parent_types lists them.
     */
    private Map<String, List<Integer>> objectTypes;
    /**
     * One list per type id, sized by domain.typesNames, so type ids must be below that count. A
     * parent type's list holds copies whose index and type are rewritten for that list, while name
     * and id stay shared.
     */
    private ArrayList<ObjectInfo> objectsByType[];
    /**
     * One entry per added object in id order; each entry carries its index and type for its own
     * type only.
     */
    private ArrayList<ObjectInfo> objects;

    /**
     * Model statique du monde.
     */
    public final Model staticmodel = new Model() {
        // Cloning the static model throws, so it must not be passed where states get cloned.
        @Override
        public AbstractState clone() {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    };

    /**
     * Stays null until the first instancierActions call, then holds every action applicable in the
     * world.
     */
    private Collection<AbstractAction> allactions = null;
    /**
     * Subset of allactions without definitions flagged definedInFcm; filled in the same pass as
     * allactions.
     */
    private Collection<AbstractAction> allactions_withoutfcmaction = null;
    private Collection<AbstractFcm> allfcms = null;
    /**
     * Stays false until instancierActions has walked the action definitions.
     */
    protected boolean haveActionsWithCost = false;
    
    /**
     * The static model is linked back to this world and given the domain's world definition. Each
     * type name gets an empty object list.
     */
    public World(Domain domain) {
        this.domain = domain;
        
        staticmodel.world = this;
        staticmodel.modeldef = domain.worldDef;
        
        objectIds = new HashMap<String, Integer>();
        objectTypes = new HashMap<String, List<Integer>>();
        // Java forbids creating generic arrays, so a raw ArrayList array is created here as an
        // unchecked assignment.
        objectsByType = new ArrayList[domain.typesNames.size()];
        for (int i = 0; i < objectsByType.length; i++) {
            objectsByType[i] = new ArrayList<>();
        }
        objects = new ArrayList<>();
    }

    /**
     * Sums the absolute gap between each domain target and the state's value, over the domain's
     * criteria keys only. Example: targets a=5, b=2 with state a=3, b=4 gives 2 + 2 = 4; 0 means
     * every criterion matches.
     */
    public Integer computeActualCriteriaCost(AbstractState state) {
        Integer cost = 0;
        for (String criteria:domain.criteria.keySet()) {
            cost += Math.abs(domain.criteria.get(criteria) - state.getCriterionValue(criteria));
        }
        return cost;
    }
   
    public void addObject(String type, String name) {
        addObject2(type, name);
    }
    /**
     * Unknown type and duplicate name are both rejected before any map changes. Example: with 3
     * objects of which 1 has type T, a new T object gets id 3 and index 1.
     */
    public void addObject2(String typename, String name) {
        Integer type_id=domain.types.get(typename);
        if (type_id == null) {
            throw new RuntimeException("Type '" + typename + "' does not exist!");
        }
        if (objectIds.containsKey(name)) {
            throw new RuntimeException("Object '" + name + "' already exists.");
        }
        
        int index = objectsByType[type_id].size();
        int id = objects.size();
        ObjectInfo oi = new ObjectInfo(name, type_id, id, index);
        objectIds.put(name, id);
        objectTypes.put(name, new ArrayList<Integer>());
        objectTypes.get(name).add(type_id);
        objectsByType[type_id].add(oi);
        objects.add(oi);
        
        //add objects of all parent types
        if (domain.parent_types.containsKey(typename)) {
            for(String type_parent:domain.parent_types.get(typename)) {
                Integer type_id_parent=domain.types.get(type_parent);
                if (type_id_parent == null) {
                    throw new RuntimeException("Type '" + type_parent + "' does not exist!");
                }
                // A copy is needed so the parent-type entry can hold its own index and type
                // without altering the own-type entry in objects.
                ObjectInfo o2 = new ObjectInfo(oi);
                o2.index = objectsByType[type_id_parent].size();
                o2.type = type_id_parent;
                objectsByType[type_id_parent].add(o2);
                objectTypes.get(name).add(type_id_parent);
            }
        }
    }

    /**
     * The count includes objects registered under this type as a parent type.
     */
    public int getObjectCount(int type) {
        return objectsByType[type].size();
    }
    
    public int getObjectsCount() {
        return objects.size();
    }
        
    /**
     * Index is the position in that type's list, not the global id; -1 marks an unbound slot.
     */
    public String getObjectName(int type, int index) {
        if (index == -1) {
            return "undefined";
        }
        return objectsByType[type].get(index).name;
    }

    /**
     * Ids come out in the order objects joined that type's list, so the result's positions match
     * type indices.
     */
    public int[] getAllIdsByType(int type) {
        int[] ids = new int[objectsByType[type].size()];
        int i = 0;
        for (ObjectInfo o: objectsByType[type]) {
            ids[i++] = o.id;
        }
        return ids;
    }

    /**
     * Linear scan of the type list. Returns null for -1 and for an id that has no entry under this
     * type.
     */
    public Integer getObjectIndexById(int type, int id) {
        if (id == -1) {
            return null;
        }
        for(ObjectInfo o: objectsByType[type]) {
            if (o.id == id) {
                return o.index;
            }
        }
        return null;
    }
    
    /**
     * Returns "undefined" for -1 but null when the id has no entry under this type.
     */
    public String getObjectNameById(int type, int id) {
        if (id == -1) {
            return "undefined";
        }
        for(ObjectInfo o: objectsByType[type]) {
            if (o.id == id) {
                return o.name;
            }
        }
        return null;
    }
    
    /**
     * Returns the index in the object's own type list; its index in a parent type's list may
     * differ.
     */
    public int getObjectIndex(String name) {
        Integer id = objectIds.get(name);
        if (id == null) {
            throw new RuntimeException("Object '" + name + "' does not exist!");
        }
        return objects.get(id).index;
    }
    
    /**
     * An unknown name makes the unboxing of the null map value throw NullPointerException.
     */
    public int getObjectID(String name) {
        return objectIds.get(name);
    }
    
    /**
     * Returns the stored list itself, or null for an unknown name.
     */
    public List<Integer> getObjectTypeByName(String name) {
        return objectTypes.get(name);
    }
    
    public int getObjectType(String name) {
        Integer id = objectIds.get(name);
        if (id == null) {
            throw new RuntimeException("Object '" + name + "' does not exist!");
        }
        // Always the object's own type, never a parent type.
        return objects.get(id).type;
    }
    
    public int getObjectType(int object) {
        return objects.get(object).type;
    }
    
    /**
     * Entry in a type list: name and id identify the object, while type and index say which list
     * it sits in and where.
     */
    public class ObjectInfo {
        public String name;
        public int type;
        public int id;
        public int index;
        
        public ObjectInfo(String n, int t, int id, int index) {
            name = n;
            type = t;
            this.id = id;
            this.index = index;
        }
        
        public ObjectInfo(ObjectInfo o2) {
            name = o2.name;
            type = o2.type;
            id = o2.id;
            index = o2.index;
        }
        
        @Override
        public String toString() {
            return name;
        }
    }

    /** 
     * Generate all bindings of paramsType (without loosing its ordering)
     * 
     * @param paramsType   Input parameters types
     * @return the bindings identifiers
     */
    public List<Integer[]> GenerateAllBindingIds(int[] paramsType) {
        // Example: paramsType {T, U} with T ids [0, 2] and U ids [1] gives [0,1] then [2,1]. An
        // empty paramsType yields one empty array; any type with no objects yields none.
        List<Integer[]> res = new ArrayList<>();
        List<List<Integer>> l = new ArrayList<>();
        for (int type : paramsType) {
            l.add(this.objectsByType[type].stream().map(o -> o.id).collect(Collectors.toList()));
        }
        List<List<Integer>> result = new ArrayList<>();
        GeneratePermutations(l, result, 0, new ArrayList<>());
        for (List<Integer> li : result) {
            Integer[] a = new Integer[li.size()];
            for (int i = 0; i < li.size(); i++) {
                a[i] = li.get(i);
            }
            res.add(a);
        }
        return res;
    }

    /**
     * Depth-first Cartesian product of the lists, with the first list varying slowest. current is
     * one shared buffer: each level appends a choice, recurses, then removes it.
     */
    void GeneratePermutations(List<List<Integer>> Lists, List<List<Integer>> result, int depth, List<Integer> current) {
        if (depth == Lists.size()) {
            // Snapshot, because current keeps changing after this branch returns.
            result.add(new ArrayList<Integer>(current));
            return;
        }
        for (int i = 0; i < Lists.get(depth).size(); i++) {
            current.add(Lists.get(depth).get(i));
            GeneratePermutations(Lists, result, depth + 1, current);
            current.remove(current.size() - 1);
        }
    }

    /**
     * Generate all actions applicable in the world
     */
    @Override
    public Collection<AbstractAction> instancierActions(AbstractGoal goal, String fcmmode) {
        // Both caches are filled together, so after the first call each mode is served from its
        // cache whatever mode built it.
        if (fcmmode.equals("fcmonly") && allactions_withoutfcmaction != null) {
            return allactions_withoutfcmaction;
        } else if (allactions != null) {
            return allactions;
        }

        System.out.print("Instanciating actions:");
        allactions = new LinkedList<AbstractAction>();
        // Both lists start fresh here; the loop below fills them in one pass.
        allactions_withoutfcmaction = new LinkedList<AbstractAction>();
        //for each action
        for (ActionDef actiondef : this.domain.actions.values()) {
            // This flag is set as action definitions are walked, including skipped ones.
            haveActionsWithCost |= actiondef.cost != null;
            // Product of the object counts per argument; for example counts 2 and 3 give 6
            // bindings.
            int nbActionsOfThisType = 1;

            for (int currentVar = 0; currentVar < actiondef.arguments.size(); currentVar++) {
                nbActionsOfThisType *= getObjectCount(actiondef.arguments.getType(currentVar));
            }

            // A definition whose argument types have no objects is skipped, and later action
            // definitions are still instanced. The count is only tested for zero and
            // can overflow int for large worlds.
            if (nbActionsOfThisType == 0) {
                continue;
            }
            
            // One buffer reused for every binding; the clone below gives each action its own
            // array.
            int[] bindding = new int[actiondef.arguments.size()];
            List<List<Integer>> l = new ArrayList<>();
            for (int i = 0; i < actiondef.arguments.size(); i++) {
                int type = actiondef.arguments.getType(i);
                l.add(this.objectsByType[type].stream().map(o -> o.id).collect(Collectors.toList()));
            }

            List<List<Integer>> result = new ArrayList<>();
            GeneratePermutations(l, result, 0, new ArrayList<>());
            for (List<Integer> li : result) {
                for (int i = 0; i < bindding.length; i++) {
                    bindding[i] = li.get(i);
                }
                Action action = new Action(actiondef, this, bindding.clone());
                // Each action is compiled against this world, then kept only if applicable in it.
                action.compile(this);
                //Si l'action est applicable dans le monde
                if (action.isApplicableInWorld(this)) {
                    if (!actiondef.definedInFcm) {
                        allactions_withoutfcmaction.add(action);
                    }
                    allactions.add(action);
                }
            }
        }
        // The printed count and the returned list follow fcmmode, though both caches were filled.
        if (fcmmode.equals("fcmonly")) {
            System.out.println(" " + allactions_withoutfcmaction.size());
            return allactions_withoutfcmaction;
        }
        System.out.println(" " + allactions.size());

        return allactions;
    }

    @Override
    public Collection<AbstractFcm> instancierFcms(String fcmmode) {
        // "nofcm" returns a new empty list and leaves the allfcms cache as it is.
        if (fcmmode.equals("nofcm")) {
            return new ArrayList<AbstractFcm>();
        } else if (allfcms != null) {
            return allfcms;
        }

        System.out.print("Instanciating fcms:");
        // Cache filled on the first non-"nofcm" call and returned afterwards.
        allfcms = new LinkedList<AbstractFcm>();
        
        //For each fcmdef
        for (FcmDef fcmdef : this.domain.fcms.values()) {
            int nbFcmOfThisType = 1;

            for (int currentVar = 0; currentVar < fcmdef.arguments.size(); currentVar++) {
                nbFcmOfThisType *= getObjectCount(fcmdef.arguments.getType(currentVar));
            }

            // Definitions whose argument types have no objects yield no FCMs and are skipped.
            if (nbFcmOfThisType == 0) {
                continue;
            }
            
            int[] bindding = new int[fcmdef.arguments.size()];
            List<List<Integer>> l = new ArrayList<>();
            for (int i = 0; i < fcmdef.arguments.size(); i++) {
                int type = fcmdef.arguments.getType(i);
                l.add(this.objectsByType[type].stream().map(o -> o.id).collect(Collectors.toList()));
            }

            List<List<Integer>> result = new ArrayList<>();
            GeneratePermutations(l, result, 0, new ArrayList<>());
            for (List<Integer> li : result) {
                for (int i = 0; i < bindding.length; i++) {
                    bindding[i] = li.get(i);
                }
                Fcm fcm = new Fcm(fcmdef, this, bindding.clone());
                // Compiled against this world first, then kept only if applicable in it.
                fcm.compile(this);
                //Si l'FCM est applicable dans le monde
                if (fcm.isApplicableInWorld(this)) {
                    allfcms.add(fcm);
                }
            }
        }
        System.out.println(" " + allfcms.size());

        return allfcms;
    }

    /**
     * The local list shadows the allactions field, so the cache is neither read nor changed. Every
     * binding is rebuilt per call and must pass both the world test and the state test.
     */
    public Collection<AbstractAction> getApplicableActions(AbstractState currentState) {
        Collection<AbstractAction> allactions = new LinkedList<AbstractAction>();
        //for each action
        for (ActionDef actiondef : this.domain.actions.values()) {
            int nbActionsOfThisType = 1;

            for (int currentVar = 0; currentVar < actiondef.arguments.size(); currentVar++) {
                nbActionsOfThisType *= getObjectCount(actiondef.arguments.getType(currentVar));
            }

            // A definition whose argument types have no objects is skipped; later action
            // definitions are still considered.
            if (nbActionsOfThisType == 0) {
                continue;
            }
            
            int[] bindding = new int[actiondef.arguments.size()];
            List<List<Integer>> l = new ArrayList<>();
            for (int i = 0; i < actiondef.arguments.size(); i++) {
                int type = actiondef.arguments.getType(i);
                l.add(this.objectsByType[type].stream().map(o -> o.id).collect(Collectors.toList()));
            }

            List<List<Integer>> result = new ArrayList<>();
            GeneratePermutations(l, result, 0, new ArrayList<>());
            for (List<Integer> li : result) {
                for (int i = 0; i < bindding.length; i++) {
                    bindding[i] = li.get(i);
                }
                Action action = new Action(actiondef, this, bindding.clone());
                action.compile(this);
                //Si l'action est applicable dans le monde
                if (action.isApplicableInWorld(this)) {
                    if (action.isApplicable(this, currentState)) {
                        allactions.add(action);
                    }
                }
            }
        }

        return allactions;
    }

    public Collection<AbstractFcm> getApplicableEvents(AbstractState currentState) {
        // This builds a local list of only the FCMs applicable in currentState, leaving the
        // shared allfcms cache untouched.
        Collection<AbstractFcm> allfcms = new LinkedList<AbstractFcm>();
        //for each fcmdef
        for (FcmDef fcmdef : this.domain.fcms.values()) {
            // Product of object counts per argument, used only to skip definitions with no
            // bindings.
            int nbFcmOfThisType = 1;

            for (int currentVar = 0; currentVar < fcmdef.arguments.size(); currentVar++) {
                nbFcmOfThisType *= getObjectCount(fcmdef.arguments.getType(currentVar));
            }

            if (nbFcmOfThisType == 0) {
                continue;
            }
            
            int[] bindding = new int[fcmdef.arguments.size()];
            List<List<Integer>> l = new ArrayList<>();
            for (int i = 0; i < fcmdef.arguments.size(); i++) {
                int type = fcmdef.arguments.getType(i);
                l.add(this.objectsByType[type].stream().map(o -> o.id).collect(Collectors.toList()));
            }

            List<List<Integer>> result = new ArrayList<>();
            GeneratePermutations(l, result, 0, new ArrayList<>());
            for (List<Integer> li : result) {
                for (int i = 0; i < bindding.length; i++) {
                    bindding[i] = li.get(i);
                }
                Fcm fcm = new Fcm(fcmdef, this, bindding.clone());
                fcm.compile(this);
                //Si l'FCM est applicable dans le monde
                if (fcm.isApplicableInWorld(this)) {
                    // The state test runs only for FCMs already applicable in the world.
                    if (fcm.isApplicable(this, currentState)) {
                        allfcms.add(fcm);
                    }
                }
            }
        }

        return allfcms;
    }
  
   @Override
   public String toString() {
        // Objects are listed under every type whose list holds them, so one object can appear
        // under its own and parent types. The assert, checked only when assertions are enabled,
        // ties each typesNames position to its type id.
        String result = "Objects{\n";
            for (int i = 0; i < domain.typesNames.size(); i++) {
                assert domain.types.get(domain.typesNames.get(i)) == i;
                if (!this.objectsByType[i].isEmpty()) {
                    result += "  " + domain.typesNames.get(i);
                    for (int j = 0; j < this.objectsByType[i].size(); j++) {
                        result += j == 0 ? " " : ", ";
                        result += this.objectsByType[i].get(j).name;
                    }
                    result += ";\n";
                }
            }
        result += "}\nWorldState{\n";
        
        // The static model's own text is appended as the world state part.
        result += this.staticmodel.toString();
        result += "}\n";
        return result;
    }
    
    /**
     * Convert an offset to parameters
     * 
     * @param paramstypes   The parameters types
     * @param offset        The offset must by included into range: [0, getObjectCount(paramstypes[0]) * getObjectCount(paramstypes[1]) ... * getObjectCount(paramstypes[n-1])). 
     */
    public int[] convertOffsetToParams(int[] paramstypes, int offset) {
        // Mixed-radix decode with the last parameter least significant. Example: counts [2, 3] and
        // offset 4 give i=1: 4 % 3 = 1, offset 1; i=0: 1 % 2 = 1, so [1, 1], matching 1*3 + 1 = 4.
        // The results are type indices, not global ids; a type with no objects throws
        // ArithmeticException.
        int[] params = new int[paramstypes.length];
        for (int i = params.length - 1; i >= 0; i--) {
            int n = getObjectCount(paramstypes[i]);
            params[i] = offset % n;
            offset /= n;
        }
        return params;
    }

    /**
     * Convert an offset to parameters names
     * 
     * @param paramstypes   The parameters types
     * @param offset        The offset must by included into range: [0, getObjectCount(paramstypes[0]) * getObjectCount(paramstypes[1]) ... * getObjectCount(paramstypes[n-1])). 
     */
    public String[] convertOffsetToParamsNames(int[] paramstypes, int offset) {
        String[] params = new String[paramstypes.length];
        // Same decode as convertOffsetToParams, with each index turned into the object's name for
        // that type.
        for (int i = params.length - 1; i >= 0; i--) {
            int n = getObjectCount(paramstypes[i]);
            params[i] = getObjectName(paramstypes[i], offset % n);
            offset /= n;
        }
        return params;
    }

    public int[] convertNumericOffetToParams(boolean instate, int numindex, int offset) {
        // instate selects the state definition, otherwise the world definition.
        NumericDef def = (instate ? domain.stateDef : domain.worldDef).numerics.get(numindex);
        return convertOffsetToParams(def.paramsTypes, offset);
    }

    public String[] convertNumericOffetToParamsNames(boolean instate, int numindex, int offset) {
        NumericDef def = (instate ? domain.stateDef : domain.worldDef).numerics.get(numindex);
        return convertOffsetToParamsNames(def.paramsTypes, offset);
    }

    public int[] convertFunctionOffetToParams(boolean instate, int funcindex, int offset) {
        // The function's parameter types give the radix for each position.
        FunctionDef def = (instate ? domain.stateDef : domain.worldDef).functions.get(funcindex);
        return convertOffsetToParams(def.paramsTypes, offset);
    }
    
    public String[] convertFunctionOffetToParamsNames(boolean instate, int funcindex, int offset) {
        FunctionDef def = (instate ? domain.stateDef : domain.worldDef).functions.get(funcindex);
        return convertOffsetToParamsNames(def.paramsTypes, offset);
    }

    public int[] convertPredicateOffetToParams(boolean instate, int predindex, int offset) {
        // The predicate's parameter types give the radix for each position.
        Predicate def = (instate ? domain.stateDef : domain.worldDef).predicates.get(predindex);
        return convertOffsetToParams(def.paramsTypes, offset);
    }
    
    public String[] convertPredicateOffetToParamsNames(boolean instate, int predindex, int offset) {
        Predicate def = (instate ? domain.stateDef : domain.worldDef).predicates.get(predindex);
        return convertOffsetToParamsNames(def.paramsTypes, offset);
    }
      
    /**
     * Example: ["a", "b"] gives "(a,b)" and an empty array gives "()".
     */
    public String convertParamsAsOneString(String[] params) {
        String text = "(";
        for (int i = 0; i < params.length; i++) {
            text += (i == 0 ? "" : ",") + params[i];
        }
        text += ")";
        return text;
    }
}
