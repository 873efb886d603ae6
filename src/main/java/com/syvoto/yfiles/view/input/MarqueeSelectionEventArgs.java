package com.syvoto.yfiles.view.input;

/**
 * The arguments of the events of a {@link MarqueeSelectionInputMode}: its context and the mode
 * itself.
 */
public class MarqueeSelectionEventArgs extends InputModeEventArgs
{
  private final MarqueeSelectionInputMode inputMode;

  public MarqueeSelectionEventArgs(IInputModeContext context, MarqueeSelectionInputMode inputMode)
  {
    super(context);
    this.inputMode = inputMode;
  }

  /**
   * Gets the mode that raised the event.
   */
  public final MarqueeSelectionInputMode getInputMode()
  {
    return inputMode;
  }
}
