/*
 * Holds a numeric expression as an action output: compile wraps that expression with the concept
 * name, and generateEffectDef, run from setConcept, builds the matching end-of-action numeric
 * effect.
 */
package renbefen.model;

/**
 * Definition of numeric-type output of action 
 */
public class OutputNumericExpDef extends OutputDef {

	protected ExpNumeric 				exp;	// numeric expression 
	private EffectDefNumericGA			generatedEffect;
	private String						numeric_change;
	private Expression					exp_value;
	private boolean                     truth;
	
	public OutputNumericExpDef(Domain domain, ExpNumeric exp, String numeric_change, Expression exp_value, boolean truth) 
	{
		this.exp = exp; 
		this.numeric_change = numeric_change;
		this.exp_value = exp_value;
		this.truth = truth;
	}
	
	// Generate a numeric-type-output for action
	@Override
	public Output compile(World world, int[] varbinding) 
	{
		// The world and binding are ignored, so every output shares this definition's expression
		// object.
		OutputNumeric output = new OutputNumeric(this.concept_name, exp, this);
		return output;
	}

	@Override
	public EffectDef generateEffectDef() 
	{
		this.generatedEffect = new EffectDefNumericGA(RefTimePoint.end, this.exp, this.numeric_change, this.exp_value, this.truth);
		// Tags the effect with the concept name, which setConcept assigns before calling this.
		this.generatedEffect._associatedConcept = this.concept_name;
		return this.generatedEffect;
	}
	
}
