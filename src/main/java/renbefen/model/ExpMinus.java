/*
 * Subtracts the right expression's value from the left's, both evaluated against the same world,
 * state and binding, left first.
 */
package renbefen.model;

public class ExpMinus extends Expression {

    private Expression exp1;
    private Expression exp2;

    public ExpMinus(Expression e1, Expression e2) {
        exp1 = e1;
        exp2 = e2;
    }

    public double evaluate(World world, State state, int[] varbinding) {
        return exp1.evaluate(world, state, varbinding) - exp2.evaluate(world, state, varbinding);
    }
}
