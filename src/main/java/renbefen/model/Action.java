/*
 * A ground action: an ActionDef bound to world object IDs. compile turns it into concrete
 * conditions and effects, while compileFromFcm keeps only the end effects for one concept. The
 * planner tests it with isApplicable and advances a State with apply. apply starts the action at
 * the latest time any condition is enabled or any touched value is released, ends it after the
 * evaluated duration, and records cost and criteria in the new state. The methods ending in 0 do
 * the same work straight from the definition's ConditionDef and EffectDef lists and the state's
 * time arrays, without compiled objects. Ordering follows the definition ID and then the parameter
 * IDs, and equality also requires the same unique_id.
 */
package renbefen.model;

import renbefen.fcms.FcmInstance;
import renbefen.planner.AbstractAction;
import renbefen.planner.AbstractState;
import renbefen.planner.AbstractWorld;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class Action extends AbstractAction {

    // action definition
    protected ActionDef actiondef;

    // parameters (list of object ID of the world)
    protected int[] params;

    /**
     * Tells apart actions with the same definition and parameters in equals and hashCode; it stays
     * 0 unless setUniqueId is called.
     */
    protected long unique_id=0;

    public String logofusedfcm = null;
    /**
     * Set by compileFromFcm to the matched concept as soon as one end effect matches, even if that
     * effect is then rejected.
     */
    public String associated_concept = null;

    // compiled attributes
    protected List<Condition> conditions;
    /**
     * Literals from compiled conditions that require them to be true in the state;
     * isApplicableLiterals tests only these.
     */
    protected List<Literal> trueInStateconditionLiterals;
    protected List<Effect> effects;
    /**
     * Literals made true by at-start or at-end effects, filled by compile.
     */
    protected List<Literal> posEffLiterals;
    protected List<Condition> condsAtStart;
    protected List<Condition> condsOverAll;
    protected List<Effect> effsAtStart;
    protected List<Effect> effsAtEnd;
    /**
     * Passed to every getEvaluated call on the definition; compile leaves it empty and
     * compileFromFcm fills it with the concepts of the kept effects.
     */
    protected Set<String> effConcepts;  //Associated concepts
    /**
     * Copied from the definition's controlled flag by every constructor.
     */
    public boolean controlledByDM;

    /* null until evaluated */
    private Integer duration = null;
    private Integer cost = null;

    /**
     * Maps each criterion name to its rounded value, set by the timed apply from the input state;
     * it is null before the first apply.
     */
    public Map<String,Integer> _evaluated_criteria = null;
    
    /**
     * Returns the FCM definition's name only when the definition is an FcmDef, otherwise null.
     */
    public String getFcmName(){
        if(this.isGeneratedByFcm()){
            return ((FcmDef)actiondef).name;
        }else {
            return null;
        }
    }
    
    /**
     * Takes object IDs directly; the length check against the signature runs only with assertions
     * enabled. fullname is built at once, so the world must resolve every ID here.
     */
    public Action(ActionDef actiondef, World world, int[] params) {
        this.actiondef = actiondef;
        assert (actiondef.arguments.size() == params.length);
        this.params = params;
        fullname = toString(world);

        controlledByDM = actiondef.controlled;
    }

    public Action(ActionDef actiondef, World world, String[] params) {
        this.actiondef = actiondef;
        initParams(world, params);
        fullname = toString(world);
        controlledByDM = actiondef.controlled;
    }

    /**
     * Looks the definition up by name in the world's domain; an unknown name leaves actiondef
     * null, and initParams then throws NullPointerException.
     */
    public Action(String taskname, World world, String[] params) {
        actiondef = world.domain.actions.get(taskname);
        initParams(world, params);
        fullname = toString(world);
        controlledByDM = actiondef.controlled;

    }

    /**
     * Maps each object name to its world ID by position; the count and type checks run only with
     * assertions enabled.
     */
    private void initParams(World world, String[] params) {
        this.params = new int[actiondef.arguments.size()];
        assert (params.length == this.params.length);
        for (int i = 0; i < params.length; i++) {
            assert (actiondef.arguments.getType(i) == world.getObjectType(params[i]));
            this.params[i] = world.getObjectID(params[i]);
        }
    }

    /**
     * Feeds hashCode, so it must be set before the action is stored in hashed collections.
     */
    public void setUniqueId(long id){
        this.unique_id = id;
    }

    public boolean isControlledByDM(){
        return controlledByDM;
    }

    @Override
    public String getFullName() {
        return fullname;
    }

    @Override
    public boolean isGeneratedByFcm() {
        return (actiondef instanceof FcmDef);
    }

    @Override
    public String toString() {
        String res = getShortName();
        if (cost != null) {
            res += " [c:" + cost + "]";
        }
        if (duration != null) {
            res += " [d:" + duration + "]";
        }
        return res;
    }

    @Override
    public String getShortName() {
        String[] fullname_split = fullname.split("\\(");
        return isGeneratedByFcm() ? buildEffectIdentifier() + "(" + fullname_split[1] : fullname;
    }

    private String buildEffectIdentifier() {
        // With no effects the identifier is empty, so the short name begins with '('.
        if (effects.isEmpty()){
            return "";
        } else {
            StringBuilder ss = new StringBuilder();
            Set<String> effect_concepts = effects.stream().map(e -> e.effectdef.getStringAssociatedConcept()).collect(Collectors.toSet());
            for (String s : effect_concepts) {
                ss.append(s);
                ss.append("_");
            }
            // Drops the trailing underscore left by the loop.
            ss.deleteCharAt(ss.length() - 1);
            return ss.toString();
        }
    }

    /**
     * Builds name(obj1,obj2,...) from the object names looked up by each argument's type and ID;
     * with no parameters it gives name().
     */
    private String toString(World world) {
        assert (world != null);
        String r = actiondef.name + "(";
        for (int i = 0; i < params.length; i++) {
            if (i > 0) {
                r += ",";
            }
            r += world.getObjectNameById(actiondef.arguments.getType(i), params[i]);
        }
        r += ")";

        return r;
    }

    @Override
    public Integer getDuration() {
        // A cached value, stored by the timed apply or setDuration, is returned before anything
        // else is checked.
        if (duration != null) {
            return duration;
        }
        // When no duration expression exists the cache becomes 0 and is returned.
        if (actiondef.duration == null){
            // Instantaneous action 
            this.duration = 0;
            return this.duration;
        } 
        // When a duration expression exists but nothing is cached, 1 is returned without caching;
        // the timed apply later stores the evaluated duration.
        return 1; // Lazy evaluation
    }

    /**
     * Only fills an empty cache, so it does nothing once a duration is cached; the timed apply
     * still overwrites the field directly.
     */
    public void setDuration(Integer dur){
        if (duration == null)
            this.duration = dur;
    }

    @Override
    public Integer getCost() {
        if (cost != null) {
            return cost;
        }
        // Same lazy pattern as getDuration: when no cost expression exists the cache becomes 0
        // and is returned.
        if (actiondef.cost == null){
            // No cost defined
            this.cost = 0;
            return this.cost;
        } 
        // Same placeholder of 1 until the timed apply stores the evaluated cost.
        return 1; // Lazy evaluation
    }

    @Override
    public boolean isApplicable(AbstractWorld abstractWorld,
            AbstractState abstractState) {
        World world = (World) abstractWorld;
        State state = (State) abstractState;

        // Every compiled condition must hold, so compile or compileFromFcm must have run first;
        // after compileFromFcm the list is empty and this returns true.
        for (Condition c : conditions) {
            if (!c.isSatisfied(world, state)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the internal list itself, so callers share it with this action.
     */
    public List<Literal> getAllPositiveInStateLiterals(){
        return trueInStateconditionLiterals;
    }

    public List<Literal> getAllPositiveEffectLiterals(){
        return posEffLiterals;
    }

    /**
     * Only the literals required true in the state are checked against the set; every other
     * condition is ignored.
     */
    public boolean isApplicableLiterals(Set<Literal> literals){
        for (Literal l : trueInStateconditionLiterals) {
            if(!literals.contains(l)) return false;
        }
        return true;
    }

    /**
     * Like isApplicable, but each compiled condition is checked against the world alone, with no
     * state.
     */
    public boolean isApplicableInWorld(AbstractWorld abstractWorld) {
        World world = (World) abstractWorld;

        for (Condition c : conditions) {
            if (!c.isSatisfiedByWorld(world)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Evaluates each ConditionDef of the definition with the parameter bindings, so it works
     * without compile.
     */
    public boolean isApplicable0(AbstractWorld abstractWorld,
            AbstractState abstractState) {
        World world = (World) abstractWorld;
        State state = (State) abstractState;

        for (ConditionDef precon : actiondef.conditions) {
            if (!precon.isApplicable(world, state, params)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Untimed successor: it clones the state and applies every definition effect in order with the
     * parameter bindings, passing no start or end time.
     */
    public State apply(World world,
            State state) {
        State ns = (State) state.clone();

        for (EffectDef effect : actiondef.effects) {
            effect.applyTo(world, ns, params);
        }

        return ns;
    }

    @Override
    public AbstractState apply(AbstractWorld abstractWorld,
            AbstractState abstractState) {
        World world = (World) abstractWorld;
        State state = (State) abstractState;

        // Candidate start times are when each condition becomes enabled and when each value
        // touched by an effect is released.
        TreeSet<Integer> towait = new TreeSet<>();
        for (Condition c : conditions){
            towait.add(c.getEnabledTime(world, state));
        }
        for (Effect e : effects){
            towait.add(e.getRequiredReleaseTime(world, state));
        }

        // Example: enabled times 2 and 5 plus a release time 4 give a start of 5. With neither
        // conditions nor effects the set is empty and Collections.max throws
        // NoSuchElementException.
        Integer timeStart = Collections.max(towait);
        // Lazy evaluated duration
        duration = actiondef.getEvaluatedDuration(world, state, params, effConcepts);
        // The duration is evaluated on the input state and cached, replacing any earlier value;
        // for example, start 5 and duration 3 give end 8.
        Integer timeEnd = timeStart + duration;

        State ns = (State) state.clone();
        
        // Each over-all condition's release time is raised to at least the end time, so its values
        // stay reserved for the whole action; a later existing release time is kept.
        for (Condition c : condsOverAll){
            Integer oldreleasetime = c.getReleaseTime(world, ns);
            Integer newreleasetime = Math.max(oldreleasetime, timeEnd);
            c.setReleaseTime(ns, newreleasetime);
        }

        // At-start effects take hold at the start time, and at-end effects at the end time.
        for (Effect effect : effsAtStart) {
            effect.applyTo(world, ns, timeStart);
        }

        for (Effect effect : effsAtEnd) {
            effect.applyTo(world, ns, timeEnd);
        }

        // The cost is evaluated on the input state and cached before getCost reads it two lines
        // below.
        cost = actiondef.getEvaluatedCost(world, state, params, effConcepts);
        ns.maxTime = Math.max(state.maxTime, timeEnd);
        ns.costActions = state.costActions + getCost();
        ns.lenghtTotal = state.lenghtTotal + 1; //Nb Actions
        // Compute criteria values
        _evaluated_criteria = actiondef.getEvaluatedCriteria(world, state, params, effConcepts);
        // Hands the previous state and this action's criteria values to the new state.
        ns.concatCriteriaValue(state, _evaluated_criteria);

        // The total is 0.1 per action taken plus the world's criteria cost; for example, 4 actions
        // and a criteria cost of 10 give 10.4.
        ns.costTotal = 0.1*ns.lenghtTotal + world.computeActualCriteriaCost(ns);
        return ns;
    }

    /**
     * Evaluates the cost without caching it or changing the state; the int result is widened to
     * double.
     */
    public double getEvaluatedCost(World world, State state){
        return actiondef.getEvaluatedCost(world, state, params, effConcepts);
    }


    /**
     * Uncompiled timed successor that reads and writes the state's per-function and per-predicate
     * valid and release time arrays directly, instead of using compiled conditions and effects.
     */
    public AbstractState apply0(AbstractWorld abstractWorld,
            AbstractState abstractState) {
        World world = (World) abstractWorld;
        State state = (State) abstractState;

        // the action can start only at a time of its all related function and predicate are valid
        TreeSet<FunctionRef> functions = new TreeSet<>(); // functions to be considered
        TreeSet<PredicateRef> predicates = new TreeSet<>(); // predicates to be considered

        // find the starting date of the action
        for (ConditionDef c : actiondef.condsAtStart) {
            c.listReferences(world, state, params, functions, predicates);
        }

        // add the references of all relevant valid timestep to a set
        TreeSet<Integer> towait = new TreeSet<>();
        assert (state.validTimeFuncs != null);
        // Start conditions wait only for their values' valid times, while the effect references
        // below also wait for release times.
        for (FunctionRef f : functions) {
            towait.add(state.validTimeFuncs[f.function][f.offset]);
        }
        for (PredicateRef p : predicates) {
            towait.add(state.validTimePreds[p.predicate][p.offset]);
        }

        // find the time at which the action's effects are effective
        functions.clear();
        predicates.clear();
        for (EffectDef e : actiondef.effects) {
            e.listTounchedReferences(world, state, params, functions, predicates);
        }
        for (FunctionRef f : functions) {
            towait.add(state.validTimeFuncs[f.function][f.offset]);
            towait.add(state.releaseTimeFuncs[f.function][f.offset]);
        }
        for (PredicateRef p : predicates) {
            towait.add(state.validTimePreds[p.predicate][p.offset]);
            towait.add(state.releaseTimePreds[p.predicate][p.offset]);
        }

        // starts once every time point indicated in towait is reached
        Integer timeStart = Collections.max(towait);
        // Uses the cached or placeholder value from getDuration, not a fresh evaluation, so an
        // uncached duration expression counts as 1.
        Integer dur = getDuration();
        Integer timeEnd = timeStart + dur;

        State ns = (State) state.clone();
        ns.maxTime = Math.max(state.maxTime, timeEnd);

        // References are collected from the input state, while the raised release times are
        // written into the clone.
        for (ConditionDef c : actiondef.condsOverAll) {
            functions.clear();
            predicates.clear();
            c.listReferences(world, state, params, functions, predicates);
            for (FunctionRef ref : functions) {
                ns.releaseTimeFuncs[ref.function][ref.offset] = Math.max(ns.releaseTimeFuncs[ref.function][ref.offset], timeEnd);
            }
            for (PredicateRef ref : predicates) {
                ns.releaseTimePreds[ref.predicate][ref.offset] = Math.max(ns.releaseTimePreds[ref.predicate][ref.offset], timeEnd);
            }
        }

        for (EffectDef effect : actiondef.effsAtStart) {
            functions.clear();
            predicates.clear();
            // References are listed from the input state before the effect is applied; each one is
            // then marked valid and released at the start time.
            effect.listTounchedReferences(world, state, params, functions, predicates);
            // apply effect
            effect.applyTo(world, ns, params, timeStart);
            for (FunctionRef ref : functions) {
                ns.validTimeFuncs[ref.function][ref.offset] = timeStart;
                ns.releaseTimeFuncs[ref.function][ref.offset] = timeStart;
            }
            for (PredicateRef ref : predicates) {
                ns.validTimePreds[ref.predicate][ref.offset] = timeStart;
                ns.releaseTimePreds[ref.predicate][ref.offset] = timeStart;
            }
        }

        // Mirrors the at-start loop, using the end time.
        for (EffectDef effect : actiondef.effsAtEnd) {
            functions.clear();
            predicates.clear();
            effect.listTounchedReferences(world, state, params, functions, predicates);
            // apply effect
            effect.applyTo(world, ns, params, timeEnd);
            for (FunctionRef ref : functions) {
                ns.validTimeFuncs[ref.function][ref.offset] = timeEnd;
                ns.releaseTimeFuncs[ref.function][ref.offset] = timeEnd;
            }
            for (PredicateRef ref : predicates) {
                ns.validTimePreds[ref.predicate][ref.offset] = timeEnd;
                ns.releaseTimePreds[ref.predicate][ref.offset] = timeEnd;
            }
        }

        return ns;
    }

    /**
     * Returns the same candidate set that the timed apply takes the maximum of to get its start
     * time; it is empty when there are no conditions or effects.
     */
    @Override
    public TreeSet<Integer> getRequiredValidTimes(AbstractWorld abstractWorld,
            AbstractState abstractState) {
        World world = (World) abstractWorld;
        State state = (State) abstractState;

        // add the references of all relevant valid timestep to a set
        TreeSet<Integer> towait = new TreeSet<>();
        for (Condition c : conditions) {
            Integer time = c.getEnabledTime(world, state);
            towait.add(time);
        }
        for (Effect e : effects) {
            Integer time = e.getRequiredReleaseTime(world, state);
            towait.add(time);
        }

        return towait;
    }

    /**
     * Uncompiled counterpart that uses all definition conditions and, unlike apply0, waits on both
     * the valid and the release times of their references.
     */
    public TreeSet<Integer> getRequiredValidTimes0(AbstractWorld abstractWorld,
            AbstractState abstractState) {
        World world = (World) abstractWorld;
        State state = (State) abstractState;

        // the action can start only at a time of its all related function and predicate are valid
        TreeSet<FunctionRef> functions = new TreeSet<>(); // functions to be considered
        TreeSet<PredicateRef> predicates = new TreeSet<>(); // predicates to be considered

        // find the starting date of the action
        for (ConditionDef c : actiondef.conditions) {
            c.listReferences(world, state, params, functions, predicates);
        }
        // add the references of all relevant valid timestep to a set
        TreeSet<Integer> towait = new TreeSet<>();
        assert (state.validTimeFuncs != null);
        for (FunctionRef f : functions) {
            towait.add(state.validTimeFuncs[f.function][f.offset]);
            towait.add(state.releaseTimeFuncs[f.function][f.offset]);
        }
        for (PredicateRef p : predicates) {
            towait.add(state.validTimePreds[p.predicate][p.offset]);
            towait.add(state.releaseTimePreds[p.predicate][p.offset]);
        }

        // Effect references are listed so their release times are also waited on.
        functions.clear();
        predicates.clear();
        for (EffectDef e : actiondef.effects) {
            e.listTounchedReferences(world, state, params, functions, predicates);
        }
        for (FunctionRef f : functions) {
            towait.add(state.validTimeFuncs[f.function][f.offset]);
            towait.add(state.releaseTimeFuncs[f.function][f.offset]);
        }
        for (PredicateRef p : predicates) {
            towait.add(state.validTimePreds[p.predicate][p.offset]);
            towait.add(state.releaseTimePreds[p.predicate][p.offset]);
        }

        return towait;
    }

    /**
     * Orders by definition ID, then by parameter IDs position by position, ignoring unique_id. It
     * assumes equal parameter counts whenever the definition IDs match.
     */
    @Override
    public int compareTo(AbstractAction other) {
        Action o = (Action) other;
        int d = actiondef.actiondefID - o.actiondef.actiondefID;
        if (d != 0) {
            return d;
        }
        for (int i = 0; i < params.length; i++) {
            d = params[i] - o.params[i];
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object o){
        // Any non-Action, including null, is unequal.
        if(!(o instanceof Action)) return false;
        // Equality takes unique_id, as hashCode does, so the distinct actions an FCM builds stay
        // apart.
        if( this.compareTo((Action) o)==0 && this.unique_id == ((Action) o).unique_id) return true;
        return false;
    }

    @Override
    public int hashCode() {
        // Combines the definition, the parameter array contents and unique_id, using a multiplier
        // of 53 at each step.
        int hash = 7;
        hash = 53 * hash + (this.actiondef != null ? this.actiondef.hashCode() : 0);
        hash = 53 * hash + Arrays.hashCode(this.params);
        hash = 53 * hash + Long.hashCode(this.unique_id);
        return hash;
    }

    /**
     * Compile an action (make it ground)
     *
     * @param world
     */
    public void compile(World world) {
        // Each call rebuilds every list from the definition, discarding any earlier compilation.
        conditions = new ArrayList<>();
        trueInStateconditionLiterals = new ArrayList<>();
        effects = new ArrayList<>();
        posEffLiterals = new ArrayList<>();

        condsAtStart = new ArrayList<>();
        condsOverAll = new ArrayList<>();
        effsAtStart = new ArrayList<>();
        effsAtEnd = new ArrayList<>();
        effConcepts = new HashSet<>();
        // At-start conditions go into conditions before the over-all ones, so isApplicable checks
        // them first.
        for (ConditionDef cd : actiondef.condsAtStart) {
            Condition c = cd.compile(world, params);
            condsAtStart.add(c);
            conditions.add(c);
            // Records a literal only when the condition requires it to be true in the state.
            if (c instanceof ConditionLiteral && ((ConditionLiteral) c).inState && ((ConditionLiteral) c).requiredTruthValue) {
                trueInStateconditionLiterals.add(((ConditionLiteral) c).literal);
            }
        }
        for (ConditionDef cd : actiondef.condsOverAll) {
            Condition c = cd.compile(world, params);
            condsOverAll.add(c);
            conditions.add(c);
            if (c instanceof ConditionLiteral && ((ConditionLiteral) c).inState && ((ConditionLiteral) c).requiredTruthValue) {
                trueInStateconditionLiterals.add(((ConditionLiteral) c).literal);
            }
        }
        // Effects keep the same order, with at-start effects before at-end ones in effects.
        for (EffectDef ed : actiondef.effsAtStart) {
            Effect e = ed.compile(world, params);
            effsAtStart.add(e);
            effects.add(e);
            // Only effects that set a literal true go into posEffLiterals.
            if (e instanceof EffectLiteral && ((EffectLiteral) e).newTruthValue) {
                posEffLiterals.add(((EffectLiteral) e).literal);
            }
        }
        for (EffectDef ed : actiondef.effsAtEnd) {
            Effect e = ed.compile(world, params);
            effsAtEnd.add(e);
            effects.add(e);
            if (e instanceof EffectLiteral && ((EffectLiteral) e).newTruthValue) {
                posEffLiterals.add(((EffectLiteral) e).literal);
            }
        }
    }

    /**
     * Grounds only the end effects tied to the given concept and keeps those whose applyFcmResult
     * returns true. It returns conditions derived from their values for a following action. The
     * condition lists stay empty and the two literal lists are left as they were.
     */
    public List<Condition> compileFromFcm(World world, String concept, List<Condition> cond, FcmInstance fcm){
        List<Condition> conditionForNextAction =  new ArrayList<Condition>();
        
        conditions = new ArrayList<>();
        condsAtStart = new ArrayList<>();   // Empty, an action from FCM only have effect
        condsOverAll = new ArrayList<>();   // Empty
        effects = new ArrayList<>();
        effsAtStart = new ArrayList<>();    // Empty, an action from FCM only have effect
        effsAtEnd = new ArrayList<>();
        effConcepts = new HashSet<>();

        // Take the end effects associated to the given concept
        for (EffectDef ed : actiondef.effsAtEnd) {
            // The definition's associated concept is matched by string equality.
            if(ed._associatedConcept.equals(concept)){
                associated_concept = concept;
                Effect e = ed.compile(world, params);
                if(e.applyFcmResult(fcm)){
                    effects.add(e);
                    effsAtEnd.add(e);
                    effConcepts.add(ed._associatedConcept);

                    // Compile value into effect
                    Condition c = ed.compileIntoCondition(world, params, e);
                    if (c != null){
                        conditionForNextAction.add(c);
                    }
                }
            }
        }

        return conditionForNextAction;
    }

    /**
     * Lets each compiled condition register this action against the literals and functions it
     * needs.
     */
    protected void markRequirements(List<Action>[][] needsForLiterals, List<Action>[][][] neededForFunctions) {
        for (Condition c : conditions) {
            c.markRequirements(this, needsForLiterals, neededForFunctions);
        }
    }


}
