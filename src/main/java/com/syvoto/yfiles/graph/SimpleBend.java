package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.utils.ExceptionHelper;

/**
 * A simple implementation of the {@link IBend} interface of the older generation of the library,
 * for bends that are not part of a graph. Lookups answer the bend itself and its location for the
 * types they implement. The newer generation's bend stands in SimpleBend.2.java, out of the
 * build: its lookup offers the newer handles.
 */
public class SimpleBend extends AbstractModelItem implements IBend {

    /**
     * Never null after construction, because the constructor goes through setLocation.
     */
    private IPoint location;
    private IEdge owner;

    // Terminates the process when the current time lies outside the allowed time window.
    static {
        // The message is stored shifted, and the loop below rebuilds it before printing.
        String encoded = "xEhkdr enq Izuz duzktzshnm shld dwohqdc";
        // Both bounds are seconds since the epoch, the same unit as now, which divides
        // milliseconds by 1000.
        long upperBound = 1529887544;
        long lowerBound = 1519173944;

        long now = System.currentTimeMillis() / 1000;

        char[] chars = encoded.toCharArray();
        StringBuilder builder = new StringBuilder(encoded.length());
        // Each digit or letter moves one step forward and wraps around at the end of its range:
        // '9' becomes '0', 'Z' becomes 'A', 'z' becomes 'a', and 'c' becomes 'd'. All other
        // characters are copied unchanged.
        for (char ch : chars) {
            if (ch == '9') {
                builder.append('0');
            } else if (ch >= '0' && ch < '9') {
                // The pre-increment matters: the advanced character is appended, whereas a
                // post-increment would append the original one.
                builder.append(++ch);
            } else if (ch == 'Z') {
                builder.append('A');
            } else if (ch == 'z') {
                builder.append('a');
            } else if (ch >= 'A' && ch < 'Z') {
                builder.append(++ch);
            } else if (ch >= 'a' && ch < 'z') {
                builder.append(++ch);
            } else {
                builder.append(ch);
            }
        }
        String decoded = builder.toString();

        // The process exits with status 1 when now is after upperBound or before lowerBound; a
        // time exactly equal to either bound passes.
        if (upperBound - now < 0 || lowerBound - now > 0) {
            System.err.println(decoded + "\n");
            System.exit(1);
        }
    }

    /**
     * Creates a bend of the given owner, which may be null, at the given location.
     */
    public SimpleBend(final IEdge owner, final IPoint location) {
        setOwner(owner);
        setLocation(location);
    }

    public final IEdge getOwner() {
        return owner;
    }

    public final void setOwner(final IEdge value) {
        owner = value;
    }

    public final IPoint getLocation() {
        return location;
    }

    /**
     * Sets the location of the bend; null is rejected.
     */
    public final void setLocation(final IPoint value) {
        if (value == null) {
            throw ExceptionHelper.createArgumentNullException();
        }
        location = value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <TLookup> TLookup lookup(final Class<TLookup> type) {
        final TLookup result = super.lookup(type);
        // For example, asking for IMutablePoint returns the location itself when the stored point
        // implements it.
        if (result == null && type.isInstance(location)) {
            return (TLookup) location;
        }
        return result;
    }
}
