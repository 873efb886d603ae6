package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.geometry.GeomExtensions;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.CopiedLayoutIGraph;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.support.ICompoundEdit;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.view.Animator;
import com.syvoto.yfiles.view.Dispatcher;
import com.syvoto.yfiles.view.GraphControl;
import com.syvoto.yfiles.view.IAnimation;
import com.syvoto.yfiles.view.ViewportAnimation;

import java.time.Duration;

/**
 * Runs a layout algorithm on a copy of an {@link IGraph} (made through a {@link LayoutGraphAdapter})
 * and applies the result to the graph, at once or, in a {@link GraphControl}, as an animation.
 * The layout may be calculated in a thread of its own; the result is applied in the UI thread.
 */
public class LayoutExecutor
{
  private final GraphControl control;
  private final IGraph graph;
  private final ILayoutAlgorithm layout;
  private LayoutData layoutData;
  private Duration duration = Duration.ZERO;
  private boolean runningInThread = true;
  private boolean viewportAnimationEnabled;
  private boolean easedAnimationEnabled;
  private boolean contentRectUpdatingEnabled;
  private InsetsD targetBoundsInsets = new InsetsD(20);
  private IEventHandler.Delegate<LayoutEventArgs> layoutFinished;
  private CopiedLayoutIGraph layoutGraph;

  /**
   * Creates an executor that applies the layout to the graph without a control, and so without
   * animation.
   * @param graph the graph to lay out.
   * @param layout the layout algorithm.
   */
  public LayoutExecutor(IGraph graph, ILayoutAlgorithm layout) {
    this(null, graph, layout);
  }

  /**
   * Creates an executor that applies the layout to the graph shown in the given control.
   * @param control the control that shows the graph, or <code>null</code>.
   * @param graph the graph to lay out.
   * @param layout the layout algorithm.
   */
  public LayoutExecutor(GraphControl control, IGraph graph, ILayoutAlgorithm layout) {
    if (graph == null) {
      throw ExceptionHelper.createArgumentNullException("graph");
    }
    if (layout == null) {
      throw ExceptionHelper.createArgumentNullException("layout");
    }
    this.control = control;
    this.graph = graph;
    this.layout = layout;
  }

  /**
   * Sets the layout data that is applied to the layout graph before the layout runs, or
   * <code>null</code> for none.
   */
  public final void setLayoutData(LayoutData value) {
    layoutData = value;
  }

  /**
   * Sets the duration of the animation; a zero duration, or an executor without a control, applies
   * the layout at once.
   */
  public final void setDuration(Duration value) {
    duration = value != null ? value : Duration.ZERO;
  }

  /**
   * Sets whether the layout is calculated in a thread of its own; <code>true</code> by default.
   * Otherwise {@link #start()} returns after the layout has been applied (or its animation has been
   * started).
   */
  public final void setRunningInThread(boolean value) {
    runningInThread = value;
  }

  /**
   * Sets whether the viewport is moved to show the graph after the layout.
   */
  public final void setViewportAnimationEnabled(boolean value) {
    viewportAnimationEnabled = value;
  }

  /**
   * Sets whether the animation is eased in and out.
   */
  public final void setEasedAnimationEnabled(boolean value) {
    easedAnimationEnabled = value;
  }

  /**
   * Sets whether the content rectangle of the control is set to the bounds of the layout result.
   */
  public final void setContentRectUpdatingEnabled(boolean value) {
    contentRectUpdatingEnabled = value;
  }

  /**
   * Adds a listener that is called when the layout has been applied (after the animation), or when
   * the calculation has failed: then its {@link LayoutEventArgs#getException() exception} is set.
   */
  public final void addLayoutFinishedListener(IEventHandler<LayoutEventArgs> listener) {
    layoutFinished = AbstractDelegate.combine(layoutFinished, IEventHandler.Delegate.create(listener));
  }

  /**
   * Copies the graph, applies the layout data and runs the layout, then applies the result.
   */
  public void start() {
    LayoutGraphAdapter adapter = new LayoutGraphAdapter();
    // a layout in its own thread must not read the styles that the UI may change meanwhile
    adapter.setCopyingStyles(runningInThread);
    adapter.setAdaptedGraph(graph);
    layoutGraph = new CopiedLayoutIGraph(adapter);
    if (layoutData != null) {
      layoutData.apply(adapter, layout, layoutGraph);
    }
    if (runningInThread) {
      new Thread(new Runnable() {
        @Override
        public void run() {
          final RuntimeException failure = runLayout();
          Dispatcher.INSTANCE.beginInvoke(new Runnable() {
            @Override
            public void run() {
              onLayoutDone(failure);
            }
          });
        }
      }).start();
    } else {
      onLayoutDone(runLayout());
    }
  }

  /**
   * Runs the layout on the copy and returns the exception it failed with, or <code>null</code>.
   */
  private RuntimeException runLayout() {
    try {
      layout.applyLayout(layoutGraph);
      return null;
    } catch (RuntimeException ex) {
      return ex;
    }
  }

  private void onLayoutDone(RuntimeException failure) {
    if (failure != null) {
      if (layoutFinished == null) {
        throw new RuntimeException("An exception happened during the calculation of the layout.", failure);
      }
      layoutFinished.onEvent(this, new LayoutEventArgs(failure));
      return;
    }
    // items removed while the layout ran keep out of the commit
    layoutGraph.syncStructure();
    final ICompoundEdit edit = GraphExtensions.beginEdit(graph, "Layout", "Layout");
    if (control == null || duration.toMillis() <= 0) {
      layoutGraph.commitLayoutToOriginalGraph();
      if (control != null && contentRectUpdatingEnabled) {
        control.updateContentRect(targetBoundsInsets);
        if (viewportAnimationEnabled) {
          control.fitContent();
        }
      }
      finish(edit);
      return;
    }
    RectD targetBounds = RectD.add(GeomExtensions.toRectD(layoutGraph.getBoundingBox()), targetBoundsInsets);
    if (contentRectUpdatingEnabled) {
      // scrolling can reach the target area while the items still move
      control.setContentRect(targetBounds);
    }
    new Animator(control).animate(createAnimation(targetBounds), new IEventHandler<IEventArgs>() {
      @Override
      public void onEvent(Object source, IEventArgs args) {
        finish(edit);
      }
    });
  }

  private void finish(ICompoundEdit edit) {
    edit.end();
    graph.invalidateDisplays();
    if (layoutFinished != null) {
      layoutFinished.onEvent(this, new LayoutEventArgs());
    }
  }

  /**
   * Creates the morph of the graph to the layout result, together with the viewport animation when
   * that is enabled, eased when that is enabled.
   */
  private IAnimation createAnimation(RectD targetBounds) {
    IAnimation animation = new LayoutAnimation(graph, layoutGraph, duration);
    if (viewportAnimationEnabled) {
      ViewportAnimation viewportAnimation = new ViewportAnimation(control, targetBounds, duration);
      // a small result is not enlarged beyond its natural size
      viewportAnimation.setMaximumTargetZoom(1.0);
      viewportAnimation.setTargetViewMargins(control.getFitContentViewMargins());
      animation = new ParallelAnimation(animation, viewportAnimation);
    }
    if (easedAnimationEnabled) {
      animation = IAnimation.createEasedAnimation(animation, 0.5, 0.5);
    }
    return animation;
  }

  /**
   * Plays two animations in step.
   */
  private static final class ParallelAnimation implements IAnimation
  {
    private final IAnimation first;
    private final IAnimation second;

    ParallelAnimation(IAnimation first, IAnimation second) {
      this.first = first;
      this.second = second;
    }

    @Override
    public void initialize() {
      first.initialize();
      second.initialize();
    }

    @Override
    public void animate(double time) {
      first.animate(time);
      second.animate(time);
    }

    @Override
    public void cleanup() {
      first.cleanup();
      second.cleanup();
    }

    @Override
    public Duration getPreferredDuration() {
      return first.getPreferredDuration();
    }
  }
}
