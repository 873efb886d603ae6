/*
 * Holds an expression that compile wraps into an InputNumeric, together with the caller's variable
 * binding and the concept name.
 */
package renbefen.model;

public class InputNumericDef extends InputDef
{
    protected FunctionRef functionRef;
    protected int numeric;
    public boolean numericInState = true;
    private Expression expression;

    public InputNumericDef(Domain domain, Expression exp)
    {
        expression = exp;
    }
  
    @Override
    public Input compile(World world, int[] varbinding)
    {
        return new InputNumeric(concept_name, expression, numericInState, varbinding);
    }
}
