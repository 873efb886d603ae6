package renbefen.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Generic definition of the state or world variables of a problem
 */
public class ModelDef {

	/**
	 * Predicates, functions and numerics Names and definitions
	 */
	public HashMap<String, Integer> predicatesIndexes = new HashMap<String, Integer>(); // predicate indexes (for fast
																						// access based on its name)
	public ArrayList<Predicate> predicates = new ArrayList<Predicate>(); // List of declared predicates
	/**
	 * Positions in each list are the ids used by Model's arrays and Literal, so definitions must
	 * never be removed or reordered.
	 */
	public HashMap<String, Integer> functionsIndexes; // function indexes (for fast access based on its name)
	public ArrayList<FunctionDef> functions; // List of declared functions
	public HashMap<String, Integer> numericsIndexes = new HashMap<String, Integer>(); // numeric indexes (for fast access
																						// based on its name)
	public ArrayList<NumericDef> numerics = new ArrayList<NumericDef>(); // List of numeric definitions and description

	
	/**	
	 * Basic Constructor	
	 */
	public ModelDef() {
		this.functionsIndexes = new HashMap<String, Integer>();
		this.functions = new ArrayList<FunctionDef>();
	}

	/**
	 * 
	 * @param name        - Name of the predicate
	 * @param paramstypes - Array of type indexes - int[] typeIndexes = { 0, 0 } ...
	 *                    etc.
	 * @return the index of the predicate name
	 */
	public int addPredicate(String name, int[] paramstypes) 
	{
		// Names must be unique per kind; a repeat throws and leaves both the map and the list
		// unchanged.
		if (predicatesIndexes.get(name) != null) 
		{
			throw new RuntimeException("Predicate " + name + " is already defined!");
		}
		// The index is recorded before adding, so it equals the new element's list position.
		predicatesIndexes.put(name, predicates.size());
		predicates.add(new Predicate(name, paramstypes)); // notice that the id of the predicate is set according to the
															// position in "predicates" list
		return predicates.size() - 1;
	}

	public int addPredicate(Predicate predicate) 
	{
		if (predicatesIndexes.get(predicate.name) != null) 
		{
			throw new RuntimeException("Predicate " + predicate.name + " is already defined!");
		}
		predicatesIndexes.put(predicate.name, predicates.size());
		predicates.add(predicate); // notice that the id of the predicate is set according to the position in
									// "predicates" list
		return predicates.size() - 1;
	}

	/**
	 * 
	 * @param name        - Name of the function
	 * @param returntype  -  Return type index
	 * @param paramstypes - Array of type indexes - int[] typeIndexes = { 0, 0 } ...
	 *                    etc.
	 * @return the index of the function name
	 */
	public int addFunction(String name, int returntype, int[] paramstypes) {
		return addFunction(new FunctionDef(name, returntype, paramstypes));
	}

	public int addFunction(FunctionDef functiondef) 
	{
		if (functionsIndexes.get(functiondef.name) != null) 
		{
			throw new RuntimeException("Function " + functiondef.name + " is already defined!");
		}
		functionsIndexes.put(functiondef.name, functions.size());
		functions.add(functiondef); // notice that the id of the function is set according to the position in
									// "functions" list
		return functions.size() - 1;
	}

	public int addNumeric(String name, int[] paramstypes) 
	{
		return addNumeric(new NumericDef(name, paramstypes));
	}

	public int addNumeric(NumericDef numericdef) 
	{
		if (numericsIndexes.get(numericdef.name) != null) 
		{
			throw new RuntimeException("Numeric " + numericdef.name + " is already defined!");
		}
		numericsIndexes.put(numericdef.name, numerics.size());
		numerics.add(numericdef); // notice that the id of the numericsdef is set according to the position in
									// "numericsdef" list
		return numerics.size() - 1;
	}
}
