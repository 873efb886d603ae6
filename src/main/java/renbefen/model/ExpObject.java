/*
 * Base for expressions that yield an object index, report its type and list the state function
 * cells they read.
 */
package renbefen.model;

import java.util.TreeSet;

public abstract class ExpObject {

    public abstract int getObject(World world, State state, int[] varbinding);

    public abstract void listReferences(World world, State state, int[] varbinding, TreeSet<FunctionRef> refs);

    public abstract int getType();
}
