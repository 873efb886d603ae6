/*
 * Describes a decomposition method for a task. addTask appends a subtask reference whose
 * parameters are remapped onto one combined variable numbering. addPartialOrder records ordering
 * constraints between subtask labels.
 */
package renbefen.model;

import java.util.ArrayList;

public class MethodDef
{

    public ActionDef taskdef;
    public String name;
    public Arguments args;

    public MethodDef(ActionDef taskdef, String name, Arguments args)
    {
        this.taskdef = taskdef;
        this.name = name;
        this.args = args;
    }

    public void addTask(String label, String name, String[] params)
    {
        ActionDef task = taskdef.domain.actions.get(name);
        assert(task.arguments.size()==params.length);
        int[] vars = new int[params.length];

        for (int i = 0; i<vars.length; ++i)
        {
            // Method arguments are searched before task arguments, so a method argument hides a
            // task argument of the same name.
            int index = args.getArgumentIndex(params[i]);
            if (index>-1)
            {
                if (task.arguments.getType(i) != args.getType(index))
                    throw new RuntimeException("Type of parameter "+params[i]+" is incorrect!");
                // Task arguments take variable slots 0..n-1 and method arguments follow them: with
                // a two-argument task, method argument 1 becomes variable 3.
                vars[i] = taskdef.arguments.size()+index;
            }
            else
            {
                // A name found in neither argument list is rejected as undefined; in either list,
                // the subtask's declared type at that position must match or the call throws.
                index = taskdef.arguments.getArgumentIndex(params[i]);
                if (index == -1)
                    throw new RuntimeException("Parameter "+params[i]+" is undefined!");
                if (task.arguments.getType(i) != taskdef.arguments.getType(index))
                    throw new RuntimeException("Type of parameter "+params[i]+" is incorrect!");
                vars[i] = index;
            }
        }
        subtasks.add(new SubTaskRef(label,task,vars));
    }

    public void addPartialOrder(String l1, String l2)
    {
        // Labels are stored as given; this method does not check that either label names an added
        // subtask.
        orders.add(new PartialOrder(l1,l2));
    }

    protected ArrayList<SubTaskRef> subtasks = new ArrayList<SubTaskRef>();
    protected ArrayList<PartialOrder> orders = new ArrayList<PartialOrder>();

    protected class SubTaskRef
    {

        public String label;
        public ActionDef task;
        public int[] vars;

        public SubTaskRef(String label, ActionDef task, int[] vars)
        {
            this.label = label;
            this.task = task;
            this.vars = vars;
        }
    }

    protected class PartialOrder
    {

        String label1;
        String label2;

        public PartialOrder(String l1, String l2)
        {
            label1 = l1;
            label2 = l2;
        }
    }
}
