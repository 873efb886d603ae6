/*
 * Resolves an object-valued function applied to arguments, reading it from the state or from the
 * world's static model, and can list which state function cells an evaluation reads. Arguments are
 * binding slots or nested object expressions, resolved the same way as for numeric lookups.
 */
package renbefen.model;

import java.util.ArrayList;
import java.util.TreeSet;

public class ExpObjectFunc extends ExpObject {

    public ExpObjectFunc(Domain domain, String funcname, ArrayList<ExpObject> paramsExpObjects) {
        // World-defined functions are looked up before state-defined ones, so a name in both
        // resolves to the world; unknown names throw.
        Integer i = domain.worldDef.functionsIndexes.get(funcname);
        if (i != null) {
            inState = false;
            function = i;
        } else {
            i = domain.stateDef.functionsIndexes.get(funcname);
            if (i != null) {
                inState = true;
                function = i;
            } else {
                throw new RuntimeException("Invalid function '" + funcname + "'");
            }
        }
        paramsExps = paramsExpObjects;
    }

    public ExpObjectFunc(int function, boolean instate, int[] vars) {
        this.function = function;
        inState = instate;
        // Keeps the caller's array rather than copying it, so later edits to that array change
        // this expression.
        this.vars = vars;
    }

    public ExpObjectFunc(int function, boolean instate, ArrayList<ExpObject> paramsExpObjects) {
        this.function = function;
        inState = instate;
        paramsExps = paramsExpObjects;
    }
    public int function;
    public int[] vars;
    public boolean inState = true;
    private ArrayList<ExpObject> paramsExps;

    public int getObject(World world, State state, int[] varbinding) {
        int[] values = new int[vars != null ? vars.length : paramsExps.size()];
        if (vars != null) {
            for (int i = 0; i < values.length; i++) {
                values[i] = varbinding[vars[i]];
            }
        } else {
            for (int i = 0; i < paramsExps.size(); i++) {
                values[i] = paramsExps.get(i).getObject(world, state, varbinding);
            }
        }
        return (inState ? state : world.staticmodel).getFunction(function, values);
    }

    public void listReferences(World world, State state, int[] varbinding, TreeSet<FunctionRef> refs) {
        // Nested argument expressions report their references first, so function calls inside
        // arguments are listed too.
        if (paramsExps != null) {
            for (ExpObject eo : paramsExps) {
                eo.listReferences(world, state, varbinding, refs);
            }
        }
        // Only state functions are recorded; a function read from the world's static model adds no
        // reference.
        if (inState) {
            int[] values = new int[vars != null ? vars.length : paramsExps.size()];
            if (vars != null) {
                for (int i = 0; i < values.length; i++) {
                    values[i] = varbinding[vars[i]];
                }
            } else {
                for (int i = 0; i < paramsExps.size(); i++) {
                    values[i] = paramsExps.get(i).getObject(world, state, varbinding);
                }
            }
            // The TreeSet orders references by function and offset, so the same cell reached twice
            // is stored once.
            refs.add(new FunctionRef(function, values, state));
        }
    }

    public int getType() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
