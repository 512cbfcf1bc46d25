package org.ap.services;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ap.Enums;
import org.apache.log4j.Logger;

public class MiscellaneousServices
{
  // Declares class variables.
  final static Logger         logger            = Logger.getLogger( MiscellaneousServices.class );
  public final static SimpleDateFormat dateFormatUsedByServer    = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS" );
  public final static SimpleDateFormat dateFormatPretty = new SimpleDateFormat( "EEEE, MMMM d, yyyy 'at' h:mm a z" );

  /**
   * Returns the location of a class by using the specified class' classloader. If the class has no classloader, then the system classloader is used instead. The
   * 'trmjar' parameter allows the method to trim the name of the jar if it's in a jar.
   *
   * @param cls a class object to be located
   * @param trmjar a flag indicating whether or not the name of the jar should be removed if the class is located in a jar.
   * @return the location of a class by using the specified class' classloader, or null if it can't be found
   */
  public static String getClassLocation( final Class<?> cls, final boolean trmjar )
  {
    ClassLoader cl = null;

    // Classes from the bootstrap loader return a null class loader, so the system loader is used
    // instead.
    if ( ( cl = cls.getClassLoader() ) == null )
              cl = ClassLoader.getSystemClassLoader();

    URL codeBase = null;

    if ( ( codeBase = cl.getResource( cls.getName().replace( '.', '/' ) + ".class" ) ) == null )
              return null;

    String path = codeBase.toExternalForm();
    String lc = path.toLowerCase();

    // Peels nested prefixes, for example "jar:file:/opt/app/a.jar!/org/X.class" becomes
    // "file:/opt/app/a.jar" and then "/opt/app/a.jar".
    while ( lc.startsWith( "jar:" ) || lc.startsWith( "file:/" ) )
    {
      if ( lc.startsWith( "jar:" ) )
      {
        if ( lc.indexOf( "!/" ) != -1 )
          path = path.substring( "jar:".length(), path.indexOf( "!/" ) );
        else
          path = path.substring( "jar:".length() );
      }
      if ( lc.startsWith( "file:/" ) )
      {
        path = path.substring( "file:/".length() );
        if ( !path.startsWith( "/" ) )
          path = "/" + path;
        // Collapses extra leading slashes, so "//host/x" and "///x" become a single leading slash.
        while ( path.length() > 1 )
          if ( path.charAt( 1 ) == '/' )
            path = path.substring( 1 );
          else
            break;
      }
      lc = path.toLowerCase();
    }
    try
    {
      // Undoes URL escaping, so a "%20" in a directory name becomes a space before the path is
      // turned into a File. A plus sign is a plus in a path, not a space.
      path = URLDecoder.decode( path.replace( "+", "%2B" ), "UTF-8" );
    }
    catch ( UnsupportedEncodingException exception )
    {
      logger.warn( "" + exception.getMessage() );
    }

    File f = new File( path );

    // A ".class" location always drops to its directory; a jar's file name is dropped only when
    // trmjar is set.
    if ( lc.endsWith( ".class" ) || ( trmjar && lc.endsWith( ".jar" ) ) )
      f = f.getParentFile();

    if ( f.exists() )
      f = f.getAbsoluteFile();

    // The result always ends in a slash, even for a path that does not exist on disk.
    return f.toString() + "/";
  }

  /**
   * Returns the platform.
   *
   * @return the platform
   */
  public static Enums.Platform getPlatform()
  {
    // Declares method variables.
    final String OS_NAME    = System.getProperty( "os.name" ).toLowerCase( Locale.US );
    // JVM_BITNESS comes from a vendor-specific property; if it is absent, the Windows branch calls
    // contains on null and throws.
    final String PATH_SEP   = System.getProperty( "path.separator" );
    final String JVM_BITNESS = System.getProperty("sun.arch.data.model");

    // Returns the platform.
    if ( OS_NAME.indexOf( "mac" ) != -1 )
      return Enums.Platform.Mac;
    else if ( OS_NAME.indexOf( "windows" ) != -1 )
        if (JVM_BITNESS.contains("64")) { // if this is a 64 bit JVM then this is Windows64
            return Enums.Platform.Windows64;
        } else { // otherwise 32
            return Enums.Platform.Windows32;
        }
    else if ( OS_NAME.indexOf( "linux" ) != -1 )
      return Enums.Platform.Linux;
    else if ( ( OS_NAME.endsWith( "x" ) ) && ( PATH_SEP.equals( ":" ) ) )
      return Enums.Platform.Unix;
    else
      return Enums.Platform.Unknown;
  }

  /**
   * Returns a boolean indicating whether or not the specified MAC address is a valid MAC address or not.
   *
   * @param macAddressCandidate the MAC address to be validated.
   * @return a boolean indicating whether or not the specified MAC address is a valid MAC address or not.
   */
  public static boolean isMacAddress( final String macAddressCandidate )
  {
    // Only hyphen-separated, six-pair addresses match, the same form that getMacAddress produces;
    // colon-separated ones fail. A null candidate throws.
    final Pattern pattern = Pattern.compile( "[0-9a-fA-F]{2}-[0-9a-fA-F]{2}-[0-9a-fA-F]{2}-[0-9a-fA-F]{2}-[0-9a-fA-F]{2}-[0-9a-fA-F]{2}" );
    final Matcher matcher = pattern.matcher( macAddressCandidate );

    return matcher.matches();
  }

  /**
   * Returns a date formatted with the server's date format followed by "Z". The method is synchronized since Java's DateFormat objects
   * are not thread safe.
   *
   * @param date the date to be formatted.
   * @return a date formatted with the server's date format.
   */
  public static synchronized String format( final Date date )
  {
    // WebFeedsAgent's class initializer sets this format's time zone to GMT, so the literal Z is
    // right.
    return dateFormatUsedByServer.format( date ).concat( "Z" );
  }

  /**
   * Returns a date parsed with the server's date format. The method is synchronized since Java's DateFormat objects are
   * not thread safe.
   *
   * @param string the date string to be parsed.
   * @return a date parsed with the server's date format.
   * @throws ParseException if the date string can't be parsed.
   */
  public static synchronized Date parse( final String string ) throws ParseException
  {
    // The pattern has no Z, so parsing stops before a trailing Z and ignores it, which lets the
    // output of format read back in.
    return dateFormatUsedByServer.parse( string );
  }

  /**
   * Returns a formatted pretty date
   *
   * @param date the date to be formatted.
   * @return a formatted pretty date
   */
  public static synchronized String formatPretty( final Date date )
  {
    return dateFormatPretty.format( date );
  }

  /**
   * Returns a boolean indicating whether or not the configuration server is valid.
   *
   * @param configurationServer the configuration server URL to be checked.
   * @return a boolean indicating whether or not the specified configuration server is valid.
   */
  public static boolean isConfigurationServerValid( final String configurationServer )
  {
    if ( !configurationServer.toLowerCase().startsWith( "http://" ) )
      return false;

    if ( !configurationServer.endsWith( "/" ) )
      return false;

    final Pattern pattern = Pattern.compile( "/" );
    final Matcher matcher = pattern.matcher( configurationServer );

    int count = 0;
    while ( matcher.find() )
      count++;

    if ( count != 3 )
      return false;

    return true;
  }

  /**
   * Returns a boolean indicating whether or not the WebSockets server is valid.
   *
   * @param webSocketsServer the WebSockets server URL to be checked.
   * @return a boolean indicating whether or not the specified WebSockets server is valid.
   */
  public static boolean isWebSocketsServerValid( final String webSocketsServer )
  {
    if ( !webSocketsServer.toLowerCase().startsWith( "ws://" ) )
      return false;

    final Pattern pattern = Pattern.compile( "/" );
    final Matcher matcher = pattern.matcher( webSocketsServer );

    int count = 0;
    while ( matcher.find() )
      count++;

    if ( count != 3 )
      return false;

    return true;
  }

  /**
   * Sends standard output to a logger so that any messages printed to the standard output stream are saved in the log, otherwise these messages are lost..
   */
  public static void sendStandardOutputToLogger()
  {
    // Only println(String) is overridden; print and the other println overloads still reach the
    // original console stream.
    final PrintStream printStream = new PrintStream( System.out )
    {
      @Override
      public void println( final String string )
      {
        if ( string == null )
        {
          logger.info( "null" );
          return;
        }

        // Normalises every line ending to a newline, collapses runs of them, then joins the lines
        // with "; " so one message becomes one log line.
        String modified = string.replaceAll( "\\r\\n|\\r|\\n", "\n" );
        modified = modified.replaceAll( "[\\n]{1,}", "\n" );
        modified = modified.replaceAll( "\\n", "; " );

        logger.info( modified.trim() );
      }
    };

    System.setOut( printStream );
  }

  /**
   * Sends standard error to a logger so that any messages printed to the standard error stream are saved in the log, otherwise these messages are lost..
   */
  public static void sendStandardErrorToLogger()
  {
    final PrintStream printStream = new PrintStream( System.err )
    {
      @Override
      public void println( final String string )
      {
        if ( string == null )
        {
          logger.warn( "null" );
          return;
        }

        String modified = string.replaceAll( "\\r\\n|\\r|\\n", "\n" );
        modified = modified.replaceAll( "[\\n]{1,}", "\n" );
        modified = modified.replaceAll( "\\n", "; " );

        logger.warn( modified.trim() );
      }
    };

    System.setErr( printStream );
  }
  
  public static String getOsName(){
    String osname = System.getProperty("os.name");
    String distro = "";
    
    if (osname.toLowerCase().contains( "linux" )){
      logger.debug( "looks like this is a linux system : osname = " + osname);
     
          // Uses lsb_release to get the distribution description.
          try
          {
            // Runs through /bin/sh so the pipes work, taking the description field of lsb_release
            // and stripping its leading tab.
            String cmd[] = {"/bin/sh","-c","lsb_release -d | cut -d: -f2 |sed s/'^\\t'//"};
            Process p = Runtime.getRuntime().exec(cmd);
            BufferedReader bri = new BufferedReader
              (new InputStreamReader(p.getInputStream()));
          
            String line = "";
            while ((line = bri.readLine()) != null) {
              distro += line;              
            }
            bri.close();
            logger.debug( "using lsb_release distro = " + distro);
           
          } 
          catch ( final Exception e )
          {
             distro = "";
             logger.debug("exception in invoking lsb_release " + e.getMessage());       
          }
          
          
          // Stderr is not read, so a missing command usually yields empty output, which is what
          // this check relies on.
          if (distro.contains( "command not found" ) || distro.isEmpty() ){
            distro = "";
            logger.debug("lsb_release command not found - here is the output " + distro);
            
            // Falls back to the names of the release files in the /etc/ folder.
            
            String cmd[] = {"/bin/sh","-c","ls -d /etc/[A-Za-z]*[_-][rv]e[lr]* | grep -v \"lsb\" | cut -d'/' -f3 | cut -d'-' -f1 | cut -d '_' -f1"};
          
            try
            {
              Process p = Runtime.getRuntime().exec(cmd);
              BufferedReader bri = new BufferedReader
                (new InputStreamReader(p.getInputStream()));
            
              String line = "";
              LinkedHashMap<String, String> output = new LinkedHashMap<String, String>();
              
              while ((line = bri.readLine()) != null) {
                // The keys of a LinkedHashMap drop duplicate names while keeping their first-seen
                // order.
                output.put( line, line );
              }
              bri.close();
              
              for (Iterator<String> keySetIterator = output.keySet().iterator(); keySetIterator.hasNext();) {
                String key = keySetIterator.next();
                distro +=  output.get(key) + " ";
              }
    
              // If output has been redirected to the logger, this line ends up in the log at info
              // level.
              System.out.println( distro );
            } 
            catch ( final Exception e )
            {
               distro = "";
               logger.debug( "exception in /etc/  folder " + e.getMessage());
            }
          }  
     }
    
    if (!distro.isEmpty())
    {
      logger.debug( "distro is not empty, so using it as the os name = " + distro );
      // Trims the name to the 255 characters the check allows.
      if (distro.trim().length()>255){
        osname = distro.trim().substring( 0, 255 );
      }
      else{
        osname =  distro.trim();
      }
     }
    return osname;
  }
  /**
   * Gets MAC ID ( in notation 08-00-27-00-EE-86 ) for the local computer.
   *
   * @return the MAC address, or null if it can't be determined
   */
  public static String getMacAddress(){
    String macID;
    InetAddress ip;
    try
    {
      ip = InetAddress.getLocalHost();
      // Uses only the interface bound to the local host address; a loopback interface has no
      // hardware address and returns null.
      NetworkInterface network = NetworkInterface.getByInetAddress(ip);
 
      byte[] mac = network.getHardwareAddress();
     
      if (mac == null)
        return null;

      StringBuilder stringBuilder = new StringBuilder();
 
      for (int i = 0; i < mac.length; i++) {
        // Produces the form "08-00-27-00-EE-86": two uppercase hex digits per byte, with no hyphen
        // after the last one.
        stringBuilder.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));  
      } 
      macID = stringBuilder.toString();
      logger.debug("MAC Address: " + macID);
      return macID;
    }
    catch(final Throwable throwable)
    {
      logger.warn( "" + throwable.getMessage());
      return null;
    }
    
  }

  
}
