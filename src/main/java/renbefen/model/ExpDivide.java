/*
 * Divides the left expression's value by the right's, left first; a zero divisor gives a signed
 * Infinity, or NaN for 0/0.
 */
package renbefen.model;

public class ExpDivide extends Expression {

    private Expression exp1;
    private Expression exp2;

    public ExpDivide(Expression e1, Expression e2) {
        exp1 = e1;
        exp2 = e2;
    }

    public double evaluate(World world, State state, int[] varbinding) {
        return exp1.evaluate(world, state, varbinding) / exp2.evaluate(world, state, varbinding);
    }
}
