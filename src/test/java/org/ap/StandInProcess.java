/*
 * Runs the standin.StandInServer class from the agent jar as a child process for tests. The
 * constructor copies the stubs/example tree, found two levels above the jar, into a new temporary
 * folder, and start launches the server in that folder on two picked ports, then waits for its
 * HTTP banner. configServer and webSocketsServer build setting strings that point at those ports,
 * and directive sends one HTTP request to the running server. Construct first, then call start
 * before using the other methods.
 */
package org.ap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Stream;

/**
 * The stand-in server of stubs/, started as the README starts it, on free local ports, serving a
 * copy of stubs/example.
 */
public class StandInProcess extends TestProcess {

  public final File folder;
  /**
   * Each port is picked once per instance, when the object is created and before start.
   */
  public final int httpPort = freePort();
  public final int wsPort = freePort();

  public StandInProcess() throws IOException {
    // createDirectories does nothing if the standins folder beside the jar already exists, and
    // each instance gets its own uniquely named subfolder starting with "example".
    folder = Files.createTempDirectory(Files.createDirectories(new File(JAR.getParentFile(), "standins").toPath()), "example").toFile();
    Path example = new File(JAR.getParentFile().getParentFile(), "stubs/example").toPath();
    try (Stream<Path> paths = Files.walk(example)) {
      // Files.walk lists parents before children, so each directory is copied (created empty)
      // before its files; the first entry, example itself, relativizes to an empty path and maps
      // onto the new folder, which REPLACE_EXISTING allows.
      for (Path path : (Iterable<Path>) paths::iterator) {
        Files.copy(path, folder.toPath().resolve(example.relativize(path).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  public StandInProcess start() throws Exception {
    // The server's arguments are the copied folder, the HTTP port and the WebSocket port, and it
    // also runs with that folder as its working directory.
    start(folder, Arrays.asList("java", "-cp", JAR.toString(), "standin.StandInServer", folder.toString(), "" + httpPort, "" + wsPort));
    // await throws an AssertionError carrying the output if this text is not printed within 30
    // seconds.
    await("StandInServer: HTTP on", 30);
    return this;
  }

  public String configServer() {
    return "configServer=http://127.0.0.1:" + httpPort + "/";
  }

  public String webSocketsServer() {
    return "webSocketsServer=ws://127.0.0.1:" + wsPort + "/WebSocketPOC";
  }

  /**
   * Sends a directive to the connected agent and returns its answer.
   */
  public String directive(String agentId, String name) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + httpPort + "/directive?agentId=" + agentId + "&name=" + name).openConnection();
    // A non-200 answer is read from the error stream, so for example a 404 with body "x" returns
    // "404 x" instead of throwing.
    try (InputStream inputStream = connection.getResponseCode() == 200 ? connection.getInputStream() : connection.getErrorStream()) {
      return connection.getResponseCode() + " " + new String(inputStream.readAllBytes());
    }
  }

  /**
   * Binding port 0 lets the system choose a free port, and the socket is closed on leaving the try
   * so the server can bind the port. The IOException is wrapped as unchecked so the method can be
   * used in field initialisers.
   */
  static int freePort() {
    try (ServerSocket serverSocket = new ServerSocket(0)) {
      return serverSocket.getLocalPort();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
}
