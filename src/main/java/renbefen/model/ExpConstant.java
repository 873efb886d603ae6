/*
 * Expression that returns the constant given at construction, whatever the world, state or
 * binding.
 */
package renbefen.model;

public class ExpConstant extends Expression {
    private double constant;

    public ExpConstant(double value) {
        this.constant = value;
    }

    @Override
    public double evaluate(World world, State state, int[] varbinding) {
        return this.constant;
    }
}
