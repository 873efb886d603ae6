package renbefen.model;

import java.util.ArrayList;

/**
 * Definition of a numeric state variable in a problem (declared like a predicate)
 */
public class NumericDef extends Predicate 
{
	/**
	 * Has the same name and parameter types as a predicate but holds a double per grounding.
	 */
	public NumericDef(String name, ArrayList<Integer> paramstypes) 
	{
		super(name, paramstypes);
	}
	
	public NumericDef(String name, int[] paramstypes) 
	{
		super(name, paramstypes);
	}
}
