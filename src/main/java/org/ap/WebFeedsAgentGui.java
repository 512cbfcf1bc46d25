package org.ap;

import com.brunchboy.util.swing.relativelayout.AttributeConstraint;
import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.brunchboy.util.swing.relativelayout.RelativeLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;

import org.ap.components.GradientPanel;
import org.ap.components.RoundedButton;
import org.ap.components.dialogs.DialogConfirm;
import org.ap.components.dialogs.DialogNoProfile;
import org.ap.components.dialogs.DialogWarn;
import org.ap.models.AgentPreferences;
import org.ap.models.AggregateStatistics;
import org.ap.models.ApplicationPreferences;
import org.ap.models.LastWarningOrError;
import org.ap.models.Status;
import org.ap.models.TableModelConfigurationDetails;
import org.ap.models.TableModelLastError;
import org.ap.models.TableModelLastWarning;
import org.ap.models.TableModelStatistics;
import org.ap.runnables.UpdateStatusRunnable;
import org.ap.services.DatabaseServices;
import org.ap.services.FileServices;
import org.ap.services.MiscellaneousServices;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * The agent's window. It shows the current states, the time of the next status report, the
 * statistics, the configuration details and the last warning and error, and lets the user update
 * the registration, start and stop ingestion and quit. It asks for work only by adding states to
 * Status; WebFeedsAgent does the work. Status listeners are called on whatever thread changes the
 * state, often while Status's locks are held, so statusChanged only hands the event on to the
 * event thread. Everything else here runs on the event thread, so the constructor must be called
 * there too.
 */
public class WebFeedsAgentGui extends JFrame implements ActionListener, Status.StatusListener {
  //~ Static fields/initializers ---------------------------------------------------------------------------------------

  static final Logger logger = Logger.getLogger(WebFeedsAgentGui.class);
  // WARNING: If you add any inner classes which need to be serializable then you need to explicitly define a serialVersionUID value in them. You must only change this value when a breaking change is made in the class that affects its serialized form (that is, that would make a previously serialized version of the object incompatible with the current version of the class).
  private static final long serialVersionUID = 4377093866524716413L;

  /**
   * The fonts used by the window and its dialogs. Empty until the first window is built, so a
   * dialog opened before that gets a null font and falls back to its look and feel's font.
   */
  public static Map<FontEnum, Font> FONTS = new EnumMap<FontEnum, Font>(FontEnum.class);

  /**
   * Pixel width passed to DialogWarn and DialogNoProfile.
   */
  private static final int    DIALOG_WIDTH     = 460;
  /**
   * Milliseconds between timer refreshes.
   */
  private static final int    REFRESH_INTERVAL = 1000;
  /**
   * Pixel height of each table row. It also sets the height of each table's view.
   */
  private static final int    ROW_HEIGHT       = 20;
  private static final String NO_PROFILE_MESSAGE =
      "<html><b>No profile has been assigned to this agent.</b><br><br>"
      + "Assign a profile to this agent on the configuration server, then update the registration "
      + "to download it.</html>";
  private static final String UNKNOWN_PROBLEM_MESSAGE =
      "The agent ran into a problem. See the log file for details.";

  //~ Enums ------------------------------------------------------------------------------------------------------------

  /**
   * The fonts FileServices.importFonts builds. All are system fonts: getFileName is null, and
   * toString names the font family.
   */
  public enum FontEnum {
    ArialBold15(Font.BOLD, 15f),
    ArialBold13(Font.BOLD, 13f),
    ArialRegular13(Font.PLAIN, 13f);

    /**
     * style is a java.awt.Font style constant, and size is in points.
     */
    private final int   style;
    private final float size;

    FontEnum(int style, float size) {
      this.style = style;
      this.size = size;
    }

    /**
     * Null, meaning a system font rather than a font file.
     */
    public String getFileName() {
      return null;
    }

    public int getStyle() {
      return style;
    }

    public float getSize() {
      return size;
    }

    public int getFontType() {
      return Font.TRUETYPE_FONT;
    }

    /**
     * The font family. Java maps a family it does not have to a default one.
     */
    @Override public String toString() {
      return "Arial";
    }
  }

  //~ Instance fields --------------------------------------------------------------------------------------------------

  private final AgentPreferences       agentPreferences;
  private final ApplicationPreferences applicationPreferences;
  private final LastWarningOrError     lastWarning;
  private final LastWarningOrError     lastError;
  private final UpdateStatusRunnable   updateStatusRunnable;
  private final Status                 status;

  private final AbstractTableModel tableModelStatistics;
  private final AbstractTableModel tableModelConfigurationDetails;
  private final AbstractTableModel tableModelLastWarning;
  private final AbstractTableModel tableModelLastError;

  private JLabel         statesLabel;
  private JLabel         nextUpdateLabel;
  private JTextField     agentNameField;
  private JTextField     userNameField;
  private JPasswordField passwordField;
  private RoundedButton  updateRegistrationButton;
  private RoundedButton  startIngestionButton;
  private RoundedButton  stopIngestionButton;
  private RoundedButton  quitButton;
  private Timer          timer;

  /**
   * True while a DialogWarn is showing, so a second one is not opened on top of it.
   */
  private boolean warningShowing;
  /**
   * True once StartingWebSockets has been asked for since the last registration began, so a failed
   * connection is not retried every second.
   */
  private boolean webSocketsRequested;

  //~ Constructors -----------------------------------------------------------------------------------------------------

  /**
   * Creates and shows the window. Call on the event thread.
   */
  public WebFeedsAgentGui(AgentPreferences agentPreferences, ApplicationPreferences applicationPreferences,
                          AggregateStatistics aggregateStatistics, LastWarningOrError lastWarning,
                          LastWarningOrError lastError, UpdateStatusRunnable updateStatusRunnable, Status status) {
    super("WebFeeds Agent v" + WebFeedsAgent.APP_VERSION);
    this.agentPreferences = agentPreferences;
    this.applicationPreferences = applicationPreferences;
    this.lastWarning = lastWarning;
    this.lastError = lastError;
    this.updateStatusRunnable = updateStatusRunnable;
    this.status = status;

    // The fonts come first: the dialogs read them.
    try {
      // Replaces the empty map. If importing fails it stays empty, FONTS.get returns null, and
      // each component keeps its look and feel's font.
      FONTS = FileServices.importFonts();
    } catch (Exception e) {
      logger.warn("" + e.getMessage());
    } catch (Throwable t) {
      // Any Throwable is caught so the window is still built without the fonts.
      logger.error("" + t.getMessage());
    }

    tableModelStatistics = new TableModelStatistics(aggregateStatistics);
    tableModelConfigurationDetails = new TableModelConfigurationDetails(applicationPreferences);
    tableModelLastWarning = new TableModelLastWarning(lastWarning);
    tableModelLastError = new TableModelLastError(lastError);

    GradientPanel gradientPanel = new GradientPanel(Color.WHITE, Color.LIGHT_GRAY);
    RelativeLayout relativeLayout = new RelativeLayout();
    gradientPanel.setLayout(relativeLayout);

    // The states and the next status report, across the top.
    JLabel statesCaption = createLabel("State:", FontEnum.ArialBold13);
    statesLabel = createLabel("", FontEnum.ArialRegular13);
    statesLabel.setName("statesLabel");
    JLabel nextUpdateCaption = createLabel("Next status report:", FontEnum.ArialBold13);
    nextUpdateLabel = createLabel("", FontEnum.ArialRegular13);
    nextUpdateLabel.setName("nextUpdateLabel");

    relativeLayout.addConstraint("statesCaption", AttributeType.TOP, new AttributeConstraint("_container", AttributeType.TOP, 12));
    relativeLayout.addConstraint("statesCaption", AttributeType.LEFT, new AttributeConstraint("_container", AttributeType.LEFT, 12));
    relativeLayout.addConstraint("statesLabel", AttributeType.TOP, new AttributeConstraint("statesCaption", AttributeType.TOP, 0));
    // Both values start 8 pixels past the two captions named together, so they share one left
    // edge.
    relativeLayout.addConstraint("statesLabel", AttributeType.LEFT, new AttributeConstraint("statesCaption, nextUpdateCaption", AttributeType.RIGHT, 8));
    relativeLayout.addConstraint("statesLabel", AttributeType.RIGHT, new AttributeConstraint("_container", AttributeType.RIGHT, -12));

    relativeLayout.addConstraint("nextUpdateCaption", AttributeType.TOP, new AttributeConstraint("statesCaption", AttributeType.BOTTOM, 6));
    relativeLayout.addConstraint("nextUpdateCaption", AttributeType.LEFT, new AttributeConstraint("_container", AttributeType.LEFT, 12));
    relativeLayout.addConstraint("nextUpdateLabel", AttributeType.TOP, new AttributeConstraint("nextUpdateCaption", AttributeType.TOP, 0));
    relativeLayout.addConstraint("nextUpdateLabel", AttributeType.LEFT, new AttributeConstraint("statesCaption, nextUpdateCaption", AttributeType.RIGHT, 8));
    relativeLayout.addConstraint("nextUpdateLabel", AttributeType.RIGHT, new AttributeConstraint("_container", AttributeType.RIGHT, -12));

    gradientPanel.add(statesCaption, "statesCaption");
    gradientPanel.add(statesLabel, "statesLabel");
    gradientPanel.add(nextUpdateCaption, "nextUpdateCaption");
    gradientPanel.add(nextUpdateLabel, "nextUpdateLabel");

    // Left column: the registration, then the statistics. The statistics table sets the column's
    // width.
    JLabel registrationTitle = createLabel("Registration", FontEnum.ArialBold15);
    JLabel agentNameCaption = createLabel("Agent Name:", FontEnum.ArialRegular13);
    JLabel userNameCaption = createLabel("User Name:", FontEnum.ArialRegular13);
    JLabel passwordCaption = createLabel("Password:", FontEnum.ArialRegular13);
    agentNameField = new JTextField(agentPreferences.getAgentName());
    agentNameField.setName("agentNameField");
    agentNameField.setFont(FONTS.get(FontEnum.ArialRegular13));
    userNameField = new JTextField(agentPreferences.getUserName());
    userNameField.setName("userNameField");
    userNameField.setFont(FONTS.get(FontEnum.ArialRegular13));
    passwordField = new JPasswordField(agentPreferences.getPassword());
    passwordField.setName("passwordField");
    passwordField.setFont(FONTS.get(FontEnum.ArialRegular13));
    updateRegistrationButton = createButton("Update Registration", "updateRegistrationButton");

    JLabel statisticsTitle = createLabel("Statistics", FontEnum.ArialBold15);
    JScrollPane statisticsTable = createTable(tableModelStatistics, "statisticsTable", 190, 130);

    relativeLayout.addConstraint("registrationTitle", AttributeType.TOP, new AttributeConstraint("nextUpdateCaption", AttributeType.BOTTOM, 18));
    relativeLayout.addConstraint("registrationTitle", AttributeType.LEFT, new AttributeConstraint("_container", AttributeType.LEFT, 12));

    relativeLayout.addConstraint("agentNameField", AttributeType.TOP, new AttributeConstraint("registrationTitle", AttributeType.BOTTOM, 8));
    relativeLayout.addConstraint("userNameField", AttributeType.TOP, new AttributeConstraint("agentNameField", AttributeType.BOTTOM, 6));
    relativeLayout.addConstraint("passwordField", AttributeType.TOP, new AttributeConstraint("userNameField", AttributeType.BOTTOM, 6));
    for (String name : new String[] {"agentName", "userName", "password"}) {
      // Each caption is as tall as its field, so its text is centred beside the field's text.
      relativeLayout.addConstraint(name + "Caption", AttributeType.TOP, new AttributeConstraint(name + "Field", AttributeType.TOP, 0));
      relativeLayout.addConstraint(name + "Caption", AttributeType.BOTTOM, new AttributeConstraint(name + "Field", AttributeType.BOTTOM, 0));
      relativeLayout.addConstraint(name + "Caption", AttributeType.LEFT, new AttributeConstraint("_container", AttributeType.LEFT, 12));
      relativeLayout.addConstraint(name + "Field", AttributeType.LEFT, new AttributeConstraint("agentNameCaption, userNameCaption, passwordCaption", AttributeType.RIGHT, 8));
      // The registration fields end where the statistics table ends, so both blocks in the left
      // column share a right edge.
      relativeLayout.addConstraint(name + "Field", AttributeType.RIGHT, new AttributeConstraint("statisticsTable", AttributeType.RIGHT, 0));
    }

    relativeLayout.addConstraint("updateRegistrationButton", AttributeType.TOP, new AttributeConstraint("passwordField", AttributeType.BOTTOM, 8));
    relativeLayout.addConstraint("updateRegistrationButton", AttributeType.RIGHT, new AttributeConstraint("statisticsTable", AttributeType.RIGHT, 0));

    relativeLayout.addConstraint("statisticsTitle", AttributeType.TOP, new AttributeConstraint("updateRegistrationButton", AttributeType.BOTTOM, 18));
    relativeLayout.addConstraint("statisticsTitle", AttributeType.LEFT, new AttributeConstraint("_container", AttributeType.LEFT, 12));
    relativeLayout.addConstraint("statisticsTable", AttributeType.TOP, new AttributeConstraint("statisticsTitle", AttributeType.BOTTOM, 6));
    relativeLayout.addConstraint("statisticsTable", AttributeType.LEFT, new AttributeConstraint("_container", AttributeType.LEFT, 12));

    gradientPanel.add(registrationTitle, "registrationTitle");
    gradientPanel.add(agentNameCaption, "agentNameCaption");
    gradientPanel.add(agentNameField, "agentNameField");
    gradientPanel.add(userNameCaption, "userNameCaption");
    gradientPanel.add(userNameField, "userNameField");
    gradientPanel.add(passwordCaption, "passwordCaption");
    gradientPanel.add(passwordField, "passwordField");
    gradientPanel.add(updateRegistrationButton, "updateRegistrationButton");
    gradientPanel.add(statisticsTitle, "statisticsTitle");
    gradientPanel.add(statisticsTable, "statisticsTable");

    // Right column: the configuration details, the last warning and the last error. It takes the
    // rest of the width.
    JLabel configurationTitle = createLabel("Configuration Details", FontEnum.ArialBold15);
    JScrollPane configurationTable = createTable(tableModelConfigurationDetails, "configurationTable", 130, 470);
    JLabel lastWarningTitle = createLabel("Last Warning", FontEnum.ArialBold15);
    JScrollPane lastWarningTable = createTable(tableModelLastWarning, "lastWarningTable", 130, 470);
    JLabel lastErrorTitle = createLabel("Last Error", FontEnum.ArialBold15);
    JScrollPane lastErrorTable = createTable(tableModelLastError, "lastErrorTable", 130, 470);

    relativeLayout.addConstraint("configurationTitle", AttributeType.TOP, new AttributeConstraint("registrationTitle", AttributeType.TOP, 0));
    relativeLayout.addConstraint("configurationTable", AttributeType.TOP, new AttributeConstraint("configurationTitle", AttributeType.BOTTOM, 6));
    relativeLayout.addConstraint("lastWarningTitle", AttributeType.TOP, new AttributeConstraint("configurationTable", AttributeType.BOTTOM, 18));
    relativeLayout.addConstraint("lastWarningTable", AttributeType.TOP, new AttributeConstraint("lastWarningTitle", AttributeType.BOTTOM, 6));
    relativeLayout.addConstraint("lastErrorTitle", AttributeType.TOP, new AttributeConstraint("lastWarningTable", AttributeType.BOTTOM, 18));
    relativeLayout.addConstraint("lastErrorTable", AttributeType.TOP, new AttributeConstraint("lastErrorTitle", AttributeType.BOTTOM, 6));
    for (String name : new String[] {"configurationTitle", "lastWarningTitle", "lastErrorTitle"}) {
      // The right column starts 24 pixels past the statistics table.
      relativeLayout.addConstraint(name, AttributeType.LEFT, new AttributeConstraint("statisticsTable", AttributeType.RIGHT, 24));
    }
    for (String name : new String[] {"configurationTable", "lastWarningTable", "lastErrorTable"}) {
      relativeLayout.addConstraint(name, AttributeType.LEFT, new AttributeConstraint("statisticsTable", AttributeType.RIGHT, 24));
      relativeLayout.addConstraint(name, AttributeType.RIGHT, new AttributeConstraint("_container", AttributeType.RIGHT, -12));
    }

    gradientPanel.add(configurationTitle, "configurationTitle");
    gradientPanel.add(configurationTable, "configurationTable");
    gradientPanel.add(lastWarningTitle, "lastWarningTitle");
    gradientPanel.add(lastWarningTable, "lastWarningTable");
    gradientPanel.add(lastErrorTitle, "lastErrorTitle");
    gradientPanel.add(lastErrorTable, "lastErrorTable");

    // The ingestion buttons and Quit, under both columns.
    startIngestionButton = createButton("Start Ingestion", "startIngestionButton");
    stopIngestionButton = createButton("Stop Ingestion", "stopIngestionButton");
    quitButton = createButton("Quit", "quitButton");

    // The buttons sit 18 pixels below both the statistics table and the last error table, so they
    // clear whichever column is taller.
    relativeLayout.addConstraint("startIngestionButton", AttributeType.TOP, new AttributeConstraint("statisticsTable, lastErrorTable", AttributeType.BOTTOM, 18));
    relativeLayout.addConstraint("startIngestionButton", AttributeType.LEFT, new AttributeConstraint("_container", AttributeType.LEFT, 12));
    relativeLayout.addConstraint("stopIngestionButton", AttributeType.TOP, new AttributeConstraint("statisticsTable, lastErrorTable", AttributeType.BOTTOM, 18));
    relativeLayout.addConstraint("stopIngestionButton", AttributeType.LEFT, new AttributeConstraint("startIngestionButton", AttributeType.RIGHT, 12));
    relativeLayout.addConstraint("quitButton", AttributeType.TOP, new AttributeConstraint("statisticsTable, lastErrorTable", AttributeType.BOTTOM, 18));
    relativeLayout.addConstraint("quitButton", AttributeType.RIGHT, new AttributeConstraint("_container", AttributeType.RIGHT, -12));

    gradientPanel.add(startIngestionButton, "startIngestionButton");
    gradientPanel.add(stopIngestionButton, "stopIngestionButton");
    gradientPanel.add(quitButton, "quitButton");

    getContentPane().add(gradientPanel);

    // The close box quits the same way the Quit button does.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      @Override public void windowClosing(WindowEvent windowEvent) {
        quit();
      }
    });

    // Status keeps its listeners in a plain list that it walks while holding its own lock, so the
    // listener is added under that lock too.
    synchronized (status) {
      status.addStatusListener(this);
    }

    refresh();
    pack();
    // Room at the bottom, as in the dialogs.
    setSize(getWidth(), getHeight() + 12);
    // The packed size plus the margin becomes the smallest size, so the tables are never cut off.
    setMinimumSize(getSize());
    setLocationRelativeTo(null);
    setVisible(true);

    // Started after the first refresh and after the window is shown. It fires actionPerformed on
    // the event thread every REFRESH_INTERVAL milliseconds.
    timer = new Timer(REFRESH_INTERVAL, this);
    timer.start();

    // With everything already known, the agent registers and downloads its configuration at once.
    if (StringUtils.isNotBlank(agentPreferences.getAgentName()) && StringUtils.isNotBlank(agentPreferences.getUserName())
        && StringUtils.isNotBlank(agentPreferences.getPassword())) {
      // Runs after the timer starts, so the timer's ticks carry on the registration's progress.
      updateRegistration();
    }
  }

  //~ Methods ----------------------------------------------------------------------------------------------------------

  @Override public void actionPerformed(ActionEvent actionEvent) {
    // The timer and every button share this listener, so the source decides the action.
    if (actionEvent.getSource() == timer) {
      refresh();
    } else if (actionEvent.getSource() == updateRegistrationButton) {
      updateRegistration();
    } else if (actionEvent.getSource() == startIngestionButton) {
      startIngestion();
    } else if (actionEvent.getSource() == stopIngestionButton) {
      stopIngestion();
    } else if (actionEvent.getSource() == quitButton) {
      quit();
    }
  }

  /**
   * Called on the thread that changed the state, often while Status's locks are held: only hands
   * the event on to the event thread.
   */
  @Override public void statusChanged(final Status.StatusChangedEvent statusChangedEvent) {
    SwingUtilities.invokeLater(new Runnable() {
      @Override public void run() {
        handleStatusChanged(statusChangedEvent);
      }
    });
  }

  /**
   * The event thread's half of statusChanged.
   */
  private void handleStatusChanged(Status.StatusChangedEvent statusChangedEvent) {
    if (statusChangedEvent.getNotification() != null) {
      switch (statusChangedEvent.getNotification()) {
      case PopupWarning:
      case PopupError:
        popup(statusChangedEvent.getNotification());
        break;
      default:
        break;
      }
    } else if ((statusChangedEvent.getState() == Status.State.UpdatingRegistration)
        && (statusChangedEvent.getCondition() == Status.StatusChangedEvent.Condition.Added)) {
      // A new registration: WebSockets may be tried again once it has succeeded.
      webSocketsRequested = false;
    }
    // Every status event refreshes the window at once instead of waiting for the next timer tick.
    refresh();
  }

  /**
   * Brings the labels, the tables and the buttons up to date, and starts WebSockets once a
   * registration has succeeded.
   */
  private void refresh() {
    Set<Status.State> states = getStates();

    StringBuilder statesText = new StringBuilder();
    for (Status.State state : states) {
      // Joined with ", " in the enum's order. No states gives an empty label.
      statesText.append((statesText.length() > 0) ? ", " : "").append(state.toString());
    }
    statesLabel.setText(statesText.toString());
    // Without an UpdateStatusRunnable the label stays empty.
    nextUpdateLabel.setText((updateStatusRunnable != null)
        ? MiscellaneousServices.formatPretty(new Date(updateStatusRunnable.getNextUpdateTime())) : "");

    // The models are re-read on every refresh, so the tables show the shared objects' current
    // values.
    tableModelStatistics.fireTableDataChanged();
    tableModelConfigurationDetails.fireTableDataChanged();
    tableModelLastWarning.fireTableDataChanged();
    tableModelLastError.fireTableDataChanged();

    startIngestionButton.setEnabled(canStartIngestion(states));
    stopIngestionButton.setEnabled(canStopIngestion(states));
    updateRegistrationButton.setEnabled(canUpdateRegistration(states));
    // Quit is never disabled, so the window can always be closed.
    quitButton.setEnabled(true);

    startWebSocketsIfNeeded(states);
  }

  /**
   * Puts the three values into agentPreferences and asks for UpdatingRegistration, on which
   * WebFeedsAgent stores them, registers and downloads the configuration.
   */
  private void updateRegistration() {
    // Also guards the call from the constructor and repeated clicks: nothing is stored while
    // ingesting or already registering.
    if (!canUpdateRegistration(getStates())) {
      return;
    }
    agentPreferences.setAgentName(agentNameField.getText().trim());
    agentPreferences.setUserName(userNameField.getText().trim());
    // The password is kept as typed, including leading or trailing spaces, unlike the two names.
    agentPreferences.setPassword(new String(passwordField.getPassword()));
    status.addState(this, Status.State.UpdatingRegistration);
    refresh();
  }

  private void startIngestion() {
    // Without a configuration id there is nothing to ingest, so the profile dialog opens and no
    // state is added.
    if (StringUtils.isBlank(applicationPreferences.getConfigurationId())) {
      new DialogNoProfile(this, DIALOG_WIDTH, NO_PROFILE_MESSAGE, FONTS.get(FontEnum.ArialRegular13), "text/html",
          agentPreferences);
      return;
    }
    if (canStartIngestion(getStates())) {
      status.addState(this, Status.State.Ingesting);
    }
    refresh();
  }

  private void stopIngestion() {
    if (agentPreferences.isShowStopIngestionConfirmationDialog()) {
      DialogConfirm dialogConfirm = new DialogConfirm(this, "Stop ingestion?");
      // The never-again choice is saved even when the answer is No.
      if (dialogConfirm.isNeverShowDialogAgain()) {
        agentPreferences.setShowStopIngestionConfirmationDialog(false);
        storeFlagOff(Enums.AgentPreferencesTableColumn.ShowStopIngestionConfirmationDialog);
      }
      if (dialogConfirm.getResponse() != JOptionPane.YES_OPTION) {
        return;
      }
    }
    // Ingestion may have ended while the dialog was open.
    if (canStopIngestion(getStates())) {
      status.addState(this, Status.State.CancellingIngestion);
    }
    refresh();
  }

  private void quit() {
    if (agentPreferences.isShowQuitApplicationConfirmationDialog()) {
      DialogConfirm dialogConfirm = new DialogConfirm(this, "Quit WebFeeds Agent?");
      if (dialogConfirm.isNeverShowDialogAgain()) {
        agentPreferences.setShowQuitApplicationConfirmationDialog(false);
        storeFlagOff(Enums.AgentPreferencesTableColumn.ShowQuitApplicationConfirmationDialog);
      }
      if (dialogConfirm.getResponse() != JOptionPane.YES_OPTION) {
        return;
      }
    }
    // Stopped first so no refresh runs while the application shuts down.
    if (timer != null) {
      timer.stop();
    }
    // StoppingWebSockets is asked for only when they were started.
    if (WebFeedsAgent.isWebSocketsStarted()) {
      status.addState(this, Status.State.StoppingWebSockets);
    }
    // Exits whatever the state of ingestion.
    System.exit(0);
  }

  /**
   * Turns a confirmation dialog's flag off in the AgentPreferences table.
   */
  private void storeFlagOff(Enums.AgentPreferencesTableColumn column) {
    // A failed write is only logged. The in-memory flag is already off, so the dialog stays hidden
    // for the rest of this run but may return on the next start.
    try {
      DatabaseServices.update(Enums.Table.AgentPreferences, column, false);
    } catch (Exception e) {
      logger.warn("" + e.getMessage());
    } catch (Throwable t) {
      logger.error("" + t.getMessage());
    }
  }

  /**
   * Opens DialogWarn, later, with the message behind a PopupWarning or PopupError.
   */
  private void popup(Status.Notification notification) {
    String message = null;
    // For a PopupError the last error's text comes first, falling back to the last warning's, then
    // the fixed message. A PopupWarning uses only the last warning.
    if (notification == Status.Notification.PopupError) {
      message = messageOf(lastError);
    }
    if (message == null) {
      message = messageOf(lastWarning);
    }
    final String text = (message != null) ? message : UNKNOWN_PROBLEM_MESSAGE;
    SwingUtilities.invokeLater(new Runnable() {
      @Override public void run() {
        showWarning(text);
      }
    });
  }

  private void showWarning(String message) {
    // A warning that arrives while one is showing is dropped, not queued.
    if (warningShowing) {
      return;
    }
    warningShowing = true;
    try {
      // Modal: returns when the dialog is closed.
      new DialogWarn(this, DIALOG_WIDTH, message, FONTS.get(FontEnum.ArialRegular13), "text/plain");
    } finally {
      // Cleared in finally, so an exception from the dialog does not block every later warning.
      warningShowing = false;
    }
  }

  /**
   * The friendly message, or the message when there is none, or null.
   */
  private static String messageOf(LastWarningOrError lastWarningOrError) {
    // StringUtils treats null, empty and whitespace-only as blank, so each of these falls through.
    if (StringUtils.isNotBlank(lastWarningOrError.getFriendlyMessage())) {
      return lastWarningOrError.getFriendlyMessage();
    }
    if (StringUtils.isNotBlank(lastWarningOrError.getMessage())) {
      return lastWarningOrError.getMessage();
    }
    return null;
  }

  /**
   * Adds StartingWebSockets once per successful registration while WebSockets are not started.
   */
  private void startWebSocketsIfNeeded(Set<Status.State> states) {
    // refresh runs every second, so without webSocketsRequested a failed connection would be
    // retried on each tick. Nothing is asked for while a registration is still running.
    if (webSocketsRequested || !WebFeedsAgent.isRegistered() || WebFeedsAgent.isWebSocketsStarted()
        || states.contains(Status.State.UpdatingRegistration)) {
      return;
    }
    webSocketsRequested = true;
    // WebFeedsAgent connects inside its listener, on the thread that adds the state, so the state is
    // not added from the event thread.
    Thread thread = new Thread(new Runnable() {
      @Override public void run() {
        status.addState(WebFeedsAgentGui.this, Status.State.StartingWebSockets);
      }
    }, "StartWebSockets");
    // As a daemon, this thread does not keep the JVM alive if the connection attempt hangs.
    thread.setDaemon(true);
    thread.start();
  }

  /**
   * A copy of the current states, in the enum's order.
   */
  private Set<Status.State> getStates() {
    Set<Status.State> states = status.getStates();
    // The set returned by Status is shared with the threads that change it, so it is copied under
    // its own monitor.
    synchronized (states) {
      // EnumSet.copyOf throws IllegalArgumentException on an empty collection that is not itself
      // an EnumSet, so the empty case builds its own set. The copy lets callers test the states
      // without holding the lock.
      return states.isEmpty() ? EnumSet.noneOf(Status.State.class) : EnumSet.copyOf(states);
    }
  }

  /**
   * Ingestion cannot start while it is already running or while the registration or the
   * configuration is being updated.
   */
  private static boolean canStartIngestion(Set<Status.State> states) {
    return !states.contains(Status.State.Ingesting) && !states.contains(Status.State.UpdatingRegistration)
        && !states.contains(Status.State.UpdatingConfiguration);
  }

  /**
   * Stopping is offered only once, until CancellingIngestion is cleared.
   */
  private static boolean canStopIngestion(Set<Status.State> states) {
    return states.contains(Status.State.Ingesting) && !states.contains(Status.State.CancellingIngestion);
  }

  /**
   * UpdatingConfiguration does not block a new registration; only ingestion and a registration
   * already running do.
   */
  private static boolean canUpdateRegistration(Set<Status.State> states) {
    return !states.contains(Status.State.Ingesting) && !states.contains(Status.State.UpdatingRegistration);
  }

  private static JLabel createLabel(String text, FontEnum fontEnum) {
    JLabel label = new JLabel(text);
    label.setFont(FONTS.get(fontEnum));
    // Transparent, so the panel's gradient shows through.
    label.setOpaque(false);
    return label;
  }

  private RoundedButton createButton(String text, String name) {
    RoundedButton button = new RoundedButton(text);
    button.setName(name);
    button.setFont(FONTS.get(FontEnum.ArialRegular13));
    // Not focusable, so clicking a button leaves the keyboard focus in the text field.
    button.setFocusable(false);
    button.addActionListener(this);
    return button;
  }

  /**
   * A two-column table without a header, in a scroll pane sized to show every row. The second
   * column takes any extra width.
   */
  private static JScrollPane createTable(AbstractTableModel tableModel, String name, int labelWidth, int valueWidth) {
    JTable table = new JTable(tableModel);
    table.setName(name);
    table.setFont(FONTS.get(FontEnum.ArialRegular13));
    table.setRowHeight(ROW_HEIGHT);
    table.setGridColor(Color.LIGHT_GRAY);
    table.setFocusable(false);
    table.setRowSelectionAllowed(false);
    // With no header, the scroll pane shows no column header row.
    table.setTableHeader(null);
    // Only the value column grows or shrinks when the layout widens the table.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    table.getColumnModel().getColumn(0).setPreferredWidth(labelWidth);
    table.getColumnModel().getColumn(1).setPreferredWidth(valueWidth);
    // Sizes the viewport from the row count and widths set above, so it must come after them. For
    // example, 6 rows at 20 pixels with widths 190 and 130 give 320 by 120. The size is fixed
    // here, and with both scrollbars off, rows added later fall outside the view.
    table.setPreferredScrollableViewportSize(table.getPreferredSize());

    JScrollPane scrollPane = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.setName(name + "ScrollPane");
    return scrollPane;
  }
}
