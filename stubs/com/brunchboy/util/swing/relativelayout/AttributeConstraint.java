// A small stand-in written for this project in place of the unavailable RelativeLayout library
// (com.brunchboy.util.swing.relativelayout.AttributeConstraint).
package com.brunchboy.util.swing.relativelayout;

/**
 * An anchor edge plus an offset in pixels. The anchor is "_container" (the container's area inside
 * its insets), a component name, or a comma-separated list of names meaning their outermost edge.
 */
public class AttributeConstraint {
  final String[]      anchors;
  final AttributeType attribute;
  final int           offset;

  public AttributeConstraint(String anchorNames, AttributeType anchorAttribute, int offset) {
    this.anchors = anchorNames.trim().split("\\s*,\\s*");
    this.attribute = anchorAttribute;
    this.offset = offset;
  }
}
