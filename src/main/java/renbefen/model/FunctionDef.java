/*
 * Describes a function signature: a Predicate's name and parameter types plus the object type the
 * function returns.
 */
package renbefen.model;

import java.util.ArrayList;

public class FunctionDef extends Predicate {

    public FunctionDef(String name, int rtype, ArrayList<Integer> params) {
        super(name, params);
        returnType = rtype;
    }
    public FunctionDef(String name, int rtype, int[] params) {
        super(name, params);
        returnType = rtype;
    }
    protected int returnType;
    
    public int getReturnType() {
        return returnType;
    }
}
