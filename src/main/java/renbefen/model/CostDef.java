package renbefen.model;

/**
 * Define an action cost as a mathematical expression on numeric services.
 */
public class CostDef {

    protected int concept;

    protected String concept_name;

    protected Expression exp;
    
    /**
     * The concept must already be registered, so concepts are added before costs are parsed.
     */
    public CostDef(Domain domain, String concept, Expression exp) {
        this.exp = exp;
        Integer c = domain.concepts.get(concept);
        if (c == null) {
            throw new RuntimeException("Concept '" + concept + "' is not defined in the domain definition!");
        }
        this.concept_name = concept;
        this.concept = c;
    }
}
