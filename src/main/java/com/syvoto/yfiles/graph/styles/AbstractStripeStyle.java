package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.RenderContextExtensions;

import javafx.scene.Node;

/**
 * Abstract implementation of {@link IStripeStyle} whose renderer delegates visual creation,
 * update and lookup to this style.
 */
public abstract class AbstractStripeStyle implements IStripeStyle, Cloneable {
    private final StripeRenderer renderer;

    protected AbstractStripeStyle() {
        this.renderer = new StripeRenderer();
    }

    public final IStripeStyleRenderer getRenderer() {
        return renderer;
    }

    /**
     * Template method for creating the visual for the given stripe.
     * @param context The render context.
     * @param stripe The {@link IStripe} to return the visual for.
     * @return A visual instance representing the stripe.
     */
    protected abstract Node createVisual(IRenderContext context, IStripe stripe);

    /**
     * Called if the visual for a stripe is to be updated.
     * <p>
     * This implementation reports the old visual as removed and creates a new one using
     * {@link #createVisual(IRenderContext, IStripe)}.
     * </p>
     * @param context The render context.
     * @param oldVisual The visual to update.
     * @param stripe The {@link IStripe} to return the visual for.
     * @return A visual instance representing the stripe.
     */
    protected Node updateVisual(IRenderContext context, Node oldVisual, IStripe stripe) {
        RenderContextExtensions.childVisualRemoved(context, oldVisual);
        return createVisual(context, stripe);
    }

    /**
     * The delegate method for implementing {@link ILookup} for the renderer.
     * <p>
     * Returns the renderer for queries of {@link IStripeStyleRenderer} and {@code null} otherwise.
     * </p>
     * @param stripe The stripe the lookup is performed for.
     * @param type The type of the requested instance.
     */
    protected Object lookup(IStripe stripe, Class type) {
        try {
            if (type == IStripeStyleRenderer.class)
                return renderer;

            return null;
        } catch (RuntimeException exception) {
            throw exception;
        }
    }

    /**
     * Creates a shallow copy of this instance.
     * @return The copy of this instance.
     */
    public AbstractStripeStyle clone() {
        try {
            return (AbstractStripeStyle) super.clone();
        }
        catch (CloneNotSupportedException exception) {
            throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
        }
    }

    /**
     * Delegates the handling of methods to the underlying {@link AbstractStripeStyle}
     * implementation.
     */
    private static final class StripeRenderer implements IStripeStyleRenderer, IVisualCreator, ILookup {
        private IStripe stripe;
        private AbstractStripeStyle style;

        public final ILookup getContext(IStripe stripe, IStripeStyle style) {
            this.stripe = stripe;
            this.style = (AbstractStripeStyle) style;
            return this;
        }

        public final IVisualCreator getVisualCreator(IStripe stripe, IStripeStyle style) {
            this.stripe = stripe;
            this.style = (AbstractStripeStyle) style;
            return this;
        }

        public final Node createVisual(IRenderContext context) {
            return style.createVisual(context, stripe);
        }

        public final Node updateVisual(IRenderContext context, Node oldVisual) {
            return style.updateVisual(context, oldVisual, stripe);
        }

        public final <TLookup> TLookup lookup(Class<TLookup> type) {
            return (TLookup) style.lookup(stripe, type);
        }
    }
}
