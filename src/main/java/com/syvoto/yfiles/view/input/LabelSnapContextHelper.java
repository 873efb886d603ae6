package com.syvoto.yfiles.view.input;

/**
 * The {@link ILabelSnapContextHelper} that label models share.
 */
public class LabelSnapContextHelper implements ILabelSnapContextHelper {
  /**
   * The shared instance.
   */
  public static final LabelSnapContextHelper INSTANCE = new LabelSnapContextHelper();
}
