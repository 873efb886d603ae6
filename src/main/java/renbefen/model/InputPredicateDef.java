/*
 * Predicate input definition. The constructor resolves the predicate name to an index and to the
 * model that owns it. compile grounds the variables into a Literal and wraps it in an
 * InputPredicate.
 */
package renbefen.model;

public class InputPredicateDef extends InputDef
{
    protected int predicate;
    protected int[] varsparams;
    public boolean predicateInState = true;

    public InputPredicateDef(Domain domain, String name, int[] vars)
    {
        // World predicates are looked up first, so a name defined in both models resolves to the
        // world definition, with predicateInState set to false.
        Integer p_world = domain.worldDef.predicatesIndexes.get(name);
        if (p_world != null)
        {
            predicateInState = false;
            predicate = p_world.intValue();
        }
        else
        {
            Integer p = domain.stateDef.predicatesIndexes.get(name);
            if (p == null)
            {
                throw new RuntimeException("Predicate '"+name+"' is not defined in the state definition!");
            }
            predicate = p.intValue();
        }

        varsparams = vars;
    }

    @Override
    public Input compile(World world, int[] varbinding)
    {
        int[] paramsvalues = new int[varsparams.length];

        // varsparams holds positions into the binding: varsparams {2,0} with binding {7,8,9} gives
        // parameters {9,7}.
        for (int i = 0; i<varsparams.length; ++i)
            paramsvalues[i] = varbinding[varsparams[i]];

        ModelDef model = (predicateInState) ? world.domain.stateDef : world.domain.worldDef;

        Literal lit  = new Literal(model,predicate,paramsvalues);
        // The PredicateRef is built against a newly created State of this world.
        State dummystate = new State(world);
       
        PredicateRef predref = new PredicateRef(predicate, paramsvalues, dummystate);

        InputPredicate input = new InputPredicate(concept_name,lit,predicateInState,predref);

        return input;
    }
}
