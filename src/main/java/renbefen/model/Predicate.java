/*
 * Holds a predicate's name and each parameter's integer type.
 */
package renbefen.model;

import java.util.ArrayList;

public class Predicate {

    public String name;
    /**
     * Type of each parameter
     */
    public int[] paramsTypes;

    public Predicate(String name, ArrayList<Integer> params) {
        this.name = name;
        this.paramsTypes = new int[params.size()];
        // Unboxes each list entry; a null entry throws.
        for (int i = 0; i < this.paramsTypes.length; i++) {
            this.paramsTypes[i] = params.get(i).intValue();
        }
    }

    public Predicate(String name, int[] paramstypes) {
        this.name = name;
        // Shares the caller's array rather than copying it.
        this.paramsTypes = paramstypes;
    }
}
