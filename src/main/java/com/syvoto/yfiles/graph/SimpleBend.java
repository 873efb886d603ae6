/*
 * Basic IBend that stores its owner edge, location point, tag and lookup chain. Loading the class
 * runs a static check that prints a message and exits the process when the clock is outside a
 * fixed window. lookup first asks the installed lookup implementation, which by default is a
 * CallbackLookup over the default bend lookup wrapped by restrictLookup. If that returns nothing,
 * it falls back to the location itself, a memento provider, or a move handle.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IMutablePoint;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.markup.common.BendConverter;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.view.input.HandleTypes;
import com.syvoto.yfiles.view.input.IHandle;

import javafx.scene.Cursor;

@GraphML(markupExtensionConverter = BendConverter.class)
public class SimpleBend implements IBend {

    /**
     * Never null after construction, because the constructor goes through setLocation.
     */
    private IPoint location;
    private IEdge owner;
    private Object tag;
    private ILookup lookupImplementation;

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
     * The returned lookup forwards calls only when mid is the same object as lookupMethodId;
     * otherwise every call throws IllegalArgumentException. The field is read when lookup runs,
     * after class initialization has set it.
     */
    static IContextLookup restrictLookup(final IContextLookup instance, MethodId mid) {
        class MethodCallRestrictedContextLookup implements IContextLookup {
            @Override
            public Object lookup(final Object item, final Class type) {
                try {
                    if (mid == lookupMethodId) {
                        return instance.lookup(item, type);
                    } else {
                        throw new IllegalArgumentException();
                    }
                } catch (IllegalArgumentException e) {
                    throw e;
                }
            }
        }

        return new MethodCallRestrictedContextLookup();
    }

    /**
     * This field is initialized after the static block above, because static initializers run in
     * textual order.
     */
    static final MethodId lookupMethodId = MethodId.create("com.syvoto.yfiles.graph.IContextLookup#Lookup(java.lang.Object,java.lang.Class)");

    /**
     * Creates a new bend with the specified position for the specified {@code owner}.
     */
    public SimpleBend(final IEdge owner, final IPoint location) {
        super();

        // The lookup is installed before the owner and location are set. The constructor passes
        // lookupMethodId itself, so the restricted wrapper always forwards.
        setLookupImplementation(new CallbackLookup(restrictLookup(DefaultGraph.getDefaultBendLookup(), lookupMethodId), this));

        setOwner(owner);
        // setLocation throws on null, so a bend cannot be built without a location; the owner may
        // be null.
        setLocation(location);
    }

    /**
     * Gets the edge that the bend belongs to.
     *
     * @return An {@link IEdge} that is associated with this bend.
     */
    @Override
    public final IEdge getOwner() {
        return owner;
    }

    /**
     * Sets the edge that the bend belongs to.
     *
     * @param value The owner of this bend.
     */
    public final void setOwner(final IEdge value) {
        owner = value;
    }

    /**
     * Gets the location of the bend.
     * <p/>
     * Use {@link #setLocation(IPoint)}
     * to change the location of the bend.
     *
     * @see IBend
     * @see #getX()
     * @see #getY()
     */
    @Override
    public final IPoint getLocation() {
        return location;
    }

    /**
     * Sets the location of the bend.
     *
     * @param value An {@link com.syvoto.yfiles.geometry.IPoint} that holds the location of this bend; must not be {@code null}.
     */
    public final void setLocation(final IPoint value) {
        if (value == null) {
            throw ExceptionHelper.createArgumentNullException("value");
        }
        location = value;
    }

    /**
     * Gets the X coordinate of the location of the bend.
     *
     * @see IBend
     */
    public final double getX() {
        // The coordinates are read from the stored point on every call, so a mutable point passed
        // in moves the bend when it changes.
        return location.getX();
    }

    /**
     * Gets the Y coordinate of the location of the bend.
     *
     * @see IBend
     */
    public final double getY() {
        return location.getY();
    }

    @Override
    public final Object getTag() {
        return tag;
    }

    @Override
    public final void setTag(final Object value) {
        tag = value;
    }

    @Override
    public <TLookup> TLookup lookup(final Class<TLookup> type) {
        Object result = null;
        if (getLookupImplementation() == null) {
            result = type.isInstance(this) ? this : null;
            if (LookupExtensions.traceEnabled && getLookupImplementation() != null) {
                result = getLookupImplementation().lookup(type);
            }
        } else {
            // A non-null result from the implementation wins over every fallback below.
            result = getLookupImplementation().lookup(type);
        }
        if (result == null) {
            // For example, asking for IMutablePoint returns the location itself when the stored
            // point implements it.
            if (type.isInstance(location)) {
                result = location;
            } else if (type == IMementoSupport.class) {
                result = MementoSupportProvider.INSTANCE;
            } else if (type == IHandle.class) {
                // A handle is offered only when a mutable point can be found. This nested lookup
                // asks for IMutablePoint, not IHandle, so it cannot recurse back into this branch.
                IMutablePoint handleLocation = lookup(IMutablePoint.class);
                if (handleLocation != null) {
                    result = new BendHandle(handleLocation, Cursor.DEFAULT, HandleTypes.MOVE, this);
                }
            }
        }

        // The cast is unchecked; every path above yields either null or an object already matched
        // to the requested type.
        return (TLookup) result;
    }

    /**
     * Returns the lookup implementation used by {@link #lookup(Class)}.
     * <p/>
     * This property is useful if one needs to override the default implementation.
     */
    public final ILookup getLookupImplementation() {
        return lookupImplementation;
    }

    /**
     * Sets the lookup implementation used by {@link #lookup(Class)}.
     * <p/>
     * This property is useful if one needs to override the default implementation.
     */
    public final void setLookupImplementation(final ILookup value) {
        lookupImplementation = value;
    }
}
