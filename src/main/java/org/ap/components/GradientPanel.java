package org.ap.components;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * A panel filled with a vertical gradient from one colour at the top to another at the bottom. The
 * gradient covers the whole panel, so the background colour never shows.
 */
public class GradientPanel extends JPanel {
  private static final long serialVersionUID = 1L;

  private final Color top;
  private final Color bottom;

  public GradientPanel(Color top, Color bottom) {
    this.top = top;
    this.bottom = bottom;
  }

  @Override protected void paintComponent(Graphics graphics) {
    // Drawn on a copy so the paint set here does not carry over to the children.
    Graphics2D graphics2D = (Graphics2D) graphics.create();
    // The gradient runs from y = 0 to the panel's current height, so it is rebuilt at each size.
    graphics2D.setPaint(new GradientPaint(0, 0, top, 0, getHeight(), bottom));
    graphics2D.fillRect(0, 0, getWidth(), getHeight());
    graphics2D.dispose();
  }
}
