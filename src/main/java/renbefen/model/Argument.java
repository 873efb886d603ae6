/*
 * Pairs a parameter name with its integer type; assertions reject type -1.
 */
package renbefen.model;

public class Argument {
    public int type;
    public String name;

    public Argument(int type, String name) {
        this.type = type;
        this.name = name;
        assert(type != -1);
    }
}
