package renbefen.model;

import renbefen.planner.AbstractState;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/**
 * Representation of state variables, i.e., the current state
 */
public abstract class Model extends AbstractState {

	public World world; // current world 
	public ModelDef modeldef; // reference to definition of model (an instance of Domain.StateDef or Domain.WorldDef)
	
	/**
	 * Only true literals are stored, so a missing literal means false; the TreeSet order is what
	 * compareTo walks pair by pair.
	 */
	public TreeSet<Literal> literals = new TreeSet<Literal>(); 						// list of state's open predicate (closed predicates are the default)
	public double[][] numerics;														// arrays of numeric state variables
	/**
	 * Each slot holds an object index of the return type, or -1 when unset (see initArrays).
	 */
	public int[][] functions; 														// arrays of functional state variables (ids of values)
	
	/**
	 * These four stay null until initRanVars runs; the copy constructor and compareTo test for
	 * null, while getAllValidTimeVars and replaceRandomVariable assume they are set.
	 */
	protected Integer[][] validTimeFuncs; 											// arrays of functional state variables valid-time variables ids
	protected Integer[][] releaseTimeFuncs; 										// arrays of functional state variables release-time variables ids
	protected Integer[][] validTimePreds; 											// arrays of predicate state variables valid-time variables ids
	protected Integer[][] releaseTimePreds; 										// arrays of predicate state variables release-time variables ids

	
	/** 
	 *  Get UUID of Model
	 */
	@Override
	public long getUUID() 
	{
		// The id is a hash, not a unique key: literals rendered as text plus each numeric array's
		// hash, summed with long overflow allowed; functions and time variables are left out, so
		// states differing only there get the same id.
		long id = literals.toString().hashCode();
		for (int i = 0; i < numerics.length; i++)
			id += Arrays.hashCode(numerics[i]);
		
		return id;
	}



	/**
	 * Leaves every array null; a subclass must fill them before any accessor or comparison is
	 * used.
	 */
	protected Model() 
	{
	}

	public Model(World world, ModelDef modeldef) 
	{
		this.world = world;
		this.modeldef = modeldef;
	}

	/**
	 * Copy constructor
	 */
	public Model(Model copy) 
	{
		world = copy.world;
		modeldef = copy.modeldef;
		// Literals are cloned as a set, so the copy and the source can add or remove literals
		// independently.
		literals = (TreeSet<Literal>) copy.literals.clone();
		numerics = new double[copy.numerics.length][];
		for (int i = 0; i < numerics.length; i++)
			numerics[i] = copy.numerics[i].clone();
		functions = new int[copy.functions.length][];
		for (int i = 0; i < functions.length; i++)
			functions[i] = copy.functions[i].clone();
		if (copy.validTimeFuncs != null)
		{
			// Function and predicate valid/release arrays are built in pairs, so copying the
			// release rows with the valid row's length relies on the two matching.
			assert (copy.validTimeFuncs.length == copy.releaseTimeFuncs.length);
			this.validTimeFuncs = new Integer[copy.validTimeFuncs.length][];
			this.releaseTimeFuncs = new Integer[copy.releaseTimeFuncs.length][];
			for (int i = 0; i < copy.validTimeFuncs.length; i++)
			{
				int n = copy.validTimeFuncs[i].length;
				this.validTimeFuncs[i] = new Integer[n];
				this.releaseTimeFuncs[i] = new Integer[n];
				for (int j = 0; j < n; j++)
				{
					this.validTimeFuncs[i][j] = copy.validTimeFuncs[i][j];
					this.releaseTimeFuncs[i][j] = copy.releaseTimeFuncs[i][j];
				}
			}
		}
		if (copy.validTimePreds != null)
		{
			assert (copy.validTimePreds.length == copy.releaseTimePreds.length);
			this.validTimePreds = new Integer[copy.validTimePreds.length][];
			this.releaseTimePreds = new Integer[copy.releaseTimePreds.length][];
			for (int i = 0; i < copy.validTimePreds.length; i++)
			{
				int n = copy.validTimePreds[i].length;
				this.validTimePreds[i] = new Integer[n];
				this.releaseTimePreds[i] = new Integer[n];
				for (int j = 0; j < n; j++)
				{
					this.validTimePreds[i][j] = copy.validTimePreds[i][j];
					this.releaseTimePreds[i][j] = copy.releaseTimePreds[i][j];
				}
			}
		}
		// These fields live in AbstractState and are copied by value here.
		maxTime = copy.maxTime;
		costActions = copy.costActions;
		costTotal = copy.costTotal;
	}

	
	/**
	 *  Initializes arrays of numeric and functional state variables
	 */
	public void initArrays() 
	{
		// --- initialize numeric arrays 
		numerics = new double[modeldef.numerics.size()][]; 
		for (int i = 0; i < numerics.length; i++) 
		{
			// Each variable holds one slot per grounding: the product of the object counts of its
			// parameter types, e.g. types with 3 and 4 objects give 12 slots; no parameters give 1
			// slot.
			int n = 1;
			NumericDef def = modeldef.numerics.get(i);
			for (int j : def.paramsTypes) 
				n = n * world.getObjectCount(j);
			numerics[i] = new double[n];
		}
		// --- initialize functional arrays // null is -1
		functions = new int[modeldef.functions.size()][];
		for (int i = 0; i < functions.length; i++) 
		{
			int n = 1;
			FunctionDef def = modeldef.functions.get(i);
			for (int j : def.paramsTypes) 
				n = n * world.getObjectCount(j);
			this.functions[i] = new int[n];
			// -1 marks a function with no value yet, since 0 is a valid object index.
			Arrays.fill(functions[i], -1);
		}
	}

	
	/**
	 * Initialize random variables and their default values 
	 */
	@Override
	public void initRanVars(Integer defaultTime, Integer zeroCost) 
	{
		// The base class is initialised first; every time slot then starts at defaultTime, so the
		// states share one variable id until replaceRandomVariable swaps it.
		super.initRanVars(defaultTime, zeroCost);

		// functional variables
		this.validTimeFuncs = new Integer[modeldef.functions.size()][];
		this.releaseTimeFuncs = new Integer[modeldef.functions.size()][];
		for (int i = 0; i < functions.length; i++) 
		{
			int n = 1;
			FunctionDef def = modeldef.functions.get(i);
			for (int j : def.paramsTypes) 
				n = n * world.getObjectCount(j);
			this.validTimeFuncs[i] = new Integer[n];
			this.releaseTimeFuncs[i] = new Integer[n];
			for (int j = 0; j < releaseTimeFuncs[i].length; j++)
			{
				this.validTimeFuncs[i][j] = defaultTime; 
				this.releaseTimeFuncs[i][j] = defaultTime; 
			}
		}
		// predicate variables
		this.validTimePreds = new Integer[modeldef.predicates.size()][];
		this.releaseTimePreds = new Integer[modeldef.predicates.size()][];
		for (int i = 0; i < modeldef.predicates.size(); i++) 
		{
			int n = 1;
			Predicate def = modeldef.predicates.get(i);
			for (int j : def.paramsTypes) 
				n = n * world.getObjectCount(j);
			this.validTimePreds[i] = new Integer[n];
			this.releaseTimePreds[i] = new Integer[n];
			for (int j = 0; j < releaseTimePreds[i].length; j++)
			{
				this.validTimePreds[i][j] = defaultTime; 
				this.releaseTimePreds[i][j] = defaultTime; 
			}
		}
	}
	
	/**
	 *  Returns all valid time variables of the state		
	 */
	@Override
	public Set<Integer> getAllValidTimeVars() 
	{
		// A sorted set, so each id appears once however many slots share it.
		TreeSet<Integer> events = new TreeSet<Integer>();
		
		// functional variables
		for (int i = 0; i < functions.length; i++) 
		{
			for (int j = 0; j < validTimeFuncs[i].length; j++)
				events.add(validTimeFuncs[i][j]);
			for (int j = 0; j < releaseTimeFuncs[i].length; j++)
				events.add(releaseTimeFuncs[i][j]);
		}
		// predicate variables
		for (int i = 0; i < modeldef.predicates.size(); i++) 
		{
			for (int j = 0; j < validTimePreds[i].length; j++)
				events.add(validTimePreds[i][j]);
			for (int j = 0; j < releaseTimePreds[i].length; j++)
				events.add(releaseTimePreds[i][j]);
		} 
		
		return events;	
	}
	
	/**
	 * Replaces a random variable from the state model 
	 * @param prevRV: random variable to be replaced
	 * @param newRV: new random variable replacing the previous one
	 */
	public void replaceRandomVariable(Integer prevRV, Integer newRV)
	{
		
		for (int i = 0; i < functions.length; i++) 
		{
			for (int j = 0; j < validTimeFuncs[i].length; j++)
			{
				// Integer objects are compared by value, so equal ids match whether or not they
				// share the same boxed object.
				if (Objects.equals(validTimeFuncs[i][j], prevRV))
					validTimeFuncs[i][j] = newRV;
			}
			for (int j = 0; j < releaseTimeFuncs[i].length; j++)
			{
				if (Objects.equals(releaseTimeFuncs[i][j], prevRV))
					releaseTimeFuncs[i][j] = newRV;
			}
		}
		for (int i = 0; i < modeldef.predicates.size(); i++) 
		{
			for (int j = 0; j < validTimePreds[i].length; j++)
			{
				if (Objects.equals(validTimePreds[i][j], prevRV))
					validTimePreds[i][j] = newRV;
			}
			for (int j = 0; j < releaseTimePreds[i].length; j++)
			{
				if (Objects.equals(releaseTimePreds[i][j], prevRV))
					releaseTimePreds[i][j] = newRV;
			}
		}
		
	}
	
	
	
	
	/**
	 * Gets the value of a numeric variable
	 */
	public double getNumeric(int numindex, int[] params) 
	{
		int n = getNumericOffset(numindex, params);
		return numerics[numindex][n];
	}

	/**
	 *  Sets the value of a numeric variable
	 */
	public void setNumeric(int numindex, int[] params, double value) 
	{
		int n = getNumericOffset(numindex, params);
		// Values are floored to two decimals before storing, e.g. 2.999 becomes 2.99 and -0.001
		// becomes -0.01, so compareTo sees near-equal values as equal.
		double f = Math.floor(value * 100);
		if ((f + 1) / 100 <= value)
			f = f + 1;
		numerics[numindex][n] = f / 100;
	}

	/**
	 * Sets the value of a numeric variable, with the parameters' names as strings
	 */
	public void setNumeric(String numeric, String[] paramnames, double value) 
	{
		int[] params = new int[paramnames.length];
		Integer numindex = modeldef.numericsIndexes.get(numeric);
		if (numindex == null) 
		{
			throw new RuntimeException("Numeric " + numeric + " undefined!");
		}
		NumericDef ndef = modeldef.numerics.get(numindex);
		assert (params.length == ndef.paramsTypes.length);
		for (int i = 0; i < params.length; i++) 
		{
			int type = world.getObjectType(paramnames[i]);
			assert (type == ndef.paramsTypes[i]);
			// Numerics are addressed by object id, which getNumericOffset maps back to a per-type
			// index; setFunction passes indexes instead.
			params[i] = world.getObjectID(paramnames[i]);
		}
		setNumeric(numindex, params, value);
	}

	/**
	 * 
	 * @param numindex: index of the numeric in the state/world
	 * @param params: parameterizing object IDs
	 * @return offset of the variable in the numeric's array
	 */
	protected int getNumericOffset(int numindex, int[] params) {
		NumericDef def = modeldef.numerics.get(numindex);
		assert (params.length == def.paramsTypes.length);
		// Mixed-radix offset, first parameter most significant: with counts 3 and 4, indexes (2,1)
		// give 2*4+1 = 9.
		int n = 0;
		for (int i = 0; i < params.length; i++) {
			n = n * world.getObjectCount(def.paramsTypes[i]);
			n = n + (int) world.getObjectIndexById(def.paramsTypes[i],params[i]);
		}
		return n;
	}
	
	/**
	 * Gets the value of a functional variable
	 */
	public int getFunction(int funcindex, int[] params) 
	{
		int n = getFunctionOffset(funcindex, params);
		return functions[funcindex][n];
	}

	/**
	 * Sets the value of a functional variable
	 */
	public void setFunction(int funcindex, int[] params, int value) 
	{
		int n = getFunctionOffset(funcindex, params);
		functions[funcindex][n] = value;
	}

	/**
	 * Sets the value of a functional variable, with parameters' names as strings and value as integer
	 */
	public void setFunction(String func, String[] paramnames, int value) 
	{
		int[] params = new int[paramnames.length];
		Integer funcindex = modeldef.functionsIndexes.get(func);
		if (funcindex == null) 
		{
			throw new RuntimeException("Function " + func + " undefined!");
		}
		FunctionDef fdef = modeldef.functions.get(funcindex);
		assert (params.length == fdef.paramsTypes.length);
		for (int i = 0; i < params.length; i++) 
		{
			int type = world.getObjectType(paramnames[i]);
			assert (type == fdef.paramsTypes[i]);
			params[i] = world.getObjectIndex(paramnames[i]);
		}
		setFunction(funcindex, params, value);
	}

	/**
	 * Sets the value of a functional variable, with parameters' and value names as strings
	 */
	public void setFunction(String func, String[] paramnames, String svalue) 
	{
		int[] params = new int[paramnames.length];
		Integer funcindex = modeldef.functionsIndexes.get(func);
		if (funcindex == null) 
		{
			throw new RuntimeException("Function " + func + " undefined!");
		}

		FunctionDef fdef = modeldef.functions.get(funcindex);
		assert (params.length == fdef.paramsTypes.length);
		for (int i = 0; i < params.length; i++) 
		{
			int type = world.getObjectType(paramnames[i]);
			assert (type == fdef.paramsTypes[i]);
			params[i] = world.getObjectIndex(paramnames[i]);
		}
		int value = world.getObjectIndex(svalue);
		int type = world.getObjectType(svalue);
		// The value is stored as the object's index, so it must be of the function's return type.
		assert (type == fdef.returnType);
		setFunction(funcindex, params, value);
	}

	public int getFunctionOffset(int funcindex, int[] params) 
	{
		FunctionDef def = modeldef.functions.get(funcindex);
		assert (params.length == def.paramsTypes.length);
		int n = 0;
		for (int i = 0; i < params.length; i++) 
		{
			n = n * world.getObjectCount(def.paramsTypes[i]);
			// Unlike the numeric and predicate offsets, params here are used as per-type indexes
			// directly, not translated from ids.
			n = n + params[i];
		}
		return n;
	}

	/** 
	 * Add/remove a predicate  the state
	 */
	public void setPredicate(int predicateindex, int[] params, boolean truthvalue) 
	{
		Literal l = new Literal(modeldef, predicateindex, params);
		if (truthvalue)
			this.literals.add(l);
		else
			this.literals.remove(l);
	}
	
	/**
	 *  Add/remove a literal to the predicates
	 */
	public void setPredicate(Literal literal, boolean truthvalue) 
	{
		if (truthvalue)
			this.literals.add(literal);
		else
			this.literals.remove(literal);
	}
	
	/**
	 * 
	 * @param predindex: index of predicate in the state/world
	 * @param params: parameterizing object IDs
	 * @return
	 */
	public int getPredicateOffset(int predindex, int[] params) 
	{
		Predicate def = modeldef.predicates.get(predindex);
		assert (params.length == def.paramsTypes.length);
		int n = 0;
		for (int i = 0; i < params.length; i++) 
		{
			n = n * world.getObjectCount(def.paramsTypes[i]);
			n = n + (int) world.getObjectIndexById(def.paramsTypes[i],params[i]);
		}
		return n;
	}

	/**
	 *  Adds a literal to the model
	 */
	public void addLiteral(Literal literal) 
	{
		literals.add(literal);
	}

	/**
	 * Removes a literal from the model
	 */
	public void removeLiteral(Literal literal) 
	{
		literals.remove(literal);
	}

	/**
	 * Checks if a literal is in the model
	 */
	public boolean containsLiteral(Literal literal) 
	{
		return literals.contains(literal);
	}

	/**
	 * Gets the truth value of a predicate
	 */
	public boolean getPredicate(int predicateindex, int[] params) 
	{
		Literal l = new Literal(modeldef, predicateindex, params);
		return literals.contains(l);
	}

	/**
	 * Compares this state with another, including random variables' values
	 * @return a negative value if this state has smaller value of the parameter as compared with given states
	 * @return a positive value if this state has larger value of the parameter 
	 * @return 0 if all parameters are equal
	 */
	@Override
	public int compareTo(AbstractState o) 
	{
		if (this == o)
			return 0;
		
		Model model2 = (Model) o;
		// Ordering: literal count, then literals in set order, functions, numerics, then
		// valid-time ids; release-time ids are not compared. Both states must share the same
		// definition so array shapes match.
		int d = literals.size() - model2.literals.size();
		if (d != 0)
			return d;
		
		Iterator<Literal> l1 = literals.iterator();
		Iterator<Literal> l2 = model2.literals.iterator();
		while (l1.hasNext() && l2.hasNext()) 
		{
			d = l1.next().compareTo(l2.next());
			if (d != 0)
				return d;
		}
		
		for (int i = 0; i < this.functions.length; i++) 
			for (int j = 0; j < this.functions[i].length; j++)
				if (this.functions[i][j] < model2.functions[i][j])
					return -1;
				else if (this.functions[i][j] > model2.functions[i][j])
					return 1;
		
		for (int i = 0; i < this.numerics.length; i++) 
			for (int j = 0; j < this.numerics[i].length; j++)
				if (this.numerics[i][j] < model2.numerics[i][j])
					return -1;
				else if (this.numerics[i][j] > model2.numerics[i][j])
					return 1;

		// Time variables are compared only when this state has them; the other state must then
		// have them too.
		if (this.validTimeFuncs != null)
		{
			for (int i = 0; i < this.functions.length; i++) 
				for (int j = 0; j < this.functions[i].length; j++)
				{
					d = this.validTimeFuncs[i][j].compareTo(model2.validTimeFuncs[i][j]);
					if (d != 0)
						return d;
				}
		}

		if (this.validTimePreds != null)
		{
			for (int i = 0; i < this.validTimePreds.length; i++) 
				for (int j = 0; j < this.validTimePreds[i].length; j++)
				{
					d = this.validTimePreds[i][j].compareTo(model2.validTimePreds[i][j]);
					if (d != 0)
						return d;
				}
		}
		
		return  0;
	}

	
	/**
	 * Compares this state with another according to the relevant state variables for action preconditions
	 * @return a negative value if this state has smaller value of the parameter as compared with given states
	 * @return a positive value if this state has larger value of the parameter 
	 * @return 0 if all parameters are equal
	 */
	@Override
	public int compareKernelTo(AbstractState o) 
	{
		// Same as compareTo but without time variables, so states differing only in timing compare
		// equal.
		Model model2 = (Model) o;
		int d = literals.size() - model2.literals.size();
		if (d != 0)
			return d;
		
		Iterator<Literal> l1 = literals.iterator();
		Iterator<Literal> l2 = model2.literals.iterator();
		while (l1.hasNext() && l2.hasNext()) 
		{
			d = l1.next().compareTo(l2.next());
			if (d != 0)
				return d;
		}
		
		for (int i = 0; i < this.functions.length; i++) 
			for (int j = 0; j < this.functions[i].length; j++)
				if (this.functions[i][j] < model2.functions[i][j])
					return -1;
				else if (this.functions[i][j] > model2.functions[i][j])
					return 1;
		
		for (int i = 0; i < this.numerics.length; i++) 
			for (int j = 0; j < this.numerics[i].length; j++)
				if (this.numerics[i][j] < model2.numerics[i][j])
					return -1;
				else if (this.numerics[i][j] > model2.numerics[i][j])
					return 1;
		
		return 0;
	}

	/**
	 * Compares this state with another in terms of predicate, and ignores values of random variables
	 * @return a negative value if this state has smaller value of the parameter as compared with given states
	 * @return a positive value if this state has larger value of the parameter 
	 * @return 0 if all parameters are equal
	 */
	
	public int compareLiterals(AbstractState o) 
	{
		Model model2 = (Model) o;
		int d = literals.size() - model2.literals.size();
		if (d != 0)
			return d;
		
		Iterator<Literal> l1 = literals.iterator();
		Iterator<Literal> l2 = model2.literals.iterator();
		while (l1.hasNext() && l2.hasNext()) 
		{
			d = l1.next().compareTo(l2.next());
			if (d != 0)
				return d;
		}
		
		return 0;
	}

	/**
	 *  Returns the string description of this state
	 */
	@Override
	public String toString() 
	{
		String s = "";
		for (Literal literal : literals) 
			s = s + "   " + literal.toString(this.world, this.modeldef) + ";\n";
		
		for (int numindex = 0; numindex < modeldef.numerics.size(); numindex++) 
		{
			NumericDef ndef = modeldef.numerics.get(numindex);
			for(Integer[] bindingsIds : world.GenerateAllBindingIds(ndef.paramsTypes))	
			{
				int[] bindingsIdsIn =Arrays.stream(bindingsIds).mapToInt(Integer::intValue).toArray();
				s = s + "   " + ndef.name + "(";
				for (int i = 0; i < bindingsIdsIn.length; i++) 
				{
					if (i > 0) s = s + ",";
						s = s + world.getObjectNameById(ndef.paramsTypes[i], bindingsIdsIn[i]);
				}
				// Values are read back through object ids, matching getNumericOffset.
				s = s + ") = " + getNumeric(numindex, bindingsIdsIn);
				s = s + ";\n";
			}
		}
		
		s = s + "   //MaxTime= [" + this.maxTime + "];\n";
		s = s + "   //CostActions= [" + this.costActions + "];\n";
		s = s + "   //CostTotal= [" + this.costTotal + "];\n";
		
		return s;
	}

}
