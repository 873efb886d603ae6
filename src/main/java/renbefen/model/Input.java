/*
 * Base for a named concept input; _inState tells subclasses whether to read the planning state or
 * the world's static model.
 */
package renbefen.model;

public abstract class Input
{

    protected String _concept;
    protected boolean _inState;

    protected Input(String concept, boolean inState)
    {
        _concept = concept;
        _inState = inState;
    }

    public abstract Double getFuzzifiedValue(World world, State state);
    public abstract Condition generateCondtition(World world, State state);
}
