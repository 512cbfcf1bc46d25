// A small stand-in written for this project in place of the unavailable RelativeLayout library
// (com.brunchboy.util.swing.relativelayout.AttributeType).
package com.brunchboy.util.swing.relativelayout;

/**
 * The edges of a component, or of the container, that a constraint ties together.
 */
public enum AttributeType {
  TOP,
  BOTTOM,
  LEFT,
  RIGHT,
  HORIZONTAL_CENTER
}
