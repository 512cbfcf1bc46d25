/*
 * Shows a modal information dialog with an icon, a message in a read-only text pane (HTML unless
 * another content type is given), and two buttons. OK records JOptionPane.OK_OPTION. Configure
 * Agent asks BrowserLauncher to open the configuration server's address with Admin/ appended, and
 * logs any failure. Either button then disposes the dialog, which removes its key dispatcher and
 * releases the constructor from the blocking setVisible(true). The caller's width fixes the dialog
 * width, and the message height is measured by wrapping the text at that width before packing.
 */
package org.ap.components.dialogs;

import com.brunchboy.util.swing.relativelayout.AttributeConstraint;
import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.brunchboy.util.swing.relativelayout.RelativeLayout;

import edu.stanford.ejalbert.BrowserLauncher;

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
import org.ap.models.AgentPreferences;
import org.apache.log4j.Logger;

public class DialogNoProfile extends JDialog implements ActionListener, KeyEventDispatcher {
  //~ Static fields/initializers ---------------------------------------------------------------------------------------

  static final Logger logger = Logger.getLogger(DialogNoProfile.class);
  // WARNING: If you add any inner classes which need to be serializable then you need to explicitly define a serialVersionUID value in them. You must only change this value when a breaking change is made in the class that affects its serialized form (that is, that would make a previously serialized version of the object incompatible with the current version of the class).
  private static final long serialVersionUID = -2772007340264265192L;

  //~ Instance fields --------------------------------------------------------------------------------------------------

  private JLabel                 label;
  /**
   * Holds the message; it is read-only, transparent and sized to its wrapped text in the
   * constructor.
   */
  private JTextPane              textPane;
  private RoundedButton          buttonConfigureAgent;
  private RoundedButton          buttonOk;
  /**
   * Set to OK_OPTION only by the OK button; the Configure Agent path does not assign it.
   */
  private int                    response;


  /**
   * Read only when Configure Agent is clicked, to build the browser address.
   */
  private AgentPreferences agentPreferences;

  //~ Constructors -----------------------------------------------------------------------------------------------------

  /**
   * Creates and shows a modal DialogNoProfile.
   */
  public DialogNoProfile(Component parentComponent, int width,
                       String    message, Font messageFont, String contentType,
                       AgentPreferences agentPreferences) {
    // parentComponent must be a JFrame or null, or the cast throws; true makes the dialog modal.
    super((JFrame)parentComponent, true);
    this.agentPreferences = agentPreferences;
    GradientPanel gradientPanel = new GradientPanel(Color.WHITE, Color.LIGHT_GRAY);
    RelativeLayout relativeLayout = new RelativeLayout();
    gradientPanel.setLayout(relativeLayout);
    gradientPanel.setBackground(Color.YELLOW);
    label = new JLabel(
        convertIconToImageIcon(UIManager.getIcon("OptionPane.informationIcon")),
        JLabel.CENTER);
    textPane = new JTextPane();
    buttonConfigureAgent = new RoundedButton("Configure Agent");
    buttonOk = new RoundedButton("OK");

    label.setOpaque(false);
    // A null content type falls back to text/html, so the message is rendered as HTML by default.
    textPane.setContentType((contentType != null)? contentType : "text/html");
    textPane.setEditable(false);
    textPane.setFont(messageFont);
    textPane.setOpaque(false);
    // Makes the pane render with the font from setFont instead of the document's default style, so
    // messageFont also applies to HTML text.
    textPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true);
    textPane.setText(message);
    // Fixing the width at width - 48 with unbounded height makes the pane wrap at that width, so
    // the next getPreferredSize reports the wrapped height. For example, width 400 gives 352-pixel
    // lines, and 12 pixels are added to the height.
    textPane.setSize(width - 48, Integer.MAX_VALUE);
    textPane.setPreferredSize(new Dimension(width - 48, textPane.getPreferredSize().height + 12));
    buttonConfigureAgent.addActionListener(this);
    buttonConfigureAgent.setFocusable(false);
    buttonOk.addActionListener(this);
    buttonOk.setFocusable(false);

    // The icon sits at the top left; the text pane starts 12 pixels to its right and ends 12
    // pixels from the right edge.
    relativeLayout.addConstraint("label", AttributeType.TOP, new AttributeConstraint("_container", AttributeType.TOP, 12));
    relativeLayout.addConstraint("label", AttributeType.LEFT, new AttributeConstraint("_container", AttributeType.LEFT, 12));

    relativeLayout.addConstraint("textPane", AttributeType.TOP, new AttributeConstraint("_container", AttributeType.TOP, 12));
    relativeLayout.addConstraint("textPane", AttributeType.LEFT, new AttributeConstraint("label", AttributeType.RIGHT, 12));
    relativeLayout.addConstraint("textPane", AttributeType.RIGHT, new AttributeConstraint("_container", AttributeType.RIGHT, -12));

    // Configure Agent is left-aligned and OK right-aligned, both 12 pixels below the text.
    relativeLayout.addConstraint("buttonConfigureAgent", AttributeType.TOP, new AttributeConstraint("textPane", AttributeType.BOTTOM, 12));
    relativeLayout.addConstraint("buttonConfigureAgent", AttributeType.LEFT, new AttributeConstraint("_container", AttributeType.LEFT, 12));

    relativeLayout.addConstraint("buttonOk", AttributeType.TOP, new AttributeConstraint("textPane", AttributeType.BOTTOM, 12));
    relativeLayout.addConstraint("buttonOk", AttributeType.RIGHT, new AttributeConstraint("_container", AttributeType.RIGHT, -12));

    gradientPanel.add(label, "label");
    gradientPanel.add(textPane, "textPane");
    gradientPanel.add(buttonConfigureAgent, "buttonConfigureAgent");
    gradientPanel.add(buttonOk, "buttonOk");

    getContentPane().add(gradientPanel);

    pack();

    // Added before setVisible(true) blocks; from here until dispose, every key event in the
    // application reaches dispatchKeyEvent.
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);

    // The dialog takes the caller's width exactly; only the height comes from the packed layout,
    // plus 12 pixels.
    setSize(new Dimension(width, getPreferredSize().height + 12));
    // The title-bar close button does nothing, so only the two buttons or Escape end the dialog.
    setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
    setResizable(false);
    setLocationRelativeTo(parentComponent);
    setVisible(true);
  }

  //~ Methods ----------------------------------------------------------------------------------------------------------

  @Override public void actionPerformed(ActionEvent actionEvent) {
    // Any source other than OK is treated as Configure Agent, since only these two buttons have
    // this listener.
    if (actionEvent.getSource() == buttonOk) {
      this.response = JOptionPane.OK_OPTION;
    } else {
      // Both BrowserLauncher construction and the open call are inside the try, so a null server
      // or a launch failure is logged and the dialog still closes.
      try {
        BrowserLauncher browserLauncher = new BrowserLauncher();
        browserLauncher.openURLinBrowser(agentPreferences.getConfigurationServer().toString() + "Admin/");
      } catch (Exception e) {
        // Exceptions are logged as warnings; concatenating with an empty string turns a null
        // message into the text "null".
        logger.warn("" + e.getMessage());
      } catch (Throwable t) {
        // Reached only for non-Exception throwables such as Errors, which are logged at error
        // level instead of propagating.
        logger.error("" + t.getMessage());
      }
    }

    // Runs on both branches, so every button click closes the dialog.
    dispose();
  }

  @Override public boolean dispatchKeyEvent(KeyEvent keyEvent) {
    switch (keyEvent.getKeyCode()) {
    case KeyEvent.VK_ESCAPE:
      // Escape acts as OK and goes through actionPerformed like a mouse click; the event is then
      // consumed.
      buttonOk.doClick();
      return true;
    }
    return false;
  }

  @Override public void dispose() {
    // Unregistering before super.dispose keeps the global focus manager from routing keys to the
    // closed dialog or holding on to it.
    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
    super.dispose();
  }

  public int getResponse() {
    // Valid once the constructor has returned.
    return response;
  }

  /**
   * A helper to convert an icon to an ImageIcon. This is needed for the message box default icons, the UIManager returns
   * an icon which is not an ImageIcon.
   */
  private static ImageIcon convertIconToImageIcon(Icon originalIcon) {
    // An ImageIcon is rewrapped around its Image; other icons are painted at 0,0 into a
    // screen-compatible image of the icon's size.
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
