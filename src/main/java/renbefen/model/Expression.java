/*
 * Base for numeric expressions evaluated against a world, a state and a variable binding.
 */
package renbefen.model;

public abstract class Expression {

    public abstract double evaluate(World world, State state, int[] varbinding);
}
