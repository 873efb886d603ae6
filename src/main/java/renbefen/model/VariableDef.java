/*
 * Pairs a variable name with its object type code.
 */
package renbefen.model;

public class VariableDef {

    protected String name;
    protected int type; // object type

}
