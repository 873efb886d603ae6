package com.syvoto.yfiles.algorithms;

import com.syvoto.yfiles.utils.Internal;

import java.util.Random;

/**
 * Random number generator.
 */
@SuppressWarnings("all")
@Deprecated
@Internal
public class YRandom extends Random {

    public YRandom() {
        super();
    }

    public YRandom(long seed) {
        super(seed);
    }

    /**
     * Returns a pseudorandom, uniformly distributed <code>int</code> value between 0 (inclusive)
     * and the specified value (exclusive), drawn from this random number generator's
     * sequence.
     */
    @Override
    public int nextInt(int n) {
        if (n <= 0)
            throw new IllegalArgumentException("n must be positive");

        int bits, val;
        do {
            // next(31) yields a non-negative value below 2^31, so the modulo never sees a negative
            // operand.
            bits = next(31);
            // The rejection test detects int overflow: a negative sum means bits fell in the last
            // incomplete block of n values, and accepting it would bias small results.
            val = bits % n;
        } while(bits - val + (n - 1) < 0);
        return val;
    }

    /**
     * choose and count random elements from a given range
     * without any duplicates
     */
    public int[]
    getUniqueArray(int count, int minorderId, int maxorderId) {
        // The upper bound arrives exclusive and is made inclusive here; e.g. count 3 from (0, 10)
        // draws from 0..9.
        maxorderId--;
        // Returns null, not an empty array, when count is not positive or exceeds the number of
        // available values.
        if (maxorderId - minorderId + 1 < count || count <= 0)
            return (null);
        int range = maxorderId - minorderId + 1;
        int[] elements = new int[range];
        int[] randoms = new int[count];
        for (int i = 0, value = minorderId; i < range; i++, value++)
            elements[i] = value;
        // Partial Fisher-Yates: each draw takes from the first n+1 unused slots, then the last
        // unused value fills the hole, so no value repeats.
        for (int n = range - 1, rnd, i = 0; i < count; n--, i++) {
            rnd = nextInt(n + 1);
            randoms[i] = elements[rnd];
            if (rnd < n)
                elements[rnd] = elements[n];
        }
        return (randoms);
    }

    /**
    * @param n bool array length
    * @param count number of true entries
    */
    public boolean[] getBoolArray(int n, int count) {
        if (count <= n) {
            // choose <count> random numbers from 0 (inclusive) to <n> (exclusive)
            int[] ind = getUniqueArray(count, 0, n);
            boolean[] buf = new boolean[n];
            // ind is null when count is zero or negative, which leaves every entry false.
            if (ind != null) {
                for (int i = 0; i < ind.length; i++) {
                    buf[ind[i]] = true;
                }
            }
            return (buf);
        } else {
            throw new RuntimeException("YRandom.getBoolArray( " + n + ", " + count
                                       + " )");
        }
    }

    /**
     * returns array with random counted elements.
     * E.g. getIntArray(10, 20) means, a set of 20 random elements
     * is generated, every element is in the range
     * from 0 to 9 (including 9).
     * @return random array with <code>size</code> elements
     * whose sum is <code>count</code>
     */
    public int[]
    getIntArray(int size, int count) {
        int[] randoms = new int[size];

        // Each of count units lands in a uniformly chosen slot, so the entries always sum to
        // count; size 0 with positive count throws from nextInt.
        for (int i = 0; i < count; i++)
            randoms[nextInt(randoms.length)]++;

        return (randoms);
    }

    /**
     * returns a random number between <code>low</code> and
     * <code>upper</code>
     */
    public double
    nextDouble(double low, double upper) {
        return (nextDouble() * (upper - low) + low);
    }

    /**
     * returns a random number between <code>low</code> and
     * <code>upper</code>
     */
    public int
    nextInt(int low, int upper) {
        // The result lies in [low, upper); upper must exceed low or nextInt throws.
        return (nextInt(upper - low) + low);
    }

    /**
     * permute the entries in <code>array</code>.
     */
    public void
    permutate(Object[] array) {
        for (int old, n = 0; n < array.length; n++) {
            old = nextInt(array.length);
            Object bean = array[n];
            array[n] = array[old];
            array[old] = bean;
        }
        // A second pass in reverse order; both passes swap with any index, not only the unshuffled
        // part.
        for (int old, n = array.length - 1; n >= 0; n--) {
            old = nextInt(array.length);
            Object bean = array[n];
            array[n] = array[old];
            array[old] = bean;
        }
    }

}
