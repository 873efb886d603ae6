package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.layout.planar.Face;
import com.syvoto.yfiles.layout.planar.IFaceMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Data for the faces of a planar information, created by
 * {@link PlanarInformation#createFaceMap()}. As a data provider it answers for faces; any other
 * holder has no data.
 */
class FaceDataMap implements IFaceMap {
  private final Map<Object, Object> values = new HashMap<Object, Object>();

  @Override
  public void set(Face face, Object value) {
    values.put(face, value);
  }

  /**
   * Associates <code>data</code> with <code>face</code>, like {@link #set(Face, Object)}.
   */
  public void setFaceData(Face face, Object data) {
    set(face, data);
  }

  @Override
  public void setBool(Face face, boolean value) {
    values.put(face, Boolean.valueOf(value));
  }

  @Override
  public void setDouble(Face face, double value) {
    values.put(face, Double.valueOf(value));
  }

  @Override
  public void setInt(Face face, int value) {
    values.put(face, Integer.valueOf(value));
  }

  @Override
  public Object get(Object dataHolder) {
    return values.get(dataHolder);
  }

  @Override
  public int getInt(Object dataHolder) {
    Object value = values.get(dataHolder);
    return value instanceof Number ? ((Number) value).intValue() : 0;
  }

  @Override
  public double getDouble(Object dataHolder) {
    Object value = values.get(dataHolder);
    return value instanceof Number ? ((Number) value).doubleValue() : 0;
  }

  @Override
  public boolean getBool(Object dataHolder) {
    Object value = values.get(dataHolder);
    return value instanceof Boolean && ((Boolean) value).booleanValue();
  }

  void clear() {
    values.clear();
  }
}
