/*
 * Identifies one function cell by function index and the offset a Model computes from its
 * arguments; ordering by function, then offset, lets sorted sets drop duplicates.
 */
package renbefen.model;

public class FunctionRef implements Comparable<FunctionRef> {

    FunctionRef(int function, int offset) {
        this.function = function;
        this.offset = offset;
    }

    FunctionRef(int function, int[] params, Model model) {
        this.function = function;
        offset = model.getFunctionOffset(function, params);
    }
    protected int function;
    protected int offset;

    @Override
    public int compareTo(FunctionRef o) {
        int d = function - o.function;
        if (d != 0) {
            return d;
        }
        d = offset - o.offset;
        return d;
    }
}
