/*
 * Reads a numeric fluent by index, either from the mutable state or from the world's static model,
 * resolving its arguments on each evaluation. Arguments come either as slots into the variable
 * binding or as nested object expressions.
 */
package renbefen.model;

import java.util.ArrayList;

public class ExpNumeric extends Expression {

    public ExpNumeric(Domain domain, String numericname, ArrayList<ExpObject> paramsExpObjects) {
        // A name in the world definition wins over one in the state definition; a name found in
        // neither throws.
        Integer i = domain.worldDef.numericsIndexes.get(numericname);
        if (i != null) {
            inState = false;
            numeric = i;
        } else {
            i = domain.stateDef.numericsIndexes.get(numericname);
            if (i != null) {
                inState = true;
                numeric = i;
            } else {
                throw new RuntimeException("Invalid numeric '" + numericname + "'");
            }
        }
        paramsExps = paramsExpObjects;
    }

    public ExpNumeric(int numeric, boolean instate, int[] params) {
        this.numeric = numeric;
        inState = instate;
        // Copies the slot array, so later changes to the caller's array do not affect this
        // expression.
        this.params = new int[params.length];
        for (int i = 0; i < params.length; i++) {
            this.params[i] = params[i];
        }
    }

    public ExpNumeric(int numeric, boolean instate, ArrayList<ExpObject> paramsExpObjects) {
        this.numeric = numeric;
        inState = instate;
        paramsExps = paramsExpObjects;
    }
    public int numeric;
    public int[] params;
    public ArrayList<ExpObject> paramsExps;
    public boolean inState = true;

    public double evaluate(World world, State state, int[] varbinding) {
        // Slot indices take precedence over nested expressions; for example params {2,0} with
        // binding {5,7,9} resolves to arguments {9,5}.
        int[] values = new int[params != null ? params.length : paramsExps.size()];
        if (params != null) {
            for (int i = 0; i < values.length; i++) {
                values[i] = varbinding[params[i]];
            }
        } else {
            for (int i = 0; i < paramsExps.size(); i++) {
                values[i] = paramsExps.get(i).getObject(world, state, varbinding);
            }
        }
        return (inState ? state : world.staticmodel).getNumeric(numeric, values);
    }
}
