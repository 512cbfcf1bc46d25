package org.ap.services;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;

import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jssc.SerialPortException;

import org.ap.Enums;
import org.ap.WebFeedsAgent;
import org.ap.WebFeedsAgentGui;
import org.ap.models.AgentPreferences;
import org.ap.models.AggregateStatistics;
import org.ap.models.ApplicationPreferences;
import org.ap.models.EntryReference;
import org.ap.models.FeedPreferences;
import org.ap.models.MediaReference;
import org.ap.models.Status;
import org.apache.log4j.Logger;

/**
 * Performs file related services.
 */
public class FileServices {

    // Apache log4j logger
    static final Logger logger = Logger.getLogger(FileServices.class);

    /**
     * Fixed working folder under the JVM temp directory; the static block below empties and
     * recreates it each time this class is loaded.
     */
    public final static File tempDir = new File(System.getProperty("java.io.tmpdir") + File.separator + "WebFeedsAgent");
    public final static String TEMP_FILE_NAME_PREFIX = "WebFeedsAgent-";

    static {
        // clean up any leftover files in the temp dir
        FileServices.delete(tempDir, WebFeedsAgent.platform, false);
        try {
            // mkdir creates only the last level; the JVM temp directory itself is expected to
            // exist. A false return, for example when the folder already exists, is ignored.
            tempDir.mkdir();
        } catch (Exception exception) {
            System.err.println("" + exception.getMessage());
        } catch (Throwable throwable) {
            System.err.println("" + throwable.getMessage());
        }
    }

    /**
     * This method executes a command as provided in the form of String array and returns the exit code as int.
     * 
     * @param command   as String[]
     * @return int   exit code
     * @throws Throwable
     */
    public static int executeCommand(String[] command, boolean useLogger) throws Throwable {

        if (useLogger) {
            logger.debug("executeCommand(" + Arrays.toString(command) + ")");
        } else {
            System.out.println("executeCommand(" + Arrays.toString(command) + ")");
        }

        Process process = null;
        int exitValue = -1;

        try {
            ProcessBuilder builder = new ProcessBuilder(command);
            // Merging stderr into stdout means one reader thread drains everything, and stderr
            // text also counts as output for the exit-code rule below.
            builder.redirectErrorStream(true);
            process = builder.start();

            // read and handle console output as it is generated
            StreamGobbler outputGobbler = new StreamGobbler(process.getInputStream(), "SCRIPT OUTPUT", useLogger);
            // The output is read on its own thread until end of stream before waitFor is called.
            // If nothing drained the pipe, a chatty process could fill the pipe buffer and block,
            // and waitFor would never return.
            outputGobbler.start();
            // join also makes streamWasNotEmpty, written by the reader thread, visible to this
            // thread before it is checked.
            outputGobbler.join();

            // wait for the process to complete
            exitValue = process.waitFor();

            // exit code should only be 0 if the script did not write anything to stdout or stderr
            if ((exitValue == 0) && outputGobbler.streamWasNotEmpty) {
                // For example, a command that exits with 0 but prints one warning line is reported
                // as -1.
                exitValue = -1;
            }
        } finally {
            if (process != null) {
                // destroy runs on every path, including after an exception or interruption, so no
                // child process outlives this call.
                process.destroy();
                process = null;
            }
        }

        return exitValue;
    }

    /**
     * This method executes a script with the parameters as provided in the form of a File and a String array and returns the exit code as int.
     * 
     * @param scriptFilePath   as File
     * @param parameters   as String[]
     * @return int   exit code
     * @throws Throwable
     */
    public static int executeScript(File scriptFilePath, String[] parameters, boolean useLogger) throws Throwable {

        if (useLogger) {
            logger.debug("executeScript(" + scriptFilePath + ", " + Arrays.toString(parameters) + ", " + useLogger + ")");
        } else {
            System.out.println("executeScript(" + scriptFilePath + ", " + Arrays.toString(parameters) + ", " + useLogger + ")");
        }

        // Builds the command line. For example, script /opt/run.sh with parameters {"a", "b"}
        // gives {"/opt/run.sh", "a", "b"}. An empty parameters array runs the script with no
        // arguments.
        String[] command = new String[parameters.length + 1];
        command[0] = scriptFilePath.getAbsolutePath();
        System.arraycopy(parameters, 0, command, 1, parameters.length);

        Process process = null;
        int exitValue = -1;

        try {
            ProcessBuilder builder = new ProcessBuilder(command);
            builder.redirectErrorStream(true);
            process = builder.start();

            // read and handle console output as it is generated
            StreamGobbler outputGobbler = new StreamGobbler(process.getInputStream(), "SCRIPT OUTPUT", useLogger);
            outputGobbler.start();
            outputGobbler.join();

            // wait for the process to execute
            exitValue = process.waitFor();

            // exit code should only be 0 if the script did not write anything to stdout or stderr
            if ((exitValue == 0) && outputGobbler.streamWasNotEmpty) {
                exitValue = -1;
            }
        } finally {
            if (process != null) {
                process.destroy();
                process = null;
            }
        }

        return exitValue;
    }

    /**
     * This inner class handles any console output from an external process, and logs it while the process is executing.
     */
    public static class StreamGobbler extends Thread {

        InputStream inputStream;
        String type;
        boolean useLogger;
        /**
         * Set by the reader thread. Callers may read it only after join, which guarantees they see
         * the final value.
         */
        boolean streamWasNotEmpty;

        public StreamGobbler(InputStream inputStream, String type, boolean useLogger) {
            this.inputStream = inputStream;
            this.type = type;
            this.useLogger = useLogger;
        }

        public void run() {

            try {
                InputStreamReader inputStreamReader = null;
                BufferedReader bufferedReader = null;

                try {
                    inputStreamReader = new InputStreamReader(inputStream);
                    bufferedReader = new BufferedReader(inputStreamReader);
                    String line = null;

                    while ((line = bufferedReader.readLine()) != null) {
                        // An output consisting of a single empty line still counts as non-empty,
                        // because readLine returns "" rather than null.
                        streamWasNotEmpty = true;
                        if (useLogger) {
                            logger.debug(type + ": " + line);
                        } else {
                            System.out.println(type + ": " + line);
                        }
                    }
                } finally {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                }
            } catch (Exception exception) {
                if (useLogger) {
                    logger.warn(exception.getMessage());
                } else {
                    System.err.println(exception.getMessage());
                }
            } catch (Throwable throwable) {
                if (useLogger) {
                    logger.error(throwable.getMessage());
                } else {
                    System.err.println(throwable.getMessage());
                }
            }
        }

        public boolean isStreamWasNotEmpty() {
            return streamWasNotEmpty;
        }

    }

    /**
     * This method moves a file from source to destination, wrapping copy() and delete() in a synchronized method.
     * 
     * @param sourceFile   File the source file to move
     * @param destinationFile   File the destination file to move it to
     * @throws IOException when the copy fails; the source is then kept
     * @throws InterruptedException
     */
    public static synchronized void move(File sourceFile, File destinationFile) throws IOException, InterruptedException {
        copy(sourceFile, destinationFile);
        delete(sourceFile);
    }

    /**
     * This method copies a file from source to destination, wrapping delete() and appropriate file IO sections in a synchronized method.
     * 
     * @param sourceFile   File the source file to copy
     * @param destinationFile   File the destination file to copy it to
     * @throws IOException when the copy fails
     * @throws InterruptedException
     */
    public static synchronized void copy(File sourceFile, File destinationFile) throws IOException, InterruptedException {
        // Removing the destination first means a folder at that path is cleared recursively, and a
        // shorter new file never leaves stale trailing bytes behind.
        delete(destinationFile);

        // create any subfolders that do not yet exist
        try {
            // getParentFile is null for a bare relative name, in which case the file goes to the
            // working directory.
            if (destinationFile.getParentFile() != null) {
                destinationFile.getParentFile().mkdirs();
            }
        } catch (SecurityException securityException) {
            logger.debug("Unable to create missing directories for: " + destinationFile);
            logger.warn("" + securityException.getMessage());
        }

        // copy the file
        try {
            FileChannel destinationChannel = null;
            FileInputStream fileInputStream = null;
            FileOutputStream fileOutputStream = null;

            try {
                // Opening a RandomAccessFile in "rw" mode creates the destination file if it is
                // absent. The channel is closed in the finally block.
                destinationChannel = new RandomAccessFile(destinationFile, "rw").getChannel();

                fileInputStream = new FileInputStream(sourceFile);
                fileOutputStream = new FileOutputStream(destinationFile);
                // Copies in 1024-byte chunks. read returns -1 only at end of file, so the final
                // partial chunk is written with its real length.
                byte[] buffer = new byte[1024];
                int bytesRead = 0;

                while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, bytesRead);
                }
            } finally {
                if (destinationChannel != null) {
                    destinationChannel.close();
                }
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }

        } catch (Throwable throwable) {
            logger.warn(throwable.getMessage());
            throw throwable;
        }
    }

    /**
     * This method saves a feed fragment (text) to the local file system, using the feedPreferences and entryReference attributes as variable arguments.
     * 
     * @param feed   String the feed fragment (i.e., as NewsML XML or NITF XML) to save to the local file system
     * @param entryReference   EntryReference a reference to the feed fragment
     * @param feedPreferences   FeedPreferences the FeedPreferences of the feed
     * @param fileNameSuffix   String (e.g., .xml or .txt) the suffix to append to the file name
     * @param aggregateStatistics   AggregateStatistics for incrementing statistics
     * @param status   Status for enabling GUI refresh
     * @throws Throwable
     */
    public static void saveFeedFragment(String feed, EntryReference entryReference, FeedPreferences feedPreferences, String fileNameSuffix, AggregateStatistics aggregateStatistics, Status status) throws Throwable {
        // generate a feed file name per the value specified for contentNamingFormat
        String fileName = null;
        // The path below the entitlement folder. When a parent item exists, it adds one extra
        // level, for example parentId/itemId, or parentId-parentRev/itemId-rev in the revision
        // formats.
        String directorySuffix = null;
        switch (feedPreferences.getContentNamingFormat()) {
            case ContentId:
                fileName = entryReference.getItemId() + fileNameSuffix;

                if (entryReference.getParentItemId() != null) {
                    directorySuffix = entryReference.getParentItemId() + File.separator + entryReference.getItemId();
                } else {
                    directorySuffix = entryReference.getItemId();
                }
                break;
            case ManagementIdComponentIndex:
            case ManagementIdContentId:
                fileName = entryReference.getItemId() + fileNameSuffix;

                if (entryReference.getParentItemId() != null) {
                    directorySuffix = entryReference.getParentItemId() + File.separator + entryReference.getItemId();
                } else {
                    directorySuffix = entryReference.getItemId();
                }
                break;
            case ManagementIdRevisionIdComponentIndex:
            case ManagementIdRevisionIdContentId:
            case OriginalFileName:
            case OriginalFileNamePartialContentId:
                // For example, itemId "abc", revisionId 3 and suffix ".xml" give "abc-3.xml". The
                // parent folder gets the revision only when both the parent id and the parent
                // revision are non-null.
                fileName = entryReference.getItemId() + "-" + entryReference.getRevisionId() + fileNameSuffix;

                if ((entryReference.getParentItemId() != null) && (entryReference.getParentRevisionId() != null)) {
                    directorySuffix = entryReference.getParentItemId() + "-" + entryReference.getParentRevisionId() + File.separator + entryReference.getItemId() + "-" + entryReference.getRevisionId();
                } else {
                    directorySuffix = entryReference.getItemId() + "-" + entryReference.getRevisionId();
                }
                break;
            case TransmissionReferenceRoleUpdated:
                if (entryReference.getTransmissionReference() != null) {
                    // Without a transmission reference, the name falls back to itemId plus the
                    // suffix, the same as ContentId.
                    fileName = entryReference.getTransmissionReference() + "-Main-" + entryReference.getUpdated() + fileNameSuffix;
                } else {
                    fileName = entryReference.getItemId() + fileNameSuffix;
                }

                if (entryReference.getParentItemId() != null) {
                    directorySuffix = entryReference.getParentItemId() + File.separator + entryReference.getItemId();
                } else {
                    directorySuffix = entryReference.getItemId();
                }
                break;
            default:
                throw new Exception("invalid contentNamingFormat attribute: " + feedPreferences.getContentNamingFormat());
        }

        // create the file locally
        File file = null;

        // build the directory path according to the specified contentFilePath and contentFolderStructure attributes
        switch (feedPreferences.getContentFolderStructure()) {
            case Entitlement:
                file = new File(feedPreferences.getContentFilePath(), feedPreferences.getEntitlementName());
                break;
            case Entry:
                file = new File(feedPreferences.getContentFilePath(), directorySuffix);
                break;
            case EntitlementAndEntry:
                file = new File(feedPreferences.getContentFilePath(), feedPreferences.getEntitlementName() + File.separator + directorySuffix);
                break;
            case NoSubFolders:
                // NoSubFolders writes straight into contentFilePath and ignores directorySuffix,
                // so files with the same name from different entries overwrite each other.
                file = new File(feedPreferences.getContentFilePath().getAbsolutePath());
                break;
            default:
                throw new Exception("invalid contentFolderStructure attribute: " + feedPreferences.getContentFolderStructure());
        }
        // create any subfolders that do not yet exist
        if (!file.exists()) {
            // The folders are created before the containment check below, so a rejected name may
            // still leave empty folders behind.
            file.mkdirs();
        }
        // build the file's path
        file = new File(file, fileName);
        // Item ids and revision ids come from the feed. The resolved path must lie below
        // contentFilePath, so a name containing ".." or separators that escapes it is rejected
        // before anything is written.
        if (!isWithinDirectory(feedPreferences.getContentFilePath(), file)) {
            throw new Exception("invalid file name: " + fileName);
        }

        FileOutputStream fileOutputStream = null;
        OutputStreamWriter outputStreamWriter = null;

        try {
            // write the file to the local operating system
            fileOutputStream = new FileOutputStream(file);
            // The encoding is fixed as UTF-8, independent of the platform default. Closing the
            // writer also closes the underlying FileOutputStream.
            outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
            outputStreamWriter.write(feed);
            outputStreamWriter.flush();

            // update the FilesDerivedFromFeedCount statistics counter
            aggregateStatistics.getFilesDerivedFromFeedCount().incrementAndGet();
            DatabaseServices.updateStatisticsCounter(feedPreferences.getEntitlementId(), Enums.StatisticsTableColumn.FilesDerivedFromFeedCount);
            status.notify(FileServices.class, Status.Notification.StatisticsUpdated);
        } finally {
            if (outputStreamWriter != null) {
                outputStreamWriter.close();
            }
        }
    }

    /**
     * This method saves media to the local file system, using the feedPreferences, entryReference, mediaReference attributes as variable arguments.
     * 
     * @param agentPreferences   AgentPreferences not used
     * @param feedPreferences   FeedPreferences the FeedPreferences of the feed
     * @param entryReference   EntryReference a reference to the feed fragment
     * @param mediaReference   MediaReference a reference to the media binary object to save to the local file system
     * @param tempMediaFile   File a temporary file containing the media
     * @param aggregateStatistics   AggregateStatistics for incrementing statistics
     * @param status   Status for enabling GUI refresh
     * @return boolean whether successful
     * @throws Throwable
     */
    public static boolean saveMedia(AgentPreferences agentPreferences, FeedPreferences feedPreferences, EntryReference entryReference, MediaReference mediaReference, File tempMediaFile, AggregateStatistics aggregateStatistics, Status status) throws Throwable {
        logger.debug("saveMedia()");

        // generate a media file name per the value specified for contentNamingFormat
        String fileName = null;
        String directorySuffix = null;
        switch (feedPreferences.getContentNamingFormat()) {
            case ContentId:
                fileName = mediaReference.getContentId();

                // append the last five characters of the filing id
                if (mediaReference.getFilingId() != null) {
                    // This keeps only the last five characters of the filing id, so the filing id
                    // must be at least five characters long, otherwise substring throws. For
                    // example, filing id "ABCDEFG12345" adds "-12345".
                    fileName += "-" + mediaReference.getFilingId().substring(mediaReference.getFilingId().length() - 5, mediaReference.getFilingId().length());
                }

                fileName += "." + mediaReference.getFileNameExtension();
                break;
            case ManagementIdComponentIndex:
                fileName = entryReference.getItemId() + "-" + mediaReference.getIndex() + "." + mediaReference.getFileNameExtension();
                break;
            case ManagementIdContentId:
                fileName = entryReference.getItemId() + "-" + mediaReference.getContentId();

                // append the last five characters of the filing id
                if (mediaReference.getFilingId() != null) {
                    fileName += "-" + mediaReference.getFilingId().substring(mediaReference.getFilingId().length() - 5, mediaReference.getFilingId().length());
                }

                fileName += "." + mediaReference.getFileNameExtension();
                break;
            case ManagementIdRevisionIdComponentIndex:
                fileName = entryReference.getItemId() + "-" + entryReference.getRevisionId() + "-" + mediaReference.getIndex() + "." + mediaReference.getFileNameExtension();
                break;
            case ManagementIdRevisionIdContentId:
                fileName = entryReference.getItemId() + "-" + entryReference.getRevisionId() + "-" + mediaReference.getContentId();

                // append the last five characters of the filing id
                if (mediaReference.getFilingId() != null) {
                    fileName += "-" + mediaReference.getFilingId().substring(mediaReference.getFilingId().length() - 5, mediaReference.getFilingId().length());
                }

                fileName += "." + mediaReference.getFileNameExtension();
                break;
            case OriginalFileName:
                if (mediaReference.getOriginalFileName() != null) {
                    fileName = mediaReference.getOriginalFileName();
                } else {
                    // Without an original file name, the name falls back to the
                    // ManagementIdRevisionIdComponentIndex form, for example "abc-3-2.jpg".
                    fileName = entryReference.getItemId() + "-" + entryReference.getRevisionId() + "-" + mediaReference.getIndex() + "." + mediaReference.getFileNameExtension();
                }
                break;
            case OriginalFileNamePartialContentId:
                if (mediaReference.getOriginalFileName() != null) {
                    // The original name is kept and the last five characters of the contentId are
                    // appended, so contentId must be at least five characters long. The extension
                    // is added after that, so the original name's own extension stays inside the
                    // name.
                    fileName = mediaReference.getOriginalFileName() + "-" + mediaReference.getContentId().substring(mediaReference.getContentId().length() - 5, mediaReference.getContentId().length());
                } else {
                    fileName = entryReference.getItemId() + "-" + entryReference.getRevisionId() + "-" + mediaReference.getIndex();
                }
                fileName += "." + mediaReference.getFileNameExtension();
                break;
            case TransmissionReferenceRoleUpdated:
                // The transmission-reference form is used only for primary media that has a role.
                // Related media, or media missing either value, fall back to the ContentId naming.
                if ((entryReference.getTransmissionReference() != null) && (mediaReference.getMediaRole() != null) && !mediaReference.isRelatedMedia()) {
                    fileName = entryReference.getTransmissionReference() + "-" + mediaReference.getMediaRole().toString() + "-" + entryReference.getUpdated() + "." + mediaReference.getFileNameExtension();
                } else {
                    fileName = mediaReference.getContentId();

                    // append the last five characters of the filing id
                    if (mediaReference.getFilingId() != null) {
                        fileName += "-" + mediaReference.getFilingId().substring(mediaReference.getFilingId().length() - 5, mediaReference.getFilingId().length());
                    }

                    fileName += "." + mediaReference.getFileNameExtension();
                }
                break;
            default:
                throw new Exception("invalid contentNamingFormat attribute: " + feedPreferences.getContentNamingFormat());
        }

        // The folder rule is chosen separately from the file name, using the same two groups as
        // saveFeedFragment, so a media file lands beside the feed fragment of its entry.
        switch (feedPreferences.getContentNamingFormat()) {
            case ContentId:
            case ManagementIdComponentIndex:
            case ManagementIdContentId:
            case TransmissionReferenceRoleUpdated:
                if (entryReference.getParentItemId() != null) {
                    directorySuffix = entryReference.getParentItemId() + File.separator + entryReference.getItemId();
                } else {
                    directorySuffix = entryReference.getItemId();
                }
                break;
            case ManagementIdRevisionIdComponentIndex:
            case ManagementIdRevisionIdContentId:
            case OriginalFileName:
            case OriginalFileNamePartialContentId:
                if ((entryReference.getParentItemId() != null) && (entryReference.getParentRevisionId() != null)) {
                    directorySuffix = entryReference.getParentItemId() + "-" + entryReference.getParentRevisionId() + File.separator + entryReference.getItemId() + "-" + entryReference.getRevisionId();
                } else {
                    directorySuffix = entryReference.getItemId() + "-" + entryReference.getRevisionId();
                }
                break;
            default:
                throw new Exception("invalid contentNamingFormat attribute: " + feedPreferences.getContentNamingFormat());
        }

        // create the media file locally
        File file = null;

        // build the directory path according to the specified contentFilePath and contentFolderStructure attributes
        switch (feedPreferences.getContentFolderStructure()) {
            case Entitlement:
                file = new File(feedPreferences.getContentFilePath(), feedPreferences.getEntitlementName());
                break;
            case Entry:
                file = new File(feedPreferences.getContentFilePath(), directorySuffix);
                break;
            case EntitlementAndEntry:
                file = new File(feedPreferences.getContentFilePath(), feedPreferences.getEntitlementName() + File.separator + directorySuffix);
                break;
            case NoSubFolders:
                file = new File(feedPreferences.getContentFilePath().getAbsolutePath());
                break;
            default:
                throw new Exception("invalid contentFolderStructure attribute: " + feedPreferences.getContentFolderStructure());
        }
        // write the file to the local operating system
        file = new File(file, fileName);
        // The same containment rule as for feed fragments: the final path must resolve below
        // contentFilePath before the temporary file is moved there.
        if (!isWithinDirectory(feedPreferences.getContentFilePath(), file)) {
            throw new Exception("invalid file name: " + fileName);
        }
        // An existing file at the target is replaced, and the temporary file is removed after
        // copying.
        move(tempMediaFile, file);

        // update the corresponding statistics counter
        switch (mediaReference.getMediaType()) {
            case Audio:
                aggregateStatistics.getAudioFilesIngestedCount().incrementAndGet();
                DatabaseServices.updateStatisticsCounter(feedPreferences.getEntitlementId(), Enums.StatisticsTableColumn.AudioFilesIngestedCount);
                break;
            case Binary:
            // Binary media is counted in the text counter. There is no separate binary column.
            case Text:
                aggregateStatistics.getTextFilesIngestedCount().incrementAndGet();
                DatabaseServices.updateStatisticsCounter(feedPreferences.getEntitlementId(), Enums.StatisticsTableColumn.TextFilesIngestedCount);
                break;
            case Graphic:
                aggregateStatistics.getGraphicFilesIngestedCount().incrementAndGet();
                DatabaseServices.updateStatisticsCounter(feedPreferences.getEntitlementId(), Enums.StatisticsTableColumn.GraphicFilesIngestedCount);
                break;
            case Photo:
                aggregateStatistics.getPhotoFilesIngestedCount().incrementAndGet();
                DatabaseServices.updateStatisticsCounter(feedPreferences.getEntitlementId(), Enums.StatisticsTableColumn.PhotoFilesIngestedCount);
                break;
            case Video:
                aggregateStatistics.getVideoFilesIngestedCount().incrementAndGet();
                DatabaseServices.updateStatisticsCounter(feedPreferences.getEntitlementId(), Enums.StatisticsTableColumn.VideoFilesIngestedCount);
                break;
            default:
                // This throws after the file has already been moved, so the file stays in place
                // but no counter is updated.
                throw new Exception("invalid mediaType attribute: " + mediaReference.getMediaType());
        }
        status.notify(FileServices.class, Status.Notification.StatisticsUpdated);

        return true;
    }

    /**
     * Transmits a media file over the serial port, using the RXTX serial API.
     * 
     * @param applicationPreferences   ApplicationPreferences the ApplicationPreferences of the agent
     * @param agentPreferences   AgentPreferences the AgentPreferences of the agent
     * @param feedPreferences   FeedPreferences the FeedPreferences of the feed
     * @param entryReference   EntryReference a reference to the feed fragment
     * @param mediaReference   MediaReference a reference to the media binary object to save to the local file system
     * @param tempMediaFile   File a temporary file containing the media
     * @param status   Status for enabling GUI refresh
     * @return boolean whether successful
     * @throws Throwable
     */
    public static synchronized boolean transmitOverSerialUsingRxtx(ApplicationPreferences applicationPreferences, AgentPreferences agentPreferences, FeedPreferences feedPreferences, EntryReference entryReference, MediaReference mediaReference, File tempMediaFile, Status status) throws Throwable {
        logger.debug("transmitOverSerial()");
        logger.debug("    entitlementId: " + mediaReference.getEntitlementId());
        logger.debug("        contentId: " + mediaReference.getContentId());

        logger.debug("   serialPortName: " + applicationPreferences.getSerialPortName());
        logger.debug("   serialBaudRate: " + applicationPreferences.getSerialBaudRate());
        logger.debug("   serialDataBits: " + applicationPreferences.getSerialDataBits());
        logger.debug("   serialStopBits: " + applicationPreferences.getSerialStopBits());
        logger.debug("     serialParity: " + applicationPreferences.getSerialParity());
        logger.debug("serialFlowControl: " + applicationPreferences.getSerialFlowControl());
        // A baud rate of 0 counts as unset, just as a null value does for the other settings. No
        // port is touched in that case.
        if (((applicationPreferences.getSerialPortName() == null)
                || (applicationPreferences.getSerialBaudRate() == 0)
                || (applicationPreferences.getSerialDataBits() == null)
                || (applicationPreferences.getSerialStopBits() == null)
                || (applicationPreferences.getSerialParity() == null)
                || (applicationPreferences.getSerialFlowControl() == null))) {
            logger.warn("Serial preferences not set. Please configure this agent's serial preferences at the WFM portal.");
            return false;
        }

        try {
            // identify the specified port using its geographical address (e.g., com.1, com.2) or operating system device path (e.g., /dev/ttys0, /dev/ttyS1)
            CommPortIdentifier commPortIdentifier = CommPortIdentifier.getPortIdentifier(applicationPreferences.getSerialPortName());
            logger.debug("commPortIdentifier: " + commPortIdentifier);
            
            SerialPort serialPort = null;
            FileInputStream fileInputStream = null;
            OutputStream outputStream = null;
            try {
                // The string is the owner name recorded for the port. The 1000 is the time in
                // milliseconds to wait for the port to become free before PortInUseException is
                // thrown.
                serialPort = (SerialPort) commPortIdentifier.open(WebFeedsAgent.class.getName().concat(WebFeedsAgent.APP_VERSION), 1000);
                logger.debug("serialPort: " + serialPort);
                logger.debug("tempMediaFile: " + tempMediaFile);

                // set the flow control mode
                serialPort.setFlowControlMode(applicationPreferences.getSerialFlowControl().getValue());

                // set the port parameters
                serialPort.setSerialPortParams(
                        applicationPreferences.getSerialBaudRate(),
                        applicationPreferences.getSerialDataBits().getValue(),
                        applicationPreferences.getSerialStopBits().getValue(),
                        applicationPreferences.getSerialParity().getValue());

                // create file input and output streams
                fileInputStream = new FileInputStream(tempMediaFile);
                outputStream = serialPort.getOutputStream();
                
                // read and transmit in chunks of 128 bytes
                byte[] byteArray = new byte[128];
                int bytesRead = 0;

                // transmit the data stream read from the disk to the serial port
                while ((bytesRead = fileInputStream.read(byteArray, 0, byteArray.length)) > -1) {
                    outputStream.write(byteArray, 0, bytesRead);
                }

                // flush any pending data to the underlying hardware
                outputStream.flush();
            } finally {
                // close the file input stream
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                // close the output stream
                if (outputStream != null) {
                    outputStream.close();
                }
                // close the serial port
                if (serialPort != null) {
                    // The port is closed last, after its stream, so the port is released on every
                    // path.
                    serialPort.close();
                }    
            }
        } catch (NoSuchPortException noSuchPortException) {
            logger.warn("" + noSuchPortException.getMessage());
            return false;
        } catch (PortInUseException portInUseException) {
            logger.warn("" + portInUseException.getMessage());
            return false;
        } catch (IOException ioException) {
            logger.warn("" + ioException.getMessage());
            return false;
        } catch (Exception exception) {
            logger.warn("" + exception.getMessage());
            return false;
        } catch (Throwable throwable) {
            logger.error("" + throwable.getMessage());
            return false;
        }

        // Reached only after a complete transmission. No statistics counter is changed here; the
        // notification only asks the GUI to refresh.
        status.notify(FileServices.class, Status.Notification.StatisticsUpdated);

        return true;
    }
    
    /**
     * Transmits a media file over the serial port, using the jSSC serial API.
     * 
     * @param applicationPreferences   ApplicationPreferences the ApplicationPreferences of the agent
     * @param agentPreferences   AgentPreferences the AgentPreferences of the agent
     * @param feedPreferences   FeedPreferences the FeedPreferences of the feed
     * @param entryReference   EntryReference a reference to the feed fragment
     * @param mediaReference   MediaReference a reference to the media binary object to save to the local file system
     * @param tempMediaFile   File a temporary file containing the media
     * @param status   Status for enabling GUI refresh
     * @return boolean whether successful
     * @throws Throwable
     */
    public static synchronized boolean transmitOverSerialUsingJssc(ApplicationPreferences applicationPreferences, AgentPreferences agentPreferences, FeedPreferences feedPreferences, EntryReference entryReference, MediaReference mediaReference, File tempMediaFile, Status status) throws Throwable {
        logger.debug("transmitOverSerial()");
        logger.debug("    entitlementId: " + mediaReference.getEntitlementId());
        logger.debug("        contentId: " + mediaReference.getContentId());

        logger.debug("   serialPortName: " + applicationPreferences.getSerialPortName());
        logger.debug("   serialBaudRate: " + applicationPreferences.getSerialBaudRate());
        logger.debug("   serialDataBits: " + applicationPreferences.getSerialDataBits());
        logger.debug("   serialStopBits: " + applicationPreferences.getSerialStopBits());
        logger.debug("     serialParity: " + applicationPreferences.getSerialParity());
        logger.debug("serialFlowControl: " + applicationPreferences.getSerialFlowControl());
        if (((applicationPreferences.getSerialPortName() == null)
                || (applicationPreferences.getSerialBaudRate() == 0)
                || (applicationPreferences.getSerialDataBits() == null)
                || (applicationPreferences.getSerialStopBits() == null)
                || (applicationPreferences.getSerialParity() == null)
                || (applicationPreferences.getSerialFlowControl() == null))) {
            logger.warn("Serial preferences not set. Please configure this agent's serial preferences at the WFM portal.");
            return false;
        }

        try {
            jssc.SerialPort serialPort = null;
            FileInputStream fileInputStream = null;
            
            try {
                // identify, then open and configure a serial port
                serialPort = new jssc.SerialPort(applicationPreferences.getSerialPortName());
                // openPort is called inside the debug string, so the port is opened even when
                // debug logging is disabled.
                logger.debug("openPort: " + serialPort.openPort());
                
                serialPort.setParams(
                        applicationPreferences.getSerialBaudRate(),
                        applicationPreferences.getSerialDataBits().getValue(),
                        applicationPreferences.getSerialStopBits().getValue(),
                        applicationPreferences.getSerialParity().getValue());

                // set the flow control mode
                serialPort.setFlowControlMode(applicationPreferences.getSerialFlowControl().getValue());

                // create a local file input stream handle
                fileInputStream = new FileInputStream(tempMediaFile);
                
                // read and transmit in chunks of 128 bytes
                byte[] byteArray = new byte[128];
                int bytesRead = 0;
                
                while ((bytesRead = fileInputStream.read(byteArray, 0, byteArray.length)) > -1) {
                    // trim the array to the number of bytes actually read
                    byte[] byteArrayTrimmed = Arrays.copyOf(byteArray, bytesRead);
                    serialPort.writeBytes(byteArrayTrimmed);
                }
            } finally {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                // The port is closed only when it is open, so a failure in openPort does not lead
                // to a second error from closePort.
                if ((serialPort != null) && serialPort.isOpened()) {
                    serialPort.closePort();
                }   
            }
        } catch (SerialPortException serialPortException) {
            logger.warn("" + serialPortException.getMessage());
            return false;
        } catch (IOException ioException) {
            logger.warn("" + ioException.getMessage());
            return false;
        } catch (Exception exception) {
            logger.warn("" + exception.getMessage());
            return false;
        } catch (Throwable throwable) {
            logger.error("" + throwable.getMessage());
            return false;
        }

        status.notify(FileServices.class, Status.Notification.StatisticsUpdated);

        return true;
    }
    
    /**
     * Returns whether the file lies below the given directory once both paths are resolved.
     */
    private static boolean isWithinDirectory(File directory, File file) throws IOException {
        File base = directory.getCanonicalFile();
        for (File parent = file.getCanonicalFile().getParentFile(); parent != null; parent = parent.getParentFile()) {
            if (parent.equals(base)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This replaces all special and illegal charcters (such as / \ * : ?) with a hyphen so that the file path is valid on Windows, MacOS, and Linux.
     * 
     * @param filePath   String the file path to check for illegal characters
     * @return String the valid file path with cleansed file and folder names
     */
    public static String removeIllegalCharacters(String filePath) {
        filePath = filePath.replaceAll("\\\\", "-");
        filePath = filePath.replaceAll("\\/", "-");
        filePath = filePath.replaceAll("\\:", "-");
        filePath = filePath.replaceAll("\\*", "-");
        filePath = filePath.replaceAll("\\?", "-");
        filePath = filePath.replaceAll("\\\"", "'");
        filePath = filePath.replaceAll("\\<", "-");
        filePath = filePath.replaceAll("\\>", "-");
        filePath = filePath.replaceAll("\\|", "-");
        return filePath;
    }

    /**
     * This imports a Toolkit image from the JAR File.
     *
     * @param   imageReference   String the file name of the image within the graphics/ folder in the JAR
     * @return   Image the Toolkit image 
     * @throws Throwable
     */
    public static Image importImage(String imageReference) throws Throwable {
        logger.debug("importImage(graphics/" + imageReference + ")");
        Image image = null;

        URL url = null;
        try {
            url = Thread.currentThread().getContextClassLoader().getResource("graphics/" + imageReference);
            if (url == null) {
                throw new Exception("Image not found");
            }
            // Toolkit loads the pixels lazily, so a file that exists but is unreadable is not
            // detected here.
            image = Toolkit.getDefaultToolkit().getImage(url);
        } catch (Throwable t) {
            throw new Exception("Unable to load: " + imageReference + System.getProperty("line.separator") + t.getMessage());
        }

        return image;
    }

    /**
     * This imports the fonts from the JAR File.
     *
     * @return   Map a map of the imported fonts
     * @throws Throwable
     */
    public static Map<WebFeedsAgentGui.FontEnum, Font> importFonts() throws Throwable {
        logger.debug("importFonts()");
        Map<WebFeedsAgentGui.FontEnum, Font> fonts = new HashMap<WebFeedsAgentGui.FontEnum, Font>();

        for (WebFeedsAgentGui.FontEnum fontEnum : WebFeedsAgentGui.FontEnum.values()) {

            // use a system font when no font file is given
            if (fontEnum.getFileName() == null) {
                // A system font is looked up by the enum's name, and the size is truncated to an
                // int. The font created from a file keeps the exact float size through deriveFont.
                Font font = new Font(fontEnum.toString(), fontEnum.getStyle(), (int) fontEnum.getSize());
                fonts.put(fontEnum, font);

                // load the application custom fonts
            } else {
                InputStream inputStream = null;
                try {
                    try {
                        inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream("fonts/" + fontEnum.getFileName());
                        if (inputStream == null) {
                            throw new Exception("Font not found");
                        }
                        Font font = Font.createFont(fontEnum.getFontType(), inputStream).deriveFont(fontEnum.getStyle(), fontEnum.getSize());
                        fonts.put(fontEnum, font);
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    }
                } catch (Throwable t) {
                    throw new Exception("Unable to load: " + fontEnum.toString() + System.getProperty("line.separator") + t.getMessage());
                }
            }
        }

        return fonts;
    }

    /**
     * This returns the file name extension of a file (e.g., .txt, .xml, .jpg).
     * 
     * @param   file   File a file
     * @return   FileNameExtension the lookup of the file name extension (i.e., .txt, .xml, .jpg)
     */
    public static Enums.FileNameExtension getFileNameExtension(File file) {
        Enums.FileNameExtension fileNameExtension = null;
        // only consider a dot that follows a non-empty base name
        if (file.getName().lastIndexOf(".") > 0) {
            String fileNameExtensionString = file.getName().substring(file.getName().lastIndexOf(".") + 1);
            // case insensitive find
            fileNameExtension = Enums.FileNameExtension.lookupByString(fileNameExtensionString.toLowerCase());
        }
        return fileNameExtension;
    }

    /**
     * This references the openWindow attribute of the Platform enum, launching the default operating system application that is associated with that command.
     * 
     * @param platform   Platform
     * @param file   File the file to open in the default operating system application associated with the command
     * @return int   exit code
     * @throws Throwable
     */
    public static int openWindow(Enums.Platform platform, File file) throws Throwable {
        // The command runs with the file path as its single argument. Any output from the launcher
        // makes the result -1, by the rule in executeCommand.
        return executeCommand(new String[]{platform.getNativeCommandForOpenWindow(), file.toString()}, true);
    }

    /**
     * This deletes a file or folder, including any sub-folders and files underneath it.
     * 
     * @param file   File file or folder to delete
     * @return boolean   whether deletion successful
     */
    public static boolean delete(File file) {
        return delete(file, WebFeedsAgent.platform, true);
    }

    /**
     * This deletes a file or folder, including any sub-folders and files underneath it. It explicitly calls the garbage collector for MS Windows.
     * 
     * @param file   File file or folder to delete
     * @param platform   Platform the current platform
     * @param useLogger   boolean whether to report through the logger instead of the console
     * @return boolean   whether deletion successful
     */
    public static boolean delete(File file, Enums.Platform platform, boolean useLogger) {

        try {
            if ((file == null) || !file.exists()) {
                return false;
            }

            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    delete(files[i], platform, useLogger);
                }

                if (platform.equals(Enums.Platform.Windows32) || platform.equals(Enums.Platform.Windows64)) {
                    // On Windows, a collection is requested before each delete, so unreferenced
                    // streams can be finalised and release their file locks. This runs once per
                    // file and per folder, which slows large trees.
                    System.gc();
                }
                if (!file.delete()) {
                    if (useLogger) {
                        logger.debug("Unable to delete: " + file);
                    } else {
                        System.err.println("Unable to delete: " + file);
                    }
                    return false;
                } else {
                    return true;
                }
            } else {
                if (platform.equals(Enums.Platform.Windows32) || platform.equals(Enums.Platform.Windows64)) {
                    System.gc();
                }
                if (file.delete()) {
                    return true;
                } else {
                    if (useLogger) {
                        logger.debug("Unable to delete: " + file);
                    } else {
                        System.err.println("Unable to delete: " + file);
                    }
                    return false;
                }
            }
        } catch (SecurityException securityException) {   
            if (useLogger) {
                logger.debug("Unable to delete: " + file);
                logger.warn("" + securityException.getMessage());
            } else {
                System.err.println("Unable to delete: " + file);
                System.err.println("" + securityException.getMessage());
            }
            return false;
        } catch (Throwable throwable) {
            if (useLogger) {
                logger.debug("Unable to delete: " + file);
                logger.warn("" + throwable.getMessage());
            } else {
                System.err.println("Unable to delete: " + file);
                System.err.println("" + throwable.getMessage());
            }
            return false;
        }
    }
    
    /**
     * Prepares RXTX for the given platform. It throws when the platform has no RXTX driver name.
     * It extracts the driver from the JAR when it is not found, and on Mac extracts the setup
     * script when the lock folders are missing or not readable and writable.
     */
    public static void initializeRxtxSerial(Enums.Platform platform) throws Throwable {

        if (platform.getRxtxSerialDriverName() == null) {
            throw new IOException("RXTX serial I/O is not supported on this platform. Try using jSSC.");
        }
    
        // extract the RXTX serial driver if it is not yet present
        if (!new File(platform.getRxtxSerialDriverName()).exists()) {
            extractResource(platform.getRxtxSerialDriverResourcePath(), new File(WebFeedsAgent.JAR_FILE_PATH + platform.getRxtxSerialDriverName()));
        }

        // on Mac OS, check that the serial lock directories are usable
        if (platform.equals(Enums.Platform.Mac)) {
            File lockFolder = new File("/var/lock/");
            File uucpFolder = new File("/var/spool/uucp");
            // All four conditions must hold: both folders must exist and be readable and writable.
            // If any one fails, the script is extracted. This method only extracts it and does not
            // run it.
            if (lockFolder.exists() && uucpFolder.exists()
                    && lockFolder.canRead() && lockFolder.canWrite()
                    && uucpFolder.canRead() && uucpFolder.canWrite()) {
                // serial directories already created, and our right to Read / Write granted
                return;
            }

            // serial directories not yet created OR not readable / writable, so extract the shell script that sets them up
            extractResource("serial/mac/macSerial.sh", new File(WebFeedsAgent.JAR_FILE_PATH + "macSerial.sh"));
        }
    }
    
    /**
     * Copies a class-path resource to destinationFile, overwriting any existing file. A missing
     * resource throws an IOException whose message names the destination file, not the resource
     * path, and no file is created.
     */
    public static void extractResource(String resourcePath, File destinationFile) throws Throwable {

        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(resourcePath);
            if (inputStream == null) {
                throw new IOException(destinationFile.getName() + " not found");
            }

            fileOutputStream = new FileOutputStream(destinationFile);
            byte[] buffer = new byte[128];
            int bytesRead = 0;
            // The copy stops only when read returns -1. A read that returns 0 writes nothing and
            // the loop continues.
            while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) > -1) {
                fileOutputStream.write(buffer, 0, bytesRead);
            }
            fileOutputStream.flush();
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }
    }

}
