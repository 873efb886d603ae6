/*
 * A subgoal met when one state function, chosen by function index and parameter offset, holds a
 * given value; it reads that value and its recorded time from a state, looks up estimated time and
 * cost in tables indexed by function, offset and value, and prints itself using the world's names.
 */
package renbefen.model;

/**
 * A subgoal which is a function
 *
 */
public class SubGoalFunction extends SubGoal {

    /**
     * Function offset (in states)
     */
    public int function;
    /**
     * Function parameters offset
     */
    public int offset;
    public int requiredvalue; // required value; -1 counts as reached at no time and no cost in the estimates

    @Override
    public boolean isSatisfied(State state) {
        // Met only on an exact match with requiredvalue.
        if (state.functions[function][offset] == requiredvalue) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Integer getSatisfiedTime(State state) {
        return state.validTimeFuncs[function][offset];
    }

    @Override
    public double getMinSatisfiedTime(double[][] literalMinTimes, double[][][] functionMinTimes) {
        if (requiredvalue == -1) {
            return 0d;
        }
        // The third index is the required value itself, so it must lie within that table's range.
        return functionMinTimes[function][offset][requiredvalue];
    }

    @Override
    public double getLowestCostSatisfied(double[][] literalMinCosts, double[][][] functionMinCosts) {
        if (requiredvalue == -1) {
            return 0d;
        }
        return functionMinCosts[function][offset][requiredvalue];
    }

    @Override
    public String toString(World world) {
        FunctionDef fdef = world.domain.stateDef.functions.get(function);
        String result = "" + fdef.name;
        String[] params = world.convertFunctionOffetToParamsNames(true, function, offset);
        result += world.convertParamsAsOneString(params);
        // The value is turned into an object name using the function's return type.
        result += "=" + world.getObjectName(fdef.getReturnType(),requiredvalue) + ";\n";
        return result;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Deadlines and abort costs are left out here and in equals. For example, function 2,
        // offset 3 and value 1 give 7*31+2=219, then 219*31+3=6792, then 6792*31+1=210553.
        hash = 31 * hash + this.function;
        hash = 31 * hash + this.offset;
        hash = 31 * hash + this.requiredvalue;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SubGoalFunction other = (SubGoalFunction) obj;
        if (this.function != other.function) {
            return false;
        }
        if (this.offset != other.offset) {
            return false;
        }
        if (this.requiredvalue != other.requiredvalue) {
            return false;
        }
        return true;
    }
}
