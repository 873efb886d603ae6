package renbefen.model;

/**
 * Numeric-type output of an action parameterized by its groundings/binding for variables
 */
public class OutputNumeric extends Output {

	protected ExpNumeric 	exp;	// numeric expression 
	
	protected OutputNumeric(String concept, ExpNumeric exp, OutputDef outputdef) 
	{
		super(concept, outputdef);
		this.exp = exp; 
	}
}
