package renbefen.model;

/**
 * Instance of an output of an action parameterized by its groundings/binding for variables
 * 
 */
public abstract class Output 
{
	protected String  					_concept;
	protected OutputDef 				_outputdef;

	
	/**
	 * Keeps the concept name and the definition that produced this output.
	 */
	protected Output(String concept, OutputDef outputdef) 
	{
		_concept = concept; 
		_outputdef = outputdef; 
	}

}
