/*
 * Runs a single-instance feed agent process. Class initialization claims a fixed local port,
 * empties the temp folder, sends log4j output to the console and a rolling file, migrates or
 * creates the agent id in Java preferences, and fetches the external IP before main runs. main
 * checks every command-line argument, answers the help, show and reset requests, and otherwise
 * builds one WebFeedsAgent from the parsed values. The constructor merges those values into the
 * database-backed preferences, then registers and exits, ingests headless, or opens the window.
 * After that, Status drives the work: adding or removing a state calls statusChanged here, which
 * starts or stops ingestion and web-socket work, while web-socket directives and heap
 * notifications feed back into Status or the log.
 */
package org.ap;

import com.sixfire.websocket.WebSocket;
import com.sixfire.websocket.WebSocketEvent;
import com.sixfire.websocket.WebSocketEventListener;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.prefs.Preferences;

import javax.management.NotificationEmitter;
import javax.management.NotificationListener;
import javax.management.openmbean.CompositeData;

import org.ap.concurrency.PausableThreadPoolExecutor;
import org.ap.concurrency.ProcessEntitlementRunnableComparator;
import org.ap.models.AgentPreferences;
import org.ap.models.AggregateStatistics;
import org.ap.models.ApplicationPreferences;
import org.ap.models.LastWarningOrError;
import org.ap.models.Status;
import org.ap.runnables.DeleteExpiredFilesRunnable;
import org.ap.runnables.IngestEntitlementsRunnable;
import org.ap.runnables.UpdateRegistrationRunnable;
import org.ap.runnables.UpdateStatusRunnable;
import org.ap.services.DatabaseServices;
import org.ap.services.FileServices;
import org.ap.services.MiscellaneousServices;
import org.ap.services.PreferenceServices;
import org.ap.services.WebServices;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.appender.TimeAndSizeRollingAppender;
import org.apache.log4j.spi.LoggingEvent;

/**
 * main makes one instance per run. It listens to its own Status, to the web socket it opens and to
 * the JVM memory bean, while the run flags, the agent id and the thread pools are static.
 */
public final class WebFeedsAgent implements NotificationListener, Status.StatusListener, WebSocketEventListener
{

  public static final String APP_VERSION = "3.1";
  public static final int APP_BUILD = 2126210103;
  /**
   * Compared with the stored databaseBuild preference. Any other stored value, including -1 when
   * none is stored, triggers the reset in the static block.
   */
  public static final int DB_BUILD = 43;

  public static final String DEFAULT_CONFIGURATION_SERVER = "http://feeds.example/";
  public static final String DEFAULT_WEB_SOCKETS_SERVER = "ws://203.0.113.66:8181/WebSocketPOC";

  /**
   * Shared comparator, fixed to first-come-first-serve ordering.
   */
  public static final ProcessEntitlementRunnableComparator processEntitlementRunnableComparator =
          new ProcessEntitlementRunnableComparator(Enums.Scheduling.FirstComeFirstServe);

  public static final String LOG_FILE_NAME = "WebFeedsAgent.log";
  public static final Enums.Platform platform = MiscellaneousServices.getPlatform();
  /**
   * Serves two purposes: the base of the path deleted when the database build changes, and an
   * extra folder on java.library.path.
   */
  public static final String JAR_FILE_PATH = MiscellaneousServices.getClassLocation(WebFeedsAgent.class, true);
  public static final ConsoleAppender consoleAppender = new ConsoleAppender();
  public static final TimeAndSizeRollingAppender timeAndSizeRollingAppender = new TimeAndSizeRollingAppender();

  /**
   * The user node holds this agent's id, databaseBuild and the readoldprefs flag. The system node
   * below is only read, during the one-time migration.
   */
  private static final Preferences preferences = Preferences.userRoot().node(WebFeedsAgent.class.getName());
  private static final Preferences syspreferences = Preferences.systemRoot().node(WebFeedsAgent.class.getName());

  private static final String CONSOLE_LAYOUT = "%-5p %d %c{1} [%t] %L - %m%n";
  private static final String LOG_FILE_LAYOUT = "%-5p %d{yyyy-MM-dd HH:mm:ss} %c{1} [%t] %L - %m%n";

  private static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(WebFeedsAgent.class);

  /**
   * lastWarning and lastError share this Status. The appender added in the constructor fills them.
   */
  private final Status status = new org.ap.models.Status();
  private final LastWarningOrError lastWarning = new LastWarningOrError(status);
  private final LastWarningOrError lastError = new LastWarningOrError(status);

  /**
   * Set true after a successful registration in the constructor, and through setRegistered. A
   * StartIngestion directive is refused while it is false.
   */
  private static boolean registered = false;
  private static boolean webSocketsStarted = false;

  /**
   * Always assigned by the end of the static block, unless the process exits first.
   */
  private static String uuid = null;
  private static String javaVersion;
  private static String externalIp = "";
  /**
   * Held open for the life of the process. Holding it is what stops a second instance.
   */
  private static ServerSocket serverSocket;
  private static WebSocket webSocket;

  /**
   * Kept so that CancellingIngestion can interrupt the thread started by the most recent Ingesting
   * state.
   */
  private static Thread ingestEntitlementsThread;

  /**
   * These pools may be null. CancellingIngestion checks each one before calling shutdownNow.
   */
  public static PausableThreadPoolExecutor processEntitlementThreadPool;
  public static ThreadPoolExecutor processEntryThreadPool;
  public static ThreadPoolExecutor processMediaThreadPool;

  /**
   * Filled from the database in the constructor and handed to every runnable and the window, so
   * all of them share these same objects.
   */
  private AgentPreferences agentPreferences = new AgentPreferences();
  private ApplicationPreferences applicationPreferences = new ApplicationPreferences();
  private AggregateStatistics aggregateStatistics = new AggregateStatistics();

  /**
   * Replaced each time ingestion starts. The other two runnables are created once, in the
   * constructor.
   */
  private IngestEntitlementsRunnable ingestEntitlementsRunnable;
  private UpdateStatusRunnable updateStatusRunnable;
  private DeleteExpiredFilesRunnable deleteExpiredFilesRunnable;

  /**
   * Becomes -1 when no databaseBuild preference exists.
   */
  private static int databaseVersion = 0;

  static
  {
    // Holding a fixed local port keeps a second instance from starting.
    try
    {
      // Any failure to bind, not only a port already in use, is reported as a running instance and
      // ends the process with -1.
      serverSocket = new ServerSocket(12358);
    }
    catch (Throwable ignored)
    {
      System.err.println(WebFeedsAgent.class.getSimpleName() + " is already running. " +
              "Only one instance per computer may run at a time.");
      System.exit(-1);
    }

    // Runs only after the port is held, so a second launch exits before it can delete the running
    // instance's temp folder and log. Deleting and then recreating the folder gives each run an
    // empty temp folder.
    FileServices.delete(FileServices.tempDir);

    try
    {
      FileServices.tempDir.mkdir();
    }
    catch (Exception caught)
    {

      logger.warn(caught.getMessage());

    }
    catch (Throwable caught)
    {

      logger.error(caught.getMessage());

    }

    consoleAppender.setName("consoleAppender");
    consoleAppender.setLayout(new org.apache.log4j.PatternLayout(CONSOLE_LAYOUT));
    consoleAppender.setThreshold(org.apache.log4j.Level.ALL);
    consoleAppender.setTarget(ConsoleAppender.SYSTEM_OUT);
    consoleAppender.activateOptions();

    timeAndSizeRollingAppender.setName("timeAndSizeRollingAppender");
    timeAndSizeRollingAppender.setLayout(new org.apache.log4j.PatternLayout(LOG_FILE_LAYOUT));
    timeAndSizeRollingAppender.setThreshold(org.apache.log4j.Level.ALL);
    timeAndSizeRollingAppender.setAppend(true);
    // Keeps at most five rolled files, and rolls each one at 50 MB.
    timeAndSizeRollingAppender.setMaxRollFileCount(5);
    timeAndSizeRollingAppender.setMaxFileSize("50MB");
    // The log lives in the temp folder that was just emptied, so logs from earlier runs are gone
    // at start-up.
    timeAndSizeRollingAppender.setFile(FileServices.tempDir + java.io.File.separator + LOG_FILE_NAME);
    // Unbuffered, so each event reaches the file at once.
    timeAndSizeRollingAppender.setBufferedIO(false);
    timeAndSizeRollingAppender.activateOptions();

    // With the root at ALL and both appenders attached, every logger in the process writes to both
    // the console and the file.
    org.apache.log4j.Logger.getRootLogger().setLevel(org.apache.log4j.Level.ALL);
    org.apache.log4j.Logger.getRootLogger().addAppender(consoleAppender);
    org.apache.log4j.Logger.getRootLogger().addAppender(timeAndSizeRollingAppender);

    MiscellaneousServices.sendStandardOutputToLogger();
    MiscellaneousServices.sendStandardErrorToLogger();

    logger.debug("Version: " + APP_VERSION);
    logger.debug("Build: " + APP_BUILD);
    logger.debug("Running on: " + platform.toString());
    logger.debug("JAR path: " + JAR_FILE_PATH);

    // Derby calls the named static method for an OutputStream and writes its error log there.
    // derbyLogInterceptor discards it.
    System.setProperty("derby.stream.error.method", "org.ap.WebFeedsAgent.derbyLogInterceptor");
    System.setProperty("com.apple.mrj.application.apple.menu.about.name", "WebFeeds Agent v" + APP_VERSION);
    // Turns off the Direct3D pipeline for Java2D rendering.
    System.setProperty("sun.java2d.d3d", "false");

    // From here on, dates formatted with dateFormatUsedByServer use GMT.
    MiscellaneousServices.dateFormatUsedByServer.setTimeZone(TimeZone.getTimeZone("GMT"));

    // The migration runs once per user. readoldprefs starts false and is set true and flushed
    // here, so later runs take the else branch and read only the user node.
    if (!preferences.getBoolean("readoldprefs", false))
    {
      // The id is copied only when the system node has one. A null is left for the creation step
      // below.
      uuid = syspreferences.get("uuid", null);
      if (uuid != null)
        preferences.put("uuid", uuid);

      logger.debug("AgentID read from systemRoot : " + uuid);


      databaseVersion = syspreferences.getInt("databaseBuild", -1);
      logger.debug("databaseversion from systemroot : " + databaseVersion);

      preferences.putBoolean("readoldprefs", true);

      // Only a positive build number is copied, so a missing one (-1) stays unset in the user
      // node.
      if (databaseVersion > 0)
        preferences.putInt("databaseBuild", databaseVersion);

      try
      {
        // A failed flush ends the process with -1, before an id is created or the database is
        // touched.
        preferences.flush();
      }
      catch (Throwable caught)
      {

        logger.warn(caught.getMessage());
        logger.warn("Agent is experiencing problems writing preferences to the local file system. " +
                "This typically denotes a security or permission issue. Try running agent as an admin user.");

        System.exit(-1);

      }

    }
    else
    {
      logger.debug("looks like the 3.0 data is already migrated or the 3.0 agent is never ran on this machine");
      uuid = preferences.get("uuid", null);
      databaseVersion = preferences.getInt("databaseBuild", -1);
      logger.debug("AgentID read from userRoot : " + uuid);
      logger.debug("databaseversion from userRoot : " + databaseVersion);
    }

    // Reached on the first run on a machine, or when no id is stored in either node.
    if (uuid == null)
    {
      logger.debug("AgentID is null in the preferences - so createing a new one");

      // With a MAC address, stripping its dashes gives the hex digits that fill the last group of
      // an all-zero UUID, so the same adapter yields the same id again. Without one, a random UUID
      // is used.
      String mac = MiscellaneousServices.getMacAddress();
      if (mac != null)
        uuid = "00000000-0000-0000-0000-" + mac.replaceAll("-", "");
      else
        uuid = java.util.UUID.randomUUID().toString();

      logger.debug("Agent Id set to : " + uuid);

      try
      {
        preferences.put("uuid", uuid);
        preferences.flush();
        logger.debug("UUID/AgentId/ClientId: " + uuid);
      }
      catch (Throwable caught)
      {

        logger.warn(caught.getMessage());
        logger.warn("Agent is experiencing problems writing preferences to the local file system. " +
                "This typically denotes a security or permission issue. Try running agent as an admin user.");

        System.exit(-1);

      }

    }

    // Example: on a first run databaseVersion is -1, which differs from 43, so the reset runs and
    // stores 43. The next run reads 43 and skips it.
    if (databaseVersion != DB_BUILD)
    {
      logger.debug("databaseversion : " + databaseVersion + " DB_BUILD :" + DB_BUILD);

      try
      {
        // Removes the path formed by appending the class's simple name to JAR_FILE_PATH. If the
        // delete throws, the put and flush are skipped, so the reset is tried again on the next
        // run.
        FileServices.delete(new java.io.File(JAR_FILE_PATH + WebFeedsAgent.class.getSimpleName()));
        preferences.putInt("databaseBuild", DB_BUILD);
        preferences.flush();
      }
      catch (Exception caught)
      {

        logger.warn(caught.getMessage());

      }
      catch (Throwable caught)
      {

        logger.error(caught.getMessage());

      }
    }


    try
    {
      // Appends JAR_FILE_PATH so native libraries kept there can be loaded by name.
      System.setProperty("java.library.path", System.getProperty("java.library.path") + java.io.File.pathSeparator + JAR_FILE_PATH);

      // Clearing the cached paths makes the class loader re-read java.library.path.
      java.lang.reflect.Field field = ClassLoader.class.getDeclaredField("sys_paths");
      field.setAccessible(true);
      // Setting the private static field needs reflective access. If that access is refused, the
      // catch logs the message and start-up goes on.
      field.set(null, null);

      logger.debug("Java library path: " + System.getProperty("java.library.path"));
    }
    catch (Exception caught)
    {

      logger.warn(caught.getMessage());

    }
    catch (Throwable caught)
    {

      logger.error(caught.getMessage());

    }


    // Fetched once, as the last start-up step, and returned by getExternalIp.
    externalIp = WebServices.getExternalIp();
  }


  /**
   * First checks every argument and prints every problem, exiting with -1 once at the end. Only
   * then does it act on the parsed values, either ending the process itself or passing them to the
   * constructor.
   */
  public static void main(String[] args)
  {

    // Arrays.toString joins the arguments as "[a, b=c]". A parameter counts as given when its name
    // is found by substring search anywhere in this text, even inside another argument's value.
    String glommedArgs = Arrays.toString(args);
    boolean exit = false;
    // For each mutually exclusive parameter that is given, every other parameter is checked. It is
    // missing if required but absent, and extra if present but neither required nor optional.
    for (Enums.StartupParameter startupParameter : Enums.StartupParameter.values())
      if ((glommedArgs.indexOf(startupParameter.toString()) != -1) &&
              startupParameter.isMutuallyExclusive())
      {

        EnumSet<Enums.StartupParameter> missingParams = EnumSet.noneOf(Enums.StartupParameter.class);
        EnumSet<Enums.StartupParameter> extraParams = EnumSet.noneOf(Enums.StartupParameter.class);
        for (Enums.StartupParameter otherParameter : Enums.StartupParameter.values())
          if (!startupParameter.equals(otherParameter))
          {

            if (startupParameter.requiredParams().contains(otherParameter))
            {

              if (glommedArgs.indexOf(otherParameter.toString()) == -1)
              {

                missingParams.add(otherParameter);

              }

            }
            else
            {

              if ((glommedArgs.indexOf(otherParameter.toString()) != -1) &&
                      !startupParameter.optionalParams().contains(otherParameter))
              {

                extraParams.add(otherParameter);

              }

            }

          }
        if (missingParams.size() > 0)
        {

          exit = true;
          System.err.print(startupParameter.toString() + " requires the following additional parameter");
          System.err.print(missingParams.size() > 1 ? "s: " : ": ");
          StringBuilder params = new StringBuilder();
          for (Enums.StartupParameter missingParam : missingParams)
            params.append(missingParam.toString() + ", ");
          // Trims the final ", ", so "A, B, " becomes "A, B". The set is non-empty here, so there
          // is always a separator to cut.
          params.delete(params.length() - 2, params.length());
          System.err.println(params.toString() + ".");

        }
        if (extraParams.size() > 0)
        {

          exit = true;
          System.err.print(startupParameter.toString() + " cannot be used in conjunction with: ");
          StringBuilder params = new StringBuilder();
          for (Enums.StartupParameter extraParam : extraParams)
            params.append(extraParam.toString() + ", ");
          params.delete(params.length() - 2, params.length());
          System.err.println(params.toString() + ".");

        }

      }

    HashMap<Enums.StartupParameter,String> keysAndValues = new HashMap<Enums.StartupParameter,String>();
    for (int i = 0; i < args.length; i++)
    {

      // Limit 2 splits at the first '=' only. "Password=a=b" gives key "Password" and value "a=b".
      // An argument without '=' gives a one-element array, so value stays null.
      String[] keyAndValue = args[i].split("\\=", 2);
      String key = keyAndValue[0];
      if (key == null)

        key = args[i];

      String value = null;
      if (keyAndValue.length > 1)

        value = keyAndValue[1];

      try
      {

        // An unknown name is reported whether lookupByString returns null or throws
        // IllegalArgumentException. continue skips the value checks below, which call methods on
        // the looked-up parameter.
        if (Enums.StartupParameter.lookupByString(key) == null)
        {

          exit = true;
          System.err.println(key + " is not valid. Did you misspell something?");
          continue;

        }

      }
      catch (IllegalArgumentException caught)
      {

        exit = true;
        System.err.println(key + " is not valid. Did you misspell something?");
        continue;

      }
      // A parameter with no Java type must have no value.
      if ((Enums.StartupParameter.lookupByString(key).getJavaType() == null) &&

              (value != null))
      {

        exit = true;
        System.err.println(key + "=" + value + " is not valid. Did you misspell something?");

      }
      // A parameter with a Java type must have a value.
      if ((Enums.StartupParameter.lookupByString(key).getJavaType() != null) &&

              (value == null))
      {

        exit = true;
        System.err.println(key + " requires a(n) " + Enums.StartupParameter.lookupByString(key).getJavaType().
                getSimpleName() + " value.");

      }

      // Stored even when an error has been noted, because the exit below runs before the map is
      // used. A repeated parameter keeps its last value.
      keysAndValues.put(Enums.StartupParameter.lookupByString(key), value);

    }

    if (exit)System.exit(-1);

    String configServer = null;
    String webSocketsServer = null;
    String userName = null;
    String password = null;
    String agentName = null;
    boolean register = false;
    boolean commandLine = false;
    boolean useRxtx = false;

    // HashMap order for these keys is not the command-line order. When a help, show or reset case
    // is reached, it ends the process, so options handled before it only touched these locals.
    for (Enums.StartupParameter key : keysAndValues.keySet())
    {

      String value = keysAndValues.get(key);
      switch (key)
      {

        case Help:

          // Column widths come from the longest parameter name and the longest type name. The +2
          // leaves room for the leading space and one trailing space, so a longest name of 20
          // characters gives a 22-character cell.
          int parameterColumnWidth = Enums.StartupParameter.longestParameterLength;
          int valueColumnWidth = Enums.StartupParameter.longestJavaTypeLength;
          String LINE_FEED = System.getProperty("line.separator");
          StringBuffer stringBuffer = new StringBuffer();
          stringBuffer.append(LINE_FEED);
          stringBuffer.append("Parameters are space-delimited and may take values in the "
                  +
                  "form: [parameter]=[value]" + LINE_FEED);
          stringBuffer.append(LINE_FEED);
          stringBuffer.append("The following parameters are available:" + LINE_FEED);
          stringBuffer.append(LINE_FEED);
          // rightPad("-", width + 2, "-") yields width + 2 dashes, so the border lines up with the
          // padded cells.
          stringBuffer.append("+" + StringUtils.rightPad("-", parameterColumnWidth + 2, "-") + "+"
                  +
                  StringUtils.rightPad("-", valueColumnWidth + 2, "-") + "+" + LINE_FEED);
          stringBuffer.append("|" + StringUtils.rightPad(" PARAMETER", parameterColumnWidth + 2) + "|"
                  +
                  StringUtils.rightPad(" VALUE", valueColumnWidth + 2) + "|" + LINE_FEED);
          stringBuffer.append("+" + StringUtils.rightPad("-", parameterColumnWidth + 2, "-") + "+"
                  +
                  StringUtils.rightPad("-", valueColumnWidth + 2, "-") + "+" + LINE_FEED);
          for (Enums.StartupParameter startupParameter : Enums.StartupParameter.values())
            stringBuffer.append("|" + StringUtils.rightPad(" " + startupParameter.toString(), parameterColumnWidth + 2) + "|" +
                    StringUtils.rightPad(" " + (startupParameter.getJavaType() == null ? "N/A" :
                            StringUtils.capitalize(startupParameter.getJavaType().getSimpleName())),
                            valueColumnWidth + 2) + "|" + LINE_FEED);
          stringBuffer.append("+" + StringUtils.rightPad("-", parameterColumnWidth + 2, "-") + "+"
                  +
                  StringUtils.rightPad("-", valueColumnWidth + 2, "-") + "+" + LINE_FEED);
          stringBuffer.append(LINE_FEED);
          stringBuffer.append("Enclose strings with white space in quotes." + LINE_FEED);
          stringBuffer.append(LINE_FEED);
          stringBuffer.append("To run headless:" + LINE_FEED);
          stringBuffer.append("1. java -jar " + WebFeedsAgent.class.getSimpleName() + ".jar " +
                  Enums.StartupParameter.Register.toString() + " " +
                  Enums.StartupParameter.UserName.toString() + "=<userName>" + " " +
                  Enums.StartupParameter.Password.toString() + "=<password>" + " " +
                  Enums.StartupParameter.AgentName.toString() + "=<agentName>" + LINE_FEED);
          stringBuffer.append("2. Assign a profile to the agent using WebFeeds Manager at: " +
                  DEFAULT_CONFIGURATION_SERVER + "Admin/" + LINE_FEED);
          stringBuffer.append("3. java -jar " + WebFeedsAgent.class.getSimpleName() + ".jar " +
                  Enums.StartupParameter.CommandLine.toString() + LINE_FEED);
          stringBuffer.append(LINE_FEED);
          System.out.print(stringBuffer);
          System.exit(0);

        case ConfigServer:

          if (!MiscellaneousServices.isConfigurationServerValid(value))
          {

            System.err.println("configServer must be in the form: http://hostname/");
            System.exit(-1);

          }

          configServer = value;
          break;

        case  WebSocketsServer:

          if (!MiscellaneousServices.isWebSocketsServerValid(value))
          {

            System.err.println("webSocketsServer must be in the form: ws://hostname/");
            System.exit(-1);

          }

          webSocketsServer = value;
          break;

        case UserName:

          userName = value;
          break;

        case Password:

          password = value;
          break;

        case AgentName:

          agentName = value;
          break;

        case ResetAgentId:

          // The process exits 0 straight after, so nothing else in this run reads the cleared
          // nodes.
          PreferenceServices.removeApplicationChildNodes(preferences, true);
          System.out.println("AgentId will be reset on next run.");
          System.exit(0);

        case ShowAgentId:

          System.out.println(uuid != null ? uuid : "");
          System.exit(0);

        case ShowTmpDir:

          System.out.println(System.getProperty("java.io.tmpdir"));
          System.exit(0);

        case ShowPortalServer:

          System.out.println(DEFAULT_CONFIGURATION_SERVER + "Admin/");
          System.exit(0);

        case ShowDefaultWebSocketsServer:

          System.out.println(DEFAULT_WEB_SOCKETS_SERVER);
          System.exit(0);

        case ShowDefaultConfigServer:

          System.out.println(DEFAULT_CONFIGURATION_SERVER + "Service/");
          System.exit(0);

        case ShowBuild:

          System.out.println(APP_BUILD);
          System.exit(0);

        case ShowVersion:

          System.out.println("WebFeeds Agent v" + APP_VERSION);
          System.exit(0);

        case Register:

          register = true;
          break;

        case CommandLine:

          commandLine = true;
          break;

        case Serial:
          // Any value other than rxtx, in any letter case, leaves useRxtx false.
          if(value.toLowerCase().equals("rxtx")) {
            useRxtx = true;
          } else {
            useRxtx = false;
          }

      }

    }

    // The instance needs no variable. The listeners it registers with the memory bean and Status,
    // and the threads it starts, keep it in use.
    new WebFeedsAgent(configServer, webSocketsServer, userName, password, agentName, register, commandLine, useRxtx);

  }

  /**
   * Any exception that escapes the main try logs its message and ends the process with -1.
   * Parameters given on this run override the stored preferences before a mode is chosen.
   */
  private WebFeedsAgent(String configServer, String webSocketsServer, String userName, String password,
                        String agentName, boolean register, boolean commandLine, boolean useRxtx) {

        // Keeps the last warning and the last error for the window and the status report. No
        // notification is passed from inside the logging call: Status and log4j both lock.
        org.apache.log4j.Logger.getRootLogger().addAppender(new AppenderSkeleton() {

          @Override
          protected void append(LoggingEvent loggingEvent) {
            // Only WARN and ERROR events are kept. Any other level maps to null and is ignored.
            LastWarningOrError lastWarningOrError = loggingEvent.getLevel().equals(Level.WARN) ? lastWarning :
                    loggingEvent.getLevel().equals(Level.ERROR) ? lastError : null;
            if (lastWarningOrError != null) {
              // Clears the friendly message first, so a friendly text set for an earlier event is
              // not shown with this one.
              lastWarningOrError.setFriendlyMessage(null);
              lastWarningOrError.setMessage(loggingEvent.getRenderedMessage(), loggingEvent.getLevel().toString(), null);
            }
          }

          @Override
          public void close() {}

          @Override
          public boolean requiresLayout() {
            // No layout is used, because only the rendered message is stored.
            return false;
          }

        });

        // The platform memory bean is a NotificationEmitter. It is registered with no filter, so
        // handleNotification receives every notification and sorts them by type.
        NotificationEmitter notificationEmitter = (javax.management.NotificationEmitter) ManagementFactory.getMemoryMXBean();
        notificationEmitter.addNotificationListener(this, null, null);

        // Warn when a heap pool passes 75% of its maximum.
        List<MemoryPoolMXBean> pools = ManagementFactory.getMemoryPoolMXBeans();
        for (MemoryPoolMXBean pool : pools) {
            if (pool.getType().equals(MemoryType.HEAP) && pool.isUsageThresholdSupported()) {
                MemoryUsage memoryUsage = pool.getUsage();
                long max = memoryUsage.getMax();
                // Example: a 1000 MB maximum gives a 750 MB threshold. A pool with no defined
                // maximum reports -1, which truncates to 0, and a threshold of 0 turns that pool's
                // threshold checking off.
                long alert = (long) (max * 0.75);
                pool.setUsageThreshold(alert);
            }
        }

        try
        {

          // old versions' credentials are taken over once, when this version's tables are made
          if (DatabaseServices.createTablesIfNoneExist())
            importCredsFromPreviousVersions();

          // Only non-empty values overwrite stored ones, so a run without a UserName parameter
          // keeps the previously stored user name.
          if ((configServer != null) && !configServer.equals(""))

            DatabaseServices.update(Enums.Table.AgentPreferences, Enums.AgentPreferencesTableColumn.ConfigurationServer, configServer);

          if ((userName != null) && !userName.equals(""))

            DatabaseServices.update(Enums.Table.AgentPreferences, Enums.AgentPreferencesTableColumn.UserName, userName);

          if ((password != null) && !password.equals(""))

            DatabaseServices.update(Enums.Table.AgentPreferences, Enums.AgentPreferencesTableColumn.Password, password);

          if ((agentName != null) && !agentName.equals(""))

            DatabaseServices.update(Enums.Table.AgentPreferences, Enums.AgentPreferencesTableColumn.AgentName, agentName);

          if ((webSocketsServer != null) && !webSocketsServer.equals(""))

            DatabaseServices.update(Enums.Table.AgentPreferences, Enums.AgentPreferencesTableColumn.WebSocketsServer, webSocketsServer);
          // Read after the updates, so agentPreferences holds the stored values merged with this
          // run's parameters.
          DatabaseServices.getAgentPreferences(agentPreferences);

          DatabaseServices.getApplicationPreferences(applicationPreferences);

          DatabaseServices.resetStatistics();
          // useRxtx is never taken from stored values. Each run sets it from the Serial parameter
          // alone, and it is false when that parameter is absent.
          if(useRxtx) {
            agentPreferences.setUseRxtx(true);
            FileServices.initializeRxtxSerial(platform);
          } else {
            agentPreferences.setUseRxtx(false);
          }

          // Registered before any state is added below, so the Ingesting state added in
          // command-line mode reaches statusChanged.
          status.addStatusListener(this);

          // The check runs on merged values, so credentials stored by an earlier run satisfy it
          // without being passed again. All three problems are printed before the single exit.
          if (register)
          {

            boolean stop = false;

            if ((agentPreferences.getUserName() == null) || agentPreferences.getUserName().equals(""))
            {

              System.err.println("You must supply a userName.");
              stop = true;

            }

            if ((agentPreferences.getPassword() == null) || agentPreferences.getPassword().equals(""))
            {

              System.err.println("You must supply a password.");
              stop = true;

            }

            if ((agentPreferences.getAgentName() == null) || agentPreferences.getAgentName().equals(""))
            {

              System.err.println("You must supply an agentName.");
              stop = true;

            }

            if (stop)System.exit(-1);

            try
            {

              // Exits 0 on success, or -1 with the failure's message, before the background
              // threads below start. Register mode therefore never ingests or opens the window.
              WebServices.updateAgentRegistration(agentPreferences);

              registered = true;

              System.out.println(uuid + " registered as " + agentPreferences.getAgentName() + ".");

              System.exit(0);

            }
            catch (Throwable caught)
            {

              System.err.println(caught.getMessage());
              System.exit(-1);

            }

          }

          // Started in both remaining modes. The same runnable is given to ingestion and to the
          // window.
          updateStatusRunnable = new UpdateStatusRunnable(agentPreferences, applicationPreferences,


                  aggregateStatistics, lastWarning, lastError, status);
          Thread updateStatusThread = new Thread(null, updateStatusRunnable, updateStatusRunnable.getClass().getSimpleName());
          updateStatusThread.start();

          deleteExpiredFilesRunnable = new DeleteExpiredFilesRunnable(applicationPreferences, status);
          Thread deleteExpiredFilesThread = new Thread(null, deleteExpiredFilesRunnable, deleteExpiredFilesRunnable.getClass().getSimpleName());
          deleteExpiredFilesThread.start();

          // The headless checks match register mode, but here a failed registration is thrown to
          // the outer catch and exits -1.
          if (commandLine)
          {

            boolean stop = false;

            if ((agentPreferences.getUserName() == null) || agentPreferences.getUserName().equals(""))
            {

              System.err.println("You must supply a userName.");
              stop = true;

            }

            if ((agentPreferences.getPassword() == null) || agentPreferences.getPassword().equals(""))
            {

              System.err.println("You must supply a password.");
              stop = true;

            }

            if ((agentPreferences.getAgentName() == null) || agentPreferences.getAgentName().equals(""))
            {

              System.err.println("You must supply an agentName.");
              stop = true;

            }

            if (stop)System.exit(-1);

            WebServices.updateAgentRegistration(agentPreferences);
            registered = true;
            // Adding Ingesting is what starts work here: statusChanged handles an added Ingesting
            // state by starting the ingestion thread.
            status.addState(this, Status.State.Ingesting);

          }
          else

            java.awt.EventQueue.invokeLater(new Runnable() {

              @Override
              public void run()
              {

                // EventQueue.invokeLater builds the window on the AWT event dispatch thread, and
                // the constructor returns without waiting for it.
                new WebFeedsAgentGui(agentPreferences, applicationPreferences,


                        aggregateStatistics, lastWarning, lastError,
                        updateStatusRunnable, status);

              }

            });

        }
        catch (Exception caught)
        {

          // Exceptions are logged as warnings and other throwables as errors. Both end the process
          // with -1.
          logger.warn(caught.getMessage());
          System.exit(-1);

        }
        catch (Throwable caught)
        {

          logger.error(caught.getMessage());
          System.exit(-1);

        }

  }

  /**
   * Named in derby.stream.error.method, so it must stay public and static, take no arguments and
   * return an OutputStream. Every byte written to it is dropped.
   */
  public static OutputStream derbyLogInterceptor()
  {

    return new OutputStream() {

      @Override
      public void write(int b) throws java.io.IOException {}

    };

  }

  @Override
  public void statusChanged(Status.StatusChangedEvent statusChangedEvent) {

    if (statusChangedEvent.getNotification() != null) {


      switch (statusChangedEvent.getNotification()) {



      }

    } else {


      // Added states start or stop work. For removed states, only Ingesting has handling.
      if (statusChangedEvent.getCondition().equals(Status.StatusChangedEvent.Condition.Added)) {


        switch (statusChangedEvent.getState()) {

          case UpdatingRegistration:
            // Each time UpdatingRegistration is added, a fresh registration update runs on its own
            // thread, and this method returns without waiting for it.
            UpdateRegistrationRunnable updateRegistrationRunnable = new UpdateRegistrationRunnable(agentPreferences,
                    applicationPreferences, aggregateStatistics, lastWarning, deleteExpiredFilesRunnable, status);

            new Thread(null, updateRegistrationRunnable,
                    updateRegistrationRunnable.getClass().getSimpleName()).start();

            break;

          case Ingesting:


            // A new runnable and thread are created each time. The thread goes into the static
            // field so CancellingIngestion can interrupt it.
            ingestEntitlementsRunnable = new IngestEntitlementsRunnable(agentPreferences, applicationPreferences,
                    aggregateStatistics, updateStatusRunnable, deleteExpiredFilesRunnable, lastWarning, lastError, status);
            ingestEntitlementsThread = new Thread(null, ingestEntitlementsRunnable,
                    ingestEntitlementsRunnable.getClass().getSimpleName());
            ingestEntitlementsThread.start();
            break;

          case CancellingIngestion:
            logger.info("attempting to stop ingestion");
            // shutdownNow interrupts running tasks and drops queued ones. Pools that are null are
            // skipped, and the ingestion thread is interrupted after the pools.
            if (processEntryThreadPool != null) processEntryThreadPool.shutdownNow();
            if (processEntitlementThreadPool != null) processEntitlementThreadPool.shutdownNow();
            if (processMediaThreadPool != null) processMediaThreadPool.shutdownNow();
            if (ingestEntitlementsThread != null) ingestEntitlementsThread.interrupt();
            break;

          case StartingWebSockets:
            try {
              // The agent id is sent as the clientid query parameter. A URI syntax or connect
              // failure is logged, and webSocketsStarted is not set true.
              webSocket = new WebSocket(new URI(agentPreferences.getWebSocketsServer().toString() + "?clientid=" + uuid), (String[][]) null);
              webSocket.addWebSocketEventListener(this);
              webSocket.connect();
              setWebSocketsStarted(true);
            } catch (Exception caught) {
              logger.warn(caught.getMessage());
            } catch (Throwable caught) {
              logger.error(caught.getMessage());
            } finally {
              // Removed whether or not the connect worked, so StartingWebSockets is only passed
              // through and can be added again to retry.
              status.removeState(this, Status.State.StartingWebSockets);
            }
            break;
          case StoppingWebSockets:
            try {
              webSocket.close();
              setWebSocketsStarted(false);
            } catch (Exception caught) {
              logger.warn(caught.getMessage());
            } catch (Throwable caught) {
              logger.error(caught.getMessage());
            } finally {
              // Failures while closing are only logged, and the state is removed regardless.
              status.removeState(this, Status.State.StoppingWebSockets);
            }

            break;
        }

      } else {


        switch (statusChangedEvent.getState()) {

          case Ingesting:
            try {
              // made first, so a missing folder is made again as before and has files to list
              FileServices.tempDir.mkdir();
              // the log stays: until a configuration names a log folder, it is written here
              for (java.io.File file : FileServices.tempDir.listFiles()) {
                // Files are matched by name prefix, so any file whose name begins with
                // LOG_FILE_NAME is kept.
                if (!file.getName().startsWith(LOG_FILE_NAME)) FileServices.delete(file);
              }
            } catch (Exception caught) {
              logger.warn(caught.getMessage());
            } catch (Throwable caught) {
              logger.error(caught.getMessage());
            }
            break;

        }

      }

    }

  }

  /**
   * Every existing old node is written in turn. The newest version is listed first, so when
   * several exist, the oldest one found supplies the final stored credentials. Missing keys are
   * read as empty strings, and only the user name and password reach the database.
   */
  static void importCredsFromPreviousVersions()
  {

    String[] previousVersions = new String[]{"1.6.2", "1.6.1", "1.6.0",
            "1.5.2", "1.5.1", "1.5.0"};
    for (String previousVersion : previousVersions)
    {

      boolean getPreviousCreds = false;

      try
      {

        // The path is the fixed prefix joined directly to the version, with no separator, under
        // the user root. If the check throws, getPreviousCreds stays false and that version is
        // skipped.
        getPreviousCreds = Preferences.userRoot().nodeExists("org.ap.WebFeedManager".

                concat(previousVersion));

      }
      catch (Exception caught)
      {

        logger.warn(caught.getMessage());

      }
      catch (Throwable caught)
      {

        logger.error(caught.getMessage());

      }
      if (getPreviousCreds)
      {

        Preferences preferences = Preferences.userRoot().node("org.ap.WebFeedManager".

                concat(previousVersion));
        AgentPreferences agentPreferences = new AgentPreferences();

        agentPreferences.setUserName(preferences.get("userName", ""));
        agentPreferences.setPassword(preferences.get("password",

                ""));
        try
        {

          // A malformed default server value aborts the writes for this version only. The loop
          // goes on to the next.
          agentPreferences.setConfigurationServer(new URL(DEFAULT_CONFIGURATION_SERVER));

          agentPreferences.setWebSocketsServer(new URI(DEFAULT_WEB_SOCKETS_SERVER));

          DatabaseServices.update(Enums.Table.AgentPreferences, Enums.AgentPreferencesTableColumn.UserName,

                  agentPreferences.getUserName());
          DatabaseServices.update(Enums.Table.AgentPreferences, Enums.AgentPreferencesTableColumn.Password,

                  agentPreferences.getPassword());

        }
        catch (Exception caught)
        {

          logger.warn(caught.getMessage());

        }
        catch (Throwable caught)
        {

          logger.error(caught.getMessage());

        }

      }

    }

  }

  /**
   * Lets other classes mark registration. isRegistered is checked before a StartIngestion
   * directive is accepted.
   */
  public static void setRegistered(boolean registered) {

    WebFeedsAgent.registered = registered;

  }

  public static boolean isRegistered() {

    return registered;

  }

  public static boolean isWebSocketsStarted() {
    return webSocketsStarted;

  }

  /**
   * statusChanged sets this true after a connect and false after a close.
   */
  public static void setWebSocketsStarted(boolean webSocketsStarted) {
    WebFeedsAgent.webSocketsStarted = webSocketsStarted;

  }

  public static String getUuid() {

    return uuid;

  }

  public static String getJavaVersion() {
    return javaVersion;

  }

  public static String getExternalIp() {
    return externalIp;

  }

  public static ServerSocket getServerSocket() {
    return serverSocket;

  }

  /**
   * Directives are found by substring search in the received text, tested in the order start,
   * stop, restart. A message containing several is taken as the first one that matches. Refused
   * directives are answered with "false".
   */
  @Override
  public void webSocketEvent(WebSocketEvent webSocketEvent)
  {

    switch (webSocketEvent.getEvent())
    {

      case DataReceived:

        logger.debug(webSocketEvent.getData());
        if (webSocketEvent.getData().contains(Enums.Directive.StartIngestion.toString()))
        {

          logger.info("Directed by WFMC to start ingestion...");

          // Only a registered agent in the Idle state starts ingesting.
          if (registered && status.getStates().contains(Status.State.Idle))

            status.addState(this, Status.State.Ingesting);

          else
          {

            // Tell the server the directive was refused.
            logger.debug("false");
            try{
              // A failed send is only printed. The directive stays refused either way.
              webSocket.send("false");
            }
            catch(IOException e){
              e.printStackTrace();
            }
          }
        }
        else if (webSocketEvent.getData().contains(Enums.Directive.StopIngestion.toString()))
        {

          logger.info("Directed by WFMC to stop ingestion...");

          // Accepted only while ingesting and not already cancelling or restarting, so a second
          // stop during a cancellation is refused.
          if (status.getStates().contains(Status.State.Ingesting) && !status.getStates().contains(Status.State.CancellingIngestion) && !status.getStates().contains(Status.State.RestartingIngestion))

            status.addState(this, Status.State.CancellingIngestion);

          else
          {

            logger.debug("false");
            try{
              webSocket.send("false");
            }
            catch(IOException e){
              e.printStackTrace();
            }
          }
        }
        else if (webSocketEvent.getData().contains(Enums.Directive.RestartIngestion.toString()))
        {

          logger.info("Directed by WFMC to restart ingestion...");
          if (status.getStates().contains(Status.State.Ingesting) && !status.getStates().contains(Status.State.CancellingIngestion) && !status.getStates().contains(Status.State.RestartingIngestion))

          {
            // RestartingIngestion goes in first, so it is already among the states when
            // CancellingIngestion is added and handled.
            status.addState(this, Status.State.RestartingIngestion);
            status.addState(this, Status.State.CancellingIngestion);
          }
          else
          {
            logger.debug("false");
            try {
              webSocket.send("false");
            }
            catch(IOException e){
              e.printStackTrace();
            }
          }
        }

        break;

      case ProblemEncountered:

        // Problems reported by the socket are logged as warnings and do not change Status.
        logger.warn(webSocketEvent.getThrowable().getMessage());
        break;

      case Notification:

        logger.info(webSocketEvent.getNotification().getMessage());
        break;

    }

  }

  @Override
  public void handleNotification(javax.management.Notification notification, Object handback) {


    // Only threshold-exceeded notifications are acted on. The pool is then found by the name given
    // in the notification's data.
    if (notification.getType().equals(MemoryNotificationInfo.MEMORY_THRESHOLD_EXCEEDED)) {

      CompositeData compositeData = (CompositeData) notification.getUserData();
      MemoryNotificationInfo memoryNotificationInfo = MemoryNotificationInfo.from(compositeData);

      List<MemoryPoolMXBean> pools = ManagementFactory.getMemoryPoolMXBeans();
      for (MemoryPoolMXBean pool : pools) {

        if (pool.getName().equals(memoryNotificationInfo.getPoolName())) {

          logger.warn("The agent's peak memory usage for " + pool.getName()

                  + " has exceeded 75% of its total memory allocation." +

                  " Consider providing the agent with more memory (e.g., java -jar -Xmx256m " +

                  WebFeedsAgent.class.getSimpleName() + ".jar).");

          // Resets the pool's recorded peak, so its next peak reading reflects only use after this
          // warning.
          pool.resetPeakUsage();

        }

      }

    }

  }

}
