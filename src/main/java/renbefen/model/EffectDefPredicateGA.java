/*
 * Defines a predicate effect tied to a concept. The definition's applyTo methods leave the state
 * unchanged, while compile binds the arguments into an EffectPredicateGA that adds or removes the
 * literal. The same binding can instead be compiled into a ConditionLiteral on that literal, built
 * with this definition's when and truth.
 */
package renbefen.model;

import java.util.TreeSet;

public class EffectDefPredicateGA extends EffectDef {
    protected int predicate;
    protected int[] varsparams;
    protected boolean truth;
    /**
     * Selects which concept value enables the compiled effect, and whether
     * getStringAssociatedConcept prefixes the name with "Non".
     */
    protected boolean truth_concept;

    public EffectDefPredicateGA(RefTimePoint when, int predicate, int[] varsparams, boolean truth, boolean truth_concept) {
        super(when);
        this.predicate = predicate;
        this.varsparams = new int[varsparams.length];
        this.truth = truth;
        this.truth_concept = truth_concept;
        // The copy keeps the definition independent of the caller's array.
        System.arraycopy(varsparams, 0, this.varsparams, 0, varsparams.length);
    }
    
    @Override
    public String getStringAssociatedConcept() {
        // For a concept named X, truth_concept false gives "NonX" and true gives "X".
        return (truth_concept?"":"Non") + _associatedConcept;
    }
    
    /**
     * The state change happens in the compiled EffectPredicateGA, not here.
     */
    @Override
    public void applyTo(World world, State state, int[] varbinding) {
        return;
    }

    @Override
    public void applyTo(World world, State state, int[] varbinding, Integer validTime) {
        return;
    }

    @Override
    public void listTounchedReferences(World world, State state, int[] varbinding, TreeSet<FunctionRef> refsF, TreeSet<PredicateRef> refsP) {
    }

    @Override
    public EffectPredicateGA compile(World world, int[] varbinding) {
        int[] paramsvalues = new int[varsparams.length];
        for (int i = 0; i < varsparams.length; i++) {
            paramsvalues[i] = varbinding[varsparams[i]];
        }
        Literal lit = new Literal(world.domain.stateDef, predicate, paramsvalues);
        State dummystate = new State(world);
        PredicateRef predref = new PredicateRef(predicate, paramsvalues, dummystate);
        EffectPredicateGA el = new EffectPredicateGA(when, this, predref, lit, predicate, varbinding, paramsvalues, truth, truth_concept);
        return el;    
    }
    
    /**
     * The eff argument is not consulted; the condition is built only from this definition and the
     * binding.
     */
    @Override
    public ConditionLiteral compileIntoCondition(World world, int[] varbinding, Effect eff) {
        int[] paramsvalues = new int[varsparams.length];
        for (int i = 0; i < varsparams.length; i++) {
            paramsvalues[i] = varbinding[varsparams[i]];
        }
        Literal lit = new Literal(world.domain.stateDef, predicate, paramsvalues);
        State dummystate = new State(world);
        PredicateRef predref = new PredicateRef(predicate, paramsvalues, dummystate);
        ConditionLiteral cl = new ConditionLiteral(when, predref, lit, true, truth);
        return cl;
    }
}
