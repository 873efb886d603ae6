/*
 * A subgoal met when a state holds a given literal; the literal's predicate index and the stored
 * offset select its entries in the state's time arrays and in the estimate tables, and the world's
 * names render it as text.
 */
package renbefen.model;

/**
 * A subgoal which is a literal
 */
public class SubGoalLiteral extends SubGoal {

    public Literal requiredLiteral;
    public int offset = -1; // predicate offset corresponding to such literal (for determining the relaxed used cost)

    public SubGoalLiteral(Literal l, int offset) {
        this.requiredLiteral = l;
        // This is the only constructor, so the -1 default is always overwritten.
        this.offset = offset;
    }

    @Override
    public boolean isSatisfied(State state) {
        // Relies on the literal set's membership test, so Literal equality decides.
        return state.literals.contains(requiredLiteral);
    }

    @Override
    public Integer getSatisfiedTime(State state) {
        // Uses the stored offset, not the literal's parameters, to pick the column.
        return state.validTimePreds[requiredLiteral.predicate][offset];
    }

    @Override
    public double getMinSatisfiedTime(double[][] literalMinTimes, double[][][] functionMinTimes) {
        return literalMinTimes[requiredLiteral.predicate][offset];
    }

    @Override
    public double getLowestCostSatisfied(double[][] literalMinCosts, double[][][] functionMinCosts) {
        return literalMinCosts[requiredLiteral.predicate][offset];
    }

    @Override
    public String toString(World world) {
        Predicate pdef = world.domain.stateDef.predicates.get(requiredLiteral.predicate);
        // The joined parameter string supplies both the opening and the closing
        // parenthesis.
        String result = "" + pdef.name;
        String[] params = new String[pdef.paramsTypes.length];
        for (int i = 0; i < params.length; i++) {
            // Each argument is named by looking up its id under the parameter's declared type.
            params[i] = world.getObjectNameById(pdef.paramsTypes[i], requiredLiteral.params[i]);
        }
        result += world.convertParamsAsOneString(params);
        result += ";\n";
        return result;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 79 * hash + (this.requiredLiteral != null ? this.requiredLiteral.hashCode() : 0);
        // Deadlines and abort costs are ignored here and in equals. With a null literal and offset
        // 4: 5*79+0=395, then 395*79+4=31209.
        hash = 79 * hash + this.offset;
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
        final SubGoalLiteral other = (SubGoalLiteral) obj;
        if (this.requiredLiteral != other.requiredLiteral && (this.requiredLiteral == null || !this.requiredLiteral.equals(other.requiredLiteral))) {
            return false;
        }
        if (this.offset != other.offset) {
            return false;
        }
        return true;
    }
}
