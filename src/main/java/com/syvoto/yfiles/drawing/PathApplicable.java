/*
 * Lets an object contribute its geometry by writing into a GeneralPath.
 */
package com.syvoto.yfiles.drawing;

interface PathApplicable {
  void applyTo(GeneralPath path);
}
