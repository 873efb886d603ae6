/*
 * Reads an object straight from one slot of the variable binding and reports a fixed type; it adds
 * no function references.
 */
package renbefen.model;

import java.util.TreeSet;

public class ExpObjectVar extends ExpObject {

    public ExpObjectVar(int varnumber, int type) {
        this.varnumber = varnumber;
        this.type = type;
    }

    public ExpObjectVar(World world, String objectname) {
        type = world.getObjectType(objectname);
        varnumber = world.getObjectIndex(objectname);
    }
    /**
     * Slot in varbinding; the name-based constructor uses the world's object index for the name as
     * this slot.
     */
    private int varnumber;
    private int type;

    @Override
    public int getObject(World world, State state, int[] varbinding) {
        return varbinding[varnumber];
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void listReferences(World world, State state, int[] varbinding, TreeSet<FunctionRef> refs) {
    }
}
