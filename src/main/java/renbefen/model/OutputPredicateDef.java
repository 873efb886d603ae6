/*
 * Ties an action output to a predicate of either the world or the state definition, chosen once in
 * the constructor; compile grounds it into a literal from an action's variable binding, and
 * generateEffectDef turns it into an end-of-action predicate effect.
 */
package renbefen.model;

/**
 * Definition of predicate-type output of action 
 */
public class OutputPredicateDef extends OutputDef {

	protected int 					predicate;		// conordered-numeric index of predicate in action's definition
	protected int[] 				varsparams;		// action parameters' conordered-numeric (in sequence according to predicate parameters)
	public   boolean 				predicateInState = true;
	private EffectDefPredicateGA	generatedEffect;
	private boolean                 truth;
	
	public OutputPredicateDef(Domain domain, String name, int[] vars, boolean truth) 
	{
		this.truth = truth;
		this.varsparams = vars;
		// The world definition is searched first, so a name declared in both resolves to the world
		// predicate.
		Integer p_world = domain.worldDef.predicatesIndexes.get(name);
		if(p_world != null)
		{
			this.predicateInState = false;
			this.predicate = p_world;
		}
		else
		{
			Integer p = domain.stateDef.predicatesIndexes.get(name);
			if (p == null)
				throw new RuntimeException("Predicate '" + name + "' is not defined in the state definition!");
			this.predicate = p;
		}
	}
	
	// Generate a predicate-type-output for action
	@Override
	public Output compile(World world, int[] varbinding) 
	{
		// Each predicate argument takes the object bound to the action parameter named by
		// varsparams; for example, varsparams {2,0} with binding {7,8,9} gives {9,7}.
		int[] paramsvalues = new int[this.varsparams.length];
		for (int i = 0; i < varsparams.length; i++) 
			paramsvalues[i] = varbinding[varsparams[i]];
		ModelDef model = this.predicateInState ? world.domain.stateDef : world.domain.worldDef;
		Literal lit = new Literal(model, this.predicate, paramsvalues);
		OutputPredicate output = new OutputPredicate(this.concept_name, lit, this);
		return output;
	}

	@Override
	public EffectDef generateEffectDef() 
	{
		// truth_concept comes from setConcept, which assigns it just before calling this.
		this.generatedEffect = new EffectDefPredicateGA(RefTimePoint.end, this.predicate, this.varsparams, this.truth, this.truth_concept);
		this.generatedEffect._associatedConcept = this.concept_name;
		return this.generatedEffect;
	}
	
}
