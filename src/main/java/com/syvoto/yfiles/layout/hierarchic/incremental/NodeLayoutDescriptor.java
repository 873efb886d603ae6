/*
 * Per-node settings read during coordinate assignment: four port border gap ratios indexed by
 * side, a layer alignment between 0 and 1, a node label mode kept as a byte, a minimum layer
 * height and a minimum same-layer distance. The defaults are ratios of 0.5, alignment 0.5, height
 * 0, distance 5.0 and CONSIDER_FOR_DRAWING.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

/**
 * Node based properties for layout coordinate assigning.
 */
public class NodeLayoutDescriptor {
  

  /**
   * Per default the port border gap ratio is 0.5 for all sides.
   */
  public NodeLayoutDescriptor() {
    this.portBorderGapRatios = new double[] { 0.5d, 0.5d, 0.5d, 0.5d };
  }

  /**
   * The side must be 0 to 3, the four slots of the array; the ratio is stored as given.
   */
  public void setPortBorderGapRatio(int side, double ratio) {
    this.portBorderGapRatios[side] = ratio;
  }

  /**
   * Sets the port border gap ratio for all border sides.
   */
  public void setPortBorderGapRatios(double ratio) {
    for (int side = 0; side < 4; side++) {
      setPortBorderGapRatio(side, ratio);
    }
  }

  public double getPortBorderGapRatio(int side) {
    return portBorderGapRatios[side];
  }

  /**
   * A number between 0 and 1 determining the vertical node alignment. 
   * A value of 0 will align the nodes in top aligned manner by aligning
   * the node's top side. 1 will align bottom aligned.  
   */
  public double getLayerAlignment() {
    return this.layerAlignment;
  }

  public void setLayerAlignment(double layerAlignment) {
    // Values outside [0, 1] throw IllegalArgumentException, so 1.2 is rejected while 0 and 1 are
    // accepted.
    if(layerAlignment < 0d || layerAlignment > 1d)
      throw new IllegalArgumentException();
    
    this.layerAlignment = layerAlignment;
  }
  
  public NodeLabelMode getNodeLabelMode() {
    return NodeLabelMode.fromOrdinal(nodeLabelMode);
  }

  public void setNodeLabelMode(NodeLabelMode nodeLabelMode) {
    
    // The code is narrowed to a byte and must lie between 0 and 3, the range fromOrdinal maps back
    // in getNodeLabelMode.
    if ((byte) nodeLabelMode.value() < 0 || (byte) nodeLabelMode.value() > 3)
      throw new IllegalArgumentException();
    
    // Only the numeric code is kept, and getNodeLabelMode converts it back to the constant on
    // every call.
    this.nodeLabelMode = (byte) nodeLabelMode.value();
  }
  
  /**
   * The minimal space to be left between this node and those of other layers.
   */
  public double getMinimumLayerHeight() {
    return minimumLayerHeight;
  }
  
  /**
   * The minimal space to be left between this node and those of other layers.
   */  
  public void setMinimumLayerHeight(double height) {
    this.minimumLayerHeight = height;
  }

  
  /**
   * Returns the minimum distance this node should keep to other nodes in the same layer.
   */
  public double getMinimumDistance() {
    return minimumDistance;
  }

  /**
   * Sets the minimum distance this node should keep to other nodes in the same layer.
   */
  public void setMinimumDistance(double minimumDistance) {
    this.minimumDistance = minimumDistance;
  }

  private double [] portBorderGapRatios;
  private double layerAlignment = 0.5d;
  private double minimumLayerHeight = 0;
  private byte nodeLabelMode = (byte) NodeLabelMode.CONSIDER_FOR_DRAWING.value();
  private double minimumDistance = 5.0d;
}
