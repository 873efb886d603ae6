/*
 * Places a snap result on the canvas as a canvas object in the context's canvas object group and
 * reports that object back to the installer context. install hands every result to one shared
 * descriptor. The descriptor answers canvas queries for each tag: it draws with the result's own
 * visual creator and gives fixed answers for bounds, visibility and hit testing.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.canvas.ICanvasObject;
import com.syvoto.yfiles.canvas.ICanvasObjectDescriptor;
import com.syvoto.yfiles.canvas.ICanvasObjectGroup;
import com.syvoto.yfiles.drawing.BoundsProvider;
import com.syvoto.yfiles.drawing.HitTestable;
import com.syvoto.yfiles.drawing.IBoundsProvider;
import com.syvoto.yfiles.drawing.IHitTestable;
import com.syvoto.yfiles.drawing.IVisibilityTest;
import com.syvoto.yfiles.drawing.IVisualCreator;
import com.syvoto.yfiles.drawing.VisibilityTest;
import com.syvoto.yfiles.drawing.VoidVisualCreator;
import com.syvoto.yfiles.model.IInstallerContext;
import com.syvoto.yfiles.model.IModelItemInstaller;

final class SnapResultInstaller implements IModelItemInstaller<SnapResult> {
    @Override
    public final void install(IInstallerContext context, SnapResult item) {
        ICanvasObjectGroup group = context.getCanvasObjectGroup();
        // The descriptor keeps no per-item state, so the single INSTANCE can serve every installed
        // snap result.
        ICanvasObject canvasObject = context.getCanvas().add(item, SnapResultDescriptor.INSTANCE, group);
        // Reports the new canvas object to the context, so the context knows which objects this
        // install produced.
        context.addInstalled(canvasObject);
    }

    /**
     * Describes snap results on the canvas: they are always dirty, unbounded, always visible and never hit.
     */
    private static class SnapResultDescriptor implements ICanvasObjectDescriptor {
        public static final SnapResultDescriptor INSTANCE = new SnapResultDescriptor();

        @Override
        public final IVisualCreator getVisualCreator(Object tag) {
            // A tag that is not a snap result, including null, falls back to the void creator
            // instead of failing a cast.
            SnapResult sr = tag instanceof SnapResult ? (SnapResult)tag : null;
            return (sr != null ? sr.getVisualCreator() : VoidVisualCreator.INSTANCE);
        }
        @Override
        public final boolean isDirty(ICanvasObject installedObject, ICanvasContext context) {
            return true;
        }
        @Override
        public final IBoundsProvider getBoundsProvider(Object tag) {
            return BoundsProvider.UNBOUND;
        }
        @Override
        public final IVisibilityTest getVisibilityTest(Object tag) {
            return VisibilityTest.ALWAYS;
        }
        @Override
        public final IHitTestable getHitTestable(Object tag) {
            return HitTestable.NEVER;
        }
    }
}
