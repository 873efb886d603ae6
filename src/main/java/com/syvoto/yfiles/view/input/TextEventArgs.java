package com.syvoto.yfiles.view.input;

/** 
 Event arguments that carry a text.
 */
public class TextEventArgs extends InputModeEventArgs
{
  
  private String text;

  /** 
   Provides access to the text.
   */
  public final String getText() {
    return this.text;
  }

  /**
   * Private and called only from the constructor, so the text stays as given; null is stored
   * unchanged.
   */
  private final void setText(String value) {
    this.text = value;
  }

  /** 
   Creates new event arguments for the given text.
   @param context The input mode context associated with this instance.
   @param text The text.
   */
  public TextEventArgs(IInputModeContext context, String text) {
    super(context);
    setText(text);
  }
}
