/*
 * Identifies one predicate instance by predicate index and offset, and orders instances by
 * predicate first, then by offset.
 */
package renbefen.model;

public class PredicateRef implements Comparable<PredicateRef> {

    protected int predicate;
    protected int offset;

    PredicateRef(int predicate, int offset) {
        this.predicate = predicate;
        this.offset = offset;
    }

    PredicateRef(int predicate, int[] params, Model template) {
        this.predicate = predicate;
        // The offset is looked up from the parameter values through the given model.
        this.offset = template.getPredicateOffset(predicate, params);
    }

    @Override
    public int compareTo(PredicateRef o) {
        int diff = this.predicate - o.predicate;
        if (diff != 0)
            return diff;
        // For (2,5) against (2,9) the predicates tie, so the offsets give -4.
        diff = this.offset - o.offset;
        return diff;
    }
}
