/*
 * Describes a predicate literal effect whose arguments are varbinding positions. Binding them
 * yields a Literal that is added to or removed from a state's literal set, depending on
 * newTruthValue. The same binding step feeds the listing of touched predicates and compilation
 * into an EffectLiteral, which holds the bound Literal and its PredicateRef.
 */
package renbefen.model;

import java.util.TreeSet;

public class EffectDefLiteral extends EffectDef {
    protected int predicate;
    protected int[] varsparams;
    protected boolean newTruthValue;
    /**
     * Starts at 1.0 and changes only through setProbability; none of the methods shown read it.
     */
    protected double probability = 1.0;

    public EffectDefLiteral(Domain domain, String predicate, int[] varsparams, RefTimePoint when, boolean newtruth) {
        super(when);
        // The lookup by name yields null for an undefined predicate, so it is checked and reported
        // by name before being unboxed into the int field.
        Integer i = domain.stateDef.predicatesIndexes.get(predicate);
        if (i == null) {
            throw new RuntimeException("Predicate '" + predicate + "' is not defined in state definition!");
        }
        this.predicate = i;
        this.varsparams = varsparams;
        this.newTruthValue = newtruth;
    }

    /**
     * Takes the predicate index directly and copies varsparams, so later changes to the caller's
     * array do not alter this definition.
     */
    public EffectDefLiteral(RefTimePoint when, int predicate, int[] varsparams, boolean newtruth) {
        super(when);
        this.predicate = predicate;
        this.varsparams = new int[varsparams.length];
        System.arraycopy(varsparams, 0, this.varsparams, 0, varsparams.length);
        this.newTruthValue = newtruth;
    }
    
    @Override
    public void applyTo(World world, State state, int[] varbinding) {
        // The loop fills the literal's params in order. For example, varsparams {1} with
        // varbinding {4,8} gives params {8}.
        Literal literal = new Literal(world.domain.stateDef, predicate);
        for (int i = 0; i < varsparams.length; i++) {
            literal.params[i] = varbinding[varsparams[i]];
        }
        if (newTruthValue) {
            state.literals.add(literal);
        } else {
            state.literals.remove(literal);
        }
    }

    @Override
    public void applyTo(World world, State state, int[] varbinding, Integer validTime) {
        Literal literal = new Literal(world.domain.stateDef, predicate);
        for (int i = 0; i < varsparams.length; i++) {
            literal.params[i] = varbinding[varsparams[i]];
        }
        if (newTruthValue) {
            state.literals.add(literal);
        } else {
            state.literals.remove(literal);
        }
        // The offset is computed from the bound params so that the time arrays stay aligned with
        // the literal just added or removed; both times get validTime.
        int offset = state.getPredicateOffset(predicate, literal.params);
        state.validTimePreds[predicate][offset] = validTime;
        state.releaseTimePreds[predicate][offset] = validTime;
    }

    @Override
    public void listTounchedReferences(World world, State state, int[] varbinding, TreeSet<FunctionRef> refsF, TreeSet<PredicateRef> refsP) {
        int[] paramsvalues = new int[varsparams.length];
        for (int i = 0; i < varsparams.length; i++) {
            paramsvalues[i] = varbinding[varsparams[i]];
        }
        refsP.add(new PredicateRef(predicate, paramsvalues, state));
    }

    @Override
    public EffectLiteral compile(World world, int[] varbinding) {
        // Binding mirrors applyTo, so the compiled effect refers to the same literal that applyTo
        // would change.
        int[] paramsvalues = new int[varsparams.length];
        for (int i = 0; i < varsparams.length; i++) {
            paramsvalues[i] = varbinding[varsparams[i]];
        }
        Literal lit = new Literal(world.domain.stateDef, predicate, paramsvalues);
        // This State is used only so PredicateRef can compute the offset for the bound arguments.
        State dummystate = new State(world);
        PredicateRef predref = new PredicateRef(predicate, paramsvalues, dummystate);
        EffectLiteral el = new EffectLiteral(when, this, predref, lit, newTruthValue);
        return el;
    }
    
    public void setProbability(double p) {
        probability = p;
    }

}
