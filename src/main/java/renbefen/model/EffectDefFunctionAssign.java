/*
 * Turns a function assignment whose arguments are varbinding positions into concrete changes. Each
 * method first maps varsParams through the caller's varbinding to get object indices. It then does
 * one of three things with them: writes the function value into a State, reports the touched
 * FunctionRef in refsF, or compiles an EffectFunctionAssign that carries the bound reference and
 * value.
 */
package renbefen.model;

import java.util.TreeSet;

public class EffectDefFunctionAssign extends EffectDef {
    protected int function;
    /**
     * Positions into varbinding, one per function argument, rather than object indices themselves.
     */
    protected int[] varsParams;
    /**
     * Position into varbinding of the assigned value, or -1, which is passed through as the value
     * -1 instead of being looked up.
     */
    protected int varNewValue;

    public EffectDefFunctionAssign(Domain domain, String function, int[] varsParams, RefTimePoint when, int varNewValue) {
        super(when);
        this.function = domain.stateDef.functionsIndexes.get(function);
        this.varsParams = varsParams;
        this.varNewValue = varNewValue;
    }
    
    @Override
    public void applyTo(World world, State state, int[] varbinding) {
        // Example: varsParams {2,0} with varbinding {5,7,9} gives params {9,5}.
        int[] params = new int[varsParams.length];
        for (int i = 0; i < params.length; i++) {
            params[i] = varbinding[varsParams[i]];
        }
        int value = (varNewValue == -1)?-1:varbinding[varNewValue];
        state.setFunction(function, params, value);
    }

    @Override
    public void applyTo(World world, State state, int[] varbinding, Integer validTime) {
        int[] params = new int[varsParams.length];
        for (int i = 0; i < params.length; i++) {
            params[i] = varbinding[varsParams[i]];
        }
        int value = (varNewValue == -1)?-1:varbinding[varNewValue];
        state.setFunction(function, params, value);
        // The offset is computed from the same bound params, so the valid and release times land
        // in the slot the value was just written to; both get validTime.
        int offset = state.getFunctionOffset(function, params);
        state.validTimeFuncs[function][offset] = validTime;
        state.releaseTimeFuncs[function][offset] = validTime;
    }

    @Override
    public void listTounchedReferences(World world, State state, int[] varbinding, TreeSet<FunctionRef> refsF, TreeSet<PredicateRef> refsP) {
        int[] params = new int[varsParams.length];
        for (int i = 0; i < params.length; i++) {
            params[i] = varbinding[varsParams[i]];
        }
        refsF.add(new FunctionRef(function, params, state));
    }

    @Override
    public EffectFunctionAssign compile(World world, int[] varbinding) {
        int[] paramsvalues = new int[varsParams.length];
        for (int i = 0; i < varsParams.length; i++) {
            paramsvalues[i] = varbinding[varsParams[i]];
        }
        // A fresh State serves only to let FunctionRef work out its offset; the compiled effect
        // keeps the reference, not this state.
        State dummystate = new State(world);
        FunctionRef funcref = new FunctionRef(function, paramsvalues, dummystate);
        int newvalue = (varNewValue == -1)?-1:varbinding[varNewValue];
        return new EffectFunctionAssign(when, this, funcref, newvalue);
    }
    
}
