package renbefen.model;

/**
 * Predicate-type output of an action parameterized by its groundings/binding for variables
 */
public class OutputPredicate extends Output {

	/**
	 * Grounded through Literal, so it can be compared with a state's literals.
	 */
	protected Literal	literal;	// predicate literal (parametrized with respect to its groundings)
	
	protected OutputPredicate(String concept, Literal lit, OutputDef outputdef) 
	{
		super(concept, outputdef);
		this.literal = lit; 
	}
}
