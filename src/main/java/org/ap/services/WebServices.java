/*
 * Talks HTTP to a configuration server, a feed server and media hosts for the agent. It registers
 * the agent, reports its status, downloads its configuration, pulls feeds, fetches media files and
 * looks up the machine's external IP. The server calls send a Basic Authorization header built
 * from the agent preferences and use the shared 30-second connect and 60-second read timeouts. Any
 * reply code other than 200 is parsed as an XML error document with errorType, errorServer,
 * errorMessage and friendlyMessage. Downloads stream through 4096-byte buffers into temp files
 * under FileServices.tempDir, which are then moved to a final location or returned, and deleted on
 * the error and interrupt paths.
 */
package org.ap.services;

import com.miginfocom.util.Base64;

import gnu.io.CommPortIdentifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import jssc.SerialPortList;

import org.ap.Enums;
import org.ap.WebFeedsAgent;
import org.ap.exceptions.ContentLengthException;
import org.ap.exceptions.PopupException;
import org.ap.exceptions.TransferTooSlowException;
import org.ap.models.AgentPreferences;
import org.ap.models.AggregateStatistics;
import org.ap.models.ApplicationPreferences;
import org.ap.models.FeedPreferences;
import org.ap.models.LastWarningOrError;
import org.ap.models.MediaReference;
import org.ap.models.Statistics;
import org.ap.models.Status;
import org.ap.parsers.GetConfigFilePathHandler;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Holds only static helpers; the sole shared state is the static constants below, so the methods
 * can be called independently, except that updateAgentStatus is synchronized on the class and so
 * one status report runs at a time.
 */
public class WebServices {

    /**
     * At debug level it traces URLs, posted XML fragments and response codes, so enabling debug
     * for this class shows the whole exchange with the servers.
     */
    final static Logger logger = Logger.getLogger(WebServices.class);
    /**
     * Connect timeout for the server calls; getExternalIp sets its own shorter 10-second limits
     * instead of using this value.
     */
    final static int CONNECTION_TIMEOUT_IN_MILLIS = 30000;
    /**
     * Applies to each blocking read, not to the whole transfer, so a slow but steady download is
     * not stopped by it; getMedia measures overall speed separately.
     */
    final static int READ_TIMEOUT_IN_MILLIS = 60000;
    /**
     * Separates the generated XML elements; it is two bytes on Windows and one elsewhere, and it
     * is part of the byte count used for Content-Length in updateAgentRegistration.
     */
    final static String LINE_BREAK = System.getProperty("line.separator");

    /**
     * Asks each echo service in turn for the caller's public address and returns the first reply
     * whose first line passes validateIpAddress, or an empty string when none does. No credentials
     * are sent, and the reply code is not checked, because the content of the body is validated
     * instead.
     */
    public static String getExternalIp() {
        
        // Order matters: the second service is contacted only when the first fails or answers with
        // something that is not a dotted IPv4 address.
        final String[] urlStrings = new String[] {
            "http://whatismyip.akamai.com/",
            "http://whatismyip.org/"
        };
        
        for( final String urlString : urlStrings ) {
            try {
                // The three handles start as null outside the inner try, so the finally block can
                // tell which of them were actually opened.
                URLConnection urlConnection = null; 
                InputStreamReader inputStreamReader = null;
                BufferedReader bufferedReader = null;
                try {
                    urlConnection = new URL(urlString).openConnection();
                    // These 10-second limits keep one dead service from stalling the caller for
                    // the longer shared timeouts before the next URL is tried.
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setReadTimeout(10000);
                    inputStreamReader = new InputStreamReader( urlConnection.getInputStream() );
                    bufferedReader = new BufferedReader( inputStreamReader );

                    // Only the first line is read. An empty body makes readLine return null and
                    // trim throw. An HTML page fails validation or throws inside parseInt. Both
                    // cases fall through to the next service.
                    final String line = bufferedReader.readLine().trim();

                    // continue still runs the finally block, so the reader is closed before the
                    // loop moves on to the next URL.
                    if( !validateIpAddress(line) ) continue;
                    
                    return line;
                }
                finally {
                    // Closing the BufferedReader also closes the wrapped InputStreamReader and the
                    // connection's stream. If openConnection or getInputStream threw first,
                    // nothing was wrapped yet and nothing is closed.
                    if( null != bufferedReader )
                        bufferedReader.close();
                }
            }
            catch( Throwable throwable ) {
                // Throwable is caught so that errors from validation, from close or from an empty
                // reply only get logged, and the loop keeps trying the remaining services.
                logger.debug( urlString + " reports: " + throwable.getMessage() );
            }
        }
        
        // An empty string, not null, means that no service returned a usable address.
        return "";
    }
    
    /**
     * Posts a gzip-compressed XML registration to the configuration server. It describes the
     * agent's name, version, JRE, platform, paths and visible serial ports. The method returns
     * normally only on HTTP 200. Any other code becomes a PopupException built from the server's
     * XML error, or a plain Exception when that XML is missing or incomplete.
     */
    public static void updateAgentRegistration( final AgentPreferences agentPreferences ) throws Throwable {
        
        logger.debug( "updateAgentRegistration()" );
        
        try {
            // The path is appended directly to getConfigurationServer, so the configured base must
            // end with a slash for the resulting URL to point at the service page.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(
                    agentPreferences.getConfigurationServer()
                    + "Service/WFMCXmlService.aspx?action="
                    + Enums.ConfigServerAction.updateAgentRegistration.toString() );
            // The agent UUID is URL-encoded for the query string, but it is written unencoded
            // inside the agentId element of the XML header.
            stringBuilder.append(
                            "&amp;agentId="
                    + URLEncoder.encode(WebFeedsAgent.getUuid(), "UTF8") );

            // A MalformedURLException from here is caught at the bottom of the method and rethrown
            // with a short readable message instead of the original detail.
            URL url = new URL( stringBuilder.toString() );

            logger.debug( "HTTP POST url: " + LINE_BREAK + url.toString() );
            
            // create the post xml...
            StringBuilder postXml = new StringBuilder();
            // The whole document is built in memory as one string because it is small, and its
            // byte length must be known for Content-Length before anything is written to the
            // connection.
            postXml.append( "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\" ?>" + LINE_BREAK );
            postXml.append( "<wfmc>" + LINE_BREAK );

            postXml.append( "\t<header>" + LINE_BREAK );
            postXml.append( "\t\t<agentId>" + WebFeedsAgent.getUuid() + "</agentId>" + LINE_BREAK );
            postXml.append( "\t\t<url>" + url + "</url>" + LINE_BREAK );
            postXml.append( "\t\t<action>" + Enums.ConfigServerAction.updateAgentRegistration.toString() + "</action>" + LINE_BREAK );
            // The current time goes through MiscellaneousServices.format, the same formatter used
            // for every timestamp sent to the servers in this class.
            postXml.append( "\t\t<requestDateTime>" + MiscellaneousServices.format(new Date()) + "</requestDateTime>" + LINE_BREAK );
            postXml.append( "\t</header>" + LINE_BREAK );

            postXml.append( "\t<body>" + LINE_BREAK );
            // The agent name is user-entered text, so escapeXml turns characters such as & and <
            // into entities and keeps the document well-formed.
            postXml.append( "\t\t<agentName>" + StringEscapeUtils.escapeXml(agentPreferences.getAgentName()) + "</agentName>" + LINE_BREAK );
            postXml.append( "\t\t<agentVersion>" + WebFeedsAgent.APP_VERSION + "</agentVersion>" + LINE_BREAK );
            postXml.append( "\t\t<agentBuild>2126210103</agentBuild>" + LINE_BREAK );
            postXml.append( "\t\t<databaseBuild>43</databaseBuild>" + LINE_BREAK );
            postXml.append( "\t\t<jre>" + System.getProperty("java.version") + "</jre>" + LINE_BREAK );
            postXml.append( "\t\t<platform>" + MiscellaneousServices.getOsName() + "</platform>" + LINE_BREAK );
            postXml.append( "\t\t<basePath>" + WebFeedsAgent.JAR_FILE_PATH + "</basePath>" + LINE_BREAK );
            postXml.append( "\t\t<currentWorkingPath>" + System.getProperty("user.dir") + "</currentWorkingPath>" + LINE_BREAK );
            postXml.append( "\t\t<userHomePath>" + System.getProperty("user.home") + "</userHomePath>" + LINE_BREAK );
            
            // Which serial library lists the ports depends on isUseRxtx: RXTX's CommPortIdentifier
            // when true, jSSC's SerialPortList otherwise. Either way, the ports element is written
            // even when it ends up empty.
            postXml.append( "\t\t<ports>" + LINE_BREAK );
            if( agentPreferences.isUseRxtx() ) {

                // getPortIdentifiers returns a raw Enumeration, which is why the cast to
                // Enumeration<CommPortIdentifier> needs the unchecked suppression.
                @SuppressWarnings("unchecked")
                final Enumeration<CommPortIdentifier> portEnum = CommPortIdentifier.getPortIdentifiers();

                while( portEnum.hasMoreElements() ) {

                    CommPortIdentifier commPortIdentifier = portEnum.nextElement();

                    // Only serial ports are reported, and parallel and other port types from the
                    // same enumeration are skipped. A null owner becomes an empty attribute, so
                    // each element has the same form as in the jSSC branch.
                    if (commPortIdentifier.getPortType() == CommPortIdentifier.PORT_SERIAL)
                        postXml.append(
                                  "\t\t\t<port name=\"" + commPortIdentifier.getName() + "\""
                                + " owner=\"" + (commPortIdentifier.getCurrentOwner() == null ? "" : commPortIdentifier.getCurrentOwner()) + "\"/>" + LINE_BREAK );
                }
            }
            else {
            	try {
                	// jSSC supplies only port names, so the owner attribute is always written
                	// empty in this branch.
                	final String[] portNames = SerialPortList.getPortNames();
                	for( final String portName : portNames ) {
                        postXml.append(
                              "\t\t\t<port name=\"" + portName + "\""
                            + " owner=\"\"/>" + LINE_BREAK );
                	}
            	}
            	catch( Exception exception ) {
            		// A failure while listing ports is logged and leaves the ports element empty,
            		// so registration still goes ahead without port information.
            		logger.warn( "" + exception.getMessage() );
            	}
            	catch( Throwable t ) {
            		logger.error( "" + t.getMessage() );
            	}
            }
            postXml.append( "\t\t</ports>" + LINE_BREAK );
            
            postXml.append( "\t</body>" + LINE_BREAK );

            postXml.append( "</wfmc>" + LINE_BREAK );
            
            // trim only affects the logged copy; the body that is sent keeps its trailing line
            // break.
            logger.debug( "HTTP POST xml: " + LINE_BREAK + postXml.toString().trim() );

            // setup and launch the connection...

            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();

            // set HTTP header properties...
            httpConnection.setRequestProperty("User-Agent", "WebFeedsAgent " + WebFeedsAgent.APP_VERSION);

            // Without these timeouts, an unreachable or silent server could block the calling
            // thread indefinitely.
            httpConnection.setConnectTimeout( CONNECTION_TIMEOUT_IN_MILLIS ); // set timeout
            httpConnection.setReadTimeout( READ_TIMEOUT_IN_MILLIS ); // set timeout

            // Content-Encoding announces a gzip request body, which matches the GZIPOutputStream
            // wrapped around the connection's stream below. Accept-Encoding lets the server
            // compress its reply.
            httpConnection.setRequestProperty( "Content-Encoding", "gzip" ); // set the content encoding as gzip
            httpConnection.setRequestProperty( "Accept-Encoding", "gzip" ); // accepts responses from server in gzip

            // Builds HTTP Basic credentials as user:password in UTF-8, Base64-encoded. For
            // example, user a and password b give "a:b", which encodes to "Basic YTpi".
            httpConnection.addRequestProperty( "Authorization",
                "Basic "
              + Base64.encodeToString(
                        (
                                agentPreferences.getUserName()
                              + ":"
                              + agentPreferences.getPassword() )
                        .getBytes("UTF8"),false));

            httpConnection.setRequestProperty("Content-Language", "en-US");

            httpConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");

            // setRequestMethod must be called before the connection is opened by getOutputStream
            // or getResponseCode, or it would throw.
            httpConnection.setRequestMethod("POST");
            
            // Content-Length is taken from the UTF-8 byte count of the uncompressed XML string.
            httpConnection.setRequestProperty("Content-Length", Integer.toString(postXml.toString().getBytes("UTF8").length));
            
            httpConnection.setUseCaches(false);

            httpConnection.setDoInput(true);
            // setDoOutput(true) is required before getOutputStream may be called. Together with
            // POST, it makes the connection send the body written below.
            httpConnection.setDoOutput(true);

            // write to output stream, compressed as the Content-Encoding header says...
            OutputStream outputStream = new GZIPOutputStream(httpConnection.getOutputStream());
            // The XML bytes pass through the gzip encoder. close() writes the gzip trailer and
            // ends the request body, and both must happen before getResponseCode reads the reply.
            outputStream.write(postXml.toString().getBytes("UTF-8"));
            outputStream.flush();
            outputStream.close();

            // read response code from input stream...
            int responseCode = httpConnection.getResponseCode();

            // Calling getResponseCode just before this sends any pending request and blocks until
            // the status line arrives, within the read timeout.
            logger.debug( "responseCode from " + url.getHost() + ": " + responseCode );

            // Only 200 counts as success, so any other code, even another 2xx such as 204, is
            // handled as an error.
            if( responseCode != 200 ) {

                // XmlServices.getDocument reads the error body from the connection. A null result
                // means no XML could be read, and the first check below turns that into an
                // exception.
                Document document = XmlServices.getDocument( httpConnection );

                // These four nodes are declared outside the try, so the catch below can see which
                // of them were found before a failure.
                Node errorType = null;
                Node errorServer = null;
                Node errorMessage = null;
                Node friendlyMessage = null;

                // The nodes are looked up one at a time. The first missing one throws and leaves
                // every later node null, which the catch below relies on to detect a partial error
                // document.
                try {
                    if( document == null )
                        throw new Exception( "Expected an error message encapsulated in XML." );

                    // - errorServer

                    errorServer = XmlServices.getNode( document, "/error/errorServer" );
                    // errorServer is required because its text forms the first half of the
                    // combined "reports:" message.
                    if( errorServer == null )
                        throw new Exception( "Expected <errorServer>; found nothing." );

                    // - errorType

                    errorType = XmlServices.getNode( document, "/error/errorType" );
                    if( errorType == null )
                        throw new Exception( "Expected <errorType>; found nothing." );

                    // - errorMessage

                    errorMessage = XmlServices.getNode( document, "/error/errorMessage" );
                    if( errorMessage == null )
                        throw new Exception( "Expected <errorMessage>; found nothing." );

                    // - friendlyMessage

                    friendlyMessage = XmlServices.getNode( document, "/error/friendlyMessage" );
                    if( friendlyMessage == null )
                        throw new Exception( "Expected <friendlyMessage>; found nothing." );
                }
                catch( Throwable throwable ) {

                    // When all four nodes were found, this condition is false and control falls
                    // through to the PopupException. Any failure inside the try leaves at least
                    // one node null, so a plain Exception carrying the cause's message is thrown
                    // instead.
                    if( errorType == null || errorServer == null || errorMessage == null || friendlyMessage == null )

                        // this is an unknown response code... we can't do anything with it other
                        // than throw a something didn't process exception
                        throw new Exception( "Unable to properly communicate with the server: " + throwable.getMessage() );
                }

                // The PopupException carries three unescaped texts: errorType, a combined
                // "<server> reports: <message>" string, and friendlyMessage. For example,
                // errorServer "S" and errorMessage "M" give "S reports: M".
                throw new PopupException(

                        StringEscapeUtils
                            .unescapeXml( errorType.getTextContent() ),

                        StringEscapeUtils
                            .unescapeXml( errorServer.getTextContent() )
                            + " reports: "
                            + StringEscapeUtils
                                .unescapeXml( errorMessage.getTextContent() ),

                        StringEscapeUtils
                            .unescapeXml( friendlyMessage.getTextContent() ) );
            }
        }
        catch( MalformedURLException malformedURLException ) {
            // Each of these catches rethrows the same exception type with a fixed message,
            // discarding the original detail. SocketTimeoutException passes unchanged.
            // PopupException and all other exceptions are not caught here and propagate untouched.
            throw new MalformedURLException( "The URL does not appear to be valid." );
        }
        catch( UnknownHostException unknownHostException ) {
            throw new UnknownHostException( "Unable to reach WebFeeds Manager (unknown host)." );
        }
        catch( ConnectException connectException ) {
            throw new ConnectException( "Unable to reach WebFeeds Manager (connection timed out)." );
        }
        catch( SocketTimeoutException socketTimeoutException ) {
            // The timeout is rethrown as it is, so callers can tell a slow server apart from an
            // unreachable one.
            throw socketTimeoutException;
        }
    }
    
    /**
     * Reports the agent's states, last warning and error, counts, configuration id, per-feed
     * progress and, optionally, per-feed statistics to the configuration server. The XML is
     * written piece by piece to a temp file so that any number of database rows can be streamed,
     * and the file is then gzip-copied into the POST body. The temp file is deleted in the final
     * finally block whatever the outcome.
     */
    public synchronized static void updateAgentStatus(
            final AgentPreferences agentPreferences,
            final ApplicationPreferences applicationPreferences,
            final AggregateStatistics aggregateStatistics,
            final LastWarningOrError lastWarning,
            final LastWarningOrError lastError,
            final Status status,
            boolean updateStatistics )
                    throws Throwable {

        logger.debug( "updateAgentStatus()" );
        
        // The temp file is declared outside the try so the outer finally can delete it. It is
        // still null there if the URL could not be built or createTempFile itself threw.
        File tempFile = null;

        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(
                    agentPreferences.getConfigurationServer()
                    + "Service/WFMCXmlService.aspx?action="
                    + Enums.ConfigServerAction.updateAgentStatus.toString() );
            stringBuilder.append(
                    "&amp;agentId="
                    + URLEncoder.encode(WebFeedsAgent.getUuid(), "UTF8") );

            URL url = new URL( stringBuilder.toString() );

            logger.debug( "HTTP POST url: " + LINE_BREAK + url );

            // create the post xml...
            FileOutputStream fileOutputStream = null;

            // Logs the temp-file prefix and the temp directory about to be used, which helps
            // diagnose a failing createTempFile.
            logger.debug( FileServices.TEMP_FILE_NAME_PREFIX + Enums.ConfigServerAction.updateAgentStatus.toString() + "-" );
            logger.debug( FileServices.tempDir );
            // The prefix plus the action name makes leftover files recognisable in the temp
            // directory. createTempFile adds a unique middle part and the .xml suffix.
            tempFile = File.createTempFile( FileServices.TEMP_FILE_NAME_PREFIX + Enums.ConfigServerAction.updateAgentStatus.toString() + "-", ".xml", FileServices.tempDir );
            
            try {
                // open the file stream...
                fileOutputStream = new FileOutputStream( tempFile );
                
                // postXml is used as a chunk buffer: a section is appended, written to the file as
                // UTF-8, then cleared before the next section.
                StringBuilder postXml = new StringBuilder();
                postXml.append( "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\" ?>" + LINE_BREAK );
                postXml.append( "<wfmc>" + LINE_BREAK );

                postXml.append( "\t<header>" + LINE_BREAK );

                postXml.append( "\t\t<agentId>" + WebFeedsAgent.getUuid() + "</agentId>" + LINE_BREAK );
                postXml.append( "\t\t<url>" + url + "</url>" + LINE_BREAK );
                postXml.append( "\t\t<action>" + Enums.ConfigServerAction.updateAgentStatus.toString() + "</action>" + LINE_BREAK );
                postXml.append( "\t\t<requestDateTime>" + MiscellaneousServices.format(new Date()) + "</requestDateTime>" + LINE_BREAK );

                postXml.append( "\t</header>" + LINE_BREAK );

                postXml.append( "\t<body>" + LINE_BREAK );

                postXml.append( "\t\t<states>" + LINE_BREAK );
                // One state element is written for each entry returned by status.getStates(), in
                // the order they are returned.
                for( final Status.State state : status.getStates() )
                    postXml.append( "\t\t\t<state>" + state.toString() + "</state>" + LINE_BREAK );
                postXml.append( "\t\t</states>" + LINE_BREAK );

                // A null message means no warning has been recorded. The element is still written
                // with empty attributes, so it is present in every report.
                if( lastWarning.getMessage() == null ) // if there wasn't a last warning, write empty attributes
                    postXml.append( "\t\t<lastWarning message=\"\" date=\"\"/>" + LINE_BREAK );
                else
                    postXml.append(
                              "\t\t<lastWarning message=\"" + StringEscapeUtils.escapeXml(lastWarning.getMessage()) + "\""
                            + " date=\"" + MiscellaneousServices.format(lastWarning.getDate()) + "\"/>" + LINE_BREAK );

                if( lastError.getMessage() == null ) // if there wasn't a last error, write empty attributes
                    postXml.append( "\t\t<lastError message=\"\" date=\"\"/>" + LINE_BREAK );
                else
                    postXml.append(
                              "\t\t<lastError message=\"" + StringEscapeUtils.escapeXml(lastError.getMessage()) + "\""
                            + " date=\"" + MiscellaneousServices.format(lastError.getDate()) + "\"/>" + LINE_BREAK );

                // Totals come from the aggregate statistics object passed in, not from the per-row
                // tables read further down.
                postXml.append( "\t\t<warningsCount>" + aggregateStatistics.getWarningsCount() + "</warningsCount>" + LINE_BREAK );

                postXml.append( "\t\t<errorsCount>" + aggregateStatistics.getErrorsCount() + "</errorsCount>" + LINE_BREAK );
                
                // A null configuration id is sent as id="", so the config element is present
                // whether or not a configuration has been received yet.
                postXml.append(
                		    "\t\t<config id=\""
                		  + (applicationPreferences.getConfigurationId() != null ? applicationPreferences.getConfigurationId() : "" ) + "\"/>"
                		  + LINE_BREAK );

                // The header and summary go to the file before the row loops, so postXml can be
                // emptied and reused for each row.
                fileOutputStream.write( postXml.toString().getBytes("UTF8") );
                logger.debug(LINE_BREAK + postXml.toString().trim());

                {
                    // add feed preferences

                    long totalFeedPreferences = DatabaseServices.getTotalRows( Enums.Table.FeedPreferences );
                    // The row count is read once before the loop, and each index from 0 to count-1
                    // is then fetched separately. This keeps one row in memory at a time.
                    logger.debug( "totalFeedPreferences: " + totalFeedPreferences );

                    for( int i=0; i<totalFeedPreferences; i++ ) {

                        FeedPreferences feedPreferences = null;

                        try {
                            // A row that fails to load is logged and skipped, so one bad row does
                            // not stop the rest of the report.
                            feedPreferences = DatabaseServices.getFeedPreferencesByIndex(i);
                        }
                        catch( Throwable t ) {
                            logger.error( "" + t.getMessage() );
                            continue;
                        }

                        // delete empties the buffer and trimToSize releases the capacity it grew
                        // to, so a large earlier chunk is not kept alive for the rest of the loop.
                        postXml.delete(0, postXml.length());
                        postXml.trimToSize();

                        // getUpdated and getLastPollingSessionTime are passed to setTime, so they
                        // hold epoch milliseconds. They are wrapped in Date for the shared
                        // formatter.
                        Date updated = new Date();
                        updated.setTime(feedPreferences.getUpdated());

                        Date lastPollingSession = new Date();
                        lastPollingSession.setTime(feedPreferences.getLastPollingSessionTime());

                        // The id attribute is the feed's entitlement id, the same id used as
                        // idList when the feed is requested in getFeed.
                        postXml.append(
                                "\t\t<feedPreferences id=\"" + feedPreferences.getEntitlementId() + "\">" + LINE_BREAK );

                        postXml.append(
                                "\t\t\t<updated>" + MiscellaneousServices.format(updated) + "</updated>" + LINE_BREAK );

                        postXml.append(
                                "\t\t\t<sequenceNumber>" + feedPreferences.getSequenceNumber() + "</sequenceNumber>" + LINE_BREAK );

                        postXml.append(
                                "\t\t\t<lastPollingSessionTime>" + MiscellaneousServices.format(lastPollingSession) + "</lastPollingSessionTime>" + LINE_BREAK );

                        postXml.append(
                                "\t\t</feedPreferences>" + LINE_BREAK );

                        // Each feedPreferences element is written to the file as soon as it is
                        // built, so the file grows row by row.
                        fileOutputStream.write( postXml.toString().getBytes("UTF8") );
                        logger.debug(LINE_BREAK + postXml.toString().trim());
                    }
                }

                // Statistics rows are included only when the caller asks for them; otherwise the
                // body carries just the feed preferences.
                if( updateStatistics ) {

                    // add statistics

                    long totalStatistics = DatabaseServices.getTotalRows( Enums.Table.Statistics );
                    logger.debug( "totalStatistics: " + totalStatistics );

                    for( int i=0; i<totalStatistics; i++ ) {

                        Statistics statistics = null;

                        try {
                            // Ordinary exceptions are logged as warnings and other throwables as
                            // errors. In both cases the row is skipped and the report continues.
                            statistics = DatabaseServices.getStatisticsByIndex(i);
                        }
                        catch( Exception exception ) {
                            logger.warn( "" + exception.getMessage() );
                            continue;
                        }
                        catch( Throwable throwable ) {
                            logger.error( "" + throwable.getMessage() );
                            continue;
                        }

                        // A null result means no statistics row exists at this index, so it is
                        // skipped rather than written as an empty element.
                        if( statistics == null )
                            continue; // no statistics row at this index

                        postXml.delete(0, postXml.length());
                        postXml.trimToSize();

                        // The id attribute is the entitlement id, which ties the counters below to
                        // the matching feedPreferences element.
                        postXml.append(
                                "\t\t<statistics id=\"" + statistics.getEntitlementId() + "\">" + LINE_BREAK );

                        postXml.append(
                                "\t\t\t<feedsPulledCount>" + statistics.getFeedsPulledCount() + "</feedsPulledCount>" + LINE_BREAK );
                        postXml.append(
                                "\t\t\t<filesDerivedFromFeedCount>" + statistics.getFilesDerivedFromFeedCount() + "</filesDerivedFromFeedCount>" + LINE_BREAK );
                        postXml.append(
                                "\t\t\t<audioFilesIngestedCount>" + statistics.getAudioFilesIngestedCount() + "</audioFilesIngestedCount>" + LINE_BREAK );
                        postXml.append(
                                "\t\t\t<photoFilesIngestedCount>" + statistics.getPhotoFilesIngestedCount() + "</photoFilesIngestedCount>" + LINE_BREAK );
                        postXml.append(
                                "\t\t\t<graphicFilesIngestedCount>" + statistics.getGraphicFilesIngestedCount() + "</graphicFilesIngestedCount>" + LINE_BREAK );
                        postXml.append(
                                "\t\t\t<videoFilesIngestedCount>" + statistics.getVideoFilesIngestedCount() + "</videoFilesIngestedCount>" + LINE_BREAK );
                        postXml.append(
                                "\t\t\t<textFilesIngestedCount>" + statistics.getTextFilesIngestedCount() + "</textFilesIngestedCount>" + LINE_BREAK );
                        postXml.append(
                                "\t\t\t<filesSentToSerialPortCount>" + statistics.getFilesSentToSerialPortCount() + "</filesSentToSerialPortCount>" + LINE_BREAK);

                        postXml.append(
                                "\t\t</statistics>" + LINE_BREAK );

                        fileOutputStream.write( postXml.toString().getBytes("UTF8") );
                        logger.debug(LINE_BREAK + postXml.toString().trim());
                    }
                }

                // The closing tags are written last, and only after this write does the file hold
                // a complete document.
                postXml.delete(0, postXml.length());
                postXml.trimToSize();

                postXml.append( "\t</body>" + LINE_BREAK );

                postXml.append( "</wfmc>" + LINE_BREAK );
                
                logger.debug( LINE_BREAK + postXml.toString().trim() );
                
                fileOutputStream.write( postXml.toString().getBytes("UTF8") );
                
                // and flush it...
                fileOutputStream.flush();
            }
            finally {
                // The file is closed before the upload opens it for reading. The close also runs
                // if writing failed, and the outer finally then removes the partial file.
                if( fileOutputStream != null ) fileOutputStream.close();
            }
            

            // setup and launch the connection...

            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();

            // HTTP header...
            httpConnection.setRequestProperty("User-Agent", "WebFeedsAgent " + WebFeedsAgent.APP_VERSION);
            
            httpConnection.setRequestProperty( "Content-Encoding", "gzip" ); // set the content encoding as gzip
            httpConnection.setRequestProperty( "Accept-Encoding", "gzip" ); // accepts responses from server in gzip

            httpConnection.setConnectTimeout( CONNECTION_TIMEOUT_IN_MILLIS ); // set timeout
            httpConnection.setReadTimeout( READ_TIMEOUT_IN_MILLIS ); // set timeout

            httpConnection.addRequestProperty( "Authorization",
                "Basic "
              + Base64.encodeToString(
                        (
                                agentPreferences.getUserName()
                              + ":"
                              + agentPreferences.getPassword() )
                        .getBytes("UTF8"), false));

            httpConnection.setRequestProperty("Content-Language", "en-US");

            httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            
            httpConnection.setRequestMethod("POST");
            
            // Content-Length is the size of the uncompressed temp file on disk.
            httpConnection.setRequestProperty("Content-Length", Long.toString(tempFile.length()));
            
            httpConnection.setUseCaches(false);

            httpConnection.setDoInput(true);
            httpConnection.setDoOutput(true);

            // write to output stream...
            GZIPOutputStream gzipOutputStream = null;
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream( tempFile );
                // Only the network side is compressed: the file is read as plain bytes and
                // gzip-encoded on the way out.
                gzipOutputStream = new GZIPOutputStream( httpConnection.getOutputStream() );

                byte[] bytes = new byte[ 4096 ];
                int bytesRead = 0;
                // read returns -1 at end of file. Each pass writes exactly bytesRead bytes, so a
                // short final chunk is not padded.
                while(( bytesRead = fileInputStream.read( bytes, 0, bytes.length )) > -1 ) {
                    gzipOutputStream.write( bytes, 0, bytesRead );
                }

                // and flush it...
                gzipOutputStream.flush();
            }
            finally {

                // close the read and write streams...
                
                if( fileInputStream != null ) fileInputStream.close();
                // The file stream is closed first, then the gzip stream, whose close writes the
                // gzip trailer and ends the request body before getResponseCode is called.
                if( gzipOutputStream != null ) gzipOutputStream.close();
            }
            
            // read response code from input stream...
            int responseCode = httpConnection.getResponseCode();

            logger.debug( "responseCode from " + url.getHost() + ": " + responseCode );

            // Same error handling as in updateAgentRegistration: a complete XML error becomes a
            // PopupException, and anything less becomes a plain Exception.
            if( responseCode != 200 ) {

                Document document = XmlServices.getDocument( httpConnection );

                Node errorType = null;
                Node errorServer = null;
                Node errorMessage = null;
                Node friendlyMessage = null;

                try {
                    if( document == null )
                        throw new Exception( "Expected an error message encapsulated in XML." );

                    // - errorServer

                    errorServer = XmlServices.getNode( document, "/error/errorServer" );
                    if( errorServer == null )
                        throw new Exception( "Expected <errorServer>; found nothing." );

                    // - errorType

                    errorType = XmlServices.getNode( document, "/error/errorType" );
                    if( errorType == null )
                        throw new Exception( "Expected <errorType>; found nothing." );

                    // - errorMessage

                    errorMessage = XmlServices.getNode( document, "/error/errorMessage" );
                    if( errorMessage == null )
                        throw new Exception( "Expected <errorMessage>; found nothing." );

                    // - friendlyMessage

                    friendlyMessage = XmlServices.getNode( document, "/error/friendlyMessage" );
                    if( friendlyMessage == null )
                        throw new Exception( "Expected <friendlyMessage>; found nothing." );
                }
                catch( Throwable throwable ) {

                    // When all four nodes were found, execution falls through to the
                    // PopupException below; otherwise the first missing part is reported in a
                    // plain Exception.
                    if( errorType == null || errorServer == null || errorMessage == null || friendlyMessage == null )

                        // this is an unknown response code... we can't do anything with it other
                        // than throw a something didn't process exception
                        throw new Exception( "Unable to properly communicate with the server: " + throwable.getMessage() );
                }

                // The PopupException leaves through the outer try, and the finally still deletes
                // the temp file.
                throw new PopupException(

                        StringEscapeUtils
                            .unescapeXml( errorType.getTextContent() ),

                        StringEscapeUtils
                            .unescapeXml( errorServer.getTextContent() )
                            + " reports: "
                            + StringEscapeUtils
                                .unescapeXml( errorMessage.getTextContent() ),

                        StringEscapeUtils
                            .unescapeXml( friendlyMessage.getTextContent() ) );
            }
        }
        catch( MalformedURLException malformedURLException ) {
            throw new MalformedURLException( "The URL does not appear to be valid." );
        }
        catch( UnknownHostException unknownHostException ) {
            throw new UnknownHostException( "Unable to reach WebFeeds Manager (unknown host)." );
        }
        catch( ConnectException connectException ) {
            throw new ConnectException( "Unable to reach WebFeeds Manager (connection timed out)." );
        }
        catch( SocketTimeoutException socketTimeoutException ) {
            throw socketTimeoutException;
        }
        finally {
            
            // always remember to clean up
            FileServices.delete(tempFile);
            
            // Logged from the finally block, so it appears after both successful and failed
            // reports.
            logger.debug( "updateAgentStatus completed." );
        }
    }
    
    /**
     * Downloads the agent's configuration as a gzip stream into a temp file and reads a directory
     * path out of it with GetConfigFilePathHandler. It then creates that directory if needed,
     * moves the file into it as configuration.xml and returns the moved file. The temp file is
     * deleted on a non-200 reply or an interrupt.
     */
    public static File getConfiguration(
            AgentPreferences agentPreferences,
            ApplicationPreferences applicationPreferences ) throws Throwable {
        
    	// The temp file is created before any network work, so a full or unwritable temp directory
    	// fails the call without contacting the server.
    	File tempConfigFile = File.createTempFile( FileServices.TEMP_FILE_NAME_PREFIX + Enums.ConfigServerAction.getConfig.toString() + "-", ".xml", FileServices.tempDir );
    	
        try {
        	// compression=gzip asks for a compressed reply, which the GZIPInputStream below
        	// requires in order to read the body at all.
        	final String urlString = (   agentPreferences.getConfigurationServer()
        			+ "Service/WFMCXmlService.aspx"
        			+ "?action=" + Enums.ConfigServerAction.getConfig.toString()
        			+ "&amp;agentId=" + URLEncoder.encode(WebFeedsAgent.getUuid(), "UTF8")
        			+ "&amp;compression=gzip" );

            logger.debug( urlString );

            URL url = new URL( urlString );

            // No request method or body is set, so HttpURLConnection sends its default GET when
            // getResponseCode is called.
            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            
            // HTTP header...
            httpConnection.setRequestProperty( "User-Agent", "WebFeedsAgent " + WebFeedsAgent.APP_VERSION );
            
            httpConnection.setRequestProperty( "Content-Encoding", "gzip" ); // set the content encoding as gzip
            httpConnection.setRequestProperty( "Accept-Encoding", "gzip" ); // accepts responses from server in gzip

            // Unlike the other calls, the credential string here is user:password:uuid, so the
            // agent id travels in the Authorization header as well as in the query.
            httpConnection.addRequestProperty( "Authorization",
                "Basic "
              + Base64.encodeToString(
                        (
                                agentPreferences.getUserName()
                              + ":"
                              + agentPreferences.getPassword()
                              + ":"
                              + WebFeedsAgent.getUuid()
                              ).getBytes("UTF8"), false));

            // The timeouts must be set before getResponseCode, because that call opens the
            // connection.
            httpConnection.setConnectTimeout( CONNECTION_TIMEOUT_IN_MILLIS ); // set timeout
            httpConnection.setReadTimeout( READ_TIMEOUT_IN_MILLIS ); // set timeout

            // read response code from input stream...
            int responseCode = httpConnection.getResponseCode();

            // Logs the host and status for the configuration request, which was sent by the
            // getResponseCode call just before.
            logger.debug( "responseCode from " + url.getHost() + ": " + responseCode );

            if( responseCode != 200 ) {

            	// something went wrong... delete the tempConfigFile
                FileServices.delete( tempConfigFile );

                Document document = XmlServices.getDocument( httpConnection );

                Node errorType = null;
                Node errorServer = null;
                Node errorMessage = null;
                Node friendlyMessage = null;

                try {
                    if( document == null )
                        throw new Exception( "Expected an error message encapsulated in XML." );

                    // - errorServer

                    errorServer = XmlServices.getNode( document, "/error/errorServer" );
                    if( errorServer == null )
                        throw new Exception( "Expected <errorServer>; found nothing." );

                    // - errorType

                    errorType = XmlServices.getNode( document, "/error/errorType" );
                    if( errorType == null )
                        throw new Exception( "Expected <errorType>; found nothing." );

                    // - errorMessage

                    errorMessage = XmlServices.getNode( document, "/error/errorMessage" );
                    if( errorMessage == null )
                        throw new Exception( "Expected <errorMessage>; found nothing." );

                    // - friendlyMessage

                    friendlyMessage = XmlServices.getNode( document, "/error/friendlyMessage" );
                    if( friendlyMessage == null )
                        throw new Exception( "Expected <friendlyMessage>; found nothing." );
                }
                catch( Throwable throwable ) {

                    if( errorType == null || errorServer == null || errorMessage == null || friendlyMessage == null )

                        // this is an unknown response code... we can't do anything with it other
                        // than throw a something didn't process exception
                        throw new Exception( "Unable to properly communicate with the server: " + throwable.getMessage() );
                }

                throw new PopupException(

                        StringEscapeUtils
                            .unescapeXml( errorType.getTextContent() ),

                        StringEscapeUtils
                            .unescapeXml( errorServer.getTextContent() )
                            + " reports: "
                            + StringEscapeUtils
                                .unescapeXml( errorMessage.getTextContent() ),

                        StringEscapeUtils
                            .unescapeXml( friendlyMessage.getTextContent() ) );
            }

            // This is only logged: the body is unzipped below whatever value this header has.
            logger.debug( "Content-Encoding: " + httpConnection.getContentEncoding() );

            // get the input stream...
            GZIPInputStream gzipInputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                gzipInputStream = new GZIPInputStream( httpConnection.getInputStream() );
                fileOutputStream = new FileOutputStream( tempConfigFile );

                byte[] bytes = new byte[ 4096 ];
                int bytesRead = 0;
                while(( bytesRead = gzipInputStream.read( bytes, 0, bytes.length )) > -1 ) {

                    // Thread.interrupted clears the interrupt flag as it checks. Throwing
                    // InterruptedException is therefore how the cancellation reaches the caller.
                    // The check runs once per chunk read.
                    if( Thread.interrupted() ) {

                        // because the thread is aborting, the configuration file is probably
                        // not complete, so it is deleted
                        FileServices.delete( tempConfigFile );
                        throw new InterruptedException();
                    }

                    fileOutputStream.write( bytes, 0, bytesRead );
                }

                fileOutputStream.flush();
            }
            finally {
                // Both streams are closed here. If the GZIPInputStream constructor threw,
                // fileOutputStream is still null and is skipped.
                if( gzipInputStream != null )  gzipInputStream.close();
                if( fileOutputStream != null ) fileOutputStream.close();
            }

            logger.debug( "tempConfigFile: " + tempConfigFile );

            // parse the resulting configuration file for the configPath...

            XMLReader xmlReader = null;
            FileInputStream fileInputStream = null;
            // The handler collects the configuration path from the SAX events while the temp file
            // is parsed.
            final GetConfigFilePathHandler getConfigFilePathHandler = new GetConfigFilePathHandler();

            try {
                // create the xml reader...

                fileInputStream = new FileInputStream( tempConfigFile );
                
                // createXMLReader returns the platform's default SAX parser. The same handler
                // receives both content events and parse errors.
                xmlReader = XMLReaderFactory.createXMLReader();
                xmlReader.setContentHandler( getConfigFilePathHandler );
                xmlReader.setErrorHandler( getConfigFilePathHandler );

                // A SAXException from a malformed file is not among the catches below and reaches
                // the caller unchanged.
                xmlReader.parse( new InputSource( fileInputStream ) );

                // The directory named inside the downloaded XML decides where the configuration is
                // finally stored.
                File configFilePathFromXml = getConfigFilePathHandler.getConfigFilePath();

                logger.debug( "configFilePathFromXml: " + configFilePathFromXml );

                // mkdirs creates the directory and any missing parents before the move.
                if( configFilePathFromXml.exists() == false )
                    configFilePathFromXml.mkdirs();
                
                // The file name is fixed, so the configuration always lands as configuration.xml
                // inside the directory taken from the XML.
                final File configFile = new File( configFilePathFromXml, "configuration.xml" );
                logger.debug( "configFile: " + configFile );
                
                // ok close this reader...
                fileInputStream.close();

                // now we can move the configuration file from the temp folder to the config folder...
                FileServices.move( tempConfigFile, configFile ); 

                // return this object...
                return configFile;
            }
            finally {
                // On the success path the stream was already closed before the move, and a second
                // close of a FileInputStream has no effect. This call covers a failed parse.
                if( fileInputStream != null ) fileInputStream.close();
            }
            
        }
        catch( MalformedURLException malformedURLException ) {
            // Connection-level failures are rethrown with fixed messages, and timeouts pass
            // unchanged. A PopupException from the error branch is not caught here.
            throw new MalformedURLException( "The URL does not appear to be valid." );
        }
        catch( UnknownHostException unknownHostException ) {
            throw new UnknownHostException( "Unable to reach WebFeeds Manager (unknown host)." );
        }
        catch( ConnectException connectException ) {
            throw new ConnectException( "Unable to reach WebFeeds Manager (connection timed out)." );
        }
        catch( SocketTimeoutException socketTimeoutException ) {
            throw socketTimeoutException;
        }
    }
    
    /**
     * Requests one feed's entries from the feed server, writes the unzipped reply to a temp file
     * and records on feedPreferences whether it held entries. When saving is on, and entries were
     * found or empty feeds may be saved, the file is moved to a folder and name chosen by the
     * application preferences. An optional script is then run on it; otherwise the temp file
     * itself is returned. IOExceptions other than the connection failures handled separately yield
     * null.
     */
    public static File getFeed(
            AgentPreferences agentPreferences,
            ApplicationPreferences applicationPreferences,
            FeedPreferences feedPreferences) throws Throwable {

        // format the date time
        
        Date date = new Date();
        // The feed's last update time, in milliseconds, becomes minDateTime, which is sent with
        // the request below.
        date.setTime(feedPreferences.getUpdated());
        
        String minDateTime = MiscellaneousServices.format( date );
        File tempFeedFile = null;
        boolean thisfeedHasEntries = false;

        // create a temp file
        tempFeedFile = File.createTempFile(FileServices.TEMP_FILE_NAME_PREFIX + "getFeed-" + feedPreferences.getEntitlementId() + "-", ".xml", FileServices.tempDir);

        try {
            // The parameters are joined with & into a form-style POST body, for example
            // "idList=123&idListType=products&fmt=4&maxItems=...".
            final StringBuilder parameters = new StringBuilder();

            parameters.append(
                "idList=" + feedPreferences.getEntitlementId() );

            parameters.append( "&" );

            // Product and Package both map to idListType=products. Any other type appends nothing,
            // which leaves an empty segment between two & separators.
            switch( feedPreferences.getEntitlementType() ) {
            case Product: parameters.append( "idListType=products" ); break;
            case Package: parameters.append( "idListType=products" ); break;
            case SavedSearch: parameters.append( "idListType=savedsearches" ); break;
            default: break;
            }

            parameters.append( "&" );
            parameters.append( "fmt=4" );

            parameters.append( "&" );
            // maxEntriesPerFeed is sent as given, as the cap on items in one reply.
            parameters.append( "maxItems=" + feedPreferences.getMaxEntriesPerFeed() );

            parameters.append( "&" );
            parameters.append( "minDateTime=" + minDateTime );
 
            parameters.append( "&" );
            parameters.append( "sortOrder=chronological" );

            parameters.append( "&" );
            // The stored sequence number from the feed's preferences is the same value
            // updateAgentStatus reports for this feed.
            parameters.append( "sequenceNumber=" + feedPreferences.getSequenceNumber() );
 
            parameters.append( "&" );
            parameters.append( "fullcontent=true" );          

            parameters.append( "&" );
            parameters.append( "showAnpaLinks=true" );

            parameters.append( "&" );
            parameters.append( "showIptcLinks=true" ); 

            // showAllFilings is added only when the feed is set to save all filings; otherwise the
            // parameter is omitted entirely.
            if( feedPreferences.isSaveAllAnpaIptcFilings() ) {
                parameters.append( "&" );
                parameters.append( "showAllFilings=true" );
            }

            parameters.append( "&" );
            parameters.append( "showHNewsLinks=true" );

            parameters.append( "&" );
            parameters.append( "compression=gzip" );

            parameters.append( "&" );
            // The external address, client version and agent id are sent on every feed request.
            parameters.append( "externalIP=" + WebFeedsAgent.getExternalIp() );

            parameters.append( "&" );
            parameters.append( "clientVersion=" + WebFeedsAgent.APP_VERSION );

            parameters.append( "&" );
            parameters.append( "id=" + WebFeedsAgent.getUuid() );

            // The URL has no query string; everything in parameters travels in the POST body.
            URL url = new URL(
                applicationPreferences.getFeedServer()
                + "AP.Distro.Feed/GetFeed.aspx" );
           
            // The log shows the request in GET form for readability, but the request is actually
            // sent as a POST with these parameters as its body.
            logger.debug( "HTTP GET formulation: " + LINE_BREAK + url.toString() + "?" + parameters.toString() );
            
            // setup and launch the connection...

            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();

            // set HTTP header properties...
            httpConnection.setRequestProperty("User-Agent", "WebFeedsAgent " + WebFeedsAgent.APP_VERSION);
  
            httpConnection.setConnectTimeout( CONNECTION_TIMEOUT_IN_MILLIS ); // set timeout
            httpConnection.setReadTimeout( READ_TIMEOUT_IN_MILLIS ); // set timeout

            httpConnection.addRequestProperty( "Authorization",
                "Basic "
              + Base64.encodeToString(
                        (
                                agentPreferences.getUserName()
                              + ":"
                              + agentPreferences.getPassword() )
                        .getBytes("UTF8"),false));

            httpConnection.setRequestProperty("Content-Language", "en-US");

            httpConnection.setRequestProperty(
                "Content-Type",
                "application/x-www-form-urlencoded");
            
            httpConnection.setRequestMethod("POST");
            
            // This body is sent uncompressed, so Content-Length equals the number of bytes written
            // below.
            httpConnection.setRequestProperty("Content-Length", Integer.toString(parameters.toString().getBytes("UTF8").length));

            httpConnection.setUseCaches(false);

            httpConnection.setDoInput(true);
            httpConnection.setDoOutput(true);

            // write to output stream...
            OutputStream outputStream = httpConnection.getOutputStream();
            // The output stream is closed right after writing, which completes the request before
            // the response code is read.
            outputStream.write(parameters.toString().getBytes("UTF-8"));
            outputStream.flush();
            outputStream.close();

            // read response code from input stream...
            int responseCode = httpConnection.getResponseCode();

            logger.debug( "responseCode from " + url.getHost() + ": " + responseCode );

            // if the response code isn't what we expect, we need to process it
            if( responseCode != 200 ) {

                // remove the temp file
                FileServices.delete( tempFeedFile );
                
                // The temp file was deleted just before, so each exception thrown from this branch
                // leaves nothing behind.
                Document document = XmlServices.getDocument( httpConnection );

                Node errorType = null;
                Node errorServer = null;
                Node errorMessage = null;
                Node friendlyMessage = null;

                try {
                    if( document == null )
                        throw new Exception( "Expected an error message encapsulated in XML." );

                    // - errorServer

                    errorServer = XmlServices.getNode( document, "/error/errorServer" );
                    if( errorServer == null )
                        throw new Exception( "Expected <errorServer>; found nothing." );

                    // - errorType

                    errorType = XmlServices.getNode( document, "/error/errorType" );
                    if( errorType == null )
                        throw new Exception( "Expected <errorType>; found nothing." );

                    // - errorMessage

                    errorMessage = XmlServices.getNode( document, "/error/errorMessage" );
                    if( errorMessage == null )
                        throw new Exception( "Expected <errorMessage>; found nothing." );

                    // - friendlyMessage

                    friendlyMessage = XmlServices.getNode( document, "/error/friendlyMessage" );
                    if( friendlyMessage == null )
                        throw new Exception( "Expected <friendlyMessage>; found nothing." );
                }
                catch( Throwable throwable ) {

                    if( errorType == null || errorServer == null || errorMessage == null || friendlyMessage == null )

                        // this is an unknown response code... we can't do anything with it other
                        // than throw a something didn't process exception
                        throw new Exception( "Unable to properly communicate with the server: " + throwable.getMessage() );
                }

                throw new PopupException(

                        StringEscapeUtils
                            .unescapeXml( errorType.getTextContent() ),

                        StringEscapeUtils
                            .unescapeXml( errorServer.getTextContent() )
                            + " reports: "
                            + StringEscapeUtils
                                .unescapeXml( errorMessage.getTextContent() ),

                        StringEscapeUtils
                            .unescapeXml( friendlyMessage.getTextContent() ) );
            }

            // get the input stream...

            GZIPInputStream gzipInputStream = null;

            // create a new file output stream to the destination...
            FileOutputStream fileOutputStream = null;

            try {
                // The reply is unzipped unconditionally, which relies on the compression=gzip
                // parameter sent in the body.
                gzipInputStream = new GZIPInputStream( httpConnection.getInputStream() );
                fileOutputStream = new FileOutputStream( tempFeedFile );

                byte[] bytes = new byte[ 4096 ];
                int bytesRead = 0;
                while(( bytesRead = gzipInputStream.read( bytes, 0, bytes.length )) > -1 ) {

                    // Cancellation is checked once per chunk. The partial file is removed, and the
                    // InterruptedException is not caught by this method, so it reaches the caller.
                    if( Thread.interrupted() ) {

                        // because the thread is aborting, the feed file is probably
                        // not complete, so it is deleted
                        FileServices.delete(tempFeedFile);
                        throw new InterruptedException();
                    }

                    fileOutputStream.write( bytes, 0, bytesRead );
                }

                // The flush makes sure every written byte is in the file before feedHasEntries
                // reads it.
                fileOutputStream.flush();

                // check to see if there are entries in the feed
                thisfeedHasEntries = XmlServices.feedHasEntries( tempFeedFile );
                
                // The flag is set only on the feedPreferences object passed in. Callers see it
                // there, and the save decision below uses the local copy.
                feedPreferences.setLastRunHasEntries( thisfeedHasEntries );
                logger.debug("set the lastrunhasentries =" + thisfeedHasEntries);
            }
            finally {

                // close the streams in the finally block (not the catch block)...

                if( gzipInputStream != null ) {
                    // Both streams are closed even when the copy or the entries check failed; the
                    // catches that follow then delete the temp file.
                    gzipInputStream.close();
                }

                if( fileOutputStream != null ) {
                    fileOutputStream.close();
                }
            }
            
        }
        catch( MalformedURLException malformedURLException ) {
            // The connection failures each delete the temp file and throw a plain Exception with a
            // fixed message, which replaces the original exception type.
            FileServices.delete( tempFeedFile );
            throw new Exception( "The URL you entered does not appear to be valid." );
        }
        catch( UnknownHostException unknownHostException ) {
            FileServices.delete( tempFeedFile );
            throw new Exception( "Unable to reach the feed server (unknown host)." );
        }
        catch( ConnectException connectException ) {
            FileServices.delete( tempFeedFile );
            throw new Exception( "Unable to reach the feed server (connection timed out)." );
        }
        catch( SocketTimeoutException socketTimeoutException ) {
            FileServices.delete( tempFeedFile );
            // Timeouts keep their type after the file is removed, so callers can react to slow
            // servers separately.
            throw socketTimeoutException;
        }
        catch( IOException ioException ) {
            FileServices.delete( tempFeedFile );
        	// Other IOExceptions, such as a gzip format error or a failed read, remove the file
        	// and return null. Callers must therefore be ready for a null result.
        	logger.warn( "ioException: " + ioException.getMessage() );
        	
        	// we'll return null here... the caller should come up with what to do about it...
        	return null;
        }
        catch( SAXException saxException ) {
            FileServices.delete( tempFeedFile );
            // A SAXException is wrapped in a plain Exception that keeps only its message.
            throw( new Exception( "saxException: " + saxException.getMessage() ) );
        }

        // if we're saving the file, do the move...
        if( feedPreferences.isSaveFeed() == true ) {

            // this is a feed we want to keep... do we only want to keep it if the feed contains entries?

            if(    feedPreferences.isOnlySaveFeedsThatHaveEntries() == false
        		|| thisfeedHasEntries == true ) {

                // get the destination for this feed...

                String feedFileName = null;

                // Starts from the configured feed folder; the two switches below pick the file
                // name and an optional subfolder.
                File feedFileDirectory = applicationPreferences.getFeedFilePath();

                // Date gives feed_<time>.xml and IdDate gives feed_<id>_<time>.xml, with colons
                // replaced by dashes because colons are not allowed in Windows file names; a time
                // of 10:15:30 becomes 10-15-30. Any other format leaves feedFileName null.
                switch( applicationPreferences.getFeedNamingFormat() ) {
                case Date: feedFileName = "feed_" + MiscellaneousServices.format(new Date()).replace(":", "-") + ".xml"; break;
                case IdDate: feedFileName = "feed_" + feedPreferences.getEntitlementId() + "_" + MiscellaneousServices.format(new Date()).replace(":", "-") + ".xml"; break;
                default: break;
                }

                // Id adds a subfolder named by the entitlement id, and Name one named by the
                // entitlement name. Other values keep files directly in the feed folder.
                switch( applicationPreferences.getFeedFolderStructure() ) {
                case Id: feedFileDirectory = new File( feedFileDirectory, String.valueOf(feedPreferences.getEntitlementId()) ); break;
                case Name: feedFileDirectory = new File( feedFileDirectory, feedPreferences.getEntitlementName() ); break;
                default: break;
                }

                // does the destination exist... if not create it...
                if( feedFileDirectory.exists() == false )
                    feedFileDirectory.mkdirs(); // build the necessary directories...

                // The name includes the current time, so successive pulls of the same feed get
                // separate files unless two saves fall within the formatter's precision.
                final File feedFile = new File( feedFileDirectory, feedFileName );

                // now we can move the feed from the temp folder to its final destination...
                FileServices.move( tempFeedFile, feedFile ); 

                // if requested, run a script
                if( feedPreferences.isRunScript() && feedPreferences.getRunScriptFilePath() != null ) {
                	// The script runs only after the move, and it receives the saved file's
                	// absolute path as its single argument.
                	FileServices.executeScript( feedPreferences.getRunScriptFilePath(), new String[] { feedFile.getAbsolutePath() }, true );
                }

                // return the new feed file
                return feedFile;
            }
        }
        
        // the feed was not moved to a save location, so the temp file is returned
        return tempFeedFile;
    }
    
    /**
     * Downloads one media file with a GET to the reference's URL into a temp .bin file and returns
     * it. Along the way it checks the reply code, the Content-Length and the transfer speed. A
     * missing length is refused with ContentLengthException or accepted with a warning, depending
     * on acceptMissingContentLength. Any failure inside the main try deletes the temp file before
     * the exception leaves.
     */
    public static File getMedia(
            AgentPreferences agentPreferences,
            ApplicationPreferences applicationPreferences,
            MediaReference mediaReference,
            boolean acceptMissingContentLength
            ) throws Throwable {
        
        logger.debug( "HTTP GET formulation: " + LINE_BREAK + mediaReference.getUrl().toString() );

        // create a temp file
        File tempMediaFile = File.createTempFile( FileServices.TEMP_FILE_NAME_PREFIX, ".bin", FileServices.tempDir );

        // The catch-all at the end of this try means every exception, including PopupException and
        // ContentLengthException, deletes the temp file first.
        try {
            // setup and launch the connection...
            HttpURLConnection httpConnection = (HttpURLConnection) mediaReference.getUrl().openConnection();

            // HTTP header...
            httpConnection.setRequestProperty("User-Agent", "WebFeedsAgent " + WebFeedsAgent.APP_VERSION);
  
            // Plain user:password credentials, as in the feed and status calls, not the uuid form
            // used by getConfiguration.
            httpConnection.addRequestProperty( "Authorization",
                "Basic "
              + Base64.encodeToString(
                    (
                          agentPreferences.getUserName()
                        + ":"
                        + agentPreferences.getPassword()
                        ).getBytes("UTF8"), false));
            
            // The timeouts apply per connect and per read. The overall speed limit is enforced
            // separately inside the copy loop.
            httpConnection.setConnectTimeout( CONNECTION_TIMEOUT_IN_MILLIS ); // set timeout
            httpConnection.setReadTimeout( READ_TIMEOUT_IN_MILLIS ); // set timeout

	        // read response code from input stream...
	        int responseCode = httpConnection.getResponseCode();

	        // getResponseCode above sent the GET, so this logs the status the media host returned.
	        logger.debug( "responseCode from " + mediaReference.getUrl().getHost() + ": " + responseCode );

	        // Any code other than 200 ends the download before the body is read.
	        if( responseCode != 200 ) {

	            // something went wrong... delete the tempMediaFile
	            FileServices.delete(tempMediaFile);

                // The temp file is already gone at this point, so the error handling below only
                // decides which exception to throw.
                Document document = XmlServices.getDocument( httpConnection );

                Node errorType = null;
                Node errorServer = null;
                Node errorMessage = null;
                Node friendlyMessage = null;

                try {
                    if( document == null )
                        throw new Exception( "Expected an error message encapsulated in XML." );

                    // - errorServer

                    errorServer = XmlServices.getNode( document, "/error/errorServer" );
                    if( errorServer == null )
                        throw new Exception( "Expected <errorServer>; found nothing." );

                    // - errorType

                    errorType = XmlServices.getNode( document, "/error/errorType" );
                    if( errorType == null )
                        throw new Exception( "Expected <errorType>; found nothing." );

                    // - errorMessage

                    errorMessage = XmlServices.getNode( document, "/error/errorMessage" );
                    if( errorMessage == null )
                        throw new Exception( "Expected <errorMessage>; found nothing." );

                    // - friendlyMessage

                    friendlyMessage = XmlServices.getNode( document, "/error/friendlyMessage" );
                    if( friendlyMessage == null )
                        throw new Exception( "Expected <friendlyMessage>; found nothing." );
                }
                catch( Throwable throwable ) {

                    // Unlike the other methods, an incomplete error document still produces a
                    // PopupException, built from the response code alone, so the caller gets the
                    // code in both cases.
                    if( errorType == null || errorServer == null || errorMessage == null || friendlyMessage == null ) {

                        // we're gonna end up with a generic error message
                        throw new PopupException( responseCode );
                    }
                }

                // The response code is passed as a fourth argument, so callers can tell, for
                // example, a 404 apart from a 500.
                throw new PopupException(

                        StringEscapeUtils
                            .unescapeXml( errorType.getTextContent() ),

                        StringEscapeUtils
                            .unescapeXml( errorServer.getTextContent() )
                            + " reports: "
                            + StringEscapeUtils
                                .unescapeXml( errorMessage.getTextContent() ),

                        StringEscapeUtils
                            .unescapeXml( friendlyMessage.getTextContent() ),
                            
                            responseCode );
	        }

            // get the input stream...

            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            
	        // check to see that the content-length header is set
	        int contentLength = httpConnection.getContentLength();
	        
            // getContentLength returns -1 when the header is absent, and 0 is treated the same
            // way. The no-argument ContentLengthException marks a missing length, and the
            // two-argument form further down marks a short transfer.
            if( contentLength <= 0 ) {

	        	// the content length header doesn't exist... we won't know if we got everything
	        	
            	if( acceptMissingContentLength == false )
            		
            		throw new ContentLengthException();

                // The download continues without a length, so completeness cannot be checked at
                // the end.
                logger.warn( "Unable to properly communicate with the server: unable to read expected number of bytes from the server. Attempting to ingest anyway." );
            }
            else
            	logger.debug( "ingesting a " + StringUtilities.getPrettyBytes(contentLength) + " file" );

            try {
                // getResponseCode has already read the response, so this returns the body of that
                // same reply.
                inputStream = httpConnection.getInputStream();
                
                // handle compressed content
                String contentEncoding = httpConnection.getHeaderField( "Content-Encoding" );
                logger.debug( "Content-Encoding: " + contentEncoding );
                
                // The lower-case comparison accepts "gzip" in any letter case, but not a header
                // value that lists more than one encoding.
                if( contentEncoding != null && contentEncoding.toLowerCase().equals("gzip")) {
                	inputStream = new GZIPInputStream( inputStream );
                	// the content length counts the compressed bytes; gzip's own trailer tells a cut-off stream
                	contentLength = 0;
                }
                
                // Append mode on the new, empty temp file gives the same result as a fresh write.
                fileOutputStream = new FileOutputStream( tempMediaFile, true );

                byte[] bytes = new byte[ 4096 ];
                int bytesRead = 0;
                // The counter is an int, the same type as the contentLength it is compared with at
                // the end.
                int totalBytesRead = 0;

                // The speed check measures from here, so connection setup time is not counted
                // against the transfer.
                long startingTimeInMillis = System.currentTimeMillis();
                
                while(( bytesRead = inputStream.read( bytes, 0, bytes.length )) > -1 ) {
                	
                	totalBytesRead += bytesRead;
                	
                	// check to see that our transfer performance is adequate
                	long duration = System.currentTimeMillis() - startingTimeInMillis;
                	// No speed check is made during the first minute, so short downloads are never
                	// cancelled for speed. For example, after 120000 ms with 600000 bytes read,
                	// the duration is 2.0 minutes and the rate is 300000 bytes per minute.
                	if( duration > 60 * 1000  ) {
                		double bytesPerMinute = totalBytesRead / ( duration / (double) ( 60 * 1000 ) );
                		// The cancel threshold is compared as bytes per minute. A rate below it
                		// aborts with TransferTooSlowException, and the outer catch then deletes
                		// the partial file.
                		if( bytesPerMinute < applicationPreferences.getCancelThreshold() )
                			// it's too slow to continue
                			throw new TransferTooSlowException();
                	}
                	
                    // Interruption is checked once per chunk. The file is deleted here, and the
                    // outer catch deletes it again as it rethrows.
                    if( Thread.interrupted() ) {

                        // because the thread is aborting, the file could be partial... we need
                        // to remove it...
                        FileServices.delete( tempMediaFile );
                        
                        throw new InterruptedException();
                    }

                    // Chunks are written in the order they were read, so the temp file ends up
                    // holding the body in order.
                    fileOutputStream.write( bytes, 0, bytesRead );
                }

                fileOutputStream.flush();

                // if we have provided a content length, check to see if it matches this file...
                if( contentLength > 0 && totalBytesRead != contentLength )

                    // the file is incomplete...
                    throw new ContentLengthException( contentLength, totalBytesRead );
            }
            finally {
                // The output is closed before the input, and both are closed before the outer
                // catch deletes a partial file.
                if( fileOutputStream != null ) fileOutputStream.close();
                if( inputStream != null ) inputStream.close();
            }
	        
        }
        catch( ConnectException connectException ) {
            // The connection failures are replaced by plain Exceptions with fixed messages after
            // the temp file is removed.
            FileServices.delete( tempMediaFile );
            throw new Exception( "Unable to reach the content broker (connection timed out)." );
        }
        catch( MalformedURLException malformedURLException ) {
            FileServices.delete( tempMediaFile );
            throw new Exception( "The URL you entered does not appear to be valid." );
        }
        catch( UnknownHostException unknownHostException ) {
            FileServices.delete( tempMediaFile );
            throw new Exception( "Unable to reach the content broker (unknown host)." );
        }
        catch( Throwable throwable ) {
            // remove the media file we were working on... it's partial
            FileServices.delete( tempMediaFile );
            // Everything else, including PopupException, ContentLengthException,
            // TransferTooSlowException and InterruptedException, is rethrown unchanged once the
            // file is gone.
            throw throwable;
        }
        
        // return the media file to the caller...
        return tempMediaFile;
    }
    
    /*
     * Validates an ip address by splitting based on the expected delimiter (.),
     * making sure that there are a total of 4 tokens after the split, and then
     * ensuring that each of those tokens is an int ranging from 0 to 255.
     */
    public static boolean validateIpAddress( final String ipAddress ) {

        // split takes a regular expression, hence the escaped dot. Trailing empty strings are
        // dropped, so "1.2.3.4." also yields four tokens.
        final String[] split = ipAddress.split("\\."); 

        // The token count is checked first, so "1.2.3" and "1.2.3.4.5" return false before any
        // parsing happens.
        if( split.length != 4 ) return false;
        
        for( final String string : split ) {

            // parseInt throws NumberFormatException for an empty or non-numeric token, such as the
            // middle of "1..2.3", instead of returning false. getExternalIp's catch absorbs that
            // exception.
            int i = Integer.parseInt(string);
            
            // The range is 0 to 255 inclusive, so 256 is rejected, and "-1" parses but fails this
            // check.
            if((i < 0) || (i > 255) ) return false;
        }

        // Reached only when there are exactly four numeric tokens, each within 0 to 255.
        return true;
    }

}
