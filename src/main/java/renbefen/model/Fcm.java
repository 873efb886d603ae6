/*
 * Grounds an FCM definition on concrete object IDs and turns its execution into planner actions.
 * After construction, compile must run before isApplicable, isApplicableInWorld or execute,
 * because those read the conditions, inputs and outputs it builds; isApplicable0 works from the
 * definition alone. execute loads an FCM class by name through reflection, feeds it fuzzified
 * input values, asks it for the paths leading to the output concepts and converts each path into a
 * chain of Action objects. Instances compare by definition ID, then by each object ID.
 */
package renbefen.model;

import renbefen.fcms.FcmInstance;
import renbefen.planner.AbstractAction;
import renbefen.planner.AbstractFcm;
import renbefen.planner.AbstractState;
import renbefen.planner.AbstractWorld;
import renbefen.util.Profiler;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

public class Fcm extends AbstractFcm {

    protected Map<String, List<AbstractAction>> stored_result = new HashMap<String, List<AbstractAction>>();

    /**
     * Shared by every Fcm, so ids stay distinct across instances and threads.
     */
    private static final AtomicLong NEXT_ACTION_ID = new AtomicLong(System.currentTimeMillis());

    protected FcmDef fcmdef;
    protected int[] params;
    /**
     * Union of the compiled at-start and over-all conditions, at-start first; filled by compile.
     */
    protected List<Condition> conditions;
    protected List<Condition> condsAtStart;
    protected List<Condition> condsOverAll;
    protected Input[] inputs;
    protected List<Output> outputs;

    public Fcm(FcmDef fcmdef, World world, int[] params) {
        this.fcmdef = fcmdef;
        // Checked only with assertions enabled; params must match the definition's argument count.
        assert (fcmdef.arguments.size() == params.length);
        this.params = params;
        // The display name is built once here, so toString keeps returning it even if params later
        // changes.
        fullname = toString(world);
    }

    public Fcm(FcmDef fcmdef, World world, String[] params) {
        this.fcmdef = fcmdef;
        initParams(world, params);
        fullname = toString(world);
    }

    // Initializes the values of params from the object names
    private void initParams(World world, String[] params) {
        this.params = new int[fcmdef.arguments.size()];
        assert (params.length == this.params.length);
        for (int i = 0; i < params.length; ++i) {
            // Each name's object type must match the declared argument type at that position,
            // checked only with assertions on.
            assert (fcmdef.arguments.getType(i) == world.getObjectType(params[i]));
            this.params[i] = world.getObjectID(params[i]);
        }
    }

    @Override
    public String toString() {
        return fullname;
    }

    /**
     * Reports the definition's controlled flag, which execute also gives to the first action of
     * each sequence.
     */
    public boolean isControlledByDM() {
        return fcmdef.controlled;
    }

    /**
     * Builds name(arg1,arg2) from object names looked up by each argument's type and ID; for
     * example a definition move bound to objects named r1 and roomA gives move(r1,roomA).
     */
    private String toString(World world) {

        assert (world != null);
        String r = fcmdef.name + "(";

        for (int i = 0; i < params.length; ++i) {
            if (i > 0) {
                r += ",";
            }

            r += world.getObjectNameById(fcmdef.arguments.getType(i), params[i]);

        }
        r += ")";
        return r;
    }

    /**
     * Resolves the bound IDs back to object names in argument order; execute passes this list to
     * the FCM class constructor.
     */
    private List<String> getParamsName(AbstractWorld world_) {
        World world = (World) world_;
        List<String> p = new ArrayList<String>();
        for (int i = 0; i < params.length; ++i) {

            p.add(world.getObjectNameById(fcmdef.arguments.getType(i), params[i]));

        }
        return p;
    }

    @Override
    public boolean isApplicable(AbstractWorld world_, AbstractState state_) {

        World world = (World) world_;
        State state = (State) state_;

        for (Condition c : conditions) {
            if (!c.isSatisfied(world, state)) {
                return false;
            }
        }
        return true;
    }

    // Only checks the conditions against the world
    public boolean isApplicableInWorld(AbstractWorld world_) {
        // Stops at the first condition the world alone rules out.
        World world = (World) world_;
        for (Condition c : conditions) {
            if (!c.isSatisfiedByWorld(world)) {
                return false;
            }

        }
        return true;
    }

    // Checks only the FcmDef conditions, not the compiled ones of this Fcm
    public boolean isApplicable0(AbstractWorld world_, AbstractState state_) {

        World world = (World) world_;
        State state = (State) state_;

        for (ConditionDef precon : fcmdef.conditions) {

            // Each definition condition is checked directly with this Fcm's object IDs, so no
            // compile call is needed.
            if (!precon.isApplicable(world, state, this.params)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int compareTo(AbstractFcm o_) {
        Fcm o = (Fcm) o_;
        // Definition ID decides first, so all groundings of one definition sort together; ties go
        // to the first differing object ID, so params {3,5} sorts before {3,8}. The loop walks
        // this instance's params, relying on equal definitions having equal argument counts.
        int d = fcmdef.fcmdefID - o.fcmdef.fcmdefID;
        if (d != 0) {
            return d;
        }
        for (int i = 0; i < params.length; ++i) {
            d = params[i] - o.params[i];
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Fcm)) {
            return false;
        } else if (this.compareTo((Fcm) o) == 0) {
            return true;
        } else {

            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 53 * hash + (this.fcmdef != null ? this.fcmdef.hashCode() : 0);
        // Arrays.hashCode hashes params by content, so instances holding equal IDs in different
        // arrays agree on that part.
        hash = 53 * hash + Arrays.hashCode(this.params);
        return hash;
    }

    // Compiles the FcmDef for the parameters of this Fcm
    public void compile(World world) {

        // Each call rebuilds every list from scratch, so compiling twice replaces rather than
        // appends.
        conditions = new ArrayList<Condition>();
        condsAtStart = new ArrayList<Condition>();
        condsOverAll = new ArrayList<Condition>();
        inputs = new Input[fcmdef.inputs.size()];
        outputs = new ArrayList<Output>();

        //Condition(s)
        for (ConditionDef cd : fcmdef.condsAtStart) {
            // At-start conditions go into their own list and into the combined list used by
            // isApplicable; over-all ones follow the same pattern below.
            Condition c = cd.compile(world, this.params);
            this.condsAtStart.add(c);
            this.conditions.add(c);
        }

        for (ConditionDef cd : fcmdef.condsOverAll) {
            Condition c = cd.compile(world, this.params);
            this.condsOverAll.add(c);
            this.conditions.add(c);
        }

        //Inputs
        int i = 0;
        for (InputDef fd : fcmdef.inputs) {
            // Input i of the definition lands at index i, keeping definition order for execute.
            Input e = fd.compile(world, this.params);
            this.inputs[i++] = e;
        }

        //Outputs
        i = 0;
        for (OutputDef fd : fcmdef.outputs) {
            Output e = fd.compile(world, this.params);
            this.outputs.add(e);
        }
    }

    private String stringifyParams(Map<String, Double> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry e : params.entrySet()) {
            sb.append(((String) e.getKey() + ((Double) e.getValue()).toString()));
        }
        return sb.toString();
    }

    @Override
    public Set<List<AbstractAction>> execute(AbstractWorld world_, AbstractState state_) {
        // Instantiate fcm
        try {
            World world = (World) world_;
            State state = (State) state_;
            // Get fcm class name from FcmDef
            Class<?> clazz = Class.forName("renbefen.fcms." + this.fcmdef.name);
            Constructor<?> ctor = clazz.getConstructor(new Class[]{List.class});
            FcmInstance fcmInstance = ((FcmInstance) ctor.newInstance(new Object[]{getParamsName(world_)}));

            // Prepare input values
            Map<String, Double> params = new HashMap<String, Double>();
            List<Condition> input_condition = new ArrayList<Condition>();

            for (int i = 0; i < this.inputs.length; ++i) {

                // Keyed by concept name, so two inputs on the same concept leave only the later
                // value; each input also adds a condition generated from the current world and
                // state.
                params.put(this.inputs[i]._concept, this.inputs[i].getFuzzifiedValue(world, state));
                input_condition.add(this.inputs[i].generateCondtition(world, state));
            }

            // Execute the model
            Profiler.getInstance().start("execfcm");
            // Runs before the path, log and delay queries below, which all read this same
            // instance.
            fcmInstance.execute(params);
            Profiler.getInstance().stop("execfcm");

            // Retrieve the paths leading to the FCM outputs
            Set<String> output_concepts = this.outputs.stream().map(
                    output -> output._concept).collect(Collectors.toSet());
            Set<List<String>> allOutputPaths =
                    fcmInstance.getAllPaths(output_concepts);

            // Input conditions come first, then the compiled at-start and over-all conditions;
            // this combined list seeds every path.
            input_condition.addAll(conditions);


            Set<List<AbstractAction>> sequences = new HashSet<>();

            Action prev_a, curr_a;
            prev_a = curr_a = null;
            Integer cur_id = 0;
            List<Condition> cond;
            List<AbstractAction> actions;

            // Each path to an output becomes one action sequence. Sequences are added to a set
            // once they are filled; each action has its own id, so only empty sequences collapse
            // into one entry.
            for (List<String> path : allOutputPaths) {

                prev_a = null;
                curr_a = null;
                cur_id = 0;
                // Each path restarts from the full condition list; each concept's compileFromFcm
                // returns the list handed to the next concept, even when that list is empty.
                cond = input_condition;
                actions = new ArrayList<>();

                for (String concept : path) {

                    curr_a = new Action(this.fcmdef, world,
                            this.params);
                    cond = curr_a.compileFromFcm(world, concept, cond,
                            fcmInstance);

                    // An empty returned list drops this concept's action, and prev_a stays on the
                    // last kept action, so linking skips over the dropped one.
                    if (!cond.isEmpty()) {

                        curr_a.logofusedfcm = fcmInstance.getExecutionLog();
                        curr_a.setHasNoPrecondition(fcmInstance.hasNoPrecondition(
                                concept));
                        // Ids come from a counter seeded from the clock, so each action gets a
                        // distinct id.
                        curr_a.setUniqueId(NEXT_ACTION_ID.getAndIncrement());
                        curr_a.fullname = this.toString();
                        curr_a.buildFancyName(new ArrayList<String>(
                                Arrays.asList(concept)));
                        // Only the first kept action in a sequence takes the definition's
                        // controlled flag; every later one is marked as controlled.
                        curr_a.controlledByDM = (prev_a == null)
                                ? this.fcmdef.controlled
                                : true;

                        actions.add(curr_a);

                        if (prev_a != null) {
                            // A zero delay from the previous kept action's concept to this one
                            // ties the two as simultaneous; for concepts A then B with delay 0, B
                            // is linked to A.
                            if (fcmInstance.getMap().getDelayBetweenConcepts(
                                    prev_a.associated_concept,
                                    curr_a.associated_concept) == 0) {
                                curr_a.setSimultaneousAction(prev_a);
                            }
                        }

                        prev_a = curr_a;
                    }
                }
                sequences.add(actions);
            }

            return sequences;

        } catch (ClassNotFoundException | NoSuchMethodException |
                SecurityException | InstantiationException |
                IllegalAccessException | IllegalArgumentException |
                InvocationTargetException e) {
            // Every listed reflection failure, including an exception thrown by the FCM
            // constructor, surfaces with this same message.
            throw new RuntimeException("Class for the FCM: " + this.fcmdef.name
                    + " does not exist.");
        }
    }
}
