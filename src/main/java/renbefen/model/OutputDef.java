package renbefen.model;

/**
 * Definition of outputs of actions
 */
public abstract class OutputDef 
{
	protected int 					concept;					// numeric index of output  
	protected String 				concept_name;				// name of output concept
	protected boolean               truth_concept;
	
	public void setConcept(Domain domain, String concept, boolean truth_concept)
	{
		// The concept must already be declared in the domain, otherwise this throws before any
		// field changes.
		Integer c = domain.concepts.get(concept);
		if (c == null) {
			throw new RuntimeException("Concept '" +  concept + "' is not defined in the domain definition!");
		}
		this.concept_name = concept;
		this.concept = c;
		this.truth_concept = truth_concept;
		
		// Ammend effect in GA format
		this.generateEffectDef();
	}
	
	/**
	 *  Generates an output given a binding of variables and state of effect
	 */
	abstract public Output compile(World world, int[] varbinding);

	/**
	 * Adds the definition of effect that occurs at the end of an action's durative effect 
	 * @return the effect
	 */
	abstract public EffectDef generateEffectDef(); 
	
}
