/*
 * Ground predicate instance made of a predicate index plus object IDs, with an optional readable
 * name. Ordering, equality and hashing use only the index and the IDs, so a literal built from
 * names equals one built from raw IDs. The ordering also lets sorted literal sets be searched with
 * floor lookups.
 */
package renbefen.model;

import java.util.Arrays;
import java.util.List;

public class Literal implements Comparable<Literal>
{

    protected int predicate;
    protected int[] params;
    protected String [] paramsNames;
    private String name;

    /**
     * Parameters start as zeros, in an array sized to the predicate's arity.
     */
    public Literal(ModelDef modeldef, int predicate)
    {
        this.predicate = predicate;
        this.params = new int[modeldef.predicates.get(predicate).paramsTypes.length];
    }

    public Literal(ModelDef modeldef, int predicate, int[] params)
    {
        // The arity check runs only when assertions are enabled, and the passed array is stored
        // directly rather than copied.
        assert(params.length == modeldef.predicates.get(predicate).paramsTypes.length);
        this.predicate = predicate;
        this.params = params;
    }
    
    public Literal(ModelDef modeldef, String predicate, World world, String[] params)
    {
        this.predicate = modeldef.predicatesIndexes.get(predicate);
        this.name = predicate;
        
        assert(params.length == modeldef.predicates.get(this.predicate).paramsTypes.length);

        this.params = new int[params.length];   
        this.paramsNames = params;
        // Each parameter name becomes an object ID after a check that the object's types include
        // the type the predicate declares for that position; a mismatch throws.
        for (int i = 0; i<this.params.length; ++i)
        {
            List<Integer> types = world.getObjectTypeByName(params[i]);
            int index = world.getObjectID(params[i]);
            
            if (!types.contains(modeldef.predicates.get(this.predicate).paramsTypes[i]))
            {
                throw new RuntimeException("Variable '"+params[i]
                        +"' of predicate '"+predicate+"' is not of correct type!");
            }
            this.params[i] = index;
        }
    }

    @Override
    public String toString()
    {
        String r = "" + (( name != null) ? name : predicate) + "(";
        for (int i = 0; i<params.length; ++i)
        {
            if (i>0) r += ",";  
            if (paramsNames != null) { int a = 0; ++a;}
            r += (paramsNames != null) ? paramsNames[i] : params[i];
        }
        r += ")";
        return r;
    }

    public String toString(World world, ModelDef modeldef)
    {
        // Uses the model definition's predicate name and maps each ID back to an object name
        // through the declared parameter type, ignoring name and paramsNames.
        String r = "" + modeldef.predicates.get(predicate).name + "(";

        for (int i = 0; i<params.length; ++i)
        {
            if (i>0) r += ",";

            r += world.getObjectNameById(modeldef.predicates.get(predicate).paramsTypes[i],params[i]);
        }

        r += ")";

        return r;
    }

    @Override
    public int compareTo(Literal o)
    {
        // Compares the predicate index first, then the parameters left to right: p(1,5) against
        // p(1,7) gives -2.
        int d = predicate - o.predicate;
        if (d != 0)
            return d;

        for (int i = 0; i< params.length; ++i)
        {
            d = params[i]-o.params[i];
            if (d != 0)
            {
                return d;
            }
        }

        return 0;
    }

    @Override
    public boolean equals(Object o)
    {

        // Two literals are equal when compareTo returns 0, which matches hashCode, since both use
        // only the predicate and its parameters.
        if (this.compareTo((Literal)o) == 0)
        {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + Arrays.hashCode(params);
        result = prime * result + predicate;
        return result;
    }

}
