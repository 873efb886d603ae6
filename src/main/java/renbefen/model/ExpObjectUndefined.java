/*
 * Stands for an unset object: getObject always returns -1 and it adds no references. The type is
 * -1 unless the constructor is given one.
 */
package renbefen.model;

import java.util.TreeSet;

public class ExpObjectUndefined extends ExpObject {

    public ExpObjectUndefined(int type) {
        this.type = type;
    }

    public ExpObjectUndefined() {
    }
    private int type = -1;

    @Override
    public int getObject(World world, State state, int[] varbinding) {
        return -1;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void listReferences(World world, State state, int[] varbinding, TreeSet<FunctionRef> refs) {
    }
}
