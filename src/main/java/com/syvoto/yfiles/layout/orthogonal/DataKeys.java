package com.syvoto.yfiles.layout.orthogonal;

/**
 * Keys of the data providers that the orthogonal layout registers on its graphs.
 */
final class DataKeys {

  /**
   * Marks the faces that hold labels; no bend is put into a marked face.
   */
  public static final Object FACE_MARKS = "com.syvoto.yfiles.layout.orthogonal.DataKeys.FACE_MARKS";

  private DataKeys() {
  }
}
