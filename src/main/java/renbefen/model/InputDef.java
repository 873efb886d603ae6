/*
 * Definition-time form of an input. setConcept resolves the concept name against the domain and
 * rejects unknown names. compile turns the definition into an Input for one variable binding.
 */
package renbefen.model;

public abstract class InputDef
{

    protected int concept;
    protected String concept_name;

    public void setConcept(Domain domain, String concept)
    {
        Integer c = domain.concepts.get(concept);
        if (c == null)
        {
            throw new RuntimeException("Concept '"+concept+"' is not defined in the domain definition!");
        }
        // concept_name stays null until this runs, and the subclasses' compile passes it into the
        // created Input.
        concept_name = concept;
        this.concept = c.intValue();
    }

    public abstract Input compile(World world, int[] varbinding);
}
