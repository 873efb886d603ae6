/*
 * Numeric input backed by an expression that is evaluated under a fixed variable binding.
 */
package renbefen.model;

public class InputNumeric extends Input
{
    protected Expression exp;
    protected int[] varsbinding;

    protected InputNumeric(String concept, Expression exp, boolean inState, int[] varsbinding)
    {
        super(concept, inState);
        this.exp = exp;
        this.varsbinding = varsbinding;
    }

    @Override
    public Double getFuzzifiedValue(World world, State state)
    {
        return exp.evaluate(world, state, varsbinding);
    }

    @Override
    public Condition generateCondtition(World world, State state)
    {
        // Pins the expression to its current value: if it evaluates to 5.0 now, the condition is
        // expression == 5.0 at the start time point.
        ConditionDefExpNumCompare cdef =
                new ConditionDefExpNumCompare(exp,ConditionDefExpNumCompare.CmpType.EQ,
                new ExpConstant(exp.evaluate(world, state, varsbinding)),RefTimePoint.start);

        return new ConditionExpNumCompare(RefTimePoint.start,cdef,varsbinding);
    }


}
