/*
 * Shows a modal warning dialog with the look-and-feel warning icon, the message in a read-only
 * text pane (HTML unless another content type is given), and one OK button at the bottom right.
 * The constructor wraps the text at the caller's width, lays out the parts, registers a key
 * dispatcher and blocks in setVisible(true). OK, or Escape which clicks it, sets response to
 * JOptionPane.OK_OPTION and disposes the dialog. Disposing removes the dispatcher and lets the
 * constructor return.
 */
package org.ap.components.dialogs;

import com.brunchboy.util.swing.relativelayout.AttributeConstraint;
import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.brunchboy.util.swing.relativelayout.RelativeLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.UIManager;

import org.ap.components.GradientPanel;
import org.ap.components.RoundedButton;

public class DialogWarn extends JDialog implements ActionListener, KeyEventDispatcher {
  //~ Static fields/initializers ---------------------------------------------------------------------------------------

  // WARNING: If you add any inner classes which need to be serializable then you need to explicitly define a serialVersionUID value in them. You must only change this value when a breaking change is made in the class that affects its serialized form (that is, that would make a previously serialized version of the object incompatible with the current version of the class).
  private static final long serialVersionUID = -2772007340264265192L;

  //~ Instance fields --------------------------------------------------------------------------------------------------

  private JLabel        label;
  /**
   * Holds the message; it is read-only, transparent and sized to fit the wrapped text.
   */
  private JTextPane     textPane;
  private RoundedButton buttonOk;
  /**
   * Becomes OK_OPTION when OK is clicked or Escape is pressed.
   */
  private int           response;

  //~ Constructors -----------------------------------------------------------------------------------------------------

  /**
   * Creates and shows a modal DialogWarn.
   */
  public DialogWarn(Component parentComponent, int width,
                       String    message, Font messageFont, String contentType) {
    // The owner must be a JFrame or null for this cast to succeed; true makes the dialog modal.
    super((JFrame)parentComponent, true);

    GradientPanel gradientPanel = new GradientPanel(Color.WHITE, Color.LIGHT_GRAY);
    RelativeLayout relativeLayout = new RelativeLayout();
    gradientPanel.setLayout(relativeLayout);
    gradientPanel.setBackground(Color.YELLOW);
    label = new JLabel(
        convertIconToImageIcon(UIManager.getIcon("OptionPane.warningIcon")),
        JLabel.CENTER);
    textPane = new JTextPane();
    buttonOk = new RoundedButton("OK");

    label.setOpaque(false);
    // With no content type the message is treated as HTML.
    textPane.setContentType((contentType != null) ? contentType : "text/html");
    textPane.setEditable(false);
    textPane.setFont(messageFont);
    textPane.setOpaque(false);
    // Lets messageFont from setFont govern the rendered text, including HTML, instead of the
    // document's default style.
    textPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES,
      true);
    textPane.setText(message);
    // A fixed width and unbounded height make the pane wrap at width - 48, so the next preferred
    // height is the wrapped height. For example, width 300 gives 252-pixel lines plus 12 pixels of
    // extra height.
    textPane.setSize(width - 48, Integer.MAX_VALUE);
    textPane.setPreferredSize(new Dimension(width - 48, textPane.getPreferredSize().height + 12));
    buttonOk.addActionListener(this);
    buttonOk.setFocusable(false);

    relativeLayout.addConstraint("label", AttributeType.TOP, new AttributeConstraint("_container", AttributeType.TOP, 12));
    relativeLayout.addConstraint("label", AttributeType.LEFT, new AttributeConstraint("_container", AttributeType.LEFT, 12));

    // The text pane starts level with the icon's top, 12 pixels to its right, and ends 12 pixels
    // from the right edge.
    relativeLayout.addConstraint("textPane", AttributeType.TOP, new AttributeConstraint("_container", AttributeType.TOP, 12));
    relativeLayout.addConstraint("textPane", AttributeType.LEFT, new AttributeConstraint("label", AttributeType.RIGHT, 12));
    relativeLayout.addConstraint("textPane", AttributeType.RIGHT, new AttributeConstraint("_container", AttributeType.RIGHT, -12));

    // OK sits 12 pixels below the text, 12 pixels in from the right edge.
    relativeLayout.addConstraint("buttonOk", AttributeType.TOP, new AttributeConstraint("textPane", AttributeType.BOTTOM, 12));
    relativeLayout.addConstraint("buttonOk", AttributeType.RIGHT, new AttributeConstraint("_container", AttributeType.RIGHT, -12));

    gradientPanel.add(label, "label");
    gradientPanel.add(textPane, "textPane");
    gradientPanel.add(buttonOk, "buttonOk");

    getContentPane().add(gradientPanel);

    pack();

    // Registered before the blocking setVisible(true); until dispose, every key event in the
    // application is seen by dispatchKeyEvent.
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);

    // The caller's width is used as is; the height is the packed preferred height plus 12 pixels.
    setSize(new Dimension(width, getPreferredSize().height + 12));
    // The title-bar close button is ignored, so only OK or Escape closes the dialog.
    setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
    setResizable(false);
    setLocationRelativeTo(parentComponent);
    setVisible(true);
  }

  //~ Methods ----------------------------------------------------------------------------------------------------------

  @Override public void actionPerformed(ActionEvent actionEvent) {
    // Only OK is wired to this listener, but the source is still checked before recording and
    // closing.
    if (actionEvent.getSource() == buttonOk) {
      this.response = JOptionPane.OK_OPTION;
      dispose();
    }
  }

  @Override public boolean dispatchKeyEvent(KeyEvent keyEvent) {
    switch (keyEvent.getKeyCode()) {
    case KeyEvent.VK_ESCAPE:
      // Escape clicks OK, so it takes the same path as a mouse click, and the event is consumed.
      buttonOk.doClick();
      return true;
    }
    return false;
  }

  @Override public void dispose() {
    // The dispatcher is removed before the window is released so no further keys are routed here.
    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
    super.dispose();
  }

  public int getResponse() {
    // Meaningful once the constructor has returned.
    return response;
  }

  /**
   * A helper to convert an icon to an ImageIcon. This is needed for the message box default icons, the UIManager returns
   * an icon which is not an ImageIcon.
   */
  private static ImageIcon convertIconToImageIcon(Icon originalIcon) {
    // An ImageIcon is rewrapped around its Image; any other icon is painted at the origin into a
    // new screen-compatible image of its own width and height.
    if (originalIcon instanceof ImageIcon) {
      return new ImageIcon(((ImageIcon) originalIcon).getImage());
    }

    GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice graphicsDevice           = graphicsEnvironment.getDefaultScreenDevice();
    GraphicsConfiguration graphicsConfiguration = graphicsDevice.getDefaultConfiguration();
    BufferedImage bufferedImage = graphicsConfiguration.createCompatibleImage(originalIcon.getIconWidth(),
        originalIcon.getIconHeight());
    Graphics2D    graphics = bufferedImage.createGraphics();
    originalIcon.paintIcon(null, graphics, 0, 0);
    graphics.dispose();

    return new ImageIcon(bufferedImage);
  }
}
