/*
 * The constructor switches off the look and feel's own fill, border and focus ring, and
 * paintComponent draws the rounded shape first so the text painted afterwards sits on top.
 */
package org.ap.components;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.ButtonModel;
import javax.swing.JButton;

/**
 * A button drawn as a rounded rectangle, a little darker on rollover and darker still when
 * pressed. The look and feel still paints the text.
 */
public class RoundedButton extends JButton {
  private static final long serialVersionUID = 1L;
  private static final int  ARC = 12;

  public RoundedButton(String text) {
    super(text);
    // Without these three calls the look and feel would paint its square background, border and
    // focus ring over the rounded shape.
    setContentAreaFilled(false);
    setBorderPainted(false);
    setFocusPainted(false);
    setRolloverEnabled(true);
  }

  @Override protected void paintComponent(Graphics graphics) {
    Graphics2D graphics2D = (Graphics2D) graphics.create();
    graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    ButtonModel model = getModel();
    // For example, a background red of 200 becomes 160 while pressed and 180 on rollover.
    float shade = model.isArmed() && model.isPressed() ? 0.8f : model.isRollover() ? 0.9f : 1f;
    Color background = getBackground();
    graphics2D.setColor(new Color((int) (background.getRed() * shade), (int) (background.getGreen() * shade),
        (int) (background.getBlue() * shade)));
    // One pixel less than the width and height keeps the outline's right and bottom edges inside
    // the component.
    graphics2D.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, ARC, ARC);
    graphics2D.setColor(Color.GRAY);
    graphics2D.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, ARC, ARC);
    graphics2D.dispose();
    super.paintComponent(graphics);
  }
}
