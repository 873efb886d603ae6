/*
 * Multiplies the values of two subexpressions evaluated against the same world, state and binding,
 * left first, in double arithmetic.
 */
package renbefen.model;

public class ExpMult extends Expression {

    private Expression exp1;
    private Expression exp2;

    public ExpMult(Expression e1, Expression e2) {
        exp1 = e1;
        exp2 = e2;
    }

    public double evaluate(World world, State state, int[] varbinding) {
        return exp1.evaluate(world, state, varbinding) * exp2.evaluate(world, state, varbinding);
    }
}
