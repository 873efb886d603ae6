/*
 * Boolean input tied to one ground literal, reported as 1.0 when the literal is present and 0.0
 * when it is absent.
 */
package renbefen.model;

public class InputPredicate extends Input
{
    protected Literal literal;
    protected PredicateRef predref;

    protected InputPredicate(String concept, Literal lit, boolean inState, PredicateRef predref)
    {
        super(concept, inState);
        literal = lit;
        this.predref = predref;
    }

    @Override
    public Double getFuzzifiedValue(World world, State state)
    {
        Model model = (_inState) ? state : world.staticmodel;

        // floor gives the greatest stored literal not above the target, so the literal is present
        // only when that neighbour compares equal to it.
        Literal literalfound = model.literals.floor(literal);

        boolean trouve = (literalfound == null) ? false : (literalfound.compareTo(literal) == 0);

        return (trouve) ? 1.0 : 0.0;
    }

    @Override
    public Condition generateCondtition(World world, State state)
    {
        // The condition records whether the literal currently holds, read from the 1.0/0.0 value.
        return new ConditionLiteral(RefTimePoint.start,predref,literal,_inState,(getFuzzifiedValue(world, state) == 1.0));
    }

}
