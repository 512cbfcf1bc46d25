/*
 * Builds and shows a modal yes/no question dialog with a question icon beside the message, Yes and
 * No buttons side by side, and a check box the caller can read to stop asking again. The
 * constructor lays the parts out with RelativeLayout and registers the dialog as an
 * application-wide key dispatcher. It then blocks in setVisible(true) because the dialog is modal.
 * Yes, No, or Escape (which clicks No) stores the answer and disposes the dialog, which removes
 * the dispatcher and lets the constructor return so callers can read getResponse and
 * isNeverShowDialogAgain.
 */
package org.ap.components.dialogs;

import com.brunchboy.util.swing.relativelayout.AttributeConstraint;
import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.brunchboy.util.swing.relativelayout.RelativeLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.ap.WebFeedsAgentGui;
import org.ap.components.GradientPanel;
import org.ap.components.RoundedButton;

public class DialogConfirm extends JDialog implements ActionListener, KeyEventDispatcher {
  //~ Static fields/initializers ---------------------------------------------------------------------------------------

  // WARNING: If you add any inner classes which need to be serializable then you need to explicitly define a serialVersionUID value in them. You must only change this value when a breaking change is made in the class that affects its serialized form (that is, that would make a previously serialized version of the object incompatible with the current version of the class).
  private static final long serialVersionUID = -2772007340264265192L;

  //~ Instance fields --------------------------------------------------------------------------------------------------

  private JLabel        label;
  private RoundedButton buttonYes;
  private RoundedButton buttonNo;
  private JCheckBox     checkBox;
  /**
   * Holds JOptionPane.YES_OPTION or NO_OPTION; it is written only in actionPerformed, just before
   * dispose.
   */
  private int           response;
  /**
   * Mirrors the check box selection as of its last action event; a button click does not reset it.
   */
  private boolean       neverShowDialogAgain;

  //~ Constructors -----------------------------------------------------------------------------------------------------

  /**
   * Creates and shows a modal DialogConfirm.
   */
  public DialogConfirm(Component parentComponent,
                       String    message) {
    // The owner must be a JFrame or null, or this cast throws ClassCastException; the second
    // argument makes the dialog modal.
    super((JFrame)parentComponent, true);

    GradientPanel gradientPanel = new GradientPanel(Color.WHITE, Color.LIGHT_GRAY);
    RelativeLayout relativeLayout = new RelativeLayout();
    gradientPanel.setLayout(relativeLayout);
    gradientPanel.setBackground(Color.YELLOW);
    label = new JLabel(
        convertIconToImageIcon(UIManager.getIcon("OptionPane.questionIcon")),
        JLabel.CENTER);
    buttonYes = new RoundedButton("Yes");
    buttonNo = new RoundedButton("No");
    checkBox = new JCheckBox("Don't show this dialog box again.");

    label.setText(message);
    label.setFont(WebFeedsAgentGui.FONTS.get(WebFeedsAgentGui.FontEnum.ArialBold15));
    // Leaves 12 pixels between the question icon and the message text.
    label.setIconTextGap(12);
    label.setOpaque(false);
    buttonYes.addActionListener(this);
    // Neither the buttons nor the check box take keyboard focus, so Enter or Space cannot trigger
    // them through focus; Escape is handled in dispatchKeyEvent instead.
    buttonYes.setFocusable(false);
    buttonNo.addActionListener(this);
    buttonNo.setFocusable(false);
    checkBox.addActionListener(this);
    checkBox.setFocusable(false);
    checkBox.setOpaque(false);
    checkBox.setFont(WebFeedsAgentGui.FONTS.get(WebFeedsAgentGui.FontEnum.ArialRegular13));

    // The label is pinned 12 pixels inside the top, left and right edges, so it spans the dialog
    // width less 24 pixels.
    relativeLayout.addConstraint("label", AttributeType.TOP, new AttributeConstraint("_container", AttributeType.TOP, 12));
    relativeLayout.addConstraint("label", AttributeType.LEFT, new AttributeConstraint("_container", AttributeType.LEFT, 12));
    relativeLayout.addConstraint("label", AttributeType.RIGHT, new AttributeConstraint("_container", AttributeType.RIGHT, -12));

    relativeLayout.addConstraint("buttonYes", AttributeType.TOP, new AttributeConstraint("label", AttributeType.BOTTOM, 12));
    // Yes ends 12 pixels left of the centre line and No starts 12 pixels right of it, leaving a
    // 24-pixel gap centred in the dialog.
    relativeLayout.addConstraint("buttonYes", AttributeType.RIGHT, new AttributeConstraint("_container", AttributeType.HORIZONTAL_CENTER, -12));

    relativeLayout.addConstraint("buttonNo", AttributeType.TOP, new AttributeConstraint("label", AttributeType.BOTTOM, 12));
    relativeLayout.addConstraint("buttonNo", AttributeType.LEFT, new AttributeConstraint("_container", AttributeType.HORIZONTAL_CENTER, 12));

    // The check box sits 12 pixels below the buttons and is centred horizontally.
    relativeLayout.addConstraint("checkBox", AttributeType.TOP, new AttributeConstraint("buttonYes, buttonNo", AttributeType.BOTTOM, 12));
    relativeLayout.addConstraint("checkBox", AttributeType.HORIZONTAL_CENTER, new AttributeConstraint("_container", AttributeType.HORIZONTAL_CENTER, 0));

    // These names are the keys the constraints above refer to.
    gradientPanel.add(label, "label");
    gradientPanel.add(buttonYes, "buttonYes");
    gradientPanel.add(buttonNo, "buttonNo");
    gradientPanel.add(checkBox, "checkBox");

    getContentPane().add(gradientPanel);

    // pack gives every child its preferred size, so checkBox.getSize() below returns a real width
    // rather than zero.
    pack();

    // Registered before setVisible(true) because that call blocks; while registered, every key
    // event in the application passes through dispatchKeyEvent.
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);

    // The width is the check box width plus 12 pixels on each side, so a 250-pixel check box gives
    // a 274-pixel dialog; the height adds 12 pixels to the packed preferred height.
    setSize(new Dimension(checkBox.getSize().width + 24, getPreferredSize().height + 12));
    // The title-bar close button does nothing, so the dialog ends only through Yes, No or Escape.
    setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
    setResizable(false);
    setLocationRelativeTo(parentComponent);
    setVisible(true);
  }

  //~ Methods ----------------------------------------------------------------------------------------------------------

  @Override public void actionPerformed(ActionEvent actionEvent) {
    // Yes and No record the answer and close the dialog; a check box click only records its state
    // and leaves the dialog open.
    if (actionEvent.getSource() == buttonYes) {
      this.response = JOptionPane.YES_OPTION;
      dispose();
    } else if (actionEvent.getSource() == buttonNo) {
      this.response = JOptionPane.NO_OPTION;
      dispose();
    } else if (actionEvent.getSource() == checkBox) {
      this.neverShowDialogAgain = checkBox.isSelected();
    }
  }

  @Override public boolean dispatchKeyEvent(KeyEvent keyEvent) {
    // Only the key code is tested, so both Escape press and release match; the press clicks No,
    // which disposes the dialog and removes this dispatcher.
    switch (keyEvent.getKeyCode()) {
    case KeyEvent.VK_ESCAPE:
      buttonNo.doClick();
      // Returning true consumes the Escape event so no other component sees it.
      return true;
    }
    // Other keys continue through normal dispatch.
    return false;
  }

  @Override public void dispose() {
    // Removing the dispatcher first stops the focus manager from routing keys to the closed dialog
    // or keeping a reference to it.
    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
    super.dispose();
  }

  public int getResponse() {
    // Meaningful only after the constructor returns, since the constructor blocks until a choice
    // is made.
    return response;
  }

  public boolean isNeverShowDialogAgain() {
    return neverShowDialogAgain;
  }

  /**
   * A helper to convert an icon to an ImageIcon. This is needed for the message box default icons, the UIManager returns
   * an icon which is not an ImageIcon.
   */
  private static ImageIcon convertIconToImageIcon(Icon originalIcon) {
    // An ImageIcon is rewrapped around the same Image; any other Icon is painted at the origin,
    // with no component, into a new screen-compatible image of the icon's width and height.
    if (originalIcon instanceof ImageIcon) {
      return new ImageIcon(((ImageIcon) originalIcon).getImage());
    }

    GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice graphicsDevice = graphicsEnvironment.getDefaultScreenDevice();
    GraphicsConfiguration graphicsConfiguration = graphicsDevice.getDefaultConfiguration();
    BufferedImage bufferedImage = graphicsConfiguration.createCompatibleImage(originalIcon.getIconWidth(),
        originalIcon.getIconHeight());
    Graphics2D graphics = bufferedImage.createGraphics();
    originalIcon.paintIcon(null, graphics, 0, 0);
    graphics.dispose();

    return new ImageIcon(bufferedImage);
  }
}
